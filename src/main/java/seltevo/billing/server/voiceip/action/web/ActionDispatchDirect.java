/*
 * Reuses the call module's direct dispatch action as is, under voiceip.
 */
package seltevo.billing.server.voiceip.action.web;

public class ActionDispatchDirect extends seltevo.billing.server.call.action.web.ActionDispatchDirect{

}
