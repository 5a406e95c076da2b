package seltevo.billing.server.tariff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for the billing server's tariff tree of a module: the nodes of module_tariff_tree row
 * treeId, built from mtree_node; a request runs through the top nodes in order.
 */
public class TariffModuleTree {
    private final String module;
    private final int treeId;
    private final int mid;
    private List<String[]> loadedRows = new ArrayList<String[]>();
    private List<DefaultTariffTreeNode> topNodes = new ArrayList<DefaultTariffTreeNode>();

    public TariffModuleTree(String module, int treeId, int mid) {
        this.module = module;
        this.treeId = treeId;
        this.mid = mid;
    }

    public void load(TariffTreeBuilder builder) {
        loadedRows = builder.readNodes(treeId);
        topNodes = builder.build(loadedRows, "0", 0);
    }

    /** True while the stored nodes are those of the last load. */
    public boolean isActual(TariffTreeBuilder builder) {
        return Arrays.deepEquals(loadedRows.toArray(), builder.readNodes(treeId).toArray());
    }

    public void processRequest(TariffRequest request) {
        for (DefaultTariffTreeNode node : topNodes)
            node.processRequest(request);
    }

    @Override
    public String toString() {
        return module + " " + mid + " tree " + treeId;
    }
}
