/*
 * Makes the call module's login sessions dispatch bean available under voiceip.
 */
package seltevo.billing.server.voiceip.bean;

public class DispatchLoginSessions extends seltevo.billing.server.call.bean.DispatchLoginSessions {

}
