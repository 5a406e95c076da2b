package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.apache.log4j.Logger;

/*
 * Stand-in for the billing server's contract helpers: contracts of a group mask and titles.
 */
public class ContractUtils {
    private static final Logger logger = Logger.getLogger(ContractUtils.class);
    private final Connection con;

    public ContractUtils(Connection con) {
        this.con = con;
    }

    /** Ids of the contracts whose gr shares a bit with the mask, comma-separated; "0" for none. */
    public String getCids(long groups) {
        StringBuilder result = new StringBuilder();
        try (PreparedStatement ps = con.prepareStatement("SELECT id FROM contract WHERE (gr&?)>0 ORDER BY id")) {
            ps.setLong(1, groups);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                result.append(result.length() > 0 ? "," : "").append(rs.getInt(1));
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
        return result.length() > 0 ? result.toString() : "0";
    }

    /** The contract's title, null when there is none; the flag is not used here. */
    public String getContractTitle(int cid, boolean arg2) {
        try (PreparedStatement ps = con.prepareStatement("SELECT title FROM contract WHERE id=?")) {
            ps.setInt(1, cid);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }
}
