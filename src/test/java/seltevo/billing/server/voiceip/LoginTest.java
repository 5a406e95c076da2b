/*
 * Exercises the login actions of the admin client and the user web page against the test server,
 * and checks their effects straight in the database. Each test makes its own contract through
 * contract() and its logins through newLogin(), so tests do not depend on one another's rows.
 * Results are checked in two ways: on the XML text the actions answer, and on the table rows read
 * back through value().
 */
package seltevo.billing.server.voiceip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static seltevo.billing.server.voiceip.TestServer.action;
import static seltevo.billing.server.voiceip.TestServer.sql;
import static seltevo.billing.server.voiceip.TestServer.value;

import org.junit.Test;

/** The login actions of the admin client and of the user web pages. */
public class LoginTest {
    /**
     * The id that sql returns is used by every test as the new contract's id. The password pw is
     * the one the web page test logs in with.
     */
    static int contract() throws Exception {
        return sql("INSERT INTO contract (title, pswd) VALUES ('login test', 'pw')");
    }

    /**
     * Creates a login of contract cid and returns its new id as text. The lid of 0 asks
     * UpdateLoginInfo for a new row; the remaining params follow as name/value pairs.
     */
    static String newLogin(int cid, String... params) throws Exception {
        // The first four slots are the fixed cid and lid pairs, and params is copied in after
        // them, so the action receives "cid", cid, "lid", "0", then the caller's pairs in order.
        String[] all = new String[params.length + 4];
        System.arraycopy(new String[] { "cid", String.valueOf(cid), "lid", "0" }, 0, all, 0, 4);
        System.arraycopy(params, 0, all, 4, params.length);
        String answer = action("UpdateLoginInfo", all);
        // (?s) lets the dots run over line breaks, so the first group keeps only the digits of
        // lid="…" from anywhere in the answer. If the answer has no such attribute, replaceAll
        // finds no match and returns the whole answer unchanged.
        return answer.replaceAll("(?s).*lid=\"(\\d+)\".*", "$1");
    }

    @Test
    public void loginIsCreatedUpdatedAndShown() throws Exception {
        int cid = contract();
        String lid = newLogin(cid, "date1", "01.12.2026", "access", "0", "login_pswd", "secret", "comment", "first",
                "object_id", "7", "type", "3", "alias", "7001 7002");
        // The expected login number is one above the highest number under 10000 held by any other
        // row. For example, a top of 41 expects 42, and an empty table expects 0.
        String top = value("SELECT MAX(login) FROM user_login_1 WHERE login<10000 AND id<>" + lid);
        assertEquals(String.valueOf(top == null ? 0 : Integer.parseInt(top) + 1), value("SELECT login FROM user_login_1 WHERE id=" + lid));
        assertEquals("secret", value("SELECT pswd FROM user_login_1 WHERE id=" + lid));
        String info = action("GeneralLoginInfo", "lid", lid);
        assertTrue(info, info.contains("alias=\"7001 7002\" comment=\"first\" date1=\"01.12.2026\" date2=\"\"")
                && info.contains("object_id=\"7\" session=\"0\" status=\"0\" type=\"3\""));

        // This update omits object_id, type and alias, and access changes from 0 to 1.
        action("UpdateLoginInfo", "cid", String.valueOf(cid), "lid", lid, "date1", "01.12.2026", "date2", "31.12.2026",
                "access", "1", "comment", "second");
        assertTrue(action("GeneralLoginInfo", "lid", lid).contains("comment=\"second\" date1=\"01.12.2026\" date2=\"31.12.2026\""));
        // Access 1 is stored as status 1.
        assertEquals("1", value("SELECT status FROM user_login_1 WHERE id=" + lid));
    }

    @Test
    public void aliasOfAnotherLoginWrongIdsAndClosedPeriodAreRefused() throws Exception {
        int cid = contract();
        // A second login may not take alias 7101 while the first one holds it.
        newLogin(cid, "date1", "01.12.2026", "alias", "7101");
        assertTrue(action("UpdateLoginInfo", "cid", String.valueOf(cid), "lid", "0", "date1", "01.12.2026", "alias", "7101")
                .contains("Псевдоним 7101 уже принадлежит другому логину"));
        // A request with no lid and a request with cid 0 both answer an error status.
        assertTrue(action("UpdateLoginInfo", "cid", String.valueOf(cid)).contains("status=\"error\""));
        assertTrue(action("UpdateLoginInfo", "cid", "0", "lid", "0").contains("status=\"error\""));
        // A start in 2000 overlaps the closed period and is refused.
        assertTrue(action("UpdateLoginInfo", "cid", String.valueOf(cid), "lid", "0", "date1", "01.06.2000")
                .contains("Устанавливаемый период логина пересекается с закрытым периодом!"));
        // A login numbered 9999 makes the next free number 9999 + 1 = 10000, which is not below
        // 10000, so the create is refused. The finally block removes that login so later tests can
        // still get numbers.
        int full = sql("INSERT INTO user_login_1 (cid, login) VALUES (0, 9999)");
        try {
            assertTrue(action("UpdateLoginInfo", "cid", String.valueOf(cid), "lid", "0", "date1", "01.12.2026")
                    .contains("Нет свободных номеров логинов меньше 10000"));
        } finally {
            sql("DELETE FROM user_login_1 WHERE id=" + full);
        }
        // Only the login of the first create exists; none of the refused calls left a row.
        assertEquals("1", value("SELECT COUNT(*) FROM user_login_1 WHERE cid=" + cid));
    }

