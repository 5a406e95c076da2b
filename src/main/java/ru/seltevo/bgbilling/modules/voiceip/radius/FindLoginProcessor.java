/*
 * Finds the VoiceIP login for a RADIUS request. The constructor turns each find mode, written as
 * "attribute=LOGIN" or "attribute=ALIAS", into one search item, and groups login type ids into
 * comma-separated lists per mode for four cases: auth and acct, each for outgoing and incoming
 * calls. findLogin either tries the items in the configured order or uses the single item of a
 * given mode id. An item reads its attribute from the request, picks the type list for the call
 * direction and packet code, and queries the module's login table, directly or through its alias
 * table, for a login valid on the given date. The first matching row is returned.
 */
package ru.seltevo.bgbilling.modules.voiceip.radius;

import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.radius.RadiusSetup;
import seltevo.billing.server.voiceip.bean.FindMode;
import seltevo.billing.server.voiceip.bean.LoginType;
import seltevo.billing.server.voiceip.bean.VoiceIpLogin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusDictionary;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.common.Utils;

public class FindLoginProcessor {

    /**
     * Filled from getFindModeAuthOut, getFindModeAuthIn, getFindModeAcctOut and getFindModeAcctIn
     * respectively; each maps a mode id to its type id list.
     */
    private Map<Integer,String> modeTypesMapAuo = new HashMap<Integer,String>();
    private Map<Integer,String> modeTypesMapAui = new HashMap<Integer,String>();
    private Map<Integer,String> modeTypesMapAco = new HashMap<Integer,String>();
    private Map<Integer,String> modeTypesMapAci = new HashMap<Integer,String>();

    /**
     * modeItemMap serves explicit mode ids. modeList holds separately built items in modesOrder
     * and serves mode < 0.
     */
    private Map<Integer, FindModeItem> modeItemMap = new HashMap<Integer, FindModeItem>();
    private List<FindModeItem> modeList = new ArrayList<FindModeItem>();
    private Map<Integer,LoginType> typeMap = new HashMap<Integer,LoginType>(); // типы логинов

    private String loginTableName;
    private String aliasTableName;

    public FindLoginProcessor(RadiusSetup setup, List<LoginType> typeList, Map<Integer, FindMode> modeMap, List<Integer> modesOrder) {
        // e.g. module id 5 gives user_login_5 and user_alias_5.
        loginTableName = new StringBuilder().append("user_login_").append(setup.getModuleId()).toString();
        aliasTableName = new StringBuilder().append("user_alias_").append(setup.getModuleId()).toString();
        // разложим маппинг типов в маппинг режим-список_типов
        for (FindMode mode : modeMap.values()) {
            final FindModeItem item = new FindModeItem(mode);
            modeItemMap.put(mode.getId(), item);
            for (LoginType type : typeList) {
                if (type.getFindModeAuthOut() == mode.getId())
                    addType(mode, type, modeTypesMapAuo);
                if (type.getFindModeAuthIn() == mode.getId())
                    addType(mode, type, modeTypesMapAui);
                if (type.getFindModeAcctOut() == mode.getId())
                    addType(mode, type, modeTypesMapAco);
                if (type.getFindModeAcctIn() == mode.getId())
                    addType(mode, type, modeTypesMapAci);
            }
        }
        for (LoginType type : typeList) {
            typeMap.put(type.getId(), type);
        }
        // fix order of find
        for (Integer modeId : modesOrder) {
            final FindMode mode = modeMap.get(modeId);
            if (mode!=null) {
                modeList.add(new FindModeItem(mode));
            }
        }
    }

    /**
     * Appends the type id to the mode's list. For example, types 3 and 7 both using mode 2 for
     * auth-out give modeTypesMapAuo {2: "3,7"}, which is later pasted into the SQL IN clause.
     */
    private void addType(FindMode mode, LoginType type, Map<Integer, String> mapToAdd) {
        if (mapToAdd != null) {
            String currentValue = mapToAdd.get(mode.getId());
            if (currentValue == null) {
                currentValue = String.valueOf(type.getId());
            } else {
                currentValue = new StringBuilder().append(currentValue).append(",").append(String.valueOf(type.getId())).toString();
            }
            mapToAdd.put(mode.getId(), currentValue);
        }
    }

    /**
     * With mode < 0, the first item that finds a login wins. Otherwise only that mode is tried,
     * and an unknown mode gives null.
     */
    public VoiceIpLogin findLogin(RadiusPacket request, Connection con, int mode, Date date) {
        VoiceIpLogin result = null;
        if (mode<0) {
            for (FindModeItem item : modeList) {
                result = item.getLogin(request, con, date);
                if (result != null)
                    break;
            }
        } else {
            final FindModeItem item = modeItemMap.get(mode);
            if (item!=null)
                result = item.getLogin(request, con, date);
        }
        return result;
    }

    private class FindModeItem {
        private static final int EQ_LOGIN=1;
        private static final int EQ_ALIAS=2;
        /**
         * Any value other than exactly "ALIAS" means a search by login.
         */
        private int eq = EQ_LOGIN; // тип поиска - EQ_LOGIN или EQ_ALIAS
        private RadiusDictionary.RadiusAttributeInfo ap;
        private int modeId;

