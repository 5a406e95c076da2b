/*
 * Checks a numeric phone login and password for module mid against voiceip_user and reports the
 * result as a contract element. user_name is ok only when a record is active now. password is ok
 * or error by exact string comparison. The contract ID, session limit and status are copied from
 * the record. The RADIUS attribute pairs stored for that record are listed under avpair.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.voiceip.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * получение идентификатора договора, который привязан к телефонному логину.
 */
public class ActionGetContract extends ActionBase
{

    @Override
    public void doAction() throws SQLException, BGException
    {
        int mid = getIntParameter( "mid", 0 );
        int userName = getIntParameter( "userName", -1 );
        String userPassword = getParameter( "userPassword" );

        // Bad input fails at once. The message shows *** in place of a given password, so it only
        // tells whether one was sent.
        if( mid < 1 || userName < 0 || userPassword == null )
        {
            StringBuffer buf = new StringBuffer();
            buf.append( "mid = " );
            buf.append( mid );
            buf.append( ";  userName = " );
            buf.append( userName );
            buf.append( ";  userPassword = " );
            buf.append( userPassword == null ? "null" : "***" );
            throw new BGException( buf.toString() );
        }

        Element contract = createElement( rootNode, "contract" );
        // Preset to error, so a number with no active record still yields a contract element that
        // reports failure.
        contract.setAttribute( "user_name", "error" );
        // A null date bound is open. For example, a null date1 with date2 set to tomorrow matches
        // today.
        String query = "SELECT id, pswd, cid, session, status FROM voiceip_user WHERE number=? and mid=? and ( isNull(date1) or date1<=now() ) and ( isNull(date2) or date2>=now() )";
        PreparedStatement ps = con.prepareStatement( query );
        ps.setInt( 1, userName );
        ps.setInt( 2, mid );
        ResultSet rs = ps.executeQuery();
        if( rs.next() )
        {
            contract.setAttribute( "user_name", "ok" );
            String dbPassword = rs.getString( "pswd" );
            contract.setAttribute( "password", (userPassword.equals( dbPassword ) ? "ok" : "error") );
            contract.setAttribute( "contract_id", rs.getString( "cid" ) );
            contract.setAttribute( "max_session", rs.getString( "session" ) );
            contract.setAttribute( "status", rs.getString( "status" ) );

            Element avpair = createElement( contract, "avpair" );
            query = "SELECT pair_name, pair_value FROM voiceip_radius_pair WHERE du_id=?";
            ps = con.prepareStatement( query );
            // Pairs are looked up by the user record's id column, not by the phone number.
            ps.setInt( 1, rs.getInt( "id" ) );
            ResultSet rs1 = ps.executeQuery();
            while( rs1.next() )
            {
                Element pair = createElement( avpair, "pair" );
                pair.setAttribute( "name", rs1.getString( 1 ) );
                pair.setAttribute( "value", rs1.getString( 2 ) );
            }
            rs1.close();
            ps.close();
        }
        // Closes the first statement. It is reached through the result set because ps was
        // reassigned to the pair query.
        rs.getStatement().close();
    }
}
