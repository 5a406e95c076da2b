package seltevo.billing.server.processor.voiceip;

import org.apache.log4j.Logger;

import seltevo.billing.server.script.bean.event.Event;

/**
 * Listener of the billing event bus in the module's RADIUS process. Logins and balances are
 * read from the database at each request, so an event needs no action here; it is logged.
 */
public class EventBusListener {
    private static final Logger logger = Logger.getLogger(EventBusListener.class);

    /** An event the bus hands on. */
    public void notify(Event event) {
        logger.info("Event: " + event);
    }
}
