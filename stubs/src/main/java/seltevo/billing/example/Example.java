package seltevo.billing.example;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.XMLUtils;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.common.cache.CacheManagerClient;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.util.MonthPeriod;
import seltevo.billing.server.voiceip.bean.VoiceIpReportUtils;

/*
 * Stand-in for the billing server's clients, doing their part for the module's programs, one mode
 * a run (module id 1):
 *   cache <setup file> <key>   asks the running stand-in server (http.port of the setup) for the
 *                              cached document <key> with the version the client holds, twice,
 *                              and prints each reply and what CacheManagerClient.getDocument gives.
 *   report <setup file> <cid> <MM.yyyy>   the report pages of contract cid for the month, from the
 *                              database of the setup: the XML of its sessions, of its logins'
 *                              totals (both forms) and of its sums.
 */
public class Example {
    static final int MID = 1;

    public static void main(String[] args) throws Exception {
        Setup setup = new Setup(args[1]);
        switch (args[0]) {
        case "cache":
            cache(setup, args[2]);
            break;
        case "report":
            report(setup, Integer.parseInt(args[2]), TimeUtils.convertStringToCalendar("01." + args[3]));
            break;
        default:
            throw new IllegalArgumentException("Unknown mode: " + args[0]);
        }
    }

    /** The first request gets the document and its version; the second, with that version, no body. */
    static void cache(Setup setup, String key) throws Exception {
        CacheManagerClient client = CacheManagerClient.getCacheManager();
        for (int i = 1; i <= 2; i++) {
            String dir = key + ":" + client.getVersion(key);
            Document reply = ask(setup, "cache_directory=" + URLEncoder.encode(dir, "UTF-8"));
            System.out.println("request " + i + ": cache_directory=" + dir);
            System.out.println("reply: " + toString(reply));
            Document doc = client.getDocument(reply, key);
            System.out.println("document: " + (doc == null ? "none" : toString(doc)));
        }
    }

    public static void report(Setup setup, int cid, java.util.Calendar month) throws Exception {
        Connection con = setup.getDBConnectionFromPool();
        try {
            var reports = new VoiceIpReportUtils(con, MID, setup.getModuleSetup(MID)) {
                List<Integer> lids = new ArrayList<Integer>();
                {
                    for (Login login : loginManager.getContractLogins(cid))
                        lids.add(login.getId());
                }

                ResultSet sessions(MonthPeriod per) throws SQLException {
                    return selectSomthFromSessions(lids, per, "*", "ORDER BY session_start, id", null, null, null);
                }
            };
            MonthPeriod per = new MonthPeriod(month);
            Document doc = XMLUtils.newDocument();
            Element data = doc.createElement("data");
            doc.appendChild(data);
            reports.addSessions(reports.sessions(per), child(data, "sessions"));
            reports.addLoginsAmounts(per, cid, child(data, "logins"), "voiceip", null);
            int count = reports.addSums(child(data, "sums"), reports.lids, per, null);
            System.out.println(toString(doc));
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            reports.addLoginsAmounts(per, cid, map, "voiceip", null);
            for (Map.Entry<String, Object> e : map.entrySet())
                System.out.println(e.getKey() + ": " + (e.getValue() instanceof List
                        ? Arrays.deepToString(((List<?>) e.getValue()).toArray()) : e.getValue()));
            System.out.println("sessions counted by addSums: " + count);
        } finally {
            ServerUtils.closeConnection(con);
        }
    }

    static Element child(Element parent, String name) {
        return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
    }

    /** The admin client's request to the stand-in server, its reply parsed. */
    static Document ask(Setup setup, String query) throws Exception {
        URL url = new URL("http://127.0.0.1:" + setup.getInt("http.port", 8080) + "/executer?module=voiceip&mid=" + MID + "&" + query);
        try (InputStream in = url.openStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
    }

    static String toString(Document doc) throws Exception {
        StringWriter out = new StringWriter();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }
}
