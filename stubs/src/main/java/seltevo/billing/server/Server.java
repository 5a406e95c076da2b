package seltevo.billing.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import seltevo.billing.common.BGException;
import seltevo.billing.common.cache.CacheManager;
import seltevo.billing.server.module.BGModule;
import seltevo.billing.server.module.BGModuleManager;

/*
 * Stand-in for the billing server: loads the setup file given as the argument, creates the
 * modules it names and serves their actions over HTTP on 127.0.0.1 (http.port, 8080):
 *   /executer?module=voiceip&mid=1&action=Name     the admin client's actions
 *   /webexecuter?...&cid=C&pswd=P                   a contract's user web pages
 *   /pubexecuter?...                                public pages, with an HTTP session
 * The answer is the action's XML document, status="ok" (admin), or status="error" with the
 * message of a BGException; a document whose root names an xslt view, and every user web page,
 * is rendered to HTML unless xml=1 is given; the view gets the request's mid, cid and pswd as
 * parameters.
 */
public class Server {
    private static final Logger logger = Logger.getLogger(Server.class);

    public static Setup getSetupData() {
        return Setup.getSetup();
    }

    public static void main(String[] args) throws Exception {
        start(new Setup(args[0])).join();
    }

    public static org.eclipse.jetty.server.Server start(Setup setup) throws Exception {
        BGModuleManager.load(setup);
        org.eclipse.jetty.server.Server jetty = new org.eclipse.jetty.server.Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        connector.setPort(setup.getInt("http.port", 8080));
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new Executer(setup, "Action")), "/executer");
        context.addServlet(new ServletHolder(new Executer(setup, "web.Action")), "/webexecuter");
        context.addServlet(new ServletHolder(new Executer(setup, "pub.Action")), "/pubexecuter");
        jetty.setHandler(context);
        jetty.start();
        logger.info("Listening on 127.0.0.1:" + connector.getLocalPort());
        return jetty;
    }

    private static class Executer extends HttpServlet {
        private final Setup setup;
        private final String classPrefix;
        private final boolean web;

        Executer(Setup setup, String classPrefix) {
            this.setup = setup;
            this.classPrefix = classPrefix;
            this.web = classPrefix.startsWith("web");
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse httpResponse) throws IOException {
            request.setCharacterEncoding("UTF-8");
            OwnBodyResponse response = new OwnBodyResponse(httpResponse);
            request.setAttribute("response", response);
            Document doc = XMLUtils.newDocument();
            Element root = doc.createElement("data");
            doc.appendChild(root);
            BGModule module = BGModuleManager.getModule(Utils.parseInt(request.getParameter("mid"), 0),
                    request.getParameter("module"));
            try {
                if (module == null)
                    throw new BGException("Неизвестный модуль: " + request.getParameter("module"));
                if (web)
                    openContract(request, module, root);
                if (request.getParameter("cache_directory") != null)
                    CacheManager.getCacheManager().getXML(setup, root, request, response, getServletContext());
                else if (request.getParameter("action") != null)
                    runAction(module, request.getParameter("action"), root, request, response);
                if (classPrefix.equals("Action"))
                    root.setAttribute("status", "ok");
            } catch (BGException e) {
                root.setAttribute("status", "error");
                root.setAttribute("message", String.valueOf(e.getMessage()));
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                root.setAttribute("status", "error");
                root.setAttribute("message", e.toString());
            }
            if (response.ownBody)
                return;
            String xslt = web && module != null ? module.getModule().getWebXSLT() : root.getAttribute("xslt");
            boolean html = xslt.length() > 0 && !"1".equals(request.getParameter("xml"));
            httpResponse.setContentType((html ? "text/html" : "text/xml") + "; charset=UTF-8");
            try {
                Transformer transformer = html
                        ? TransformerFactory.newInstance().newTransformer(new StreamSource(Server.class.getResourceAsStream("/" + xslt)))
                        : TransformerFactory.newInstance().newTransformer();
                for (String name : new String[] { "mid", "cid", "pswd" })
                    transformer.setParameter(name, String.valueOf(request.getParameter(name)));
                StringWriter out = new StringWriter();
                transformer.transform(new DOMSource(doc), new StreamResult(out));
                httpResponse.getWriter().write(out.toString());
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        /** The contract of the request's cid and pswd, with the module's web menu. */
        private void openContract(HttpServletRequest request, BGModule module, Element root) throws Exception {
            Connection con = setup.getDBConnectionFromPool();
            try {
                PreparedStatement ps = con.prepareStatement("SELECT pswd FROM contract WHERE id=?");
                ps.setInt(1, Utils.parseInt(request.getParameter("cid"), 0));
                ResultSet rs = ps.executeQuery();
                if (!rs.next() || !String.valueOf(rs.getString(1)).equals(request.getParameter("pswd")))
                    throw new BGException("Неверный номер договора или пароль");
            } finally {
                ServerUtils.closeConnection(con);
            }
            Element menu = root.getOwnerDocument().createElement("menu");
            root.appendChild(menu);
            String menuClass = module.getModule().getClass().getPackage().getName() + ".WebMenu";
            ((WebMenuBase) Class.forName(menuClass).getDeclaredConstructor().newInstance())
                    .buildMenu(menu, setup.getModuleSetup(module.getId()));
        }

        /** The first class found of the module's packages, in their order, runs the action. */
        private void runAction(BGModule module, String name, Element root, HttpServletRequest request,
                HttpServletResponse response) throws Exception {
            ActionBase action = null;
            for (String pkg : module.getModule().getPackages()) {
                try {
                    action = (ActionBase) Class.forName(pkg + classPrefix + name).getDeclaredConstructor().newInstance();
                    break;
                } catch (ClassNotFoundException e) {
                    // the next package
                }
            }
            if (action == null)
                throw new BGException("Неизвестное действие: " + name);
            action.init(setup, root, request, response, getServletContext());
            try {
                action.doAction();
            } finally {
                action.freeConnection();
            }
        }
    }

    /** Notes whether the action wrote its own body. */
    private static class OwnBodyResponse extends HttpServletResponseWrapper {
        boolean ownBody;

        OwnBodyResponse(HttpServletResponse response) {
            super(response);
        }

        @Override
        public ServletOutputStream getOutputStream() throws IOException {
            ownBody = true;
            return super.getOutputStream();
        }

        @Override
        public PrintWriter getWriter() throws IOException {
            ownBody = true;
            return super.getWriter();
        }
    }
}
