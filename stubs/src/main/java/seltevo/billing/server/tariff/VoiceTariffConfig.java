package seltevo.billing.server.tariff;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import ru.seltevo.common.Utils;

/*
 * Stand-in for the billing server's voice rounding config, a tariff tree node: answers "config"
 * with itself and passes the request on. Data: round.time=N rounds seconds up to a multiple of N;
 * round.cost=D rounds a cost half up to D decimals (else to the caller's scale).
 */
public class VoiceTariffConfig extends DefaultTariffTreeNode {
    private int roundTime = 1;
    private int costDigits = -1;

    @Override
    public void init(String data, int deep, int nodeId) {
        super.init(data, deep, nodeId);
        Map<String, String> params = getDataInHash();
        roundTime = Math.max(1, Utils.parseInt(params.get("round.time"), 1));
        costDigits = Utils.parseInt(params.get("round.cost"), -1);
    }

    @Override
    public void processRequest(TariffRequest request) {
        request.setResponseParam("config", this);
        processForChilds(request);
    }

    /** 61 s with round.time=60 give 120. */
    public int getRoundTime(int sessionTime) {
        return (sessionTime + roundTime - 1) / roundTime * roundTime;
    }

    public BigDecimal roundCost(BigDecimal cost, int scale) {
        return cost.setScale(costDigits >= 0 ? costDigits : scale, RoundingMode.HALF_UP);
    }

    @Override
    public String toString() {
        return "round.time=" + roundTime + "; round.cost=" + costDigits;
    }
}
