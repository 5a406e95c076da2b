/*
 * Reprices the stored VoiceIP call sessions of one module for one month, then rebuilds the
 * accounts and balances of the contracts involved. executeTask first loads the module's logins
 * into _logins, optionally narrowed to contract groups or to one contract title. It then selects
 * the sessions in the date range from the month table and passes each row to calcSession.
 * calcSession resolves the contract and tariff tree set, caching them per login and per contract,
 * seeds zone traffic totals once per login through initZoneAmounts, recalculates the session and
 * writes it back through the chosen SessionUpdater. Unless only operator cost was requested, each
 * touched contract then has its account and balance recomputed, and a text report is mailed.
 */
package seltevo.billing.server.voiceip;

import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.contract.bean.BalanceUtils;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.tariff.TariffTreeSet;
import seltevo.billing.server.tariff.bean.TimeTypeCache;
import seltevo.billing.server.tariff.voice.calc.ItemZoneTrafficCache;
import seltevo.billing.server.task.bean.RunTask;
import seltevo.billing.server.util.MailMsg;
import seltevo.billing.server.voiceip.bean.LoginType;
import seltevo.billing.server.voiceip.bean.LoginTypeManager;
import seltevo.billing.server.voiceip.bean.VoiceIpLogin;
import seltevo.billing.server.voiceip.bean.VoiceIpLoginManager;
import seltevo.billing.server.voiceip.bean.VoiceIpSession;
import seltevo.billing.server.voiceip.bean.VoiceIpSessionUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Пересчет стоимости сессий.
 */
public class SessionsRecalculator extends RunTask {
    private final static boolean debug = false;
    /**
     * Module code that selects the user_login_<mid> table, the month session table and the login
     * types; it stays -1 until the constructor sets it.
     */
    private int _mid = -1;
    private String _email;
    private Calendar _date1;
    private Calendar _date2;
    private Date _sqlDate1;
    private Date _sqlDate2;
    /**
     * Only a value greater than zero is passed to ContractUtils.getCids to restrict the logins to
     * those contracts, so zero means no group filter.
     */
    private long _groups = 0L;
    /**
     * When non-null, the logins are further limited to the one contract with exactly this title;
     * if no contract has it, the task ends before any session is touched and no report is mailed.
     */
    private String _contractTitle;
    /**
     * Applied as a session filter only when positive, while _destCode applies when zero or more,
     * so the default -1 turns off either filter.
     */
    private int _callType = -1;
    private int _destCode = -1;
    /**
     * Month table name for _date1, set in executeTask before either SessionUpdater is built,
     * because their init reads it.
     */
    private String logSessionTableName;

    /** Таблица с логинами, загруженными в начале рассчета */
    private Map<Integer, LoginItem> _logins = new HashMap<>();

    /** Тарифные планы договоров, загружаемые по мере необходимости */
    private Map<Integer, TariffTreeSet> contractTreeSets = new HashMap<>();

    /**
     * A single instance is handed to every session before it is calculated, and each successful
     * session adds its rounded time to it, so later sessions of the same login see the earlier
     * totals.
     */
    private ItemZoneTrafficCache itemZoneTrafficCache = new ItemZoneTrafficCache();

    /**
     * con is the master connection used for updates, table checks and the zone sums; con_sl is the
     * slave connection used to read logins, contracts and sessions. executeTask's finally block
     * closes both.
     */
    private Connection con;
    private Connection con_sl;

    private SessionUpdater sessionUpdater;
    /**
     * When true, OperatorSessionUpdater is used and the contract account and balance rebuild is
     * skipped.
     */
    private final boolean onlyOperatorCost;

    /**
     * Prepared by the first initZoneAmounts call that gets past the day-1 check, then reused for
     * every login and closed after the session loop; it stays null if no login needed preloading.
     */
    private PreparedStatement psSelectAmounts;

    /**
     * Writes every recalculated field of a session back to its row, keyed by log record id. The
     * constructor calls init, so a subclass override prepares its own statement in place of this
     * one.
     */
    class SessionUpdater {
        protected PreparedStatement _psUpdateSession;

        public SessionUpdater()
                throws SQLException {
            init();
        }

