/*
 * Exercises the user web pages through webexecuter and the dispatch editors through the admin
 * executer, all on a contract each test makes itself. contract must run first: it sets the fields
 * that web sends as credentials and that assertions compare with. One login is made with status 0
 * (allowed) and one with status 1 (denied).
 */
package seltevo.billing.server.voiceip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static seltevo.billing.server.voiceip.TestServer.action;
import static seltevo.billing.server.voiceip.TestServer.get;
import static seltevo.billing.server.voiceip.TestServer.sql;
import static seltevo.billing.server.voiceip.TestServer.value;

import org.junit.Test;

/** The user web pages (menu, logins status, dispatches) and the dispatch editors of a contract. */
public class WebTest {
    private int cid;
    private int allowed;
    private int denied;

    private void contract() throws Exception {
        cid = sql("INSERT INTO contract (title, pswd) VALUES ('web', 'wpw')");
        allowed = sql("INSERT INTO user_login_1 (cid, login, status, type) VALUES (" + cid + ", 30001, 0, 0)");
        denied = sql("INSERT INTO user_login_1 (cid, login, status, type) VALUES (" + cid + ", 30002, 1, 0)");
    }

    private String web(String action, String... params) throws Exception {
        // The ten fixed strings are module, contract id, password and action, before the caller's
        // pairs.
        String[] all = new String[params.length + 10];
        System.arraycopy(new String[] { "module", "voiceip", "mid", "1", "cid", String.valueOf(cid), "pswd", "wpw", "action", action },
                0, all, 0, 10);
        System.arraycopy(params, 0, all, 10, params.length);
        return get("webexecuter", all);
    }

    @Test
    public void menuAndLoginsStatusPageChangeTheStatuses() throws Exception {
        contract();
        String page = web("ChangeLoginsStatus");
        // The menu splits into seven parts on closing button tags.
        assertTrue(page, page.contains("value=\"ShowSessions\">Просмотр сессий VoiceIp</button> <button type=\"submit\" name=\"action\""
                + " value=\"ShowLoginsBalance\">Наработка") && page.split("</button>").length == 7);
        // Each status box posts the opposite of the login's current status.
        assertTrue(page, page.contains("name=\"status_" + allowed + "\" value=\"1\"") && page.contains("name=\"status_" + denied + "\" value=\"0\""));
        // both boxes ticked, as the form posts them
        page = web("ChangeLoginsStatus", "status_" + allowed, "1", "status_" + denied, "0");
        assertEquals("1", value("SELECT status FROM user_login_1 WHERE id=" + allowed));
        assertEquals("0", value("SELECT status FROM user_login_1 WHERE id=" + denied));
        assertTrue(page, page.contains("name=\"status_" + allowed + "\" value=\"0\""));

        // web.menuItem5 relabels the logins status button; the old label is restored in finally.
        String label = RegistrationTest.setting("web.menuItem5", "Мои логины");
        try {
            assertTrue(web("ChangeLoginsStatus").contains("value=\"ChangeLoginsStatus\">Мои логины</button>"));
        } finally {
            RegistrationTest.setting("web.menuItem5", label);
        }
    }

    @Test
    public void dispatchEditorsShowTheLoginsAndSaveTheChosenOne() throws Exception {
        contract();
        String c = String.valueOf(cid);
        for (String editor : new String[] { "ContractDispatchDirectVoipEditor", "ContractDispatchLoginSessionVoipEditor" }) {
            // Saving with the denied login stores its id before the params, separated by a
            // semicolon.
            String id = RegistrationTest.attr(action(editor + "Update", "cid", c, "lid", String.valueOf(denied), "params", "days=3"), "id");
            assertEquals(denied + ";days=3", value("SELECT params FROM user_dispatch WHERE cid=" + c + " AND id=" + id));
            String shown = action(editor, "cid", c, "id", id);
            assertTrue(shown, shown.contains("selLID=\"" + denied + "\"") && shown.contains("<item id=\"" + allowed + "\" title=\"30001\"/>"));
            assertTrue(action(editor, "cid", c).contains("<param><logins><item id=\"" + allowed + "\""));
        }
        // The amount editor takes no login, so the stored params start with an empty field.
        String id = RegistrationTest.attr(action("ContactDispatchAmountVoipEditorUpdate", "cid", c, "params", "sum=5"), "id");
        assertTrue(action("ContactDispatchAmountVoipEditor", "cid", c, "id", id).contains("<param id=\"" + id + "\" params=\";sum=5\"/>"));

        for (String page : new String[] { "DispatchDirect", "DispatchSession", "DispatchAmount" }) {
            String shown = web(page, "xml", "1");
            // Each user dispatch page lists the amount dispatch and the denied login too.
            assertTrue(shown, shown.contains("<item id=\"" + id + "\" lid=\"\" params=\";sum=5\"/>")
                    && shown.contains("<item id=\"" + denied + "\" title=\"30002\"/>"));
            assertTrue(web(page).contains("title=30002"));
        }
    }
}
