package seltevo.billing.server.tariff.bean;

import java.sql.Connection;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class TimeTypeCache {
    public static void updateLimitMap(Connection con) { }
}
