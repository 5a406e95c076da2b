/*
 * Toggles the status of logins that belong to the current contract, driven by request parameters
 * named "status_<id>", and then builds an XML list of that contract's logins. doAction checks each
 * id against the module's user_login_<mid> table through isContractLogin before changing the login
 * through the LoginManager, and setDataForXslt reads the same table to emit one item per login.
 */
package seltevo.billing.server.voiceip.action.web;

import seltevo.billing.common.BGException;
import seltevo.billing.server.ActionConType;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;

import org.w3c.dom.Element;

import ru.seltevo.common.Utils;

@ActionConType(1)
public class ActionChangeLoginsStatus extends ActionBase{

    public void doAction() throws SQLException, BGException {
        Enumeration<String> paramNames = request.getParameterNames();
        LoginManager loginManager = getLoginManager();
        while (paramNames.hasMoreElements()){
            String attrName = paramNames.nextElement();
            // Only "status_"-prefixed parameters count; for "status_15" the split gives ["status",
            // "15"] and id 15.
            if (!attrName.startsWith("status_")){
                continue;
            }
            String[] parts = attrName.split("_");
            if (parts.length < 2){
                continue;
            }
            // -1 is the fallback here and marks a parameter that is skipped.
            int id = Utils.parseInt(parts[1], -1);
            if (id == -1){
                continue;
            }
            // Logins outside the current contract are ignored, whatever id the request names.
            if (!isContractLogin(id)){
                continue;
            }
            boolean status = getBooleanParameter(attrName);
            Login login = loginManager.getLoginByID(id);
            // The stored status is inverted only when the submitted value equals it: stored true
            // and submitted true gives false and a save, while submitted false changes nothing.
            if (login.getStatus() == status){
                login.setStatus(!status);
                loginManager.updateLogin(login);
                // Set once any login changes, and left unset when nothing flips.
                rootNode.setAttribute("status", "ok");
            }
        }
        setData();
    }

    /**
     * True when the module's login table has a row with this id and the current cid.
     */
    private boolean isContractLogin(int id) throws SQLException {
        String query = new StringBuilder("SELECT id FROM user_login_")
                .append(mid)
                .append(" WHERE id=? AND cid=? ")
                .toString();
        PreparedStatement ps = con.prepareStatement(query);
        try {
            ps.setInt(1, id);
            ps.setInt(2, cid);
            ResultSet rs = ps.executeQuery();
            return rs.next();
        } finally {
            ps.close();
        }
    }

    /**
     * One item per login of the contract; the title is the login name with the aliases string
     * appended, and status is the numeric column as text. SQL errors become BGException.
     */
    protected void setDataForXslt() throws BGException {
        Element logins = createElement(rootNode, "logins");
        LoginManager loginManager = getLoginManager();
        String query = new StringBuilder("SELECT id, login, date1, date2, type, status, comment FROM user_login_")
                .append(mid)
                .append(" WHERE cid=? ")
                .toString();
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, cid);
            ResultSet rs = ps.executeQuery();
            while (rs.next()){
                int id = rs.getInt("id");
                String title = rs.getString("login") + loginManager.getLoginAliases(id);
                Element item = createElement(logins, "item");
                item.setAttribute("id", String.valueOf(id));
                item.setAttribute("title", title);
                item.setAttribute("status", String.valueOf(rs.getInt("status")));
            }
        } catch (SQLException ex){
            throw new BGException(ex);
        }
    }

    protected void setDataToRequest(){
    }
}
