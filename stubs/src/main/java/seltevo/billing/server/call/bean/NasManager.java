package seltevo.billing.server.call.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

import seltevo.billing.common.TimeUtils;

/*
 * Stand-in for the call module's NAS list of a module, read from radius_nas.
 */
public class NasManager {
    private static final Logger logger = Logger.getLogger(NasManager.class);
    private final Connection con;
    private final int mid;

    public NasManager(Connection con, int mid) {
        this.con = con;
        this.mid = mid;
    }

    /** The NASes of the module valid at date (no config yet). */
    public List<NAS> getNasList(Calendar date) {
        List<NAS> result = new ArrayList<NAS>();
        try (PreparedStatement ps = con.prepareStatement("SELECT id, ip, identifier, secret, vendor, script FROM radius_nas"
                + " WHERE mid=? AND (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?) ORDER BY id")) {
            ps.setInt(1, mid);
            ps.setDate(2, TimeUtils.convertCalendarToSqlDate(date));
            ps.setDate(3, TimeUtils.convertCalendarToSqlDate(date));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                NAS nas = new NAS();
                nas.id = rs.getInt(1);
                nas.ip = rs.getString(2);
                nas.identifier = rs.getString(3);
                nas.secret = rs.getString(4);
                nas.vendor = rs.getInt(5);
                nas.script = rs.getString(6);
                result.add(nas);
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
        return result;
    }

    /** Reads the config text of the NAS, its lines ended with "\r\n" whatever they were stored with. */
    public void setNasConfig(NAS nas) {
        try (PreparedStatement ps = con.prepareStatement("SELECT config FROM radius_nas WHERE id=?")) {
            ps.setInt(1, nas.id);
            ResultSet rs = ps.executeQuery();
            String config = rs.next() ? rs.getString(1) : null;
            nas.config = config == null ? "" : config.replace("\r\n", "\n").replace("\n", "\r\n");
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
    }
}
