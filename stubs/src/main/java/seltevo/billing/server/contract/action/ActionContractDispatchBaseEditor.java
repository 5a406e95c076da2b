package seltevo.billing.server.contract.action;

import java.sql.Connection;
import org.w3c.dom.Element;
import seltevo.billing.server.mail.bean.UserDispatch;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ActionContractDispatchBaseEditor {
    protected Connection con;
    protected int cid;
    protected void setExtraParams(Element param, UserDispatch userDispatch) { }
    protected int getIntParameter(String name, int def) { return 0; }
    protected Element createElement(Element parent, String name) { return null; }
}
