/*
 * Filter node that passes a request down to its children only when the request's "operatorId"
 * equals the one set in this node's data. Reset requests always reach the children.
 */
package seltevo.billing.server.voiceip;

import seltevo.billing.server.tariff.DefaultTariffTreeNode;
import seltevo.billing.server.tariff.TariffRequest;

import java.util.Map;

import ru.seltevo.common.Utils;

/**
 * Узел разбора тарифа. В разные id передаются идентификаторы разных операторов.
 *
 */
public class OperatorTariffTreeNode extends DefaultTariffTreeNode {
	private int operatorId = -1;

	public OperatorTariffTreeNode() {
		super();
	}

	@Override
	public void init(String data, int deep, int nodeId) {
		super.init(data, deep, nodeId);
		Map<String, String> params = getDataInHash();
		// Stays -1 if the data lacks "operatorId".
		operatorId = Utils.parseInt(params.get("operatorId"), -1);
	}

	@Override
	public void processRequest(TariffRequest request) {
		if ("reset".equals(request.getRequestParam("action"))) {
			processForChilds(request);
			return;
		}

		Integer operatorId = (Integer) request.getRequestParam("operatorId");
		// A missing operatorId never matches, so those requests skip the whole subtree.
		if (operatorId != null && operatorId.intValue() == this.operatorId) {
			processForChilds(request);
		}
	}
}
