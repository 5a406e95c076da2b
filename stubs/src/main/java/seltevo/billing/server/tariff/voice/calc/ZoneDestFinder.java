package seltevo.billing.server.tariff.voice.calc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import org.apache.log4j.Logger;

import seltevo.billing.common.TimeUtils;

/*
 * Stand-in for the billing server's destination finder of a module: looks a phone up in the price
 * list voiceip_outgoing_tariff_<mid>.
 */
public class ZoneDestFinder {
    private static final Logger logger = Logger.getLogger(ZoneDestFinder.class);
    private final Connection con;
    private final int mid;

    private ZoneDestFinder(Connection con, int mid) {
        this.con = con;
        this.mid = mid;
    }

    public static ZoneDestFinder getZoneFinder(Connection con, int mid) {
        return new ZoneDestFinder(con, mid);
    }

    /** The price of plan tariff with the longest prefix of the phone valid on the day of time. */
    public ZoneDestFindRequest find(int tariff, String phone, Calendar time) {
        ZoneDestFindRequest result = new ZoneDestFindRequest();
        String query = "SELECT dest, cost, LENGTH(prefix) FROM voiceip_outgoing_tariff_" + mid
                + " WHERE tariff=? AND LEFT(?, LENGTH(prefix))=prefix AND (date1 IS NULL OR date1<=?)"
                + " AND (date2 IS NULL OR date2>=?) ORDER BY LENGTH(prefix) DESC, id LIMIT 1";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            java.sql.Date day = TimeUtils.convertCalendarToSqlDate(time);
            ps.setInt(1, tariff);
            ps.setString(2, phone);
            ps.setDate(3, day);
            ps.setDate(4, day);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                result.dest = rs.getInt(1);
                result.cost = rs.getFloat(2);
                result.relevance = rs.getInt(3);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
        return result;
    }
}
