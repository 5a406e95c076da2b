package seltevo.billing.server.contract.bean;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stand-in for the billing server's collected charges: the amounts of one contract and service
 * are added up.
 */
public class ServiceCostCache {
    private final Map<String, CostSum> sums = new LinkedHashMap<String, CostSum>();

    public void addAmount(CostSum sum) {
        String key = sum.getCid() + ":" + sum.getSid();
        CostSum old = sums.get(key);
        BigDecimal amount = sum.getSum() == null ? BigDecimal.ZERO : sum.getSum();
        sums.put(key, new CostSum(sum.getCid(), sum.getSid(), old == null ? amount : old.getSum().add(amount)));
    }

    public Collection<CostSum> getSums() {
        return sums.values();
    }
}
