/*
 * Loads price lists through the LoadTariff admin action, lists and edits destinations, and costs
 * outgoing sessions against tariff trees. Trees are written straight into module_tariff_tree and
 * mtree_node by tree, contracts get their plans in order from contract, and session builds a
 * VoiceIpSession and calculates it. Tests must insert the trees and prices before calling session,
 * because session loads the contract's tree set at calculation time. Rows persist in the database,
 * so each test uses its own plan, tariff and destination numbers.
 */
package seltevo.billing.server.voiceip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static seltevo.billing.server.voiceip.TestServer.action;
import static seltevo.billing.server.voiceip.TestServer.sql;
import static seltevo.billing.server.voiceip.TestServer.value;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.tariff.CostAdditionTariffTreeNode;
import seltevo.billing.server.tariff.VoiceTariffConfig;
import seltevo.billing.server.tariff.voice.calc.PriceTariffTreeNode;
import seltevo.billing.server.voiceip.bean.LoginType;
import seltevo.billing.server.voiceip.bean.VoiceIpLogin;
import seltevo.billing.server.voiceip.bean.VoiceIpSession;

/** Price lists, destinations, tariff trees and session costing. */
public class TariffTest {
    /**
     * Node classes whose names are stored in mtree_node.type by tree.
     */
    private static final Class<?> CONFIG = VoiceTariffConfig.class, ADD = CostAdditionTariffTreeNode.class,
            PRICE = PriceTariffTreeNode.class;

    @Test
    public void loadTariffReportsLinesAndClosesOrReplacesChangedPrices() throws Exception {
        // Of the four input lines, two are loaded, the line with prefix abc is reported as bad
        // format, and the tabless line is in neither list. Commas and points both work as decimal
        // separators.
        assertEquals(cp1251("Закачка тарифов IP телефонии.\nДата начала действия цен: 01.06.2026\n"
                + "Количество обработаных записей: 2\nЗаписи с неверным форматом ( 1 ):\n\t4103\tX\tabc\t1\n"
                + "Созданы направления ( 2 ):\n\t4101\tМосква\t7495\t1,50\n\t4102\tРоссия\t7\t3.00\n"
                + "Добавлены новые цены ( 2 ):\n\t4101\tМосква\t7495\t1,50\n\t4102\tРоссия\t7\t3.00\n"),
                loadTariff("01.06.2026", "4101\tМосква\t7495\t1,50\n4102\tРоссия\t7\t3.00\nno tabs\n4103\tX\tabc\t1"));

        // Same date again: 1,40 replaces 1,50 in place, so one row remains, while 3 equals 3.00
        // and is not reported as a change.
        String report = loadTariff("01.06.2026", "4101\tМосква\t7495\t1,40\n4102\tРоссия\t7\t3");
        assertTrue(report.endsWith(cp1251("Изменены цены ( 1 ):\n\t4101\tМосква\t7495\t1,40\n")));
        assertEquals("1", value("SELECT COUNT(*) FROM voiceip_outgoing_tariff_1 WHERE tariff=41 AND dest=4101"));

        // Each later date closes the open row on the day before it, giving 01–09, 10–19 and an
        // open-ended row from the 20th.
        loadTariff("10.06.2026", "4101\tМосква\t7495\t1,20");
        loadTariff("20.06.2026", "4101\tМосква\t7495\t1,00");
        assertEquals("2026-06-01 2026-06-09 1.4|2026-06-10 2026-06-19 1.2|2026-06-20 null 1", value("SELECT GROUP_CONCAT(CONCAT_WS(' ', date1, "
                + "IFNULL(date2, 'null'), cost) ORDER BY id SEPARATOR '|') FROM voiceip_outgoing_tariff_1 WHERE dest=4101"));
        // Without a date the load fails with the server error text.
        assertEquals(cp1251("Тарифы не были закачаны, ошибка сервера!"), TestServer.get("executer", "module", "voiceip",
                "mid", "1", "action", "LoadTariff", "tpid", "41", "data", "1\t2\t3\t4"));
    }

