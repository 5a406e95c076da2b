package seltevo.billing.server.call.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.util.MonthForRecalc;
import seltevo.billing.server.util.db.TableCopier;

/*
 * Stand-in for the call module's login manager: logins of user_login_<mid>, their aliases
 * (user_alias_<mid>) and RADIUS attributes (radius_pair_<mid>), and the move and wrap of a login,
 * whose module-specific steps the module's subclass supplies.
 */
public abstract class LoginManager {
    protected Connection con;
    protected int mid;
    protected String tableName;

    public LoginManager(Connection con, int mid) {
        this.con = con;
        this.mid = mid;
        this.tableName = "user_login_" + mid;
    }

    public abstract Login getLoginFromResultSet(ResultSet rs) throws SQLException;

    public abstract Login addLogin(Login login, ModuleSetup moduleSetup);

    public abstract void updateLogin(Login login);

    protected abstract void moveLoginData(Login login, int cidFrom, int cidTo) throws SQLException;

    protected abstract void doSpecificWrapActions(int newLoginId, Date dateOpen, Date dateClose, Login login,
            TableCopier tableCopier) throws SQLException;

    protected abstract void wrapLoginData(Login loginFrom, Login loginTo) throws SQLException;

    public abstract void recalcAfterMove(MonthForRecalc months, int cidFrom, int cidTo) throws SQLException;

    /** An error text when the aliases cannot be given to the login, else null. */
    public abstract String checkAliases(Login login, Set<String> aliases);

