/*
 * Exposes the call module's session dispatch action unchanged within voiceip.
 */
package seltevo.billing.server.voiceip.action.web;

public class ActionDispatchSession extends seltevo.billing.server.call.action.web.ActionDispatchSession {

}
