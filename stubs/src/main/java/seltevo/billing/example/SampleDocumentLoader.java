package seltevo.billing.example;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import seltevo.billing.common.cache.CacheDocumentLoader;

/*
 * Stand-in for a plugin's document loader of the billing server's document cache: the module's
 * destinations (voiceip_dest_<mid>, mid of the request), one item with id and title a row.
 */
public class SampleDocumentLoader extends CacheDocumentLoader {
    protected String table = "voiceip_dest_";

    @Override
    protected void doDocument(String key) throws SQLException {
        PreparedStatement ps = con.prepareStatement("SELECT id, title FROM " + table + mid + " ORDER BY id");
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            Element item = createElement(rootNode, "item");
            item.setAttribute("id", rs.getString(1));
            item.setAttribute("title", rs.getString(2));
        }
        ps.close();
    }

    /** The module's login types (voiceip_login_type_<mid>), as a module's own extension registers it. */
    public static class LoginTypes extends SampleDocumentLoader {
        public LoginTypes() {
            table = "voiceip_login_type_";
        }
    }
}
