package seltevo.billing.server.tariff.voice.calc;

import java.sql.Connection;
import java.util.Calendar;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ItemZoneTrafficCache {
    public ItemZoneTrafficCache() { }
    public void tryUpdate(Connection con, int mid, int loginId, Calendar time, long cacheTimeMs) { }
    public Integer getZoneTraffic(int loginId, int zoneId) { return null; }
    public void addZoneTraffic(int loginId, int zoneId, int amount) { }
}
