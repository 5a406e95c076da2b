/*
 * Voip equipment module built on the generic call module. It lists its action packages and
 * stylesheet and supplies a voiceip login manager. It also handles contract creation. When the
 * contract pattern enables addLogin for this mid, a check run only reports whether a login is
 * available. A real run creates a login with a generated password and any configured attributes,
 * then queues a LoginUpdateEvent. Every other event goes to the parent module.
 */
package seltevo.billing.server.voiceip;

import seltevo.billing.server.Server;
import seltevo.billing.server.call.bean.event.LoginUpdateEvent;
import seltevo.billing.server.script.bean.event.Event;
import seltevo.billing.server.script.bean.event.EventProcessor;
import seltevo.billing.server.script.bean.event.system.ContractCreateEvent;
import seltevo.billing.server.util.PswdGen;
import seltevo.billing.server.voiceip.bean.VoiceIpLogin;
import seltevo.billing.server.voiceip.bean.VoiceIpLoginManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 *         Voip Equipment
 */
public class Module extends seltevo.billing.server.call.Module
{

    @Override
    public String[] getPackages()
    {
        // The voiceip action package is listed before the shared call action package.
        String[] array = { "seltevo.billing.server.voiceip.action.", "seltevo.billing.server.call.action." };
        return array;
    }

    @Override
    public String getWebXSLT()
    {
        return "call.xsl";
    }

    @Override
    protected VoiceIpLoginManager getLoginManager(Connection con, int mid)
    {
        // Overrides the parent's factory with a narrower return type, so the inherited call logic
        // works with voiceip logins.
        return new VoiceIpLoginManager(con, mid);
    }

    @Override
    public void moduleAction(Connection con, int mid, Event event)
            throws Exception
    {
        if (event instanceof ContractCreateEvent)
        {
            ContractCreateEvent ccEvent = (ContractCreateEvent) event;
            Document dataDoc = ccEvent.getPattern().getData();
            // Matches only the addLogin element for this module's mid and with enable=1. A null
            // result means the pattern asks for no login, and the event is ignored.
            Element addLogin = XMLUtils.selectElement(dataDoc,
                    "data/modules/voiceip[@mid=" + mid + "]/addLogin[@enable=1]");
            if (addLogin != null)
            {
                VoiceIpLoginManager dlu = new VoiceIpLoginManager(con, mid);
                // The check phase creates nothing. It only stores whatever checkLoginAvailable
                // returns as the event's error.
                if (ccEvent.isCheck())
                {
                    ccEvent.setError(dlu.checkLoginAvailable(Server.getSetupData().getModuleSetup(mid)));
                }
                else
                {
                    try
                    {
                        ModuleSetup moduleSetup = Setup.getSetup().getModuleSetup(mid);
                        // A login is created only when the availability check returns null.
                        // Otherwise nothing is added and no error is reported here.
                        if (dlu.checkLoginAvailable(moduleSetup) == null)
                        {
                            /* добавляем новый логин */
                            VoiceIpLogin login = new VoiceIpLogin();
                            login.setCid(ccEvent.getContractID());
                            login.setDate1(new Date());
                            login.setComment("");
                            // The status is true only when "access" parses to 0. If the attribute
                            // is absent it defaults to 1, so the status becomes false.
                            login.setStatus(Utils.parseInt(addLogin.getAttribute("access"), 1) == 0);
                            login.setObjectId(0);
                            login.setType(Utils.parseInt(addLogin.getAttribute("type"), 1));
                            String pswd = PswdGen.generatePasswordRTU(moduleSetup.getPasswordLengthAuto(),
                                    moduleSetup.getPasswordChars());
                            login.setPswd(pswd);
                            // The returned login replaces the local one, because its id is needed
                            // for the attributes below.
                            login = dlu.addLogin(login, moduleSetup);
                            /* добавляем параметры для созданного логина */
                            List<String[]> attributes = new ArrayList<String[]>();
                            // Each attr element becomes an {attribute, value, realm} triple. DOM
                            // getAttribute yields an empty string for any of them that is missing.
                            for (Element attribute : XMLUtils.selectElements(addLogin, "attributes/table/data/attr"))
                            {
                                String[] attr = new String[3];
                                attr[0] = attribute.getAttribute("attribute");
                                attr[1] = attribute.getAttribute("value");
                                attr[2] = attribute.getAttribute("realm");
                                attributes.add(attr);
                            }
                            if (attributes.size() > 0)
                            {
                                dlu.updateAttributes(login.getId(), attributes);
                            }
                            // Queues the update with the creating user's id so listeners see the
                            // newly stored login.
                            EventProcessor.getProcessor()
                                    .addEvent(new LoginUpdateEvent(ccEvent.getUserId(), mid, login));
                        }
                    }
                    catch (Exception e)
                    {
                        // A failure here is printed and not rethrown, so moduleAction still
                        // returns normally.
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            super.moduleAction(con, mid, event);
        }
    }
}
