package seltevo.billing.server.call.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import seltevo.billing.server.util.MonthPeriod;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ReportUtils {
    protected Connection con;
    protected int mid;
    protected LoginManager loginManager;
    public ReportUtils(Connection con, int mid, ModuleSetup moduleSetup) { }
    public void addSessions(ResultSet rs, Element data) { }
    public void addLoginsAmounts(MonthPeriod per, int cid, Element data, String module, String filter) throws SQLException { }
    public void addLoginsAmounts(MonthPeriod per, int cid, Map<String, Object> dataMap, String module, String filter) throws SQLException { }
    public int addSums(Element data, List<Integer> lids, MonthPeriod per, String filter) throws SQLException { return 0; }
    protected ResultSet selectSomthFromSessions(List<Integer> lids, MonthPeriod per, String whatSelect, String filter, Object a5, Object a6, Object a7) throws SQLException { return null; }
}
