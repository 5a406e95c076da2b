/*
 * Feeds text packet lines through a RadiusListener wrapped around the module's RADIUS processor
 * and checks both the reply text and the saved session, log, account and balance rows. start()
 * builds a login type, a plan 71 with two priced prefixes, and one NAS row. Because the NAS list
 * is one per JVM, each test first installs the config it needs through nas(). login() creates a
 * paid contract whose login number is derived from its contract id. auth() and stop() send the
 * requests, and call() and logId() read back what they stored.
 */
package seltevo.billing.server.voiceip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static seltevo.billing.server.voiceip.TestServer.sql;
import static seltevo.billing.server.voiceip.TestServer.value;

import java.net.InetAddress;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusListener;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusProcessor;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasList;
import seltevo.billing.server.radius.RadiusSetup;

/**
 * The module's RADIUS processor as the feeder joins it (one packet line in, the reply out): calls
 * authorized, stops billed. One processor serves all tests (one NAS list a JVM); each test loads
 * the config of the NAS at 127.0.0.1 it needs.
 */
public class RadiusTest {
    /**
     * find.order lists the find modes to try in order, here 0 and then 1 (alias), and service
     * names the service that calls are billed to.
     */
    private static final String NAS = "find.order=0,1\r\nservice=1";
    private static RadiusSetup setup;
    private static RadiusProcessor<?, ?, ?> processor;
    private static RadiusListener feeder;
    private static int nasId, aliasType;

    @BeforeClass
    public static void start() throws Exception {
        // found by alias (mode 1) at auth and stop, no password check, stops billed, own attributes
        aliasType = sql("INSERT INTO voiceip_login_type_1 (title, fm_auo, fm_aco, pswd_check, ignore_account, attrs) "
                + "VALUES ('radius', 1, 1, 0, 0, 'Cisco-AVPair=type-attr=${MIN_COST}')");
        // Plan 71 prices prefix 7495 at 0.5 and the longer prefix 74959 at 1.2. A called number
        // takes the cost of its longest matching prefix.
        int tree = sql("INSERT INTO module_tariff_tree (tpid, mid) VALUES (71, 1)");
        sql("INSERT INTO mtree_node (mtree_id, type, data) VALUES (" + tree + ", 'seltevo.billing.server.tariff.voice.calc.PriceTariffTreeNode', 'tariff=71')",
                "INSERT INTO voiceip_outgoing_tariff_1 (tariff, dest, prefix, cost) VALUES (71, 7101, '7495', 0.5), (71, 7102, '74959', 1.2)");
        nasId = sql("INSERT INTO radius_nas (mid, ip, identifier) VALUES (1, '127.0.0.1', 'radius test')");
        setup = new RadiusSetup(TestServer.setup(), 1);
        // Disconnect causes 16 and 17 zero the session time at stop.
        setup.set("voip.ignore.dc", "16;17");
        processor = RadiusListener.newProcessor(setup, 1);
        feeder = new RadiusListener(processor);
    }

    /**
     * Replaces the config of the NAS row made in start, reached at the loopback address, with
     * config. The empty byte array is passed as that NAS's secret.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void nas(String config) {
        ((NasList) NasList.getInstance()).setNas(setup, (RadiusProcessor) processor, nasId, InetAddress.getLoopbackAddress(),
                "radius test", new byte[0], 9, config, null);
    }

    /**
     * A login (number 8800000 + contract id, password pw, alias 55 + contract id when asked) of a
     * new contract with service 1, money paid today and, when asked, the plan pricing 7495 at 0.50.
     */
    private static int login(int money, boolean tariff, int type, boolean alias) throws Exception {
        int cid = sql("INSERT INTO contract (title) VALUES ('radius')");
        sql("INSERT INTO contract_service (cid, sid) VALUES (" + cid + ", 1)",
                "INSERT INTO contract_payment (cid, dt, summa) VALUES (" + cid + ", CURDATE(), " + money + ")");
        if (tariff)
            sql("INSERT INTO contract_tariff (cid, tpid) VALUES (" + cid + ", 71)");
        // The login number is 8800000 + cid, so each contract gets its own number. For example,
        // cid 12 gives login 8800012 and alias 5512. The method returns this number, not the row
        // id.
        int lid = sql("INSERT INTO user_login_1 (cid, login, pswd, date1, type) VALUES (" + cid + ", " + (8800000 + cid) + ", 'pw', CURDATE(), " + type + ")");
        if (alias)
            sql("INSERT INTO user_alias_1 (login_id, login_alias) VALUES (" + lid + ", '55" + cid + "')");
        return 8800000 + cid;
    }

