package seltevo.billing.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.common.XMLUtils;
import seltevo.billing.server.module.BGModuleManager;
import seltevo.billing.server.voiceip.TestServer;

/** The server's document cache through the stand-in server (loaders of example.setup), and the client's copy. */
public class CacheTest {
    @Test
    public void serverSendsTheDocumentWithItsVersionThenOnlyTheVersion() throws Exception {
        String dest = "dest" + System.nanoTime(), type = "type" + System.nanoTime();
        TestServer.sql("INSERT INTO voiceip_dest_1 (title) VALUES ('" + dest + "')",
                "INSERT INTO voiceip_login_type_1 (title) VALUES ('" + type + "')");
        CacheManager.getCacheManager().removeDocument("dest");
        CacheManager.getCacheManager().removeDocument("list");

        Document reply = ask("dest:0;list:0;none:0");
        Element doc = document(reply, "dest");
        assertEquals(1, XMLUtils.selectElements(doc, "data/item[@title='" + dest + "']").size());
        // "list": the plugin's loader gives destinations, the module's (login types) wins.
        Element list = document(reply, "list");
        assertEquals(1, XMLUtils.selectElements(list, "data/item[@title='" + type + "']").size());
        assertEquals(0, XMLUtils.selectElements(list, "data/item[@title='" + dest + "']").size());
        assertNull(document(reply, "none"));

        String version = doc.getAttribute("version");
        Element again = document(ask("dest:" + version), "dest");
        assertEquals(version, again.getAttribute("version"));
        assertFalse(again.hasChildNodes());
    }

    @Test
    public void aFailedLoadFreesItsConnection() throws Exception {
        Connection[] used = new Connection[1];
        CacheDocumentLoader loader = new CacheDocumentLoader() {
            @Override
            protected void doDocument(String key) throws SQLException {
                used[0] = con;
                throw new SQLException("no table");
            }
        };
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> null);
        Element data = XMLUtils.newDocument().createElement("data");
        assertThrows(SQLException.class, () -> loader.loadDocument("dest", TestServer.setup(), data, request, null, null));
        assertTrue(used[0].isClosed());
    }

    @Test
    public void clientKeepsTheDocumentByVersion() throws Exception {
        CacheManagerClient client = CacheManagerClient.getCacheManager();
        String key = "k" + System.nanoTime();
        Document first = client.getDocument(reply(key, 5, "<data><item title='a'/></data>"), key);
        assertEquals("a", title(first));
        assertEquals(5, client.getVersion(key));
        assertSame(first, client.getDocument(reply(key, 5, ""), key));
        assertSame(first, client.getDocument(null, key));
        assertEquals("b", title(client.getDocument(reply(key, 6, "<data><item title='b'/></data>"), key)));
        assertNull(client.getDocument(reply("other", 1, "<data/>"), key));
    }

    private static Document ask(String dirs) throws Exception {
        String xml = TestServer.get("executer", "module", "voiceip", "mid", "1", "cache_directory", dirs);
        return BGModuleManager.parseElement(xml).getOwnerDocument();
    }

    private static Element document(Document reply, String key) {
        return XMLUtils.selectElement(reply, "/data/cache_directory/document[@key='" + key + "']");
    }

    private static Document reply(String key, long version, String body) throws Exception {
        return BGModuleManager.parseElement("<data><cache_directory><document key='" + key + "' version='" + version
                + "'>" + body + "</document></cache_directory></data>").getOwnerDocument();
    }

    private static String title(Document doc) {
        return XMLUtils.selectElement(doc, "/data/item").getAttribute("title");
    }
}
