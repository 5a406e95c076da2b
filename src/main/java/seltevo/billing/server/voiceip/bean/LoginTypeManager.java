/*
 * Reads, saves and deletes login types in a per-module table and parses each type's attribute text
 * into name/value pairs. Every method builds on the table name fixed at construction and works
 * over the caller's connection; getTypeList and getTypeById share getTypeFromRs for row mapping,
 * and updateType writes the same columns back. SQL failures are printed, not thrown, so callers
 * get empty, partial or null results instead.
 */
package seltevo.billing.server.voiceip.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginTypeManager{
    /**
     * Supplied by the caller and never closed here.
     */
    private Connection con;
    private String tableName;

    public LoginTypeManager(Connection con, int mid){
        this.con = con;
        // One table per module, e.g. mid 5 gives voiceip_login_type_5.
        this.tableName = new StringBuilder("voiceip_login_type_").append(mid).toString();
    }

    /**
     * Keyed by id from getTypeList; the map is empty when loading failed before any row.
     */
    public Map<Integer, LoginType> getTypeMap(){
        Map<Integer, LoginType> result = new HashMap<Integer, LoginType>();
        for (LoginType type : getTypeList()){
            result.put(type.getId(), type);
        }
        return result;
    }

    /**
     * Rows come ordered by title; an error keeps whatever rows were read before it.
     */
    public List<LoginType> getTypeList(){
        List<LoginType> result = new ArrayList<LoginType>();
        try{
            String query = new StringBuilder("SELECT * FROM ")
                    .append(tableName)
                    .append(" ORDER BY title")
                    .toString();
            PreparedStatement ps = con.prepareStatement(query);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                result.add(getTypeFromRs(rs));
            }
            ps.close();
        } catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inserts when the id is 0 or below, otherwise updates the row with that id; the generated id
     * of an insert is not copied back into the type.
     */
    public void updateType(LoginType type){
        try {
            String query = null;
            PreparedStatement ps = null;
            if (type.getId() <= 0){
                query = new StringBuilder("INSERT INTO ")
                        .append(tableName)
                        .append(" (brm, pswd_check, fm_aci, fm_aco, fm_aui, fm_auo, dc_filter, title, comment, out_tariff_mode, in_tariff_mode, ignore_account, attrs) ")
                        .append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
                        .toString();
                ps = con.prepareStatement(query);
            } else {
                query = new StringBuilder("UPDATE ")
                        .append(tableName)
                        .append(" SET brm=?, pswd_check=?, fm_aci=?, fm_aco=?, fm_aui=?, fm_auo=?, dc_filter=?, title=?, comment=?, out_tariff_mode=?, in_tariff_mode=?, ignore_account=?, attrs=? ")
                        .append("WHERE id=?")
                        .toString();
                ps = con.prepareStatement(query);
                // The WHERE id is parameter 14, after the 13 shared SET values.
                ps.setInt(14, type.getId());
            }
            // Positions 1 to 13 fit both statements because the INSERT column list and the SET
            // list name the columns in the same order.
            ps.setInt(1, type.getBalanceRecalcMode());
            ps.setBoolean(2, type.isCheckPassword());
            ps.setInt(3, type.getFindModeAcctIn());
            ps.setInt(4, type.getFindModeAcctOut());
            ps.setInt(5, type.getFindModeAuthIn());
            ps.setInt(6, type.getFindModeAuthOut());
            ps.setInt(7, type.getUseDcFilterMode());
            ps.setString(8, type.getTitle());
            ps.setString(9, type.getComment());
            ps.setInt(10, type.getOutgoingTariffMode());
            ps.setInt(11, type.getIncomingTariffMode());
            ps.setBoolean(12, type.isIgnoreAccount());
            ps.setString(13, type.getAttributes());
            ps.executeUpdate();
            ps.close();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deleting an id with no row changes nothing and reports nothing.
     */
    public void deleteType(int id){
        try{
            String query = new StringBuilder("DELETE FROM ")
                    .append(tableName)
                    .append(" WHERE id=?")
                    .toString();
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, id);
            ps.executeUpdate();
            ps.close();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no row has this id or the query fails.
     */
    public LoginType getTypeById(int id){
        LoginType result = null;
        try {
            String query = new StringBuilder("SELECT * FROM ")
                    .append(tableName)
                    .append(" WHERE id=?")
                    .toString();
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, id);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                result = getTypeFromRs(rs);
            }
            ps.close();
        } catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the columns by name onto the bean; a column missing from the result set throws
     * SQLException to the caller.
     */
    private LoginType getTypeFromRs(ResultSet rs) throws SQLException{
        LoginType result = new LoginType();
        result.setId(rs.getInt("id"));
        result.setTitle(rs.getString("title"));
        result.setComment(rs.getString("comment"));
        result.setBalanceRecalcMode(rs.getInt("brm"));
        result.setCheckPassword(rs.getBoolean("pswd_check"));
        result.setFindModeAcctIn(rs.getInt("fm_aci"));
        result.setFindModeAcctOut(rs.getInt("fm_aco"));
        result.setFindModeAuthIn(rs.getInt("fm_aui"));
        result.setFindModeAuthOut(rs.getInt("fm_auo"));
        result.setUseDcFilterMode(rs.getInt("dc_filter"));
        result.setOutgoingTariffMode(rs.getInt("out_tariff_mode"));
        result.setIncomingTariffMode(rs.getInt("in_tariff_mode"));
        result.setIgnoreAccount(rs.getBoolean("ignore_account"));
        result.setAttributes(rs.getString("attrs"));
        return result;
    }

    /**
     * Parses attrs per type id: the text is split at newlines with surrounding whitespace trimmed,
     * and each line is cut at its first "=", so "a=1 \n b=x=y" yields {a, 1} and {b, x=y}.
     */
    public Map<Integer, List<String[]>> getAttributesMap() {
        Map<Integer, List<String[]>> result = new HashMap<Integer, List<String[]>>();
        try {
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery(new StringBuilder("SELECT id, attrs FROM ").append(tableName).toString());
            while (rs.next()) {
                int tid = rs.getInt(1);
                String attrsText = rs.getString(2);
                if (attrsText != null) {
                    String[] attrs = attrsText.split("\\s*\n\\s*");
                    List<String[]> attrList = new ArrayList<String[]>(5);
                    for (String attrAndValue : attrs) {
                        int pos = attrAndValue.indexOf("=");
                        // Lines without "=" or starting with it are skipped; a type whose text has
                        // no valid pair still gets an empty list, while null attrs leave the type
                        // out of the map.
                        if (pos > 0) {
                            String attr = attrAndValue.substring(0, pos);
                            String value = attrAndValue.substring(pos + 1);

                            attrList.add(new String[]{attr, value});
                        }
                    }
                    result.put(tid, attrList);
                }
            }
            st.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
