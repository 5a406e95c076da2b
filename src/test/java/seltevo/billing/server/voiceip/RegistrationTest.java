/*
 * Drives the voiceip public registration pages over HTTP and checks the results with direct SQL.
 * It also runs contract-from-pattern creation straight through ContractManager on a pooled
 * connection. pub keeps one server session per test instance, because the captcha image, its text
 * and the form must all be handled in the same session; register relies on that order. attr pulls
 * attribute values out of XML replies. setting edits module 1's live settings on the one shared
 * server, so every test that changes a setting restores the old value in a finally block.
 */
package seltevo.billing.server.voiceip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static seltevo.billing.server.voiceip.TestServer.get;
import static seltevo.billing.server.voiceip.TestServer.sql;
import static seltevo.billing.server.voiceip.TestServer.value;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import ru.seltevo.common.ParameterMap;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.ContractPattern;
import seltevo.billing.server.script.bean.event.EventProcessor;
import seltevo.billing.server.script.bean.event.system.ContractCreateEvent;

/** The public registration, its reference book and contracts made from a pattern. */
public class RegistrationTest {
    /**
     * Stays null until the first pub call; JUnit 4 makes a new instance for each test method, so
     * each test starts a fresh server session.
     */
    private String session;

    /** The public action with name, value pairs in this test's HTTP session. */
    private String pub(String action, String... params) throws Exception {
        // The first request goes without a session id, and the id the server reports in the
        // reply's session attribute is reused from then on.
        if (session == null)
            session = attr(get("pubexecuter", "module", "voiceip", "mid", "1", "action", "TestCaptcha"), "session");
        // Every public call here asks for the XML reply through xml=1; the browser-page check in
        // the first test calls get directly to get HTML instead.
        List<String> all = new ArrayList<String>(Arrays.asList("module", "voiceip", "mid", "1", "xml", "1", "action", action));
        all.addAll(Arrays.asList(params));
        // The session is carried as the servlet jsessionid path parameter, not as a cookie,
        // because get keeps no cookies.
        return get("pubexecuter;jsessionid=" + session, all.toArray(new String[0]));
    }

    /** The registration form with the captcha of the image the session was last shown. */
    private String register(String... params) throws Exception {
        // The image has to be requested first, since TestCaptcha reports the text of the last
        // image shown in this session; the PNG marker check proves an image came back.
        assertTrue(pub("CreateContract", "getcaptcha", "1").contains("PNG"));
        String text = attr(pub("TestCaptcha"), "text");
        List<String> all = new ArrayList<String>(Arrays.asList(params));
        // The captcha pair is appended after the caller's pairs, with the text sent in lower case.
        all.addAll(Arrays.asList("captcha", text.toLowerCase()));
        return pub("CreateContract", all.toArray(new String[0]));
    }

    /**
     * The reluctant prefix and (?s) take the first name="…" across line breaks, and \b stops a
     * longer name matching; for example, text does not match inside context. With no match at all,
     * replaceAll returns the whole reply unchanged.
     */
    static String attr(String xml, String name) {
        return xml.replaceAll("(?s).*?\\b" + name + "=\"([^\"]*)\".*", "$1");
    }

    /** The lowest free number of 6000-6099. */
    static String firstFree() throws Exception {
        // Walks 6000 to 6099 through the 0..99 sequence table, comparing as text because
        // login_alias is text; if 6000 and 6001 are taken it gives 6002, and it gives null when
        // all hundred are taken.
        return value("SELECT MIN(6000 + seq) FROM seq_0_to_99 WHERE CONCAT(6000 + seq) NOT IN (SELECT login_alias FROM user_alias_1)");
    }

    /**
     * The voiceip fragment sits inside a double-quoted SQL literal and the title inside a
     * single-quoted one, so fragments must use single-quoted XML attributes. Returns the new
     * pattern id.
     */
    static int pattern(String title, String voiceip) throws Exception {
        return sql("INSERT INTO contract_pattern (title, data) VALUES ('" + title + "', \"<data><modules><voiceip mid='1'>" + voiceip
                + "</voiceip></modules></data>\")");
    }

