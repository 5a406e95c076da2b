package seltevo.billing.server.call;

import java.sql.Connection;

import org.apache.log4j.Logger;

import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.script.bean.event.Event;

/*
 * Stand-in for the call module's Module class, which a telephony module extends: its action
 * packages, web view, login manager and event handling.
 */
public abstract class Module {
    public String[] getPackages() {
        return new String[] { "seltevo.billing.server.call.action." };
    }

    public String getWebXSLT() {
        return "call.xsl";
    }

    protected abstract LoginManager getLoginManager(Connection con, int mid);

    /** The login manager of a module, for the host's actions. */
    public static LoginManager getLoginManager(Module module, Connection con, int mid) {
        return module.getLoginManager(con, mid);
    }

    /** The call module only logs the events it is handed. */
    public void moduleAction(Connection con, int mid, Event event) throws Exception {
        Logger.getLogger(getClass()).info("Module " + mid + " event: " + event);
    }
}
