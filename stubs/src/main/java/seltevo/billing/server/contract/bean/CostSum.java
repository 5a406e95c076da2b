package seltevo.billing.server.contract.bean;

import java.math.BigDecimal;

/*
 * Stand-in for the billing server's amount of a contract and service.
 */
public class CostSum {
    private final int cid;
    private final int sid;
    private final BigDecimal sum;

    public CostSum(int cid, int sid, BigDecimal sum) {
        this.cid = cid;
        this.sid = sid;
        this.sum = sum;
    }

    public int getCid() {
        return cid;
    }

    public int getSid() {
        return sid;
    }

    public BigDecimal getSum() {
        return sum;
    }
}
