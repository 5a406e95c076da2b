package seltevo.billing.server.script.bean.event;

import java.sql.Connection;

import org.apache.log4j.Logger;

import seltevo.billing.server.module.BGModule;
import seltevo.billing.server.module.BGModuleManager;

/*
 * Stand-in for the billing server's event processor: an event processed now goes to every
 * module's moduleAction; a queued event is only logged, as no scripts run here.
 */
public class EventProcessor {
    private static final EventProcessor processor = new EventProcessor();
    private static final Logger log = Logger.getLogger(EventProcessor.class);

    public static EventProcessor getProcessor() {
        return processor;
    }

    public void addEvent(Event event) {
        log.info("Event queued: " + event);
    }

    /** A module's failure is logged and the others still get the event. */
    public void processEvent(Connection con, Event event) {
        log.info("Event: " + event);
        for (BGModule module : BGModuleManager.getModules()) {
            try {
                module.getModule().moduleAction(con, module.getId(), event);
            } catch (Exception e) {
                log.error("Module " + module.getId() + ": " + e.getMessage(), e);
            }
        }
    }
}
