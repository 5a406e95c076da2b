package seltevo.billing.server.admin.eventbus;

import seltevo.billing.server.processor.voiceip.EventBusListener;
import seltevo.billing.server.radius.RadiusSetup;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class BillingEventBus {
    public static void initBus(seltevo.billing.server.radius.RadiusSetup setup, boolean b1, boolean b2) { }
    public static void addBusEventListener(seltevo.billing.server.processor.voiceip.EventBusListener listener) { }
}
