package seltevo.billing.server.call.action.base;

import java.sql.Connection;
import java.sql.SQLException;
import javax.servlet.http.HttpServletRequest;
import org.w3c.dom.Element;
import seltevo.billing.common.BGException;
import seltevo.billing.server.call.bean.LoginManager;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public abstract class ActionBase {
    protected Connection con;
    protected int mid;
    protected int cid;
    protected Element rootNode;
    protected HttpServletRequest request;
    public abstract void doAction() throws SQLException, BGException;
    protected LoginManager getLoginManager() { return null; }
    protected boolean getBooleanParameter(String name) { return false; }
    protected Element createElement(Element parent, String name) { return null; }
    protected void setData() throws BGException { }
    protected void setDataForXslt() throws BGException { }
    protected void setDataToRequest() { }
}