    /** An Access-Request; call is "type/origin" (h323-call-type, h323-call-origin). */
    private static String auth(Object user, String pswd, String from, String to, String call, String conf) {
        // The call argument is split at "/": "VoIP/answer" sends call type VoIP and origin answer.
        String[] c = call.split("/");
        return feeder.handle("Access-Request User-Name=" + user + ", User-Password=" + pswd + ", NAS-IP-Address=127.0.0.1, "
                + "Calling-Station-Id=" + from + ", Called-Station-Id=" + to + ", h323-call-type=" + c[0] + ", h323-call-origin=" + c[1]
                + ", h323-conf-id=" + conf);
    }

    /**
     * Always an Accounting-Request with Acct-Status-Type=2 and call type VoIP; more adds extra
     * attributes after the conf id.
     */
    private static String stop(Object user, String from, String to, String origin, String conf, String more) {
        return feeder.handle("Accounting-Request Acct-Status-Type=2, User-Name=" + user + ", NAS-IP-Address=127.0.0.1, "
                + "Calling-Station-Id=" + from + ", Called-Station-Id=" + to + ", h323-call-type=VoIP, h323-call-origin=" + origin
                + ", h323-conf-id=" + conf + ", " + more);
    }

    /** The columns (CONCAT_WS of cols) of the saved call conf, in the session table of the month of time. */
    private static String call(String cols, String conf, long time) throws Exception {
        // The table suffix is the four-digit year and two-digit month of time. A test passes the
        // time whose month holds the saved session_start, and a missing row gives null.
        return value("SELECT CONCAT_WS(' ', " + cols + ") FROM log_session_1_" + new SimpleDateFormat("yyyyMM").format(new Date(time))
                + " WHERE h323_id='" + conf + "'");
    }

    private static String logId(String conf) throws Exception {
        // The first log row that mentions the conf id, which is the row that the session's lr
        // column must point to.
        return value("SELECT id FROM radius_log_1 WHERE request LIKE '%h323-conf-id=" + conf + "%' ORDER BY id LIMIT 1");
    }

    @Test
    public void outgoingCallGetsBalanceRestTimeAndTheLoginsAttributes() throws Exception {
        nas(NAS);
        int n = login(10, true, 0, true);
        sql("INSERT INTO radius_pair_1 (lid, attribute, value) SELECT id, 'Cisco-AVPair', 'own=1' FROM user_login_1 WHERE login=" + n);
        // The called number 74951234567 matches 7495 but not 74959, so the cost is 0.50 a minute
        // and 10 / 0.50 = 20 minutes = 1200 s. The reply adds the login's own pair, its alias, the
        // balance mode and the min cost.
        assertEquals("Access-Accept h323-credit-amount=10.0, h323-credit-time=1200, h323-return-code=0, Cisco-AVPair=own=1, "
                + "Cisco-AVPair=alias=55" + (n - 8800000) + ", Cisco-AVPair=balance-mode=0, Cisco-AVPair=min-cost=0.50",
                auth(n, "pw", "1", "74951234567", "VoIP/answer", "o" + n));
        // 10.00 pays 500 s at 1.20 a minute, though the float 1.2 is a little more
        assertTrue(auth(n, "pw", "1", "749591234567", "VoIP/answer", "p" + n).contains("h323-credit-time=500,"));
        // the type's attributes; its password check is off; the rest time is capped by voip.max.time
        int t = login(100, true, aliasType, true);
        // 100 / 0.50 × 60 would be 12000 s. The login is found by the alias in Calling-Station-Id
        // despite User-Name x, and ${MIN_COST} in the type's attribute becomes 0.50.
        assertEquals("Access-Accept h323-credit-amount=100.0, h323-credit-time=1800, h323-return-code=0, Cisco-AVPair=type-attr=0.50",
                auth("x", "wrong", "55" + (t - 8800000), "74951234567", "VoIP/answer", "o" + t));
    }

