package seltevo.billing.server.tariff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.DefaultSetup;

/*
 * Stand-in for the billing server's tariff tree node: its stored data ("key=value" lines) and
 * children; by default a request passes on to the children in order.
 */
public class DefaultTariffTreeNode {
    final List<DefaultTariffTreeNode> children = new ArrayList<DefaultTariffTreeNode>();
    private String data;

    public void init(String data, int deep, int nodeId) {
        this.data = data;
    }

    public void processRequest(TariffRequest request) {
        processForChilds(request);
    }

    protected Map<String, String> getDataInHash() {
        return new DefaultSetup(data, "\n").getHashValuesWithPrefix("");
    }

    protected void processForChilds(TariffRequest request) {
        for (DefaultTariffTreeNode child : children)
            child.processRequest(request);
    }
}
