package seltevo.billing.server.admin.eventbus;

import seltevo.billing.server.processor.voiceip.EventBusListener;
import seltevo.billing.server.radius.RadiusSetup;

/*
 * Stand-in for the billing server's event bus between its processes. The stand-in has no other
 * process to connect to and nothing fires on it, so it keeps no listeners.
 */
public class BillingEventBus {
    /** The two flags are not used by the stand-in. */
    public static void initBus(RadiusSetup setup, boolean b1, boolean b2) {
    }

    public static void addBusEventListener(EventBusListener listener) {
    }
}
