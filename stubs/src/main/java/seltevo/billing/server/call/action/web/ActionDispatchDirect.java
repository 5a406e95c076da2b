package seltevo.billing.server.call.action.web;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import seltevo.billing.common.BGException;
import seltevo.billing.common.CommonDispatchUtils;
import seltevo.billing.server.call.action.base.ActionBase;

/*
 * Stand-in for the call module's user web page of a contract's dispatches: the contract's logins
 * (logins/item) and its dispatches (dispatches/item: id, params and the login id of the params).
 */
public class ActionDispatchDirect extends ActionBase {
    @Override
    public void doAction() throws SQLException, BGException {
        getLoginManager().loginsList(createElement(rootNode, "logins"), cid);
        Element dispatches = createElement(rootNode, "dispatches");
        try (PreparedStatement ps = con.prepareStatement("SELECT id, params FROM user_dispatch WHERE cid=? ORDER BY id")) {
            ps.setInt(1, cid);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Element item = createElement(dispatches, "item");
                item.setAttribute("id", rs.getString(1));
                item.setAttribute("params", rs.getString(2));
                item.setAttribute("lid", CommonDispatchUtils.getParametLID(rs.getString(2)));
            }
        }
    }
}
