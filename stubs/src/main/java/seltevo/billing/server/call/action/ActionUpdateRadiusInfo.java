package seltevo.billing.server.call.action;

import java.sql.SQLException;
import seltevo.billing.common.BGException;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ActionUpdateRadiusInfo {
    public void doAction() throws SQLException, BGException { }
    protected int getIntParameter(String name, int def) { return 0; }
    protected String getParameter(String name) { return null; }
    protected void updateAttributes(int lid, String attribute, String value, String realm) throws SQLException, BGException { }
}
