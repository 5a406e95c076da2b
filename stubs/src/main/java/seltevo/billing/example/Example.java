package seltevo.billing.example;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.server.util.Setup;
import seltevo.billing.common.cache.CacheManagerClient;

/*
 * Stand-in for the billing server's clients, doing their part for the module's programs, one mode
 * a run (module id 1):
 *   cache <setup file> <key>   asks the running stand-in server (http.port of the setup) for the
 *                              cached document <key> with the version the client holds, twice,
 *                              and prints each reply and what CacheManagerClient.getDocument gives.
 */
public class Example {
    static final int MID = 1;

    public static void main(String[] args) throws Exception {
        Setup setup = new Setup(args[1]);
        switch (args[0]) {
        case "cache":
            cache(setup, args[2]);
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
