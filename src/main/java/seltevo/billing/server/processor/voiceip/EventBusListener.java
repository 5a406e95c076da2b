package seltevo.billing.server.processor.voiceip;

/**
 * Listener of the billing event bus in the module's RADIUS process. Logins and balances are
 * read from the database at each request, so it needs no action on an event.
 */
public class EventBusListener {
}