    @Test
    public void destTableListsPricesPagedAndMaskedAndTitlesAreEdited() throws Exception {
        // Destination 4201 has a dated range; 4202 has none and is shown as "... - ...".
        sql("INSERT INTO voiceip_dest_1 (id, title) VALUES (4201, 'A'), (4202, 'B')",
                "INSERT INTO voiceip_outgoing_tariff_1 (tariff, dest, prefix, date1, date2, cost) VALUES "
                        + "(42, 4201, '380', '2026-01-01', '2026-01-31', 1.5), (42, 4202, '3744', NULL, NULL, 2)");
        assertTrue(action("GetDestTable", "id", "42").matches(".*<table pageCount=\"1\" pageIndex=\"1\" pageSize=\"100\" "
                + "recordCount=\"2\"><data><row f0=\"\\d+\" f1=\"A\" f2=\"380\" f3=\"01.01.2026 - 31.01.2026\" f4=\"1.5\"/>"
                + "<row f0=\"\\d+\" f1=\"B\" f2=\"3744\" f3=\"... - ...\" f4=\"2\"/></data></table>.*"));
        // Mask ^3 matches both prefixes, so page 2 of size 1 holds the second row, B.
        String page = action("GetDestTable", "id", "42", "mask", "^3", "pageIndex", "2", "pageSize", "1");
        assertTrue(page, page.contains("pageCount=\"2\" pageIndex=\"2\" pageSize=\"1\" recordCount=\"2\"><data><row "));
        assertTrue(page.contains("f1=\"B\""));
        // Mask 4$ matches only prefix 3744.
        assertTrue(action("GetDestTable", "id", "42", "mask", "4$").contains("recordCount=\"1\""));

        // The id "new" creates a destination instead of renaming one.
        action("UpdateDestinationTitle", "id", "new", "title", "Новое 42");
        action("UpdateDestinationTitle", "id", "4201", "title", "Киев");
        assertEquals("1", value("SELECT COUNT(*) FROM voiceip_dest_1 WHERE title='Новое 42'"));
        assertEquals("Киев", value("SELECT title FROM voiceip_dest_1 WHERE id=4201"));
    }

    @Test
    public void sessionGetsDestZoneRoundedTimeAndCostFromTheContractTree() throws Exception {
        // The addition node sits under the config node and the price node under the addition.
        tree(43, 0, CONFIG, "round.time=60", 1, ADD, "subject=1\nvalue=0.25", 2, PRICE, "tariff=43");
        sql("INSERT INTO voiceip_outgoing_tariff_1 (tariff, dest, prefix, cost) VALUES (43, 4301, '380', 1.25), (43, 4302, '38', 9)");
        int cid = contract(0, 43);
        // 380441234567 picks the longer prefix 380 (1.25) over 38. Subject 1 adds 0.25 per minute,
        // giving 1.5; 61 s rounds up to 120 s, so the cost is 2 × 1.5 = 3.00000.
        VoiceIpSession s = session(cid, "380441234567", 61, 0, 0);
        assertEquals(4301, s.getDestCode());
        assertEquals(4301, s.getZoneCode());
        assertEquals(1.5f, s.getMinuteCost(), 0);
        assertEquals(120, s.getRoundSessionTime());
        assertEquals("3.00000", s.getSessionCost().toPlainString());

        session(cid, "4951234567", 61, 0, VoiceIpSession.PRICE_NOT_FOUND);
        // A contract with no plans has no tree to calculate with.
        session(contract(0), "380441234567", 61, 0, VoiceIpSession.TREE_NOT_FOUND);
    }

    @Test
    public void perSessionAdditionAndCostRoundingApplyAndTheFirstAcceptingTreeWins() throws Exception {
        tree(44, 0, PRICE, "tariff=44");
        tree(45, 0, CONFIG, "round.time=60\nround.cost=1", 1, ADD, "subject=2\nvalue=0.25", 2, PRICE, "tariff=45");
        tree(46, 0, PRICE, "tariff=46");
        sql("INSERT INTO voiceip_outgoing_tariff_1 (tariff, dest, prefix, cost) VALUES (44, 4401, '381', 1), "
                + "(45, 4501, '380', 1.25), (46, 4601, '3804', 7)");
        // Plan 44's only prefix, 381, does not match, so plan 45's tree prices the call, even
        // though plan 46 has the longer prefix 3804.
        VoiceIpSession s = session(contract(0, 44, 45, 46), "380441234567", 61, 0, 0);
        assertEquals(4501, s.getDestCode());
        assertEquals(1.25f, s.getMinuteCost(), 0);
        assertEquals(120, s.getRoundSessionTime());
        // Subject 2 leaves the minute cost at 1.25 and adds 0.25 once: 2 × 1.25 + 0.25 = 2.75,
        // which round.cost=1 gives as 2.8.
        assertEquals("2.8", s.getSessionCost().toPlainString());
    }

