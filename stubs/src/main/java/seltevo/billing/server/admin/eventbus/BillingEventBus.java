package seltevo.billing.server.admin.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import seltevo.billing.server.processor.voiceip.EventBusListener;
import seltevo.billing.server.radius.RadiusSetup;
import seltevo.billing.server.script.bean.event.Event;

/*
 * Stand-in for the billing server's event bus between its processes: the listeners of this
 * process get each event fired on it. The stand-in has no other process to connect to.
 */
public class BillingEventBus {
    private static final List<EventBusListener> listeners = new CopyOnWriteArrayList<EventBusListener>();

    /** The two flags are not used by the stand-in. */
    public static void initBus(RadiusSetup setup, boolean b1, boolean b2) {
    }

    public static void addBusEventListener(EventBusListener listener) {
        listeners.add(listener);
    }

    public static void fireEvent(Event event) {
        for (EventBusListener l : listeners)
            l.notify(event);
    }
}
