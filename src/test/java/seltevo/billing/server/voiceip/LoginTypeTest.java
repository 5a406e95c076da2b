/*
 * Drives the admin actions for login types and find modes, and also calls FindModeManager and
 * LoginTypeManager directly to pin down the rules beneath those actions. Find modes are read from
 * settings keys of the form module.<mid>.findmode.<id>.title and module.<mid>.findmode.<id>.value.
 * A type's attrs text is parsed into key/value pairs. The last test wraps the JDBC connection in a
 * proxy so it can check that every statement the manager opens is also closed.
 */
package seltevo.billing.server.voiceip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static seltevo.billing.server.voiceip.TestServer.action;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import seltevo.billing.server.voiceip.bean.FindMode;
import seltevo.billing.server.voiceip.bean.FindModeManager;
import seltevo.billing.server.voiceip.bean.LoginType;
import seltevo.billing.server.voiceip.bean.LoginTypeManager;

/** Login types and find modes through the admin actions, and the rules under them. */
public class LoginTypeTest {
    @Test
    public void loginTypeIsCreatedShownUpdatedAndDeleted() throws Exception {
        // An id of 0 creates a new type. The comment and attrs fields are multi-line text, with
        // lines separated by "\n".
        assertTrue(action("LoginTypeUpdate", "id", "0", "title", "Офис", "comment", "c1\nc2", "brm", "0",
                "check_pswd", "1", "ignore_account", "1", "dc_filter", "1", "in_tariff_mode", "0",
                "out_tariff_mode", "1", "fm_auo", "1", "fm_aui", "2", "fm_aco", "3", "fm_aci", "4",
                "attrs", "a=1\nb=2").contains("status=\"ok\""));
        // The new id is found as the highest id carrying this title.
        String id = TestServer.value("SELECT MAX(id) FROM voiceip_login_type_1 WHERE title='Офис'");

        assertTrue(action("LoginTypeList").contains("<item id=\"" + id + "\" title=\"Офис\"/>"));
        // Inside an attribute value, the comment's line break is written as &#10;.
        assertTrue(action("LoginTypeTable").contains("comment=\"c1&#10;c2\" id=\"" + id + "\" title=\"Офис\""));
        String type = action("LoginTypeGet", "id", id);
        assertTrue(type, type.contains("brm=\"0\" check_pswd=\"1\" dc_filter=\"1\" fm_aci=\"4\" fm_aco=\"3\" fm_aui=\"2\""
                + " fm_auo=\"1\" ignore_account=\"1\" in_tariff_mode=\"0\" out_tariff_mode=\"1\" title=\"Офис\""));
        // Multi-line fields are answered as child elements, with one line element per line of
        // text.
        assertTrue(type.contains("<attrs><line>a=1</line><line>b=2</line></attrs><comment><line>c1</line><line>c2</line></comment>"));

        // Only the title and check_pswd are sent; the checks that follow read back check_pswd and
        // the new title.
        action("LoginTypeUpdate", "id", id, "title", "Дом", "check_pswd", "0");
        assertTrue(action("LoginTypeGet", "id", id).contains("check_pswd=\"0\""));
        assertTrue(action("LoginTypeList").contains("title=\"Дом\""));

        action("LoginTypeDelete", "id", id);
        assertFalse(action("LoginTypeList").contains("id=\"" + id + "\""));
    }

    @Test
    public void missingIdIsAnError() throws Exception {
        assertTrue(action("LoginTypeGet").contains("status=\"error\""));
        assertTrue(action("LoginTypeDelete").contains("status=\"error\""));
    }

    @Test
    public void findModesOfTheSettingsAreListedInIdOrder() throws Exception {
        String list = action("FindModeList");
        // Modes are listed in ascending id order, so mode 0 comes before mode 1.
        assertTrue(list, list.indexOf("<item id=\"0\"") >= 0 && list.indexOf("<item id=\"0\"") < list.indexOf("<item id=\"1\""));
    }

    @Test
    public void findModeWithoutTitleValueOrNumericIdIsDropped() {
        Map<String, String> values = new HashMap<String, String>();
        // Only mode 3 has both a title and a value under a numeric id. Mode 1 has no value, mode 2
        // has no title, and x is not a number, so those three are dropped.
        values.put("module.1.findmode.3.title", "three");
        values.put("module.1.findmode.3.value", "User-Name=LOGIN");
        values.put("module.1.findmode.1.title", "title only");
        values.put("module.1.findmode.2.value", "User-Name=ALIAS");
        values.put("module.1.findmode.x.title", "x");
        values.put("module.1.findmode.x.value", "User-Name=LOGIN");
        List<FindMode> modes = new FindModeManager(new ModuleSetup(new DefaultServerSetup(values), 1)).getModeList();
        assertEquals(1, modes.size());
        assertEquals(3, modes.get(0).getId());
    }

    @Test
    public void loginTypeAttributeLinesSplitAtTheFirstEqualsSign() throws Exception {
        // The text mixes a CRLF line end, leading spaces, a line with no "=" and a line with an
        // empty key. Of the four lines, only a=1 and b=x=y survive, and each is split at its first
        // "=" only.
        int id = TestServer.sql("INSERT INTO voiceip_login_type_1 (title, attrs) VALUES ('attrs', 'a=1\r\n  b=x=y\nnoequals\n=skipped')");
        try (java.sql.Connection con = TestServer.db()) {
            // The map is keyed by the type id that sql returned.
            List<String[]> attrs = new LoginTypeManager(con, 1).getAttributesMap().get(id);
            assertEquals(2, attrs.size());
            assertEquals("a", attrs.get(0)[0]);
            assertEquals("1", attrs.get(0)[1]);
            assertEquals("b", attrs.get(1)[0]);
            assertEquals("x=y", attrs.get(1)[1]);
        }
    }

    @Test
    public void loginTypeManagerClosesItsStatements() throws Exception {
        List<Statement> made = new ArrayList<Statement>();
        try (Connection con = TestServer.db()) {
            // The first updateType, made before any id is set, inserts a row. The second
            // updateType, made after the id is read back, updates that row. Together with the
            // delete and the read, this gives four statements, each of which must end up closed.
            LoginTypeManager ltm = new LoginTypeManager(tracking(con, made), 1);
            LoginType type = new LoginType();
            type.setTitle("closed");
            ltm.updateType(type);
            type.setId(Integer.parseInt(TestServer.value("SELECT MAX(id) FROM voiceip_login_type_1 WHERE title='closed'")));
            ltm.updateType(type);
            ltm.deleteType(type.getId());
            ltm.getAttributesMap();
            assertEquals(4, made.size());
            for (Statement st : made)
                assertTrue(st.isClosed());
        }
    }

    /** The connection, keeping each statement it makes in made. */
    static Connection tracking(Connection con, List<Statement> made) {
        // Each call is forwarded to con unchanged. Any returned Statement, which includes
        // PreparedStatement, is recorded, so the test can later ask each one isClosed().
        return (Connection) Proxy.newProxyInstance(LoginTypeTest.class.getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, method, args) -> {
                    Object result = method.invoke(con, args);
                    if (result instanceof Statement)
                        made.add((Statement) result);
                    return result;
                });
    }
}
