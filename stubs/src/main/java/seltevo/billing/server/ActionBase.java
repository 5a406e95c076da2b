package seltevo.billing.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.ListItem;
import ru.seltevo.common.model.Page;
import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;

/*
 * Stand-in for the billing server's action base: the request's connection, module, contract and
 * answer element, with the parameter, XML and date helpers the actions use.
 */
public abstract class ActionBase {
    protected Connection con;
    protected int mid;
    protected int cid;
    protected Element rootNode;
    protected Setup setup;
    protected ModuleSetup moduleSetup;
    protected Logger log = Logger.getLogger(getClass());
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected HttpSession session;

    public abstract void doAction() throws SQLException, BGException;

    /** Takes a connection; mid and cid come from the request. */
    public void init(Setup setup, Element rootNode, HttpServletRequest request, HttpServletResponse response,
            ServletContext servletContext) throws SQLException {
        this.setup = setup;
        this.rootNode = rootNode;
        this.request = request;
        this.response = response;
        this.session = request.getSession(true);
        this.mid = getIntParameter("mid", 0);
        this.cid = getIntParameter("cid", 0);
        this.moduleSetup = setup.getModuleSetup(mid);
        this.con = setup.getDBConnectionFromPool();
    }

    public void freeConnection() throws SQLException {
        ServerUtils.closeConnection(con);
        con = null;
    }

    protected String getParameter(String name) {
        return request.getParameter(name);
    }

    protected String getParameter(String name, String def) {
        String value = request.getParameter(name);
        return value != null ? value : def;
    }

    protected int getIntParameter(String name, int def) {
        return Utils.parseInt(getParameter(name), def);
    }

    protected long getLongParameter(String name, long def) {
        return Utils.parseLong(getParameter(name), def);
    }

    /** "1" or "true" is true, "0" or "false" is false, anything else gives def. */
    protected boolean getBooleanParameter(String name, boolean def) {
        String value = getParameter(name, "").trim();
        if (value.equals("1") || value.equalsIgnoreCase("true"))
            return true;
        if (value.equals("0") || value.equalsIgnoreCase("false"))
            return false;
        return def;
    }

    protected boolean getBooleanParameter(String name) {
        return getBooleanParameter(name, false);
    }

    /** A dd.MM.yyyy parameter; null when absent or not a date. */
    protected Date getDateParameter(String name) {
        java.util.Calendar date = TimeUtils.convertStringToCalendar(getParameter(name));
        return date == null ? null : date.getTime();
    }

    protected Element createElement(Element parent, String name) {
        Element element = parent.getOwnerDocument().createElement(name);
        parent.appendChild(element);
        return element;
    }

    /** One item element with id and title for each entry. */
    protected void buildList(Element parent, List<? extends ListItem> list) {
        for (ListItem listItem : list) {
            Element item = createElement(parent, "item");
            item.setAttribute("id", String.valueOf(listItem.getId()));
            item.setAttribute("title", listItem.getTitle());
        }
    }

    /** The page from pageIndex (from 1) and pageSize (100 when absent). */
    protected Page getPage() {
        return new Page(getIntParameter("pageIndex", 1), getIntParameter("pageSize", 100));
    }

    protected void setPageAttribute(Element element, Page page) {
        element.setAttribute("pageIndex", String.valueOf(page.getPageIndex()));
        element.setAttribute("pageSize", String.valueOf(page.getPageSize()));
        element.setAttribute("recordCount", String.valueOf(page.getRecordCount()));
        int size = Math.max(page.getPageSize(), 1);
        element.setAttribute("pageCount", String.valueOf((page.getRecordCount() + size - 1) / size));
    }

    /** One line element a line of the text; no text gives none. */
    protected void stringToLines(Element parent, String text) {
        if (text == null)
            return;
        for (String line : text.split("\r?\n"))
            createElement(parent, "line").setTextContent(line);
    }

    protected String formatDate(Date date) {
        return TimeUtils.format(date, "dd.MM.yyyy");
    }

    protected String formatFullDate(Date date) {
        return TimeUtils.formatFullDate(date);
    }

    protected java.sql.Date convertDateToSQL(Date date) {
        return TimeUtils.convertDateToSqlDate(date);
    }

    /** On for an action named in the setting closed.date.check, when closed.date is set. */
    protected boolean isDateCheckingEnabled(String actionName) {
        return getClosedDate() != null
                && ("," + setup.get("closed.date.check", "").replace(" ", "") + ",").contains("," + actionName + ",");
    }

    /**
     * False when a date on or before the closed date (closed.date, dd.MM.yyyy) would be set or
     * changed; an unchanged date passes.
     */
    protected boolean checkDatesByClosedDate(Date oldDate, Date newDate) {
        Date closed = getClosedDate();
        boolean unchanged = oldDate == null ? newDate == null : newDate != null && oldDate.getTime() == newDate.getTime();
        if (closed == null || unchanged)
            return true;
        return (oldDate == null || oldDate.after(closed)) && (newDate == null || newDate.after(closed));
    }

    private Date getClosedDate() {
        java.util.Calendar closed = TimeUtils.convertStringToCalendar(setup.get("closed.date", null));
        if (closed == null)
            return null;
        closed.add(java.util.Calendar.DAY_OF_MONTH, 1);
        closed.add(java.util.Calendar.MILLISECOND, -1);
        return closed.getTime();
    }

    /** Null when the two passwords are equal and not empty, else the error text. */
    protected String checkPassword(Setup setup, String passw1, String passw2) {
        if (Utils.isBlankString(passw1))
            return "Введите пароль.";
        if (passw1.length() < setup.getInt("password.min.length", 1))
            return "Пароль слишком короткий.";
        if (!passw1.equals(passw2))
            return "Пароли не совпадают.";
        return null;
    }
}
