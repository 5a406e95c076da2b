package seltevo.billing.server.tariff.voice.calc;

/*
 * Stand-in for the billing server's destination lookup result: the matched prefix length
 * (relevance, -1 when nothing matched), the destination and its minute cost.
 */
public class ZoneDestFindRequest {
    public int relevance = -1;
    public int dest = -1;
    public float cost;
}