    @Test
    public void operatorTreeGivesOperatorCostOnlyToTheSessionsOperator() throws Exception {
        int operTree = tree(47, 0, CONFIG, "round.time=30", 1, PRICE, "tariff=47");
        // The operator node is a second root, with the execute node under it pointing at tree 47.
        tree(48, 0, CONFIG, "round.time=60", 1, PRICE, "tariff=48", 0, OperatorTariffTreeNode.class, "operatorId=5",
                1, ExecuteOperatorTariffTreeNode.class, "tariffTreeId=" + operTree);
        sql("INSERT INTO voiceip_outgoing_tariff_1 (tariff, dest, prefix, cost) VALUES (47, 4701, '380', 0.5), (48, 4801, '380', 1.25)");
        int cid = contract(0, 48);
        VoiceIpSession s = session(cid, "380441234567", 61, 5, 0);
        // For operator 5, tree 47 rounds 61 s to 90 s at 0.5 a minute: 1.5 × 0.5 = 0.75.
        assertEquals(90, s.getOperRoundSessionTime());
        assertEquals("0.75000", s.getOperSessionCost().toPlainString());
        assertEquals(120, s.getRoundSessionTime());
        assertEquals("2.50000", s.getSessionCost().toPlainString());

        s = session(cid, "380441234567", 61, 6, 0);
        // Operator 6 matches no operator node, so it gets no operator time or cost.
        assertEquals(0, s.getOperRoundSessionTime());
        assertEquals(0, s.getOperSessionCost().signum());
    }

    @Test
    public void operationPrefixCostListsEachGroupContractsFirstAcceptingTreeLongestPrefixFirst() throws Exception {
        tree(49, 0, PRICE, "tariff=49");
        tree(50, 0, PRICE, "tariff=50");
        tree(51, 0, PRICE, "tariff=51");
        // Plan 51 gets a second tree, priced from tariff 49.
        tree(51, 0, PRICE, "tariff=49");
        sql("INSERT INTO voiceip_outgoing_tariff_1 (tariff, dest, prefix, cost) VALUES (49, 4901, '7495', 1.25), "
                + "(50, 5001, '74', 0.5), (51, 5101, '749', 0)", "INSERT INTO voiceip_dest_1 (id, title) VALUES (4901, 'Москва')");
        long gr = 1L << 20;
        // Four contracts in group bit 20, one of them closed below; the bit-21 contract must not
        // appear.
        int a = contract(gr, 49), b = contract(gr, 50), closed = contract(gr, 49), zero = contract(gr, 51);
        contract(1L << 21, 49);
        sql("UPDATE contract SET status=1 WHERE id=" + closed);

        String all = action("OperationPrefixCost", "prefix", "74951234", "group", "20", "serviceId", "1");
        assertTrue(all, all.contains("<row cid=\"" + a + "\" contractTitle=\"K (c)\" cost=\"1.25\" dest=\"4901\" destTitle=\"Москва\" prefix=\"7495\"/>"));
        // Rows come longest prefix first, the closed contract included, and plan 51's first tree
        // gives zero its 749 row at 0.00.
        assertEquals(a + ":7495:1.25 " + closed + ":7495:1.25 " + zero + ":749:0.00 " + b + ":74:0.50 ", rows(all));
        // With notZero, zero's row comes from its second tree at 7495 and 1.25, and the closed
        // contract is absent.
        assertEquals(a + ":7495:1.25 " + zero + ":7495:1.25 " + b + ":74:0.50 ",
                rows(action("OperationPrefixCost", "prefix", "74951234", "group", "20", "serviceId", "1", "notZero", "1")));
        assertTrue(value("SELECT GROUP_CONCAT(column_name ORDER BY ordinal_position) FROM information_schema.columns WHERE table_schema=DATABASE() "
                + "AND table_name='voiceip_geographic_code_1'").endsWith("start_level,end_level"));
        // Group -1 gives an error status.
        assertTrue(action("OperationPrefixCost", "prefix", "7", "group", "-1", "serviceId", "1").contains("status=\"error\""));
    }