    /** Changes a setting of module 1 until it is set back (null removes it). */
    @SuppressWarnings("unchecked")
    static String setting(String key, String value) throws Exception {
        // Reaches the private map behind module 1's ParameterMap by reflection, so the change
        // takes effect at once in the running server.
        Field f = ParameterMap.class.getDeclaredField("values");
        f.setAccessible(true);
        Map<String, String> values = (Map<String, String>) f.get(TestServer.setup().getModuleSetup(1));
        // Returns the previous value, or null when the key was absent, so passing that result back
        // later removes a key the test added.
        return value == null ? values.remove(key) : values.put(key, value);
    }

    /**
     * Registers on the lowest free number and checks where each form field was stored. It then
     * checks that asking for the same number again shows the existing contract instead of creating
     * another.
     */
    @Test
    public void newUserRegistersAndSeesTheContractAgain() throws Exception {
        String alias = firstFree();
        // With no input, the form proposes the lowest free number.
        assertEquals(alias, attr(pub("CreateContract"), "alias"));
        String answer = register("fio", "Иванов Иван", "email", "ivanov@example.ru", "alias", alias, "passw1", "pw1",
                "passw2", "pw1", "ref", "1");
        String title = attr(answer, "title");
        assertTrue(answer, title.startsWith("W-"));
        // Parameter 1 holds the name, parameter 2 (type 3) the email and parameter 3 (type 5) the
        // ref flag; both contract and login get password pw1, and the login is created with status
        // 0.
        assertEquals("pw1|Иванов Иван|ivanov@example.ru|1|pw1|0", value("SELECT CONCAT_WS('|', c.pswd, p1.val, p3.email, p5.val,"
                + " l.pswd, l.status) FROM contract c JOIN contract_parameter_type_1 p1 ON p1.cid=c.id AND p1.pid=1"
                + " JOIN contract_parameter_type_3 p3 ON p3.cid=c.id AND p3.pid=2 JOIN contract_parameter_type_5 p5 ON p5.cid=c.id"
                + " AND p5.pid=3 JOIN user_login_1 l ON l.cid=c.id JOIN user_alias_1 a ON a.login_id=l.id AND a.login_alias='" + alias
                + "' WHERE c.title='" + title + "'"));
        // Submitting only an alias that is already registered returns that contract's title, and
        // the count below confirms no second contract was made.
        assertEquals(title, attr(pub("CreateContract", "alias", alias), "title"));
        assertEquals("1", value("SELECT COUNT(*) FROM contract WHERE title='" + title + "'"));
        // the page a browser gets
        String html = get("pubexecuter", "module", "voiceip", "mid", "1", "action", "CreateContract");
        // The alias just taken is no longer the lowest free one, so the HTML form must already
        // prefill the next one.
        assertTrue(html, html.contains("name=\"alias\" value=\"" + firstFree() + "\"") && html.contains("getcaptcha=1"));
    }

