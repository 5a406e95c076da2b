package seltevo.billing.server.tariff.voice.calc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;

/*
 * Stand-in for the billing server's zone traffic cache: rounded call seconds a login and zone.
 */
public class ItemZoneTrafficCache {
    private static final Logger logger = Logger.getLogger(ItemZoneTrafficCache.class);
    private final Map<Integer, Map<Integer, Integer>> traffic = new HashMap<Integer, Map<Integer, Integer>>();
    private final Map<Integer, Long> updated = new HashMap<Integer, Long>();

    /**
     * Reloads the login's zone sums from the session table of the time's month, unless they were
     * loaded less than cacheTimeMs ago.
     */
    public synchronized void tryUpdate(Connection con, int mid, int loginId, Calendar time, long cacheTimeMs) {
        Long last = updated.get(loginId);
        if (last != null && System.currentTimeMillis() - last < cacheTimeMs)
            return;
        updated.put(loginId, System.currentTimeMillis());
        Map<Integer, Integer> zones = new HashMap<Integer, Integer>();
        String table = ServerUtils.getModuleMonthTableName("log_session", time.getTime(), mid);
        if (ServerUtils.tableExists(con, table)) {
            try (PreparedStatement ps = con.prepareStatement(
                    "SELECT zone, SUM(round_session_time) FROM " + table + " WHERE lid=? GROUP BY zone")) {
                ps.setInt(1, loginId);
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                    zones.put(rs.getInt(1), rs.getInt(2));
            } catch (SQLException e) {
                logger.error(e.getMessage(), e);
            }
        }
        traffic.put(loginId, zones);
    }

    public synchronized Integer getZoneTraffic(int loginId, int zoneId) {
        Map<Integer, Integer> zones = traffic.get(loginId);
        return zones == null ? null : zones.get(zoneId);
    }

    public synchronized void addZoneTraffic(int loginId, int zoneId, int amount) {
        traffic.computeIfAbsent(loginId, k -> new HashMap<Integer, Integer>()).merge(zoneId, amount, Integer::sum);
    }
}
