package seltevo.billing.server.processor.voiceip;

public class EventBusListener {
    public EventBusListener() { }
}
