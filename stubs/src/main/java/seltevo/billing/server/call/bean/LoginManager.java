package seltevo.billing.server.call.bean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.w3c.dom.Element;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import seltevo.billing.server.util.MonthForRecalc;
import seltevo.billing.server.util.db.TableCopier;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class LoginManager {
    protected Connection con;
    protected int mid;
    protected String tableName;
    public LoginManager(Connection con, int mid) { }
    public Login getLoginByID(int id) { return null; }
    public Login addLogin(Login login, ModuleSetup moduleSetup) { return null; }
    public void updateLogin(Login login) { }
    protected void moveLoginData(Login login, int cidFrom, int cidTo) throws SQLException { }
    protected void doSpecificWrapActions(int newLoginId, Date dateOpen, Date dateClose, Login login, TableCopier tableCopier) throws SQLException { }
    protected void wrapLoginData(Login loginFrom, Login loginTo) throws SQLException { }
    public void recalcAfterMove(MonthForRecalc months, int cidFrom, int cidTo) throws SQLException { }
    public String checkAliases(Login login, Set<String> aliases) { return null; }
    protected String checkConflictAliases(Login login, Set<String> aliases) { return null; }
    public String checkLoginAvailable(ModuleSetup moduleSetup) { return null; }
    public void updateAttributes(int lid, List<String[]> attributes) { }
    public void loginsList(Element parent, int cid) { }
    public List<Login> getContractLogins(int cid) { return null; }
    public String getLoginAliases(int lid) { return null; }
    public void updateAliases(int lid, Set<String> aliases) throws SQLException { }
    public void updatePassword(int lid, String password, int arg3) throws SQLException { }
    public java.util.Map<String, List<String[]>> loadAVPPairs(Login login) { return null; }
}
