package seltevo.billing.server.tariff;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class CostAdditionTariffTreeNode {
    public int getSubject() { return 0; }
    public float getValue() { return 0; }
}
