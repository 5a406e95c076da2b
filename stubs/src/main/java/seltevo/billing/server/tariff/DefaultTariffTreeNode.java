package seltevo.billing.server.tariff;

import java.util.Map;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class DefaultTariffTreeNode {
    public DefaultTariffTreeNode() { }
    public void init(String data, int deep, int nodeId) { }
    public void processRequest(TariffRequest request) { }
    protected Map<String, String> getDataInHash() { return null; }
    protected void processForChilds(TariffRequest request) { }
}
