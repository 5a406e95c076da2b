/*
 * Builds a table of one contract's logins for module mid, optionally limited to one object_id, as
 * f0–f6 row attributes under table/data. Each row holds the login ID, the login, the period, the
 * type title, the status word and the comment. The f2 column is left blank here. The collected IDs
 * and the ID-to-row map are then passed, with the attribute name f2, to the inherited getAliases.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.voiceip.bean.LoginType;
import seltevo.billing.server.voiceip.bean.LoginTypeManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * получение данных по логинам договора(по доп.признаку).
 */
public class ActionContractInfo extends seltevo.billing.server.call.action.ActionContractInfo
{
    public void doAction() throws SQLException, BGException
    {

        // Both IDs must be positive; mid is spliced into the table name user_login_<mid>.
        if (mid<=0 || cid<=0) {
            throw new BGIllegalArgumentException();
        }

        int objectId = getIntParameter("object_id", 0);

        Map<Integer, LoginType> typeMap = new LoginTypeManager(con, mid).getTypeMap();

        Element table = createElement( rootNode, "table" );
        Element data = createElement( table, "data" );
        String query;
        StringBuilder buf = new StringBuilder();
        HashMap<Integer, Element> ids = new HashMap<>();
        query = "SELECT id, login, date1, date2, type, status, comment FROM user_login_"+mid+" WHERE cid=? ";
        // An object_id of 0 or less, which is the default, keeps all of the contract's logins.
        if (objectId>0) query += " AND object_id="+objectId;
        query += " ORDER BY login, date1";
        PreparedStatement ps = con.prepareStatement( query );
        ps.setInt( 1, cid );
        ResultSet rs = ps.executeQuery();
        while( rs.next() )
        {
            int id = rs.getInt( 1 );
            Element element = createElement( data, "row" );

            element.setAttribute( "f0", String.valueOf( id ) );
            element.setAttribute( "f1", rs.getString( 2 ) );
            element.setAttribute( "f2", "" );
            element.setAttribute( "f3", TimeUtils.formatPeriod( rs.getDate( 3 ), rs.getDate( 4 ) ) );
            int type = rs.getInt( 5 );
            String typeTitle="???";
            // Type 0 is the default type. An ID missing from typeMap keeps the ??? title.
            if (type==0) typeTitle="по умолчанию"; else {
                LoginType loginType = typeMap.get(type);
                if (loginType!=null) typeTitle = loginType.getTitle();
            }
            element.setAttribute( "f4", typeTitle);
            // Status 0 is shown as allowed; any other value is shown as forbidden.
            element.setAttribute( "f5", rs.getInt(6)==0?"разрешен":"запрещен");
            element.setAttribute( "f6", rs.getString( 7 ) );

            // buf becomes a comma-separated ID list, for example 3, 7, 12, for getAliases.
            if(buf .length()>0) buf.append(", ");
            buf.append(id);
            ids.put( new Integer( id ), element );
        }
        rs.close();
        ps.close();

        getAliases( mid, buf, ids, "f2" );
    }

}