    @Test
    public void contractInfoListsTheContractsLogins() throws Exception {
        int cid = contract();
        int type = sql("INSERT INTO voiceip_login_type_1 (title) VALUES ('Офис')");
        String first = newLogin(cid, "date1", "01.12.2026", "type", String.valueOf(type), "object_id", "5", "alias", "7201 7202");
        newLogin(cid, "date1", "01.12.2026", "access", "1");
        String info = action("ContractInfo", "cid", String.valueOf(cid));
        // The aliases are joined by ", ", an open end shows as " - ...", f4 is the type title and
        // f5 shows access 0 as allowed.
        assertTrue(info, info.contains("f0=\"" + first + "\"") && info.contains("f2=\"7201, 7202\" f3=\"01.12.2026 - ...\" f4=\"Офис\" f5=\"разрешен\""));
        // The second login has no type, so it shows the default title, and its access 1 shows as
        // denied.
        assertTrue(info.contains("f4=\"по умолчанию\" f5=\"запрещен\""));
        // Filtering by object_id 5 leaves one row; splitting on "<row " gives one more piece than
        // there are rows.
        assertEquals(1, action("ContractInfo", "cid", String.valueOf(cid), "object_id", "5").split("<row ").length - 1);
        // the call module's action of the same name lists without the contract check
        assertTrue(action("ContractInfo", "cid", "0").contains("status=\"error\""));
    }

    @Test
    public void radiusAttributeIsAddedAndListed() throws Exception {
        String lid = newLogin(contract(), "date1", "01.12.2026");
        // The second attribute has no value and is not listed, so only one row remains.
        action("UpdateRadiusInfo", "lid", lid, "atribut", "h323-ivr-out", "value", "x=1", "realm", "office");
        action("UpdateRadiusInfo", "lid", lid, "atribut", "no-value");
        String info = action("RadiusInfo", "lid", lid);
        assertTrue(info, info.contains("attribute=\"h323-ivr-out\"") && info.contains("realm=\"office\" value=\"x=1\""));
        assertEquals(1, info.split("<row ").length - 1);
    }

    @Test
    public void getContractChecksTheNumberAndPassword() throws Exception {
        int id = sql("INSERT INTO voiceip_user (mid, cid, number, pswd, session, status) VALUES (1, 42, 9001, 'pw', 2, 0)");
        sql("INSERT INTO voiceip_radius_pair (du_id, pair_name, pair_value) VALUES (" + id + ", 'h323-credit-time', '60')");
        // A matching number and password answer ok with the contract, the session limit and the
        // login's RADIUS pairs.
        assertTrue(action("GetContract", "userName", "9001", "userPassword", "pw").contains(
                "contract_id=\"42\" max_session=\"2\" password=\"ok\" status=\"0\" user_name=\"ok\"><avpair><pair name=\"h323-credit-time\" value=\"60\"/>"));
        // A wrong password marks only the password as error, an unknown number marks the user name
        // as error, and a missing password gives an error status.
        assertTrue(action("GetContract", "userName", "9001", "userPassword", "no").contains("password=\"error\""));
        assertTrue(action("GetContract", "userName", "9002", "userPassword", "pw").contains("<contract user_name=\"error\"/>"));
        assertTrue(action("GetContract", "userName", "9001").contains("status=\"error\""));
    }

    @Test
    public void numberIsInsertedAndUpdated() throws Exception {
        // An nid of 0 inserts the number; the row's id is then read back by number to update it.
        action("UpdateNumber", "cid", "43", "nid", "0", "number", "9100", "password", "a", "status", "0", "date1", "01.12.2026", "comment", "c");
        String nid = value("SELECT id FROM ip_phone_user WHERE number=9100");
        action("UpdateNumber", "cid", "43", "nid", nid, "number", "9100", "password", "b", "status", "1", "date2", "31.12.2026");
        assertEquals("b 1 2026-12-31", value("SELECT CONCAT_WS(' ', pswd, status, date2) FROM ip_phone_user WHERE id=" + nid));
        // A start after the end is refused.
        assertTrue(action("UpdateNumber", "cid", "43", "nid", nid, "number", "9100", "status", "1", "date1", "02.12.2026",
                "date2", "01.12.2026").contains("Начало периода позже конца"));
        // A number given status -1 is not stored, so contract 43 keeps its one number.
        action("UpdateNumber", "cid", "43", "nid", "0", "number", "9101", "status", "-1");
        assertEquals("1", value("SELECT COUNT(*) FROM ip_phone_user WHERE cid=43"));
    }

    @Test
    public void webPageFlipsOnlyTheLoginsWhoseShownStatusIsStillStored() throws Exception {
        int cid = contract();
        String allowed = newLogin(cid, "date1", "01.12.2026", "access", "0");
        String denied = newLogin(cid, "date1", "01.12.2026", "access", "1");
        String other = newLogin(contract(), "date1", "01.12.2026", "access", "0");
        // The page logs in with the contract id and password pw, and asks to set status 1 on two
        // logins of this contract and on one login of another contract.
        String page = TestServer.get("webexecuter", "module", "voiceip", "mid", "1", "cid", String.valueOf(cid), "pswd", "pw",
                "xml", "1", "action", "ChangeLoginsStatus", "status_" + allowed, "1", "status_" + denied, "1", "status_" + other, "1");
        assertTrue(page, page.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><data status=\"ok\">"));
        assertTrue(page.contains("<item id=\"" + allowed + "\" status=\"1\""));
        // Only allowed changes, from 0 to 1. Denied already held 1, and other, which belongs to a
        // different contract, keeps 0.
        assertEquals("1 1 0", value("SELECT GROUP_CONCAT(status ORDER BY id SEPARATOR ' ') FROM user_login_1 WHERE id IN ("
                + allowed + ", " + denied + ", " + other + ")"));
    }
}
