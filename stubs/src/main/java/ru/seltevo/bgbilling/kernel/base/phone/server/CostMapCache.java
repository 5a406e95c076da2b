package ru.seltevo.bgbilling.kernel.base.phone.server;

import java.sql.Connection;
import seltevo.billing.common.BGException;

/*
 * Stand-in for the billing server's phone cost map cache. No node here reads it: tariff requests
 * only carry it.
 */
public class CostMapCache {
    public static CostMapCache getInstance(Connection con, int mid) throws BGException {
        return new CostMapCache();
    }
}