        public FindModeItem(FindMode findMode) {
            modeId = findMode.getId();
            // The value must contain "="; without it, reading index 1 throws. Text after a second
            // "=" is ignored.
            String[] attr_value = findMode.getValue().split("=");
            String attr = attr_value[0]; // нужный нам атрибут. пример: FreeRADIUS-Proxied-To
            String value = attr_value[1]; // нужное нам значение аттрибута. пример: ALIAS
            // Stays null when the dictionary does not know the attribute; getLogin then always
            // returns null.
            ap = RadiusDictionary.findAttributeInfo(attr);
            if (value.equals("ALIAS")) {
                eq = EQ_ALIAS;
            } else {
                eq = EQ_LOGIN;
            }
        }

        public VoiceIpLogin getLogin(RadiusPacket request, Connection con, Date date) {
            VoiceIpLogin result = null;
            final java.sql.Date sqlDate = TimeUtils.convertDateToSqlDate(date);
            if (ap==null)
                return null;
            RadiusAttribute ra = null;
            // Only the first occurrence of the attribute is used.
            final List<RadiusAttribute> attributes = request.getAttributes(ap.vendor, ap.type);
            if (attributes!=null) ra = attributes.get(0);
            if (ra == null)
                return null;

            // With no types configured for this mode, direction and code, no query is run.
            String types = getTypes(request);
            if (Utils.isBlankString(types))
                return null;

            final String attributeValue = ra.toString();

            PreparedStatement ps = null;
            try {
                String query = null;
                if (eq==EQ_LOGIN) { // поиск по логину
                    // Login must match and the type must be in the list; a null date1 or date2
                    // leaves that end of the validity range open.
                    query =
                        new StringBuilder()
                        .append("SELECT * FROM ")
                        .append(loginTableName)
                        .append(" WHERE login=? ")
                        .append("AND type IN ( ")
                        .append(types)
                        .append(") ")
                        .append("AND ( isNull(date1) OR date1<=?) ")
                        .append("AND ( isNull(date2) OR date2>=? )")
                        .toString()
                    ;
                    // The login column is numeric. e.g. "12345" is searched as 12345, while "abc"
                    // parses to -1 and skips the query, leaving null.
                    final long loginValue = Utils.parseLong(attributeValue,-1L);
                    if (loginValue>=0) {
                        ps = con.prepareStatement(query);
                        ps.setLong(1, loginValue);
                        ps.setDate(2, sqlDate);
                        ps.setDate(3, sqlDate);
                        final ResultSet rs = ps.executeQuery();
                        // Only the first row is used if several match.
                        if (rs.next()) {
                            result = new VoiceIpLogin();
                            loadLoginFromResultSet(result, rs);
                        }
                    }
                } else { // поиск по алиасу
                    // Matches the attribute text against the alias, joined to its login through
                    // login_id, with the same type and date filters applied to the login.
                    query =
                        new StringBuilder()
                        .append("SELECT login.* FROM ")
                        .append(aliasTableName)
                        .append(" AS alias ")
                        .append(" INNER JOIN ")
                        .append(loginTableName)
                        .append(" AS login ON alias.login_id=login.id ")
                        .append(" WHERE alias.login_alias=? ")
                        .append(" AND login.type IN (")
                        .append(types)
                        .append(") ")
                        .append(" AND ( isNull(login.date1) OR login.date1<=? ) ")
                        .append(" AND ( isNull(login.date2) OR login.date2>=? )")
                        .toString()
                    ;
                    ps = con.prepareStatement(query);
                    ps.setString(1, attributeValue);
                    ps.setDate(2, sqlDate);
                    ps.setDate(3, sqlDate);
                    final ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        result = new VoiceIpLogin();
                        loadLoginFromResultSet(result, rs);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ps != null)
                        ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        private String getTypes(RadiusPacket request) {
            String types = null;
            // Any call type other than OUTGOING_CALL counts as incoming. Code 1 is a RADIUS
            // Access-Request and 4 an Accounting-Request; any other code leaves types null.
            if (request.getOption(VoiceIpRadiusProcessor.CALL_TYPE).intValue()==VoiceIpRadiusProcessor.OUTGOING_CALL) { // call out
                if (request.getCode()==1) { // auth
                    types = modeTypesMapAuo.get(modeId);
                } else { // acct
                    if (request.getCode()==4)
                        types = modeTypesMapAco.get(modeId);
                }
            } else { // call in
                if (request.getCode()==1) { // auth
                    types = modeTypesMapAui.get(modeId);
                } else { // acct
                    if (request.getCode()==4)
                        types = modeTypesMapAci.get(modeId);
                }
            }
            return types;
        }

        private void loadLoginFromResultSet(VoiceIpLogin login, ResultSet rs) throws SQLException {
            login.setId(rs.getInt("id"));
            login.setCid(rs.getInt("cid"));
            login.setLogin(rs.getInt("login"));
            login.setPswd(rs.getString("pswd"));
            // A stored status of 0 maps to true.
            login.setStatus(rs.getInt("status")==0);
            login.setType(rs.getInt("type"));
            // из типа получаем TYPE_OPTIONS и заносим их в login
            final LoginType type = typeMap.get(login.getType());
            login.importTypeOptions(type);

        }

        /**
         * Renders as, e.g., "FreeRADIUS-Proxied-To=ALIAS".
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            if (ap!=null) {
                sb.append(ap.name);
            } else {
                sb.append("<!NULL ATTRIBUTE!>");
            }
            if (eq==EQ_LOGIN)
                sb.append("=LOGIN");
            else
                sb.append("=ALIAS");
            return sb.toString();
        }

    }

    /**
     * Lists the items in search order, each followed by a space.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        for (FindModeItem item : modeList) {
            sb.append(item.toString());
            sb.append(" ");
        }
        return sb.toString();
    }

}
