package seltevo.billing.server.tariff.bean;

import java.sql.Connection;

/*
 * Stand-in for the billing server's time type cache. No time types exist here, so there are no
 * limits to refresh.
 */
public class TimeTypeCache {
    public static void updateLimitMap(Connection con) {
    }
}
