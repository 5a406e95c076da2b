package seltevo.billing.server.call.action;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import org.w3c.dom.Element;
import seltevo.billing.common.BGException;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ActionContractInfo {
    protected Connection con;
    protected int mid;
    protected int cid;
    protected Element rootNode;
    public void doAction() throws SQLException, BGException { }
    protected int getIntParameter(String name, int def) { return 0; }
    protected Element createElement(Element parent, String name) { return null; }
    protected void getAliases(int mid, StringBuilder ids, Map<Integer, Element> elements, String attrName) throws SQLException { }
}
