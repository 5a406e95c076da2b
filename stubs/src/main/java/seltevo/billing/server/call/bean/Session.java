package seltevo.billing.server.call.bean;

import java.sql.Connection;
import java.util.Calendar;
import org.apache.log4j.Logger;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import seltevo.billing.server.contract.bean.Contract;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class Session {
    protected static Logger logger;
    protected String logSessionTableName;
    protected int mid;
    protected Calendar startTime;
    protected String fromNumber;
    protected String toNumber;
    protected int logRecordId;
    protected Login login;
    public void checkAndCreateTables(Connection con, DefaultServerSetup setup) { }
    public Calendar getStartTime() { return null; }
    public void setStartTime(Calendar c) { }
    public String getFromNumber() { return null; }
    public void setFromNumber(String s) { }
    public String getToNumber() { return null; }
    public void setToNumber(String s) { }
    public int getLogRecordId() { return 0; }
    public void setLogRecordId(int id) { }
    public void setMid(int mid) { }
    public Contract getContract() { return null; }
    public void setContract(Contract c) { }
    public Login getLogin() { return null; }
    public void setLogin(Login login) { }
    protected void addLogDebug(String s) { }
}
