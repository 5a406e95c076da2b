package seltevo.billing.server.call.action.base;

import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.Module;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.module.BGModuleManager;

/*
 * Stand-in for the call module's action base: the module's login manager, saving a login, and the
 * data hooks of the user web pages.
 */
public abstract class ActionBase extends seltevo.billing.server.ActionBase {
    /** The login manager of the request's module (mid), as the module makes it. */
    protected LoginManager getLoginManager() {
        return Module.getLoginManager(BGModuleManager.getModule(mid, null).getModule(), con, mid);
    }

    /**
     * Adds the login when its id is 0 and a login number is free, else updates it; saves the
     * password when one is given, and the aliases of the "alias" parameter (separated by spaces or
     * commas) when it is given. An alias of another login refuses the whole change with the
     * manager's message.
     */
    protected void updateLogin(Login login, LoginManager manager) throws SQLException, BGException {
        Set<String> aliases = null;
        String alias = getParameter("alias");
        if (alias != null) {
            aliases = new LinkedHashSet<String>();
            for (String a : alias.trim().split("[\\s,;]+")) {
                if (a.length() > 0)
                    aliases.add(a);
            }
            String error = manager.checkAliases(login, aliases);
            if (error != null)
                throw new BGException(error);
        }
        if (login.getId() <= 0) {
            String error = manager.checkLoginAvailable(moduleSetup);
            if (error != null)
                throw new BGException(error);
            Login added = manager.addLogin(login, moduleSetup);
            if (added == null)
                throw new BGException("Логин не создан");
            login.setId(added.getId());
        } else {
            manager.updateLogin(login);
        }
        if (login.getPswd() != null && login.getPswd().length() > 0)
            manager.updatePassword(login.getId(), login.getPswd(), -1);
        if (aliases != null)
            manager.updateAliases(login.getId(), aliases);
        rootNode.setAttribute("lid", String.valueOf(login.getId()));
    }

    protected void setData() throws BGException {
        setDataForXslt();
        setDataToRequest();
    }

    /** Adds the page's data to the answer. */
    protected void setDataForXslt() throws BGException {
    }

    /** Hands the page's data on to the request. */
    protected void setDataToRequest() {
    }
}
