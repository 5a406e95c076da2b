package seltevo.billing.server.call.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

/*
 * Stand-in for the call module's base of the action that shows a login's RADIUS attributes.
 */
public abstract class ActionRadiusInfo extends ActionBase {
    /** A table row (id, attribute, value, realm) for each attribute of login lid of module mid. */
    protected void getAttributes(int mid, int lid) throws SQLException, BGException {
        if (mid <= 0 || lid <= 0)
            throw new BGIllegalArgumentException();
        Element data = createElement(createElement(rootNode, "table"), "data");
        PreparedStatement ps = con.prepareStatement("SELECT id, attribute, value, realm FROM radius_pair_" + mid + " WHERE lid=? ORDER BY id");
        ps.setInt(1, lid);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            Element row = createElement(data, "row");
            row.setAttribute("id", rs.getString(1));
            row.setAttribute("attribute", rs.getString(2));
            row.setAttribute("value", rs.getString(3));
            row.setAttribute("realm", rs.getString(4));
        }
        ps.close();
    }
}
