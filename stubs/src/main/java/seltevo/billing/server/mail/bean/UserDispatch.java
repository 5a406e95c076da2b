package seltevo.billing.server.mail.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * Stand-in for the billing server's dispatch of a contract (table user_dispatch): its params, the
 * dispatch's settings; a module's editor puts its own ones (the login id) in front.
 */
public class UserDispatch {
    private final String params;

    public UserDispatch(String params) {
        this.params = params;
    }

    /** The contract's dispatch of this id, or null. */
    public static UserDispatch load(Connection con, int id, int cid) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("SELECT params FROM user_dispatch WHERE id=? AND cid=?")) {
            ps.setInt(1, id);
            ps.setInt(2, cid);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? new UserDispatch(rs.getString(1)) : null;
        }
    }

    public String getParams() {
        return params;
    }
}
