package seltevo.billing.server.call.action;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

/*
 * Stand-in for the call module's action that lists a contract's logins: id (f0), login (f1) and
 * aliases (f2).
 */
public class ActionContractInfo extends ActionBase {
    public void doAction() throws SQLException, BGException {
        Element data = createElement(createElement(rootNode, "table"), "data");
        StringBuilder ids = new StringBuilder();
        Map<Integer, Element> rows = new HashMap<Integer, Element>();
        PreparedStatement ps = con.prepareStatement("SELECT id, login FROM user_login_" + mid + " WHERE cid=? ORDER BY login");
        ps.setInt(1, cid);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            Element row = createElement(data, "row");
            row.setAttribute("f0", rs.getString(1));
            row.setAttribute("f1", rs.getString(2));
            row.setAttribute("f2", "");
            ids.append(ids.length() > 0 ? ", " : "").append(rs.getInt(1));
            rows.put(rs.getInt(1), row);
        }
        ps.close();
        getAliases(mid, ids, rows, "f2");
    }

    /** Writes the aliases of each login of ids (a comma-separated list) into attrName of its element. */
    protected void getAliases(int mid, StringBuilder ids, Map<Integer, Element> elements, String attrName) throws SQLException {
        if (ids.length() == 0)
            return;
        String[] idList = ids.toString().trim().split("\\s*,\\s*");
        PreparedStatement ps = con.prepareStatement("SELECT login_id, login_alias FROM user_alias_" + mid
                + " WHERE login_id IN (" + String.join(", ", Collections.nCopies(idList.length, "?")) + ") ORDER BY login_alias");
        for (int i = 0; i < idList.length; i++)
            ps.setInt(i + 1, Integer.parseInt(idList[i]));
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            Element element = elements.get(rs.getInt(1));
            String aliases = element.getAttribute(attrName);
            element.setAttribute(attrName, aliases.length() == 0 ? rs.getString(2) : aliases + ", " + rs.getString(2));
        }
        ps.close();
    }
}