    @Test
    public void refusedCallsAnswerAccessRejectWithTheirCode() throws Exception {
        nas(NAS);
        int n = login(10, true, 0, false);
        // A wrong password gives code 2, an unknown number 1, a contract without a plan 3, and no
        // money 4 with an amount of 0.0.
        assertEquals("Access-Reject h323-return-code=2", auth(n, "bad", "1", "74951234567", "VoIP/answer", "r1"));
        assertEquals("Access-Reject h323-return-code=1", auth("9" + n, "pw", "1", "74951234567", "VoIP/answer", "r2"));
        assertEquals("Access-Reject h323-return-code=3", auth(login(10, false, 0, false), "pw", "1", "74951234567", "VoIP/answer", "r3"));
        assertEquals("Access-Reject h323-credit-amount=0.0, h323-return-code=4",
                auth(login(0, true, 0, false), "pw", "1", "74951234567", "VoIP/answer", "r4"));
        nas("find.order=0");
        // With only mode 0 in find.order, the same login is refused with code 7.
        assertEquals("Access-Reject h323-return-code=7", auth(n, "pw", "1", "74951234567", "VoIP/answer", "r5"));
    }

    @Test
    public void incomingCallIsAcceptedAndKeptForItsStop() throws Exception {
        nas(NAS);
        int n = login(10, true, 0, false);
        // An incoming call is accepted without a credit amount or time.
        assertEquals("Access-Accept h323-return-code=0, Cisco-AVPair=balance-mode=0, Cisco-AVPair=min-cost=0.50",
                auth(n, "pw", "74950000001", "1", "VoIP/originate", "i" + n));
        long now = System.currentTimeMillis();
        // a login of the default type ignores stops of calls not kept: the row is the kept call's
        assertEquals("Accounting-Response", stop(n, "74950000001", "1", "originate", "i" + n, "Acct-Session-Time=30"));
        // 30 s at 0.50 a minute costs 0.25, the row is saved with type 2, and lr points at the
        // call's first log row.
        assertEquals("2 30 0.25000 " + logId("i" + n), call("type, session_time, session_cost, lr", "i" + n, now));
    }

    @Test
    public void stopOfAKeptCallIsCostedSavedAndTheBalanceRebuilt() throws Exception {
        nas(NAS);
        int n = login(10, true, 0, false);
        auth(n, "pw", "1", "74951234567", "VoIP/answer", "s" + n);
        long now = System.currentTimeMillis();
        // 90 s at 0.50 a minute is 1.5 × 0.50 = 0.75, billed to service 1.
        assertEquals("Accounting-Response", stop(n, "1", "74951234567", "answer", "s" + n, "Acct-Session-Time=90"));
        assertEquals("1 90 90 0.50000 0.75000 1 " + logId("s" + n),
                call("type, session_time, round_session_time, min_cost, session_cost, sid, lr", "s" + n, now));
        // The stop request is added to the log row of the call's auth, after a line break.
        assertTrue(value("SELECT request FROM radius_log_1 WHERE id=" + logId("s" + n)).contains("\nAccounting-Request"));
        int cid = n - 8800000;
        // The call's cost becomes the contract's account for service 1. The balance then shows the
        // payment of 10 as summa2 and the 0.75 as summa3.
        assertEquals("0.75000", value("SELECT summa FROM contract_account WHERE sid=1 AND cid=" + cid));
        assertEquals("10.00000 0.75000", value("SELECT CONCAT_WS(' ', summa2, summa3) FROM contract_balance WHERE cid=" + cid));
    }

