package seltevo.billing.server;

import java.sql.SQLException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.w3c.dom.Element;
import ru.seltevo.bgbilling.server.util.Setup;
import seltevo.billing.common.BGException;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public abstract class ActionBase {
    public abstract void doAction() throws SQLException, seltevo.billing.common.BGException;
    public void init(Setup setup, Element rootNode, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws SQLException { }
    public void freeConnection() throws SQLException { }
}
