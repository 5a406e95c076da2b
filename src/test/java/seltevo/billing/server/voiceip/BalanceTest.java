package seltevo.billing.server.voiceip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static seltevo.billing.server.voiceip.TestServer.action;
import static seltevo.billing.server.voiceip.TestServer.db;
import static seltevo.billing.server.voiceip.TestServer.setup;
import static seltevo.billing.server.voiceip.TestServer.sql;
import static seltevo.billing.server.voiceip.TestServer.value;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.w3c.dom.Element;

import ru.seltevo.common.XMLUtils;
import seltevo.billing.example.Example;
import seltevo.billing.server.tariff.DefaultTariffTreeNode;
import seltevo.billing.server.tariff.TariffRequest;
import seltevo.billing.server.tariff.VoiceTariffConfig;
import seltevo.billing.server.tariff.voice.calc.PriceTariffTreeNode;
import seltevo.billing.server.util.MailMsg;
import seltevo.billing.server.util.MonthPeriod;
import seltevo.billing.server.voiceip.bean.VoiceIpReportUtils;
import seltevo.billing.server.voiceip.bean.VoiceIpSession;

/** Recalculation, balances, the report, the session log and the login move; each test has its own month of 2025. */
public class BalanceTest {
    private static final List<String> mails = new CopyOnWriteArrayList<String>();
    static {
        Logger.getLogger(MailMsg.class).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent e) { mails.add(String.valueOf(e.getMessage())); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        });
    }

    @Test
    public void recalculationPricesTheMonthRebuildsAccountsAndMailsTheErrors() throws Exception {
        plan(61, true);
        sql("INSERT INTO voiceip_outgoing_tariff_1 (tariff, dest, prefix, cost) VALUES (61, 6101, '7495', 2)");
        int cid = contract("Пересчет 1", 0, 61), lid = login(cid, "2025-01-01", null);
        sql("INSERT INTO contract_payment (cid, dt, summa) VALUES (" + cid + ", '2025-01-02', 50)");
        sessions(table(2025, 1), lid, cid, "'2025-01-03', 1, 61, '74951234567', 0, 0, 1, 0, 0, '10'", "'2025-01-04', 1, 61, '11111', 0, 0, 1, 0, 0, '10'");
        sessions(table(2025, 1), 999999, cid, "'2025-01-05', 1, 61, '74951234567', 0, 0, 1, 0, 0, '10'");
        assertTrue(action("RecalculateSessions", "date1", "01.01.2025", "mail", "r@1").contains("status=\"ok\""));
        String mail = mail("r@1");
        assertTrue(mail, mail.contains("Не найдена цена в тарифном плане [] Договор => Пересчет 1")
                && mail.contains("Не найден логин с кодом 999999") && mail.endsWith("Сессий обработано => 3\nИз них ошибочных => 2"));
        assertEquals("120 6101 4.00000", value("SELECT CONCAT_WS(' ', round_session_time, dest_code, session_cost) FROM log_session_1_202501 WHERE to_number='74951234567' AND lid=" + lid));
        assertEquals("4.00000", value("SELECT summa FROM contract_account WHERE yy=2025 AND mm=1 AND cid=" + cid));
        assertEquals("0.00000 50.00000 4.00000", balance(cid, 1));
    }

    @Test
    public void recalculationFiltersByGroupContractTypeDestAndDatesAndRefusesBadDates() throws Exception {
        plan(62, false);
        sql("INSERT INTO voiceip_outgoing_tariff_1 (tariff, dest, prefix, cost) VALUES (62, 6201, '7495', 1)");
        long gr = 1L << 40;
        int a = contract("Фильтр А", gr, 62), b = contract("Фильтр Б", gr, 62), c = contract("Фильтр В", 0, 62);
        int la = login(a, "2025-02-01", null), lb = login(b, "2025-02-01", null), lc = login(c, "2025-02-01", null);
        String t = table(2025, 2);
        sessions(t, la, a, "'2025-02-10', 1, 60, '74951234567', 0, 0, 1, 0, 9, '10'", "'2025-02-11', 2, 60, '74951234567', 5, 0, 1, 0, 0, '10'");
        sessions(t, lb, b, "'2025-02-12', 1, 60, '74951234567', 0, 0, 1, 0, 0, '10'");
        sessions(t, lc, c, "'2025-02-13', 1, 60, '74951234567', 0, 0, 1, 0, 0, '10'");
        sessions(t, la, a, "'2025-02-20', 1, 60, '74951234567', 0, 0, 1, 0, 0, '10'");
        // a group and a contract together: that contract of the group only
        action("RecalculateSessions", "date1", "01.02.2025", "groups", String.valueOf(gr), "contract", "Фильтр Б", "mail", "f@1");
        assertTrue(mail("f@1").endsWith("Сессий обработано => 1\nИз них ошибочных => 0"));
        assertEquals("0.00000 1.00000", value("SELECT GROUP_CONCAT(session_cost ORDER BY id SEPARATOR ' ') FROM " + t + " WHERE lid IN (" + la + ", " + lb + ") AND type=1 AND session_start<'2025-02-15'"));
        action("RecalculateSessions", "date1", "01.02.2025", "date2", "15.02.2025", "groups", String.valueOf(gr), "callType", "1", "mail", "f@2");
        assertTrue(mail("f@2").endsWith("Сессий обработано => 2\nИз них ошибочных => 0"));
        action("RecalculateSessions", "date1", "01.02.2025", "destCode", "5", "contract", "Фильтр А", "mail", "f@3");
        assertTrue(mail("f@3").contains("Сессий обработано => 1\n"));
        // operator cost only: session_cost stays though the price changed
        sql("UPDATE voiceip_outgoing_tariff_1 SET cost=3 WHERE tariff=62");
        action("RecalculateSessions", "date1", "01.02.2025", "callType", "1", "contract", "Фильтр А", "onlyOperatorCost", "1", "mail", "f@4");
        assertTrue(mail("f@4").contains("Сессий обработано => 2\n"));
        assertEquals("1.00000 0.00000|0.00000 0.00000", value("SELECT GROUP_CONCAT(CONCAT_WS(' ', session_cost, oper_session_cost) ORDER BY id SEPARATOR '|') FROM " + t + " WHERE lid=" + la + " AND type=1"));

        assertTrue(action("RecalculateSessions", "date2", "01.02.2025").contains("status=\"error\""));
        assertTrue(action("RecalculateSessions", "date1", "01.12.2000").contains("Запрещен переобсчет сессий в закрытом периоде"));
    }

    @Test
    public void recalculationFromMidMonthPreloadsTheZoneTrafficBeforeItsStart() throws Exception {
        int tree = sql("INSERT INTO module_tariff_tree (tpid, mid) VALUES (68, 1)");
        sql("INSERT INTO mtree_node (mtree_id, type, data) VALUES (" + tree + ", '" + ZoneNode.class.getName() + "', '')");
        int cid = contract("Зона", 0, 68), lid = login(cid, "2025-08-01", null);
        String t = table(2025, 8);
        sessions(t, lid, cid, "'2025-08-03', 1, 30, '74951234567', 6801, 0.5, 1, 0, 0, '10'", "'2025-08-20', 1, 90, '74951234567', 6801, 3, 1, 0, 0, '10'");
        sql("UPDATE " + t + " SET zone=6801, round_session_time=session_time WHERE lid=" + lid);
        action("RecalculateSessions", "date1", "15.08.2025", "mail", "z@1");
        assertTrue(mail("z@1").endsWith("Сессий обработано => 1\nИз них ошибочных => 0"));
        // 30 s in the zone before the 15th: the session of the 20th starts within the first minute
        assertEquals("1.50000", value("SELECT session_cost FROM " + t + " WHERE session_start='2025-08-20'"));
    }

    /** Zone 6801 at 1 a minute while the login's traffic of the month in it is under a minute, then at 2. */
    public static class ZoneNode extends DefaultTariffTreeNode {
        @Override
        public void processRequest(TariffRequest request) {
            if ("reset".equals(request.getRequestParam("action"))) {
                request.setResponseParam("zone_set", Collections.singleton(6801));
                return;
            }
            request.setResponseParam("dest", 6801);
            request.setResponseParam("zone", 6801);
            request.setResponseParam("min_cost", (Integer) request.getRequestParam("zone_traf_6801") < 60 ? 1f : 2f);
            request.setAccepted(true);
        }
    }

    @Test
    public void setBalanceOfAContractIsImmediateAndOfTheModuleAQueuedTask() throws Exception {
        int cid = contract("Баланс", 0, 0), lid = login(cid, "2025-03-01", null);
        sql("INSERT INTO contract_payment (cid, dt, summa) VALUES (" + cid + ", '2025-03-01', 100)");
        sessions(table(2025, 3), lid, cid, "'2025-03-05', 1, 60, '1', 0, 7.5, 1, 1, 1.5, '10'", "'2025-03-06', 1, 60, '1', 0, 2.5, 2, 0, 0, '10'");
        action("SetBalance", "cid", String.valueOf(cid), "date", "01.03.2025");
        assertEquals("1:7.50000 2:2.50000", accounts(cid, 3));
        assertEquals("0.00000 100.00000 10.00000", balance(cid, 3));

        action("SetBalance", "date", "15.03.2025", "mail", "b@1");
        assertTrue(mail("b@1").contains("Subject: Установка баланса VoiceIp завершена"));
        assertTrue(action("SetBalance", "date", "01.12.2000").contains("Запрещена установка балансов в закрытом периоде"));
    }

    @Test
    public void balanceTaskChargesOperatorsBySettings() throws Exception {
        int a = contract("Оператор А", 0, 0), b = contract("Оператор Б", 0, 0);
        sessions(table(2025, 4), 1, a, "'2025-04-05', 1, 60, '1', 0, 3, 1, 1, 1.5, '10'", "'2025-04-05', 1, 60, '1', 0, 1, 2, 1, 0.5, '10'");
        sessions(table(2025, 4), 2, b, "'2025-04-05', 1, 60, '1', 0, 2, 3, 2, 0.25, '10'", "'2025-04-05', 1, 60, '1', 0, 0, 3, 3, 4, '10'");
        BalanceSetter task = new BalanceSetter();
        task.setExecutingTime(new GregorianCalendar(2025, 3, 2));
        task.initTask(setup(), 0, "mid=1");
        task.startTask();
        assertEquals("1:3.00000 2:1.00000", accounts(a, 4));
        assertEquals("3:2.00000", accounts(b, 4));
        // operator 1 (contract 900): account 1 all its sessions, account 2 those of service 2
        assertEquals("1:2.00000 2:0.50000", accounts(900, 4));
        // operator 2 (oper_sid=3): every operator's cost of service 3, to its contract 901 and sid 4
        assertEquals("4:4.25000", accounts(901, 4));
    }

    @Test
    public void reportExamplePrintsSessionsLoginTotalsAndSumsOfTheLoginsMonthAndFilter() throws Exception {
        int cid = contract("Отчет", 0, 0), l1 = login(cid, "2025-05-01", null), l2 = login(cid, "2025-05-01", null);
        sessions(table(2025, 5), l1, cid, "'2025-05-03 10:00', 1, 125, '74951234567', 0, 7.5, 1, 0, 0, '10'", "'2025-05-04', 1, 30, '74957654321', 0, 2.5, 1, 0, 0, '10'");
        sessions(table(2025, 5), l2, cid, "'2025-05-05', 2, 61, '1', 0, 0, 1, 0, 0, '10'");
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            Example.report(setup(), cid, new GregorianCalendar(2025, 4, 1));
        } finally {
            System.setOut(out);
        }
        String text = buffer.toString("UTF-8");
        assertTrue(text, text.contains("<row cost=\"7.50000\" dest=\"0\" from_to=\"100 / 74951234567\" log_id=\"0\" min_cost=\"0.00\""));
        assertTrue(text.contains("<logins count_amount=\"3\" money_amount=\"10.00\" round_time_amount=\"00:00:00 [0]\" time_amount=\"00:03:36 [3]\"><row cost=\"10.00000\" count=\"2\""));
        assertTrue(text.contains("<sums count_amount=\"3\" money_amount=\"10.00\""));
        assertTrue(text.contains(", 1, 00:01:01, 00:00:00, 0.00000]]\ntime_amount: 00:03:36 [3]"));
        // the sums take the given logins' sessions of the period's month that pass the filter
        try (Connection con = db()) {
            VoiceIpReportUtils report = new VoiceIpReportUtils(con, 1, setup().getModuleSetup(1));
            Element data = XMLUtils.newDocument().createElement("data");
            assertEquals(1, report.addSums(data, Arrays.asList(l1), new MonthPeriod(new GregorianCalendar(2025, 4, 9)), "AND session_time>60"));
            assertEquals("7.50", data.getAttribute("money_amount"));
            assertEquals(0, report.addSums(data, Arrays.asList(l1, l2), new MonthPeriod(new GregorianCalendar(2019, 0, 1)), null));
        }
    }

    @Test
    public void logViewListsThePeriodsSessionsWithContractDestinationAndColour() throws Exception {
        int cid = contract("Лог", 0, 0), l1 = login(cid, "2025-06-01", null), l2 = login(cid, "2025-06-01", null);
        sql("INSERT INTO voiceip_dest_1 (id, title) VALUES (6601, 'Москва 66')", "UPDATE user_login_1 SET login=66001 WHERE id=" + l2);
        String t = table(2025, 6);
        sessions(t, l1, cid, "'2025-06-03 10:00', 1, 125, '74951234567', 6601, 7.5, 1, 0, 0, '10'");
        sessions(t, l2, cid, "'2025-06-04', 2, 30, '66001', 0, 0, 1, 0, 0, '20'");
        sessions(t, l1, cid, "'2025-06-20', 1, 30, '1', 0, 0, 1, 0, 0, '30'");
        String log = action("GetLogAndError", "from", "01.06.2025", "f1", "10.06.2025", "cid", String.valueOf(cid));
        assertTrue(log, log.contains("<data><row cid=\"" + cid + "\" contract=\"Лог\" dc=\"16711680;10\" dest=\"Москва 66\" from_to=\"100/74951234567\" id=\"0\" session_cost=\"7.50\""));
        assertEquals(2, log.split("<row ").length - 1);
        log = action("GetLogAndError", "from", "01.06.2025", "f1", "30.06.2025", "logins", "66001");
        assertTrue(log, log.contains("dc=\"65280;20\"") && log.split("<row ").length == 2);
        assertTrue(action("GetLogAndError", "f1", "30.06.2025").contains("status=\"error\""));
    }

    @Test
    public void moveRebuildsBothContractsAndWrapMovesTheSessionsFromTheNewStart() throws Exception {
        sql("INSERT IGNORE INTO service (id, mid, title) VALUES (1, 1, 'Исходящие')");
        int from = contract("Откуда", 0, 0), to = contract("Куда", 0, 0), lid = login(from, "2025-07-01", null);
        String t = table(2025, 7);
        sessions(t, lid, from, "'2025-07-03', 1, 60, '1', 0, 5, 1, 0, 0, '10'");
        action("SetBalance", "cid", String.valueOf(from), "date", "01.07.2025");
        assertTrue(action("LoginMove", "lid", String.valueOf(lid), "cid", String.valueOf(to)).contains("status=\"ok\""));
        assertEquals(to + "", value("SELECT cid FROM " + t + " WHERE lid=" + lid));
        assertEquals("", accounts(from, 7));
        assertEquals("1:5.00000", accounts(to, 7));
        assertEquals("0.00000 0.00000 5.00000", balance(to, 7));

        int wrapped = login(from, "2025-07-01", null);
        sessions(t, wrapped, from, "'2025-07-04', 1, 60, '1', 0, 1, 1, 0, 0, '10'", "'2025-07-10', 1, 60, '1', 0, 2, 1, 0, 0, '10'");
        String reply = action("LoginWrap", "lid", String.valueOf(wrapped), "cid", String.valueOf(to), "date", "05.07.2025");
        String copy = reply.replaceAll("(?s).*lid=\"(\\d+)\".*", "$1");
        assertEquals(wrapped + ":" + from + " " + copy + ":" + to, value("SELECT GROUP_CONCAT(CONCAT(lid, ':', cid) ORDER BY id SEPARATOR ' ') FROM " + t + " WHERE session_cost<5"));
        assertEquals("2025-07-04", value("SELECT date2 FROM user_login_1 WHERE id=" + wrapped));
        assertEquals("1:1.00000 1:7.00000", accounts(from, 7) + " " + accounts(to, 7));
    }

    /** The mail to the address, waited for up to 10 s. */
    private static String mail(String to) throws Exception {
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (String m : mails)
                if (m.startsWith("Mail to: " + to + "\n"))
                    return m;
        throw new AssertionError("No mail to " + to);
    }

    /** Plan tpid: a price node over price list tpid, under a rounding to the minute when round. */
    private static void plan(int tpid, boolean round) throws Exception {
        int tree = sql("INSERT INTO module_tariff_tree (tpid, mid) VALUES (" + tpid + ", 1)");
        int parent = round ? sql("INSERT INTO mtree_node (mtree_id, type, data) VALUES (" + tree + ", '" + VoiceTariffConfig.class.getName() + "', 'round.time=60')") : 0;
        sql("INSERT INTO mtree_node (mtree_id, parent_node, pos, type, data) VALUES (" + tree + ", " + parent + ", 1, '" + PriceTariffTreeNode.class.getName() + "', 'tariff=" + tpid + "')");
    }

    private static int contract(String title, long gr, int tpid) throws Exception {
        int cid = sql("INSERT INTO contract (title, pswd, gr) VALUES ('" + title + "', 'pw', " + gr + ")");
        if (tpid > 0)
            sql("INSERT INTO contract_tariff (cid, tpid) VALUES (" + cid + ", " + tpid + ")");
        return cid;
    }

    private static int login(int cid, String date1, String date2) throws Exception {
        return sql("INSERT INTO user_login_1 (cid, login, date1, date2) VALUES (" + cid + ", " + cid + ", '" + date1 + "', " + (date2 == null ? "NULL" : "'" + date2 + "'") + ")");
    }

    /** The month's session table, as the module creates it. */
    private static String table(int year, int month) throws Exception {
        VoiceIpSession s = new VoiceIpSession();
        s.setMid(1);
        s.setStartTime(new GregorianCalendar(year, month - 1, 1));
        try (Connection con = db()) {
            s.checkAndCreateTables(con, setup());
        }
        return String.format("log_session_1_%d%02d", year, month);
    }

    /** Sessions of the login and contract, rows "start, type, session_time, to_number, dest_code, session_cost, sid, oper_id, oper_session_cost, dc". */
    private static void sessions(String table, int lid, int cid, String... rows) throws Exception {
        for (String row : rows)
            sql("INSERT INTO " + table + " (lid, cid, session_start, type, session_time, to_number, dest_code, session_cost, sid, oper_id, oper_session_cost, "
                    + "dc, nas_id, round_session_time, from_number, zone, min_cost, h323_id, lr) VALUES (" + lid + ", " + cid + ", " + row + ", 0, 0, '100', 0, 0, '', 0)");
    }

    /** "sid:summa" of the contract's charges in the month of 2025. */
    private static String accounts(int cid, int month) throws Exception {
        return value("SELECT IFNULL(GROUP_CONCAT(CONCAT(sid, ':', summa) ORDER BY sid SEPARATOR ' '), '') FROM contract_account WHERE yy=2025 AND mm=" + month + " AND cid=" + cid);
    }

    private static String balance(int cid, int month) throws Exception {
        return value("SELECT CONCAT_WS(' ', summa1, summa2, summa3) FROM contract_balance WHERE yy=2025 AND mm=" + month + " AND cid=" + cid);
    }
}
