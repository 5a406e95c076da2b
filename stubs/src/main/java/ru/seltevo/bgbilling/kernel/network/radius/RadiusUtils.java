package ru.seltevo.bgbilling.kernel.network.radius;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import seltevo.billing.server.radius.RadiusSetup;

/*
 * Stand-in for the RADIUS server's request log: one row of radius_log_<mid> a request (its time
 * and text); a stop is appended to the row of its call.
 */
public class RadiusUtils {
    private static final Logger logger = Logger.getLogger(RadiusUtils.class);

    /** Appends the request to the log row logRecordId (time is the call's start, already there). */
    public static void addToLog(RadiusSetup setup, int mid, RadiusPacket request, Date time, int logRecordId) {
        Connection con = setup.getDBConnectionFromPool();
        try (PreparedStatement ps = con.prepareStatement("UPDATE radius_log_" + mid + " SET request=CONCAT(request, '\\n', ?) WHERE id=?")) {
            ps.setString(1, request.toString());
            ps.setInt(2, logRecordId);
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        } finally {
            ServerUtils.closeConnection(con);
        }
    }

    /** Logs the request at time; the id of the new row, or -1 when it could not be written. */
    public static int insertToLog(RadiusSetup setup, int mid, RadiusPacket request, Date time) {
        Connection con = setup.getDBConnectionFromPool();
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO radius_log_" + mid + " (dt, request) VALUES (?, ?)",
                Statement.RETURN_GENERATED_KEYS)) {
            ps.setTimestamp(1, new Timestamp(time.getTime()));
            ps.setString(2, request.toString());
            ps.executeUpdate();
            return ServerUtils.lastInsertId(ps);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            return -1;
        } finally {
            ServerUtils.closeConnection(con);
        }
    }
}
