package seltevo.billing.server.voiceip.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Destination titles of the module, from voiceip_dest_<mid>.
 */
public class VoiceUtils extends seltevo.billing.server.call.bean.VoiceUtils {
    public VoiceUtils(Connection con, int mid) {
        super(con, mid);
    }

    /**
     * The title of the destination code. An unknown code, or a failed query, gives the code
     * itself.
     */
    @Override
    public String getDestTitle(int destCode) {
        try {
            PreparedStatement ps = con.prepareStatement(
                    new StringBuilder("SELECT title FROM voiceip_dest_").append(mid).append(" WHERE id=?").toString());
            try {
                ps.setInt(1, destCode);
                ResultSet rs = ps.executeQuery();
                if (rs.next())
                    return rs.getString(1);
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return super.getDestTitle(destCode);
    }
}