    @Test
    public void stopOfNoKeptCallIsBuiltFromThePacketUnlessTheLoginIgnoresIt() throws Exception {
        // useConnectTime=1 makes h323-connect-time the session start when the packet carries it.
        nas(NAS + "\r\nradius.stop.useConnectTime=1");
        int n = login(10, true, aliasType, true);
        String alias = "55" + (n - 8800000);
        long now = System.currentTimeMillis();
        // The alias type bills a stop that has no kept auth, building it from the packet alone:
        // 120 s at 0.50 a minute is 1.00.
        assertEquals("Accounting-Response", stop("x", alias, "74951234567", "answer", "b" + n, "Acct-Session-Time=120"));
        assertEquals("120 1.00000 " + logId("b" + n), call("session_time, session_cost, lr", "b" + n, now - 120000));
        // Without a connect time, the start is taken as now minus the session time, checked to
        // within 5 s.
        long start = Long.parseLong(call("UNIX_TIMESTAMP(session_start)", "b" + n, now - 120000)) * 1000;
        assertTrue(Math.abs(start - (now - 120000)) < 5000);

        // The connect time is cut to a whole second, 60 s before now, and written in the h323 time
        // format.
        Date connect = new Date(now / 1000 * 1000 - 60000);
        stop("x", alias, "74951234567", "answer", "c" + n, "Acct-Session-Time=60, h323-connect-time="
                + new SimpleDateFormat("HH:mm:ss.SSS z EEE MMM dd yyyy", Locale.US).format(connect));
        assertEquals(connect.getTime() / 1000 + " 60", call("UNIX_TIMESTAMP(session_start), session_time", "c" + n, connect.getTime()));
        // a cause of voip.ignore.dc zeroes the time
        stop("x", alias, "74951234567", "answer", "d" + n, "Acct-Session-Time=60, h323-disconnect-cause=16");
        // Cause 16 is listed in voip.ignore.dc, so the time and cost are 0, and dc keeps the
        // cause.
        assertEquals("0 0.00000 16", call("session_time, session_cost, dc", "d" + n, now - 60000));
        // a login of the default type ignores it (default.login.ignore.stop)
        int d = login(10, true, 0, false);
        stop(d, "1", "74951234567", "answer", "e" + d, "Acct-Session-Time=60");
        // No session row is saved for this stop.
        assertEquals(null, call("id", "e" + d, now - 60000));
    }

    @Test
    public void realmIsRemovedAndStatusAndCommandsAnswer() throws Exception {
        // The realm is read from Calling-Station-Id, and only the realms voip and office are
        // removed from it.
        nas(NAS + "\r\nrealm.attr=Calling-Station-Id\r\nrealm.value=voip,office");
        String alias = "55" + (login(10, true, aliasType, true) - 8800000);
        assertTrue(auth("x", "x", alias + "@office", "74951234567", "VoIP/answer", "m1").startsWith("Access-Accept"));
        // home is not a listed realm, so it stays on the alias, no login matches, and the call is
        // refused with code 1.
        assertEquals("Access-Reject h323-return-code=1", auth("x", "x", alias + "@home", "74951234567", "VoIP/answer", "m2"));
        String status = feeder.handle("status");
        // The status text must report at least one accepted auth, at least one rejected auth and
        // at least one waiting connection, followed by a line for this NAS.
        assertTrue(status, status.matches("(?s)version .*\nRequest accounts per minute: \\d+\nRequest auths per minute accept: [1-9]\\d*; "
                + "reject: [1-9]\\d*\nIgnore per minute auth: \\d+\nWaiting connections: [1-9]\\d*\nNAS " + nasId + " 127.0.0.1 .*"));
        assertEquals("Unsupported command", feeder.handle("command x y"));
    }

    @Test
    public void callTypeComesFromTheNasSettings() throws Exception {
        int n = login(10, true, 0, false);
        nas(NAS);
        // Without auth.out, a Telephony/answer call is refused with code 13. Listing
        // telephony/answer in auth.out lets it through as an outgoing call priced at 1200 s.
        assertEquals("Access-Reject h323-return-code=13", auth(n, "pw", "1", "74951234567", "Telephony/answer", "t1"));
        nas(NAS + "\r\nauth.out=voip/answer;telephony/answer");
        assertTrue(auth(n, "pw", "1", "74951234567", "Telephony/answer", "t2").contains("h323-credit-time=1200"));
        // all/all as the whole setting makes every call outgoing
        nas(NAS + "\r\nauth.out=all/all");
        assertTrue(auth(n, "pw", "1", "74951234567", "VoIP/originate", "t3").contains("h323-credit-time=1200"));
    }

    @Test
    public void loginIsFoundByTheNasFindOrderAndTheModesOfItsType() throws Exception {
        int a = login(10, true, aliasType, true), d = login(10, true, 0, true);
        // With only mode 1, the alias-type login is found by its alias while login d, sent by
        // number, is not found.
        nas("service=1\r\nfind.order=1");
        assertTrue(auth("x", "x", "55" + (a - 8800000), "74951234567", "VoIP/answer", "f1").startsWith("Access-Accept"));
        assertEquals("Access-Reject h323-return-code=1", auth(d, "pw", "1", "74951234567", "VoIP/answer", "f2"));
        // the default type is not looked up by alias
        assertEquals("Access-Reject h323-return-code=1", auth("x", "pw", "55" + (d - 8800000), "74951234567", "VoIP/answer", "f3"));
        nas(NAS);
        // Restoring find.order 0,1 finds d by its number again.
        assertTrue(auth(d, "pw", "1", "74951234567", "VoIP/answer", "f4").startsWith("Access-Accept"));
    }