    @Test
    public void wrongInputGivesItsMessageAndKeepsTheValues() throws Exception {
        String free = firstFree();
        // Columns are name, email, alias and the expected message prefix; 6100 lies outside the
        // configured 6000-6099;6500 range, and 060 has three digits.
        String[][] cases = { { "", "a@example.ru", free, "Введите фамилию, имя, отчество." },
                { "Петров", "a@example", free, "Введите email." }, { "Петров", "a@example.ru", "", "Введите желаемый номер телефона." },
                { "Петров", "a@example.ru", "6100", "Номер должен состоять из 4 цифр и быть в пределах 6000-6099;6500" },
                { "Петров", "a@example.ru", "060", "Номер должен состоять из 4 цифр" } };
        for (String[] c : cases) {
            String answer = pub("CreateContract", "fio", c[0], "email", c[1], "alias", c[2], "passw1", "a", "passw2", "a");
            assertTrue(answer, attr(answer, "message").startsWith(c[3]));
            // A failed form echoes the entered values back, attributes in the order alias, email,
            // fio.
            assertTrue(answer, answer.contains("alias=\"" + c[2] + "\" email=\"" + c[1] + "\" fio=\"" + c[0] + "\""));
        }
        // the single number 6500 of the range passes, unequal passwords and a wrong captcha do not
        assertEquals("Пароли не совпадают.", attr(pub("CreateContract", "fio", "П", "email", "p@example.ru", "alias", "6500",
                "passw1", "a", "passw2", "b"), "message"));
        pub("CreateContract", "getcaptcha", "1");
        String answer = pub("CreateContract", "fio", "П", "email", "p@example.ru", "alias", free, "passw1", "a", "passw2", "a",
                "captcha", "wrong");
        assertEquals(answer, "Введите текст с изображения.", attr(answer, "message"));
        // The wrong-captcha reply carries find="1".
        assertTrue(answer.contains("find=\"1\""));

        // Occupies the free number with a login id 0 row; busy-number detection needs no
        // passwords.
        sql("INSERT INTO user_alias_1 (login_id, login_alias) VALUES (0, '" + free + "')");
        answer = pub("CreateContract", "fio", "П", "email", "p@example.ru", "alias", free);
        assertEquals("Извините, но такой номер уже занят.", attr(answer, "message"));
        // The busy reply lists three alias elements, and the free list starts with the new lowest
        // free number.
        assertEquals(3, answer.split("<alias alias=").length - 1);
        assertTrue(answer, answer.contains("<free><alias alias=\"" + firstFree() + "\"/>"));

        // Removes the range setting entirely; the finally block puts the old value back.
        String range = setting("web.register.alias.range", null);
        try { // without a range no number lies inside one
            answer = pub("CreateContract", "fio", "П", "email", "p@example.ru", "alias", "6500", "passw1", "a", "passw2", "a");
            assertTrue(answer, attr(answer, "message").startsWith("Номер должен состоять из 4 цифр и быть в пределах"));
        } finally {
            setting("web.register.alias.range", range);
        }
    }

    @Test
    public void referenceBookListsAllowedContractsFilteredAndPaged() throws Exception {
        // Data is never cleaned up, so the millisecond suffix keeps names, emails and aliases
        // distinct between runs.
        String t = String.valueOf(System.currentTimeMillis() % 1000000);
        // Columns are name, email, the parameter 3 flag and alias; the third contract has flag 0
        // and must not be listed.
        for (String[] c : new String[][] { { "Анна " + t, "anna" + t + "@book.ru", "1", t + "1" },
                { "Борис " + t, "boris" + t + "@book.ru", "1", t + "2" }, { "Скрытый " + t, "hidden" + t + "@book.ru", "0", t + "3" } }) {
            int cid = sql("INSERT INTO contract (title) VALUES ('book')");
            int lid = sql("INSERT INTO user_login_1 (cid, login, type) VALUES (" + cid + ", 20000, 0)");
            sql("INSERT INTO user_alias_1 (login_id, login_alias) VALUES (" + lid + ", '" + c[3] + "')",
                    "INSERT INTO contract_parameter_type_1 VALUES (" + cid + ", 1, '" + c[0] + "')",
                    "INSERT INTO contract_parameter_type_3 VALUES (" + cid + ", 2, '" + c[1] + "')",
                    "INSERT INTO contract_parameter_type_5 VALUES (" + cid + ", 3, " + c[2] + ")");
        }
        // The name filter matches the suffix inside "Анна t" and "Борис t"; only the two flagged
        // contracts count, so records is 2.
        String list = pub("ContractList", "fio", t);
        assertTrue(list, list.contains("<alias alias=\"" + t + "1\" email=\"anna" + t + "@book.ru\" fio=\"Анна " + t + "\"/>")
                && list.contains(t + "2") && !list.contains(t + "3") && list.contains("records=\"2\""));
        assertEquals(1, pub("ContractList", "email", "boris" + t).split("<alias alias=").length - 1);
        assertEquals(1, pub("ContractList", "alias", t + "2").split("<alias alias=").length - 1);
        // With one record per page, page 2 holds the t2 contract, so the list orders t1 before t2.
        list = pub("ContractList", "fio", t, "pageSize", "1", "pageIndex", "2");
        assertTrue(list, list.contains(t + "2") && !list.contains(t + "1") && list.contains("pageCount=\"2\""));
        // Setting web.register.refbook.show to 0 turns the list off.
        String show = setting("web.register.refbook.show", "0");
        try {
            assertEquals("Просмотр справочника отключен.", attr(pub("ContractList"), "message"));
        } finally {
            setting("web.register.refbook.show", show);
        }
    }

