package seltevo.billing.server.service.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * Stand-in for the billing server's list of modules and their services (table service).
 */
public class ModuleAndServiceManager {
    private final Connection con;

    public ModuleAndServiceManager(Connection con) {
        this.con = con;
    }

    /** The ids of the module's services, comma-separated; "" for none or a failed query. */
    public String getSids(int mid) {
        StringBuilder sids = new StringBuilder();
        try (PreparedStatement ps = con.prepareStatement("SELECT id FROM service WHERE mid=? ORDER BY id")) {
            ps.setInt(1, mid);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                sids.append(sids.length() == 0 ? "" : ", ").append(rs.getInt(1));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return sids.toString();
    }
}
