package seltevo.billing.server.call.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import seltevo.billing.server.util.MonthPeriod;

/*
 * Stand-in for the call module's report helper: a module's subclass renders the session rows, the
 * logins' totals and the sums; this base selects from the month's session table of the module
 * (log_session_<mid>_<yyyyMM>). The base has no login manager of its own: the module's subclass
 * sets its own.
 */
public abstract class ReportUtils {
    protected Connection con;
    protected int mid;
    protected LoginManager loginManager;

    public ReportUtils(Connection con, int mid, ModuleSetup moduleSetup) {
        this.con = con;
        this.mid = mid;
    }

    public abstract void addSessions(ResultSet rs, Element data);

    public abstract void addLoginsAmounts(MonthPeriod per, int cid, Element data, String module, String filter) throws SQLException;

    public abstract void addLoginsAmounts(MonthPeriod per, int cid, Map<String, Object> dataMap, String module, String filter) throws SQLException;

    public abstract int addSums(Element data, List<Integer> lids, MonthPeriod per, String filter) throws SQLException;

    /**
     * "SELECT whatSelect FROM" the period's session table "WHERE lid IN (lids)", then the filter
     * text (more conditions starting with AND, an ORDER BY, or null). Null when there are no lids
     * or no table for the month. The last three arguments are not used here.
     */
    protected ResultSet selectSomthFromSessions(List<Integer> lids, MonthPeriod per, String whatSelect, String filter, Object a5, Object a6,
            Object a7) throws SQLException {
        String table = ServerUtils.getModuleMonthTableName("log_session", per.getMonth().getTime(), mid);
        if (lids.isEmpty() || !ServerUtils.tableExists(con, table))
            return null;
        String marks = String.join(", ", java.util.Collections.nCopies(lids.size(), "?"));
        PreparedStatement ps = con.prepareStatement("SELECT " + whatSelect + " FROM " + table + " WHERE lid IN (" + marks + ") "
                + (filter == null ? "" : filter));
        for (int i = 0; i < lids.size(); i++)
            ps.setInt(i + 1, lids.get(i));
        return ps.executeQuery();
    }
}
