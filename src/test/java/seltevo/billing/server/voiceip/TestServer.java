package seltevo.billing.server.voiceip;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.jetty.server.ServerConnector;

import ru.seltevo.bgbilling.server.util.Setup;
import seltevo.billing.server.Server;

/**
 * The stand-in server of the example setup, started once for all tests on a free port, against
 * the database that stubs/mariadb.sh prepared (VOIP_DB_NAME, voiceip). Extra setup lines can be
 * added before the start.
 */
public class TestServer {
    private static int port;

    public static synchronized Setup setup(String... extraLines) throws Exception {
        if (port == 0) {
            String text;
            try (InputStream in = TestServer.class.getResourceAsStream("/example.setup")) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String db = System.getenv().getOrDefault("VOIP_DB_NAME", "voiceip");
            text = text.replace("http.port=8080", "http.port=0").replace("3307/voiceip", "3307/" + db)
                    + "\n" + String.join("\n", extraLines) + "\n";
            File file = File.createTempFile("voiceip", ".setup");
            file.deleteOnExit();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            port = ((ServerConnector) Server.start(new Setup(file.getPath())).getConnectors()[0]).getLocalPort();
        }
        return Setup.getSetup();
    }

    /** GET of path ("executer", "webexecuter" or "pubexecuter") with name, value pairs. */
    public static String get(String path, String... params) throws Exception {
        setup();
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + port + "/" + path + "?");
        for (int i = 0; i < params.length; i += 2)
            url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** An admin action of module 1. */
    public static String action(String action, String... params) throws Exception {
        String[] all = new String[params.length + 6];
        System.arraycopy(new String[] { "module", "voiceip", "mid", "1", "action", action }, 0, all, 0, 6);
        System.arraycopy(params, 0, all, 6, params.length);
        return get("executer", all);
    }

    public static Connection db() throws Exception {
        return setup().getDBConnectionFromPool();
    }

    /** Runs the statements; the generated key of the last insert, or -1. */
    public static int sql(String... statements) throws Exception {
        try (Connection con = db(); Statement st = con.createStatement()) {
            int key = -1;
            for (String s : statements) {
                st.executeUpdate(s, Statement.RETURN_GENERATED_KEYS);
                try (ResultSet rs = st.getGeneratedKeys()) {
                    if (rs.next())
                        key = rs.getInt(1);
                }
            }
            return key;
        }
    }

    /** The first column of the first row, as text; null when there is no row. */
    public static String value(String query) throws Exception {
        try (Connection con = db(); ResultSet rs = con.createStatement().executeQuery(query)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
