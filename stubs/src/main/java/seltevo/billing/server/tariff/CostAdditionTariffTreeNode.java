package seltevo.billing.server.tariff;

import java.util.Map;

import ru.seltevo.common.Utils;

/*
 * Stand-in for the billing server's cost addition, a tariff tree node: answers "cost_addition"
 * with itself and passes the request on. Data: subject (1 a minute, 2 a session) and value.
 */
public class CostAdditionTariffTreeNode extends DefaultTariffTreeNode {
    private int subject;
    private float value;

    @Override
    public void init(String data, int deep, int nodeId) {
        super.init(data, deep, nodeId);
        Map<String, String> params = getDataInHash();
        subject = Utils.parseInt(params.get("subject"), 0);
        value = Float.parseFloat(params.getOrDefault("value", "0").replace(',', '.'));
    }

    @Override
    public void processRequest(TariffRequest request) {
        request.setResponseParam("cost_addition", this);
        processForChilds(request);
    }

    public int getSubject() { return subject; }
    public float getValue() { return value; }
}