    @Test
    public void stopBillsTheKeptCallOfItsConfId() throws Exception {
        nas(NAS);
        int n = login(10, true, 0, false);
        auth(n, "pw", "1", "74951234567", "VoIP/answer", "k1" + n);
        auth(n, "pw", "1", "74951234567", "VoIP/answer", "k2" + n);
        long now = System.currentTimeMillis();
        // Two calls are kept. The stop of k2 saves only k2, and k1 stays kept until its own stop.
        stop(n, "1", "74951234567", "answer", "k2" + n, "Acct-Session-Time=60");
        assertEquals("60 " + logId("k2" + n), call("session_time, lr", "k2" + n, now));
        assertEquals(null, call("id", "k1" + n, now));
        stop(n, "1", "74951234567", "answer", "k1" + n, "Acct-Session-Time=30");
        assertEquals("30 " + logId("k1" + n), call("session_time, lr", "k1" + n, now));
    }

    @Test
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void nasesWithoutAnIdentifierAreKeptApart() throws Exception {
        // added as the README adds a NAS, loaded as the feeder's start loads them
        sql("INSERT INTO radius_nas (mid, ip, config) VALUES (1, '127.0.0.2', '" + NAS + "'), (1, '127.0.0.3', '" + NAS + "')");
        try (Connection con = TestServer.db()) {
            ((NasList) NasList.getInstance()).load(setup, (RadiusProcessor) processor, con, 1);
        }
        int n = login(10, true, 0, false);
        for (String ip : new String[] { "127.0.0.2", "127.0.0.3" })
            assertTrue(feeder.handle("Access-Request User-Name=" + n + ", User-Password=pw, NAS-IP-Address=" + ip + ", Called-Station-Id=74951234567, "
                    + "h323-call-type=VoIP, h323-call-origin=answer, h323-conf-id=a" + ip).startsWith("Access-Accept"));
        assertEquals(1, NasList.getInstance().get(InetAddress.getByName("127.0.0.3")).connections().size());
    }

    @Test
    public void callOfADirectionWhoseTariffTypeIsZeroIsRefused() throws Exception {
        // A tariff mode of 0 in both directions refuses outgoing and incoming calls alike, with
        // code 13.
        int type = sql("INSERT INTO voiceip_login_type_1 (title, out_tariff_mode, in_tariff_mode) VALUES ('no calls', 0, 0)");
        nas(NAS);
        int n = login(10, true, type, false);
        assertEquals("Access-Reject h323-return-code=13", auth(n, "pw", "1", "74951234567", "VoIP/answer", "z1" + n));
        assertEquals("Access-Reject h323-return-code=13", auth(n, "pw", "74950000001", "1", "VoIP/originate", "z2" + n));
    }

    @Test
    public void repeatedStopOfACallIsBilledOnce() throws Exception {
        nas(NAS);
        // a login whose type bills stops of calls not kept
        int n = login(10, true, aliasType, true);
        String alias = "55" + (n - 8800000);
        auth("x", "x", alias, "74951234567", "VoIP/answer", "g" + n);
        long now = System.currentTimeMillis();
        // g has a kept auth and h does not, and each is stopped twice. Every stop is answered, but
        // only one row is saved per conf id.
        for (String conf : new String[] { "g" + n, "g" + n, "h" + n, "h" + n })
            assertEquals("Accounting-Response", stop("x", alias, "74951234567", "answer", conf, "Acct-Session-Time=60"));
        assertEquals("1 1", call("COUNT(*)", "g" + n, now) + " " + call("COUNT(*)", "h" + n, now - 60000));
        // Two calls of 60 s at 0.50 a minute make 0.50 + 0.50 = 1.00 on the account.
        assertEquals("1.00000", value("SELECT summa FROM contract_account WHERE sid=1 AND cid=" + (n - 8800000)));
    }
}