        /**
         * Reads logSessionTableName and con from the outer task, so both must be set before an
         * updater is constructed.
         */
        protected void init()
                throws SQLException {
            StringBuilder query = new StringBuilder();
            query.append("UPDATE ");
            query.append(logSessionTableName);
            query.append(" SET session_cost=?, oper_session_cost=?, dest_code=?, min_cost=?, round_session_time=?, oper_round_session_time=?, zone=? WHERE id=?");

            _psUpdateSession = con.prepareStatement(query.toString());
        }

        /**
         * Parameter positions follow the SET list built in init, with the row id as the eighth and
         * last placeholder.
         */
        public void updateSession(VoiceIpSession session)
                throws SQLException {
            _psUpdateSession.setBigDecimal(1, session.getSessionCost());
            _psUpdateSession.setBigDecimal(2, session.getOperSessionCost());
            _psUpdateSession.setInt(3, session.getDestCode());
            _psUpdateSession.setFloat(4, session.getMinuteCost());
            _psUpdateSession.setInt(5, session.getRoundSessionTime());
            _psUpdateSession.setInt(6, session.getOperRoundSessionTime());
            _psUpdateSession.setInt(7, session.getZoneCode());
            _psUpdateSession.setInt(8, session.getLogRecordId());
            _psUpdateSession.executeUpdate();
        }
    }

    /**
     * Variant that overwrites only the operator cost and the operator rounded time, leaving
     * customer cost, destination code, minute cost, rounded time and zone as stored.
     */
    class OperatorSessionUpdater extends SessionUpdater {
        public OperatorSessionUpdater()
                throws SQLException {
            super();
        }

        /**
         * Runs from the base constructor, before this class's own constructor body, so it may rely
         * only on outer-class fields.
         */
        protected void init()
                throws SQLException {
            StringBuilder query = new StringBuilder();
            query.append("UPDATE ");
            query.append(logSessionTableName);
            query.append(" SET oper_session_cost=?, oper_round_session_time=? WHERE id=?");

            _psUpdateSession = con.prepareStatement(query.toString());
        }

        public void updateSession(VoiceIpSession session)
                throws SQLException {
            _psUpdateSession.setBigDecimal(1, session.getOperSessionCost());
            _psUpdateSession.setInt(2, session.getOperRoundSessionTime());
            _psUpdateSession.setInt(3, session.getLogRecordId());
            _psUpdateSession.executeUpdate();
        }
    }

    /**
     * Stores the filters and converts both calendar bounds to SQL dates once. Only the month table
     * of date1 is read, so sessions after that month are never selected, whatever date2 is.
     */
    public SessionsRecalculator(String email, Calendar date1, Calendar date2, int callType, int destCode, int mid, long groups, String contractTitle,
            boolean onlyOperatorCost) {
        this._email = email;
        this._date1 = date1;
        this._date2 = date2;
        this._callType = callType;
        this._destCode = destCode;
        this._mid = mid;
        this._groups = groups;
        this._contractTitle = contractTitle;
        this._sqlDate1 = TimeUtils.convertCalendarToSqlDate(this._date1);
        this._sqlDate2 = TimeUtils.convertCalendarToSqlDate(this._date2);
        this.onlyOperatorCost = onlyOperatorCost;
    }

    @Override
    public String getDescription() {
        // The description names the month of _date1 only, not the exact day range.
        return "Модуль VoiceIP. Задача переобсчета сессий. Код модуля: " + _mid + ". За месяц: "
                + TimeUtils.format(_date1, "MM.yyyy");
    }

