package seltevo.billing.server.tariff.voice.calc;

import java.sql.Connection;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ZoneDestFinder {
    public static ZoneDestFinder getZoneFinder(Connection con, int mid) { return null; }
}
