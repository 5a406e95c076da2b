package seltevo.billing.server.call.bean;

import java.sql.Connection;
import java.util.Calendar;
import org.apache.log4j.Logger;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import seltevo.billing.server.contract.bean.Contract;

/*
 * Stand-in for the call module's session: the call's contract, login, numbers, start time, row id
 * and module, and the name of the month's session table.
 */
public class Session {
    protected static final Logger logger = Logger.getLogger(Session.class);
    protected String logSessionTableName;
    protected int mid;
    protected Calendar startTime;
    protected String fromNumber;
    protected String toNumber;
    protected int logRecordId;
    protected Login login;
    private Contract contract;

    /** Names the session table of the start time's month; a subclass creates it. */
    public void checkAndCreateTables(Connection con, DefaultServerSetup setup) {
        logSessionTableName = ServerUtils.getModuleMonthTableName("log_session", startTime.getTime(), mid);
    }

    public Calendar getStartTime() { return startTime; }
    public void setStartTime(Calendar c) { startTime = c; }
    public String getFromNumber() { return fromNumber; }
    public void setFromNumber(String s) { fromNumber = s; }
    public String getToNumber() { return toNumber; }
    public void setToNumber(String s) { toNumber = s; }
    public int getLogRecordId() { return logRecordId; }
    public void setLogRecordId(int id) { logRecordId = id; }
    public void setMid(int mid) { this.mid = mid; }
    public Contract getContract() { return contract; }
    public void setContract(Contract c) { contract = c; }
    public Login getLogin() { return login; }
    public void setLogin(Login login) { this.login = login; }

    protected void addLogDebug(String s) {
        logger.debug(s);
    }
}
