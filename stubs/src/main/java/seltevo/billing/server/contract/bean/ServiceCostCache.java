package seltevo.billing.server.contract.bean;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ServiceCostCache {
    public ServiceCostCache() { }
    public void addAmount(CostSum sum) { }
}
