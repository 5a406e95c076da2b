package seltevo.billing.server.script.bean.event;

import java.sql.Connection;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class EventProcessor {
    public static EventProcessor getProcessor() { return null; }
    public void addEvent(Event event) { }
    public void processEvent(Connection con, Event event) { }
}
