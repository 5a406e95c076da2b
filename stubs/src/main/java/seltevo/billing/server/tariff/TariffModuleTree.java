package seltevo.billing.server.tariff;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class TariffModuleTree {
    public TariffModuleTree(String module, int treeId, int mid) { }
    public void load(TariffTreeBuilder builder) { }
    public boolean isActual(TariffTreeBuilder builder) { return false; }
    public void processRequest(TariffRequest request) { }
}
