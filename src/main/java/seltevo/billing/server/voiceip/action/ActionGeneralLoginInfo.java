package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.voiceip.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Информация по параметрам пользователя<br>
 * Raw: action="ActionGeneralLoginInfo" comment="Информация по логину"
 * <info name="login">
 * <col name="login" title="логин"/>
 * <col name="status" title="Статус"/>
 * <col name="alias" title="Псевдонимы (номера телефонов)"/>
 * <col name="date1" title="Начало"/>
 * <col name="date2" title="Окончание"/>
 * <col name="type" title="Тип логина"/>
 * <col name="object_id" title="ID объекта"/>
 * <col name="session" title="Макс. кол-во соединений"/>
 * <col name="comment" title="Комментарий"/>
 * </info>
 * <input name="cid" type="hidden" value="$cid"/>
 * <input name="lid" type="hidden" value="$id"/>
 * <input name="type" title="Тип телефона" type="list" select="loginType" link="seltevo.billing.server.call.action.ActionLoginTariffList"/>
 * </Raw>
 */
public class ActionGeneralLoginInfo extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		int mid = getIntParameter( "mid", -1 );
		int lid = getIntParameter( "lid", -1 );

		if( mid >= 0 && lid >= 0 )
		{
			Element login = createElement( rootNode, "login" );
			String query = "SELECT * FROM user_login_" + mid + " WHERE id=?";
			PreparedStatement ps = con.prepareStatement( query );
			ps.setInt( 1, lid );
			ResultSet rs = ps.executeQuery();
			while( rs.next() )
			{
				login.setAttribute( "login", rs.getString( "login" ) );
				login.setAttribute( "date1", formatDate( rs.getDate( "date1" ) ) );
				login.setAttribute( "date2", formatDate( rs.getDate( "date2" ) ) );
				login.setAttribute( "status", rs.getString( "status" ) );
				login.setAttribute( "session", rs.getString( "session" ) );
				login.setAttribute( "comment", rs.getString( "comment" ) );
				login.setAttribute( "type", rs.getString( "type" ) );
				login.setAttribute( "object_id", rs.getString( "object_id" ) );
			}
			ps.close();

			StringBuffer buf = new StringBuffer();
			query = "SELECT login_alias FROM user_alias_" + mid + " WHERE login_id=?";
			ps = con.prepareStatement( query );
			ps.setInt( 1, lid );
			rs = ps.executeQuery();
			while( rs.next() )
			{
				if( buf.length() > 0 )
					buf.append( ' ' );
				buf.append( rs.getString( 1 ) );
			}
			ps.close();
			login.setAttribute( "alias", buf.toString() );
		}
	}
}