    @Override
    public void executeTask() {
        con = setup.getDBConnectionFromPool();
        con_sl = setup.getDBSlaveConnectionFromPool();
        try {
            TimeTypeCache.updateLimitMap(con_sl);
            // Login types keyed by type id; a login whose type id is absent from this map gets the
            // options of a default LoginType.
            Map<Integer, LoginType> typeMap = new LoginTypeManager(con_sl, _mid).getTypeMap();
            // Сначала загружи все логины, затем понадобившиеся контракты и тарифные планы (необходимые чтобы найти цену и посчитать сумму)
            StringBuffer query = new StringBuffer("SELECT * FROM ").append("user_login_").append(_mid);
            // Set when either contract filter applies. It decides between WHERE and AND for the
            // title filter and makes the login loop collect ids for the session filter.
            boolean wasContractFilter = false;
            if (_groups > 0L) {
                String cids = new ContractUtils(con_sl).getCids(_groups);
                query.append(" WHERE cid IN ( ").append(cids).append(" ) ");
                wasContractFilter = true;
            }
            if (_contractTitle != null) {
                String q = "SELECT id FROM contract WHERE title=?";
                PreparedStatement ps = con_sl.prepareStatement(q);
                ps.setString(1, _contractTitle);
                ResultSet rs = ps.executeQuery();
                // Only the first matching contract is used. With a group filter as well, the query
                // ends as "... WHERE cid IN ( 3, 7 )  AND cid=5".
                if (rs.next())
                    query.append(wasContractFilter ? " AND cid=" : " WHERE cid=").append(rs.getInt(1));
                else {
                    System.err.println("Not found contract " + _contractTitle);
                    ps.close();
                    // This early return still passes through finally, so both connections are
                    // closed.
                    return;
                }
                ps.close();
                wasContractFilter = true;
            }
            LoginType defaultType = new LoginType();
            StringBuffer lids = new StringBuffer();
            VoiceIpLoginManager loginManager = new VoiceIpLoginManager(con_sl, _mid);
            ResultSet rs = con_sl.createStatement().executeQuery(query.toString());
            LoginItem item;
            // The update clause stores each item, keyed by login id, after the loop body runs, so
            // every row read becomes an entry even without a contract filter.
            for (; rs.next(); _logins.put(Integer.valueOf(item.login.getId()), item)) {
                VoiceIpLogin login = loginManager.getLoginFromResultSet(rs);
                LoginType type = typeMap.get(login.getType());
                if (type == null)
                    type = defaultType;
                login.importTypeOptions(type);
                item = new LoginItem();
                item.login = login;
                if (wasContractFilter) {
                    if (lids.length() != 0)
                        lids.append(", ");
                    // Builds a comma-separated id list such as "12, 15, 40" for the lid IN clause
                    // below.
                    lids.append(rs.getString("id"));
                }
            }
            rs.getStatement().close();
            logSessionTableName = ServerUtils.getModuleMonthTableName("log_session", _date1.getTime(), _mid);
            if (onlyOperatorCost) {
                log.info("Update only oper_session_cost/oper_round_session_time.");
                sessionUpdater = new OperatorSessionUpdater();
            } else {
                sessionUpdater = new SessionUpdater();
            }
            Set<Integer> cidsForRecalculate = new HashSet<>();
            Iterator<Integer> it;
            // Each bound is bound twice, so a null date turns its condition off: parameters 1 and
            // 2 get _sqlDate1, and 3 and 4 get _sqlDate2. TO_DAYS compares whole days, so both
            // bounds include any time on that day.
            query = new StringBuffer("SELECT * FROM ").append(logSessionTableName)
                    .append(" WHERE ( ? IS NULL OR TO_DAYS(?)<=TO_DAYS(session_start) ) ")
                    .append(" AND ( ? IS NULL OR TO_DAYS(?)>=TO_DAYS(session_start) ) ");
            if (_callType > 0)
                query.append(" AND type=").append(_callType);
            if (_destCode >= 0)
                query.append(" AND dest_code=").append(_destCode);
            // If a filter matched no logins, the placeholder lid -1 keeps the SQL valid and makes
            // the query select nothing.
            if (wasContractFilter)
                query.append(" AND lid IN ( ").append(lids.length() > 0 ? lids.toString() : "-1").append(") ");
            PreparedStatement psSelectSessions = con_sl.prepareStatement(query.toString());
            psSelectSessions.setDate(1, _sqlDate1);
            psSelectSessions.setDate(2, _sqlDate1);
            psSelectSessions.setDate(3, _sqlDate2);
            psSelectSessions.setDate(4, _sqlDate2);
            // su and bu use the master connection because they write the contract account and
            // balance after the loop.
            VoiceIpSessionUtils su = new VoiceIpSessionUtils(con, _mid);
            BalanceUtils bu = new BalanceUtils(con);
            ContractUtils cu = new ContractUtils(con_sl);
            ContractManager contrM = new ContractManager(con_sl);
            StringBuffer report = new StringBuffer();
            report.append("Запуск пересчета => ");
            report.append(TimeUtils.format(new GregorianCalendar(), "dd.MM.yyyy HH:mm:ss"));
            report.append("\n");
            System.out.println("Start voip recalc..");
            int count = 0;
            int errorCnt = 0;
            // If the month table does not exist, no session is read, but the report is still built
            // and mailed with zero sessions processed.
            if (ServerUtils.tableExists(con, logSessionTableName)) {
                VoiceIpSession.addColumns(con, logSessionTableName);
                rs = psSelectSessions.executeQuery();
                while (rs.next()) {
                    // calcSession returns the running error count. count includes failed rows, and
                    // progress is printed every 100 rows.
                    errorCnt = calcSession(con, rs, cidsForRecalculate, cu, contrM, report, count, errorCnt);
                    count++;
                    if (count % 100 == 0)
                        System.out.println("count => " + count);
                }
                rs.close();
            }
            psSelectSessions.close();
            sessionUpdater._psUpdateSession.close();
            if (psSelectAmounts != null)
                psSelectAmounts.close();
            // For each contract, the account is first rebuilt from the sessions of _date1's month,
            // then the balance is set from that account, so this order must be kept.
            if (!onlyOperatorCost) {
                for (it = cidsForRecalculate.iterator(); it.hasNext();) {
                    Integer cid = it.next();
                    su.setContractAccountFromSession(_date1, cid.intValue());
                    bu.setBalanceFromAccount(cid.intValue(), _date1);
                }
            }
            report.append("\n\nОкончание пересчета => ");
            report.append(TimeUtils.format(new GregorianCalendar(), "dd.MM.yyyy HH:mm:ss"));
            report.append("\nСессий обработано => ");
            report.append(count);
            report.append("\nИз них ошибочных => ");
            report.append(errorCnt);
            System.out.println("VoiceIP recalculate result: \n");
            System.out.println(report.toString());
            MailMsg msg = new MailMsg(setup);
            msg.sendMessage(_email, "VoiceIP recalculate result", report.toString());
            return;
        } catch (Exception ex) {
            // Any exception ends the task after logging, and no report is mailed; the connections
            // are still closed in finally.
            log.error(ex.getMessage(), ex);
            return;
        } finally {
            ServerUtils.closeConnection(con, con_sl);
        }
    }

