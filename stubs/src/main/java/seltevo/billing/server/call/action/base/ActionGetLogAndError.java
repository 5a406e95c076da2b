package seltevo.billing.server.call.action.base;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import org.w3c.dom.Element;
import ru.seltevo.bgbilling.server.util.ModuleSetup;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ActionGetLogAndError {
    protected Connection con;
    protected int mid;
    protected ModuleSetup moduleSetup;
    protected void addData(ResultSet rs, Element parent) throws SQLException { }
    protected Element createElement(Element parent, String name) { return null; }
    protected String formatFullDate(Date date) { return null; }
}