    @Test
    public void patternAddsLoginWithAttributesAndFiresItsEvent() throws Exception {
        // Login type 2, enabled with access 0, plus two attributes; the first has an empty realm.
        int pattern = pattern("P-", "<addLogin enable='1' access='0' type='2'><attributes><table><data><attr attribute='h323-ivr-out'"
                + " value='x=1' realm=''/><attr attribute='a2' value='v2' realm='office'/></data></table></attributes></addLogin>");
        // Captures EventProcessor's log4j output during creation; the appender is removed in
        // finally so it does not stay on the shared logger.
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getLogger(EventProcessor.class).addAppender(appender);
        Contract contract;
        try (Connection con = TestServer.db()) {
            contract = new ContractManager(con).createFromPattern(pattern, null, new GregorianCalendar(), "cpw");
        } finally {
            Logger.getLogger(EventProcessor.class).removeAppender(appender);
        }
        // The contract title is the pattern title with the new id appended, and the contract
        // password is the one passed in.
        assertEquals("P-" + contract.getId(), value("SELECT title FROM contract WHERE pswd='cpw' AND id=" + contract.getId()));
        String lid = value("SELECT id FROM user_login_1 WHERE status=0 AND type=2 AND cid=" + contract.getId());
        // The generated login password is eight digits.
        assertTrue(value("SELECT pswd FROM user_login_1 WHERE id=" + lid).matches("[0-9]{8}"));
        // Attributes keep pattern order, and the empty realm gives x=1@.
        assertEquals("h323-ivr-out=x=1@,a2=v2@office", value("SELECT GROUP_CONCAT(CONCAT(attribute, '=', value, '@', realm) ORDER BY id)"
                + " FROM radius_pair_1 WHERE lid=" + lid));
        // Creation logged a login update event for module 1 and the new login.
        assertTrue(log.toString(), log.toString().contains("LoginUpdateEvent mid=1 lid=" + lid + " "));
    }

    @Test
    public void checkModeOnlyReportsWhetherALoginNumberIsFree() throws Exception {
        // Checks that this event only tests login number availability, then that creation from the
        // pattern fails once a login 9999 exists.
        int pattern = pattern("C-", "<addLogin enable='1'/>");
        String logins = value("SELECT COUNT(*) FROM user_login_1");
        try (Connection con = TestServer.db()) {
            // Running the module action on this event must report no error and add no login.
            ContractCreateEvent check = new ContractCreateEvent(new ContractPattern(con, pattern), true, 0, -1);
            new Module().moduleAction(con, 1, check);
            assertNull(check.getError());
            assertEquals(logins, value("SELECT COUNT(*) FROM user_login_1"));

            // With login 9999 present, creation fails with the no-free-numbers message, and the
            // contract count is unchanged afterwards.
            int full = sql("INSERT INTO user_login_1 (cid, login, type) VALUES (0, 9999, 0)");
            try {
                String contracts = value("SELECT COUNT(*) FROM contract");
                try {
                    new ContractManager(con).createFromPattern(pattern, null, new GregorianCalendar(), "x");
                    fail("created");
                } catch (Exception e) {
                    assertEquals("Нет свободных номеров логинов меньше 10000", e.getMessage());
                }
                assertEquals(contracts, value("SELECT COUNT(*) FROM contract"));
                // A pattern whose addLogin is disabled still creates the contract, but without a
                // login.
                Contract made = new ContractManager(con).createFromPattern(pattern("O-", "<addLogin enable='0'/>"), null,
                        new GregorianCalendar(), "x");
                assertEquals("0", value("SELECT COUNT(*) FROM user_login_1 WHERE cid=" + made.getId()));
            } finally {
                // Removes the 9999 login so later tests can allocate numbers again.
                sql("DELETE FROM user_login_1 WHERE id=" + full);
            }
        }
    }
}
