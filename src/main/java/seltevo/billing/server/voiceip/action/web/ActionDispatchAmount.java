/*
 * Reuses the call module's amount dispatch action unchanged for voiceip.
 */
package seltevo.billing.server.voiceip.action.web;

public class ActionDispatchAmount extends seltevo.billing.server.call.action.web.ActionDispatchAmount {

}
