package seltevo.billing.server.call.action.base;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;

/*
 * Stand-in for the call module's session log view: the sessions (t1) of the month table of "from",
 * with their contract (t2), from "from" through "f1" (dd.MM.yyyy), narrowed by cid, dest (the
 * destination code), logins (login numbers, separated by spaces or commas), dc_id and ip (the NAS
 * address); the module's addData renders the rows into table/data. Error records (show_error) and
 * channels (port) are not kept here.
 */
public class ActionGetLogAndError extends ActionBase {
    @Override
    public void doAction() throws SQLException, BGException {
        Date from = getDateParameter("from");
        Date to = getDateParameter("f1");
        if (from == null || to == null)
            throw new BGIllegalArgumentException();
        String table = ServerUtils.getModuleMonthTableName("log_session", from, mid);
        Element data = createElement(createElement(rootNode, "table"), "data");
        if (!ServerUtils.tableExists(con, table))
            return;
        Calendar end = TimeUtils.convertDateToCalendar(to);
        end.add(Calendar.DAY_OF_MONTH, 1);
        List<Object> values = new ArrayList<Object>();
        values.add(new java.sql.Timestamp(from.getTime()));
        values.add(new java.sql.Timestamp(end.getTimeInMillis()));
        StringBuilder query = new StringBuilder("SELECT * FROM " + table
                + " AS t1 LEFT JOIN contract AS t2 ON t2.id=t1.cid WHERE t1.session_start>=? AND t1.session_start<?");
        if (cid > 0)
            condition(query, values, " AND t1.cid=?", cid);
        if (Utils.notBlankString(getParameter("dest")))
            condition(query, values, " AND t1.dest_code=?", getIntParameter("dest", -1));
        if (Utils.notBlankString(getParameter("dc_id")))
            condition(query, values, " AND t1.dc=?", getParameter("dc_id").trim());
        if (Utils.notBlankString(getParameter("ip")))
            condition(query, values, " AND t1.nas_id IN (SELECT id FROM radius_nas WHERE ip=?)", getParameter("ip").trim());
        if (Utils.notBlankString(getParameter("logins"))) {
            query.append(" AND t1.lid IN (SELECT id FROM user_login_" + mid + " WHERE login IN (-1");
            for (String login : getParameter("logins").trim().split("[\\s,;]+"))
                condition(query, values, ", ?", Utils.parseInt(login, -1));
            query.append("))");
        }
        query.append(" ORDER BY t1.session_start, t1.id");
        try (PreparedStatement ps = con.prepareStatement(query.toString())) {
            for (int i = 0; i < values.size(); i++)
                ps.setObject(i + 1, values.get(i));
            addData(ps.executeQuery(), data);
        }
    }

    private static void condition(StringBuilder query, List<Object> values, String text, Object value) {
        query.append(text);
        values.add(value);
    }

    /** Renders the rows of the log query into parent. */
    protected void addData(ResultSet rs, Element parent) throws SQLException {
    }
}