    /** Null when no login has this id or the query fails. */
    public Login getLoginByID(int id) {
        List<Login> list = getLogins("id", id);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Login> getContractLogins(int cid) {
        return getLogins("cid", cid);
    }

    private List<Login> getLogins(String column, int value) {
        List<Login> result = new ArrayList<Login>();
        try (PreparedStatement ps = con.prepareStatement("SELECT * FROM " + tableName + " WHERE " + column + "=? ORDER BY login, id")) {
            ps.setInt(1, value);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                result.add(getLoginFromResultSet(rs));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** The text of the first alias that another login holds, or null. */
    protected String checkConflictAliases(Login login, Set<String> aliases) {
        try (PreparedStatement ps = con.prepareStatement(
                "SELECT login_id FROM user_alias_" + mid + " WHERE login_alias=? AND login_id<>?")) {
            for (String alias : aliases) {
                ps.setString(1, alias);
                ps.setInt(2, login.getId());
                if (ps.executeQuery().next())
                    return "Псевдоним " + alias + " уже принадлежит другому логину";
            }
            return null;
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    /**
     * Null when a new login number is free: logins are numbered one above the highest below
     * top.nocard.login (10000); else the error text.
     */
    public String checkLoginAvailable(ModuleSetup moduleSetup) {
        int top = moduleSetup.getInt("top.nocard.login", 10000);
        try (PreparedStatement ps = con.prepareStatement("SELECT MAX(login) FROM " + tableName + " WHERE login<?")) {
            ps.setInt(1, top);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1) + 1 < top ? null : "Нет свободных номеров логинов меньше " + top;
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    /** Adds the attributes, each {attribute, value, realm}, to the login. */
    public void updateAttributes(int lid, List<String[]> attributes) {
        try (PreparedStatement ps = con.prepareStatement(
                "INSERT INTO radius_pair_" + mid + " (lid, attribute, value, realm) VALUES (?, ?, ?, ?)")) {
            for (String[] attr : attributes) {
                ps.setInt(1, lid);
                ps.setString(2, attr[0]);
                ps.setString(3, attr[1]);
                ps.setString(4, attr[2] == null ? "" : attr[2]);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** The login's attributes as {attribute, value} by realm; "default" for none. */
    public Map<String, List<String[]>> loadAVPPairs(Login login) {
        Map<String, List<String[]>> result = new LinkedHashMap<String, List<String[]>>();
        try (PreparedStatement ps = con.prepareStatement(
                "SELECT realm, attribute, value FROM radius_pair_" + mid + " WHERE lid=? ORDER BY id")) {
            ps.setInt(1, login.getId());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String realm = rs.getString(1).length() == 0 ? "default" : rs.getString(1);
                result.computeIfAbsent(realm, r -> new ArrayList<String[]>()).add(new String[] { rs.getString(2), rs.getString(3) });
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** One item (id, title = login and aliases) for each login of the contract. */
    public void loginsList(Element parent, int cid) {
        for (Login login : getContractLogins(cid)) {
            Element item = parent.getOwnerDocument().createElement("item");
            item.setAttribute("id", String.valueOf(login.getId()));
            item.setAttribute("title", login.getLogin() + getLoginAliases(login.getId()));
            parent.appendChild(item);
        }
    }

    /** " (a1, a2)" for a login with aliases, "" without. */
    public String getLoginAliases(int lid) {
        StringBuilder result = new StringBuilder();
        try (PreparedStatement ps = con.prepareStatement(
                "SELECT login_alias FROM user_alias_" + mid + " WHERE login_id=? ORDER BY login_alias")) {
            ps.setInt(1, lid);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                result.append(result.length() == 0 ? " (" : ", ").append(rs.getString(1));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result.length() == 0 ? "" : result.append(")").toString();
    }

    public void updateAliases(int lid, Set<String> aliases) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM user_alias_" + mid + " WHERE login_id=?")) {
            ps.setInt(1, lid);
            ps.executeUpdate();
        }
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO user_alias_" + mid + " (login_id, login_alias) VALUES (?, ?)")) {
            for (String alias : aliases) {
                ps.setInt(1, lid);
                ps.setString(2, alias);
                ps.executeUpdate();
            }
        }
    }

    /** userId, the user who changes it, is not kept here. */
    public void updatePassword(int lid, String password, int userId) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("UPDATE " + tableName + " SET pswd=? WHERE id=?")) {
            ps.setString(1, password);
            ps.setInt(2, lid);
            ps.executeUpdate();
        }
    }

    /**
     * Gives the login to contract cidTo with its module data, then recalculates both contracts
     * for the months of the login's period (through this month when it is open).
     */
    public void moveLogin(int lid, int cidTo) throws SQLException {
        Login login = getLoginByID(lid);
        try (PreparedStatement ps = con.prepareStatement("UPDATE " + tableName + " SET cid=? WHERE id=?")) {
            ps.setInt(1, cidTo);
            ps.setInt(2, lid);
            ps.executeUpdate();
        }
        moveLoginData(login, login.getCid(), cidTo);
        recalcContracts(login, login.getDate1(), cidTo);
    }

    /**
     * Closes the login the day before date and opens a copy of it, with its aliases, for contract
     * cidTo from date; the login's data from date on goes to the copy, and both contracts are
     * recalculated for the months from date to the login's end. The copy's id.
     */
    public int wrapLogin(int lid, int cidTo, Date date) throws SQLException {
        Login login = getLoginByID(lid);
        TableCopier copier = new TableCopier(con);
        int newId = copier.copy(tableName, "id", lid, "cid", cidTo);
        copier.copy("user_alias_" + mid, "login_id", lid, "login_id", newId);
        Calendar close = TimeUtils.convertDateToCalendar(date);
        close.add(Calendar.DAY_OF_MONTH, -1);
        try (PreparedStatement ps = con.prepareStatement("UPDATE " + tableName + " SET date1=?, date2=? WHERE id=?")) {
            ps.setDate(1, TimeUtils.convertDateToSqlDate(login.getDate1()));
            ps.setDate(2, TimeUtils.convertCalendarToSqlDate(close));
            ps.setInt(3, lid);
            ps.executeUpdate();
            ps.setDate(1, TimeUtils.convertDateToSqlDate(date));
            ps.setDate(2, TimeUtils.convertDateToSqlDate(login.getDate2()));
            ps.setInt(3, newId);
            ps.executeUpdate();
        }
        doSpecificWrapActions(newId, date, close.getTime(), login, copier);
        wrapLoginData(login, getLoginByID(newId));
        recalcContracts(login, date, cidTo);
        return newId;
    }

    /** Recalculates the login's contract and cidTo from the month of from to the login's end (this month when open). */
    private void recalcContracts(Login login, Date from, int cidTo) throws SQLException {
        Calendar to = login.getDate2() == null ? new GregorianCalendar() : TimeUtils.convertDateToCalendar(login.getDate2());
        recalcAfterMove(new MonthForRecalc(TimeUtils.convertDateToCalendar(from), to), login.getCid(), cidTo);
    }
}
