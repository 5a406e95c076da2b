/*
 * Makes the call module's logins amount dispatch bean available under voiceip.
 */
package seltevo.billing.server.voiceip.bean;

public class DispatchLoginsAmount extends seltevo.billing.server.call.bean.DispatchLoginsAmount {

}