    /**
     * @return - количество ошибочных сессий
     */
    private int calcSession(Connection con, ResultSet rs, Set<Integer> cidsForRecalculate, ContractUtils cu, ContractManager contrM, StringBuffer report,
            int count, int errorCnt)
            throws SQLException {
        // Builds a session from the current row, attaches its login, contract and tariff, then
        // calls calculate. Result 0 writes the row, adds the rounded time to the zone cache and
        // queues the contract for rebuilding. Results 1 and 2 add specific report lines, and any
        // nonzero result raises the error count.
        VoiceIpSession session = new VoiceIpSession();
        session.setLogRecordId(rs.getInt("id"));
        session.setFromNumber(rs.getString("from_number"));
        session.setToNumber(rs.getString("to_number"));
        session.setStartTime(TimeUtils.convertTimestampToCalendar(rs.getTimestamp("session_start")));
        session.setSessionTime(rs.getInt("session_time"));
        session.setCallType(rs.getInt("type"));
        session.setServiceId(rs.getInt("sid"));
        session.setOperatorId(rs.getInt("oper_id"));
        session.setMid(_mid);
        session.checkAndCreateTables(con, Setup.getSetup());
        session.setItemZoneTrafficCache(itemZoneTrafficCache);
        int lid = rs.getInt("lid");
        LoginItem loginItem = _logins.get(Integer.valueOf(lid));
        if (loginItem != null) {
            VoiceIpLogin login = loginItem.login;
            int cid = login.getCid();
            Contract contract = contrM.getContractByID(cid);
            if (contract != null) {
                session.setLogin(login);
                session.setContract(contract);
                // The tariff is looked up first in the item's own field, then in the per-contract
                // cache, and only then loaded for _date1, so logins of one contract share a single
                // TariffTreeSet.
                if (loginItem.tariff == null)
                    loginItem.tariff = contractTreeSets.get(Integer.valueOf(login.getCid()));
                if (loginItem.tariff == null) {
                    loginItem.tariff = contrM.getRealtimeTariffTreeSet(contract.getID(), _date1, "voiceip", _mid, true);
                    contractTreeSets.put(Integer.valueOf(login.getCid()), loginItem.tariff);
                }
                // The tariff is attached to the contract before calculate, which receives the
                // contract through the session.
                contract.setTts(loginItem.tariff);
                // Zone totals are seeded once per login, before its first session is calculated,
                // so the preloaded amounts come before any of the running additions.
                if (!loginItem.zoneAmountsInit) {
                    initZoneAmounts(loginItem);
                    loginItem.zoneAmountsInit = true;
                }
                int error = session.calculate(con, null);
                if (error != 0) {
                    if (error == 1) {
                        report.append("\nОшибка! Не найден тарифый план для договора ");
                        report.append(cu.getContractTitle(cid, true));
                        report.append("; ID => ");
                        report.append(rs.getInt("id"));
                    } else if (error == 2) {
                        report.append("\nОшибка! Не найдена цена в тарифном плане [");
                        report.append("] Договор => ");
                        report.append(cu.getContractTitle(cid, true));
                        report.append(session.toString());
                    }
                    errorCnt++;
                } else {
                    sessionUpdater.updateSession(session);
                    // Adds this session's rounded time to its login and zone, so the next session
                    // of that login is calculated with the new total.
                    itemZoneTrafficCache.addZoneTraffic(login.getId(), session.getZoneCode(), session.getRoundSessionTime());
                    cidsForRecalculate.add(Integer.valueOf(cid));
                }
            } else {
                // A login whose contract cannot be loaded adds only this report line; the session
                // row is left as stored.
                report.append("\nОшибка! Не найден договор с кодом ");
                report.append(login.getCid());
            }
        } else if (loginItem == null) {
            // Sessions whose lid was not loaded, whether because of the contract filters or for
            // any other reason, are reported with their row id.
            report.append("\nОшибка! Не найден логин с кодом ");
            report.append(lid);
            report.append(" ID: ");
            report.append(rs.getInt("id"));
            errorCnt++;
        }
        return errorCnt;
    }