    @Test
    public void operatorPrefixCostTableClosesItsStatement() throws Exception {
        List<Statement> made = new ArrayList<Statement>();
        try (Connection con = TestServer.db()) {
            // The statement this call creates is collected in made, and it must be closed once the
            // call returns.
            new VoiceIpSession().getOperatorPrefixCostTable(LoginTypeTest.tracking(con, made), null, "7495", 1L << 53, 1, 1, false);
            assertTrue(made.get(0).isClosed());
        }
    }

    /**
     * Turns each row into "cid:prefix:cost "; the pattern needs the attributes in the order cid,
     * cost, prefix, as in the row asserted above.
     */
    private static String rows(String reply) {
        StringBuilder result = new StringBuilder();
        Matcher m = Pattern.compile("cid=\"(\\d+)\"[^>]* cost=\"([^\"]*)\"[^>]* prefix=\"([^\"]*)\"").matcher(reply);
        while (m.find())
            result.append(m.group(1)).append(':').append(m.group(3)).append(':').append(m.group(2)).append(' ');
        return result.toString();
    }

    /** The report as TestServer.get reads the Cp1251 body (as UTF-8). */
    private static String cp1251(String text) {
        // get decodes the Cp1251 report as UTF-8, so the expected text goes through the same byte
        // round trip; Cyrillic becomes the same replacement characters, and ASCII stays as it is.
        return new String(text.getBytes(java.nio.charset.Charset.forName("Cp1251")), StandardCharsets.UTF_8);
    }

    /**
     * Every load goes to plan 41.
     */
    private static String loadTariff(String date, String data) throws Exception {
        return TestServer.get("executer", "module", "voiceip", "mid", "1", "action", "LoadTariff", "tpid", "41", "date", date, "data", data);
    }

    /** A tree of plan tpid from (depth, node class, data) triples; a node's parent is the last one a level up. */
    private static int tree(int tpid, Object... nodes) throws Exception {
        int treeId = sql("INSERT INTO module_tariff_tree (tpid, mid) VALUES (" + tpid + ", 1)");
        // parents[d] holds the last node id at depth d - 1, and parents[0] is 0 for root nodes;
        // this allows depths 0 to 2. The pos column is the triple's offset, which keeps sibling
        // order.
        int[] parents = new int[4];
        for (int i = 0; i < nodes.length; i += 3) {
            int depth = (Integer) nodes[i];
            parents[depth + 1] = sql("INSERT INTO mtree_node (mtree_id, parent_node, pos, type, data) VALUES (" + treeId + ", "
                    + parents[depth] + ", " + i + ", '" + ((Class<?>) nodes[i + 1]).getName() + "', '" + nodes[i + 2] + "')");
        }
        return treeId;
    }

    /** A contract "K (c)" of groups gr with open plans tpids in that order. */
    private static int contract(long gr, int... tpids) throws Exception {
        // Title K with comment c is why price rows show contractTitle="K (c)".
        int cid = sql("INSERT INTO contract (title, comment, gr) VALUES ('K', 'c', " + gr + ")");
        // Plan order matters: the first accepting tree wins.
        for (int tpid : tpids)
            sql("INSERT INTO contract_tariff (cid, tpid) VALUES (" + cid + ", " + tpid + ")");
        return cid;
    }

    /** An outgoing session of the contract as the recalculator builds it, calculated to the expected code. */
    private static VoiceIpSession session(int cid, String number, int seconds, int operatorId, int code) throws Exception {
        VoiceIpSession s = new VoiceIpSession();
        VoiceIpLogin login = new VoiceIpLogin();
        login.importTypeOptions(new LoginType());
        s.setLogin(login);
        s.setMid(1);
        s.setFromNumber("1001");
        s.setToNumber(number);
        // Months count from zero, so this is 15 June 2026, inside the open-ended test prices.
        s.setStartTime(new GregorianCalendar(2026, 5, 15, 10, 0));
        s.setSessionTime(seconds);
        s.setCallType(VoiceIpSession.OUTGOING_CALL);
        s.setServiceId(1);
        s.setOperatorId(operatorId);
        try (Connection con = TestServer.db()) {
            ContractManager cm = new ContractManager(con);
            Contract contract = cm.getContractByID(cid);
            // The tree set in force at the start time must be on the contract before calculate.
            contract.setTts(cm.getRealtimeTariffTreeSet(cid, s.getStartTime(), "voiceip", 1, true));
            s.setContract(contract);
            // Checks the calculate result against the expected code; 0 is passed where the call
            // must price normally.
            assertEquals(code, s.calculate(con));
        }
        return s;
    }
}
