package seltevo.billing.server.script.bean.event;

/*
 * Stand-in for the billing server's event: the base of the events handed to the modules and to
 * the event processor.
 */
public class Event {
}
