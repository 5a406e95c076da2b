package seltevo.billing.server.voiceip.action.base;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.model.ListItem;
import ru.seltevo.common.model.Page;
import seltevo.billing.common.BGException;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.call.bean.VoiceUtils;

public abstract class ActionBase {
    protected Connection con;
    protected int mid;
    protected int cid;
    protected Element rootNode;
    protected ModuleSetup moduleSetup;
    protected Setup setup;
    protected Logger log;
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected HttpSession session;
    public abstract void doAction() throws SQLException, BGException;
    protected String getParameter(String name) { return null; }
    protected String getParameter(String name, String def) { return null; }
    protected int getIntParameter(String name, int def) { return 0; }
    protected long getLongParameter(String name, long def) { return 0; }
    protected boolean getBooleanParameter(String name, boolean def) { return false; }
    protected Date getDateParameter(String name) { return null; }
    protected Element createElement(Element parent, String name) { return null; }
    protected void buildList(Element parent, List<? extends ListItem> list) { }
    protected Page getPage() { return null; }
    protected void setPageAttribute(Element element, Page page) { }
    protected void stringToLines(Element parent, String text) { }
    protected String formatDate(Date date) { return null; }
    protected java.sql.Date convertDateToSQL(Date date) { return null; }
    protected boolean isDateCheckingEnabled(String actionName) { return false; }
    protected boolean checkDatesByClosedDate(Date oldDate, Date newDate) { return false; }
    protected LoginManager getLoginManager() { return null; }
    protected void updateLogin(seltevo.billing.server.call.bean.Login login, LoginManager manager) throws SQLException, BGException { }
    protected VoiceUtils getVoiceUtils() { return null; }
    protected String checkPassword(Setup setup, String passw1, String passw2) { return null; }
}
