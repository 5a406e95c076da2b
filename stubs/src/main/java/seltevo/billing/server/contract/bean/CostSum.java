package seltevo.billing.server.contract.bean;

import java.math.BigDecimal;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class CostSum {
    public CostSum(int cid, int sid, BigDecimal sum) { }
}
