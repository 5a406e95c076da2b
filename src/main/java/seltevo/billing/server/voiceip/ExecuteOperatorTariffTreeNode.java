/*
 * Wraps a separately stored tariff tree and runs it as one step of the enclosing tree, under the
 * id read from this node's data. On each request that is not a reset and has a connection, it
 * builds the nested tree on first use or reloads it when stale. It then sends it a fresh request
 * built from selected parent parameters. Three of its answers are copied back into the parent
 * request under "oper"-prefixed names.
 */
package seltevo.billing.server.voiceip;

import seltevo.billing.server.tariff.DefaultTariffTreeNode;
import seltevo.billing.server.tariff.TariffModuleTree;
import seltevo.billing.server.tariff.TariffRequest;
import seltevo.billing.server.tariff.TariffTreeBuilder;

import java.sql.Connection;
import java.util.Map;

import ru.seltevo.common.Utils;

public class ExecuteOperatorTariffTreeNode
    extends DefaultTariffTreeNode
{
    /**
     * Stays -1 until init reads "tariffTreeId" from the node data, with -1 as the fallback.
     */
    private int tariffTreeId = -1;

    /**
     * Built lazily on the first processed request and kept between calls, so later requests reuse
     * the loaded tree.
     */
    private TariffModuleTree tree = null;

    public ExecuteOperatorTariffTreeNode()
    {
        super();
    }

    @Override
    public void init(String data, int deep, int nodeId)
    {
        super.init(data, deep, nodeId);
        Map<String, String> params = getDataInHash();
        tariffTreeId = Utils.parseInt(params.get("tariffTreeId"), -1);
    }

    @Override
    public void processRequest(TariffRequest parentRequest)
    {
        // Reset requests return at once, so the nested tree is neither built nor passed the reset.
        if ("reset".equals(parentRequest.getRequestParam("action")))
        {
            return;
        }

        Connection con = (Connection) parentRequest.getRequestParam("con");
        // Without a connection the tree cannot be loaded, so the request passes through with no
        // "oper" responses set.
        if (con == null)
        {
            return;
        }

        // построить дерево
        if (tree == null)
        {
            tree = new TariffModuleTree((String) parentRequest.getRequestParam("module"), tariffTreeId,
                    (Integer) parentRequest.getRequestParam("mid"));
            tree.load(new TariffTreeBuilder(con));
        }
        else
        {
            TariffTreeBuilder ttb = new TariffTreeBuilder(con);
            // A builder on the current connection checks whether the cached tree is still current,
            // and only a stale tree is reloaded.
            if (!tree.isActual(ttb))
            {
                tree.load(ttb);
            }
        }

        if (tree != null)
        {
            // A separate request keeps the nested tree's answers out of the parent until they are
            // renamed below. Only the nine listed parameters are forwarded.
            TariffRequest req = new TariffRequest();
            req.setRequestParam("zdf", parentRequest.getRequestParam("zdf"));
            req.setRequestParam("costMapCache", parentRequest.getRequestParam("costMapCache"));
            req.setRequestParam("sid", parentRequest.getRequestParam("sid"));
            req.setRequestParam("call_type", parentRequest.getRequestParam("call_type"));
            req.setRequestParam("time", parentRequest.getRequestParam("time"));
            req.setRequestParam("phone", parentRequest.getRequestParam("phone"));
            req.setRequestParam("phone_original", parentRequest.getRequestParam("phone_original"));
            req.setRequestParam("port_to", parentRequest.getRequestParam("port_to"));
            req.setRequestParam("port_from", parentRequest.getRequestParam("port_from"));
            tree.processRequest(req);

            Object value = req.getResponseParam("config");
            // The "oper" prefix lets these values sit beside the parent tree's own config,
            // cost_addition and min_cost.
            parentRequest.setResponseParam("operconfig", value);

            value = req.getResponseParam("cost_addition");
            parentRequest.setResponseParam("opercost_addition", value);

            value = req.getResponseParam("min_cost");
            parentRequest.setResponseParam("opermin_cost", value);
        }
        else
        {
            parentRequest.addError("Tree id=" + tariffTreeId + " not found!");
        }
    }

}
