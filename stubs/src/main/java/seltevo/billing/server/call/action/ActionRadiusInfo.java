package seltevo.billing.server.call.action;

import java.sql.SQLException;
import seltevo.billing.common.BGException;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ActionRadiusInfo {
    public void doAction() throws SQLException, BGException { }
    protected int getIntParameter(String name, int def) { return 0; }
    protected void getAttributes(int mid, int lid) throws SQLException, BGException { }
}
