package seltevo.billing.server.tariff.voice.calc;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ZoneDestFindRequest {
    public int relevance;
}