    /**
     * Seeds the zone cache with each zone's summed rounded session time for this login, taken from
     * sessions of the same month table that start before _date1. For example, a range starting on
     * the 10th begins with the totals of the sessions before that date.
     */
    private void initZoneAmounts(LoginItem item) {
        // When the range starts on the 1st, nothing is preloaded.
        if (_date1.get(Calendar.DAY_OF_MONTH) == 1)
            return;

        try {
            if (psSelectAmounts == null) {
                // The start date is written into the SQL text, so lid is the only parameter and
                // one statement serves every login.
                String query = "SELECT zone, SUM(round_session_time) FROM " + logSessionTableName + " WHERE lid=? ";
                query += " AND session_start<'" + TimeUtils.formatSQLDate(_date1.getTime()) + "' ";
                query += " GROUP BY zone";

                psSelectAmounts = con.prepareStatement(query);
            }

            psSelectAmounts.setInt(1, item.login.getId());
            ResultSet rs = psSelectAmounts.executeQuery();

            while (rs.next()) {
                itemZoneTrafficCache.addZoneTraffic(item.login.getId(), rs.getInt(1), rs.getInt(2));
            }
            rs.close();
        } catch (Exception e) {
            // An exception here is only printed; the caller still marks the login as initialised,
            // so the query is not repeated for it.
            e.printStackTrace();
        }
    }

    /**
     * Per-login state kept for the whole run: the login, its tariff once resolved, and whether its
     * zone totals have been preloaded.
     */
    private static class LoginItem {
        public VoiceIpLogin login;
        public TariffTreeSet tariff;
        public boolean zoneAmountsInit;

        {
            zoneAmountsInit = false;
        }
    }
}
