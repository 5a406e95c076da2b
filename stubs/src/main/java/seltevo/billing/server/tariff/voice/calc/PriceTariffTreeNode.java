package seltevo.billing.server.tariff.voice.calc;

import java.util.Calendar;

import ru.seltevo.common.Utils;
import seltevo.billing.server.tariff.DefaultTariffTreeNode;
import seltevo.billing.server.tariff.TariffRequest;

/*
 * Stand-in for the billing server's price node of a voice tariff tree. Data: tariff=<tpid>, the
 * plan of the price list. For the request's "phone" at its "time" it finds the longest prefix
 * through the request's "zdf" and, when that beats the request's relevance, answers dest, zone
 * (the destination code) and min_cost, accepts the request with the prefix length as relevance
 * and puts the lookup under "zone_dest_find_request". Then the request passes on.
 */
public class PriceTariffTreeNode extends DefaultTariffTreeNode {
    private int tariff = -1;

    @Override
    public void init(String data, int deep, int nodeId) {
        super.init(data, deep, nodeId);
        tariff = Utils.parseInt(getDataInHash().get("tariff"), -1);
    }

    @Override
    public void processRequest(TariffRequest request) {
        String phone = (String) request.getRequestParam("phone");
        ZoneDestFinder zdf = (ZoneDestFinder) request.getRequestParam("zdf");
        if (phone != null && zdf != null) {
            ZoneDestFindRequest found = zdf.find(tariff, phone, (Calendar) request.getRequestParam("time"));
            if (found.relevance >= 0 && found.relevance > request.getRelevance()) {
                request.setResponseParam("dest", found.dest);
                request.setResponseParam("zone", found.dest);
                request.setResponseParam("min_cost", found.cost);
                request.setRequestParam("zone_dest_find_request", found);
                request.setRelevance(found.relevance);
                request.setAccepted(true);
            }
        }
        processForChilds(request);
    }
}
