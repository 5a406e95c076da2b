package ru.seltevo.bgbilling.kernel.base.phone.server;

import java.sql.Connection;
import seltevo.billing.common.BGException;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class CostMapCache {
    public static CostMapCache getInstance(Connection con, int mid) throws seltevo.billing.common.BGException { return null; }
}
