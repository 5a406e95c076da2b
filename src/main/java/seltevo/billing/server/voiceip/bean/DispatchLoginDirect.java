/*
 * Makes the call module's direct login dispatch bean available under voiceip.
 */
package seltevo.billing.server.voiceip.bean;

public class DispatchLoginDirect extends seltevo.billing.server.call.bean.DispatchLoginDirect {

}
