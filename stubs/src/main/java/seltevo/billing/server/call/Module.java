package seltevo.billing.server.call;

import java.sql.Connection;
import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.script.bean.event.Event;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class Module {
    public String[] getPackages() { return null; }
    public String getWebXSLT() { return null; }
    protected LoginManager getLoginManager(Connection con, int mid) { return null; }
    public void moduleAction(Connection con, int mid, Event event) throws Exception { }
}
