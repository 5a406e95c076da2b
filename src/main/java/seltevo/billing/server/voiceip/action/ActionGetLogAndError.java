package seltevo.billing.server.voiceip.action;

import seltevo.billing.server.voiceip.bean.VoiceIpSession;
import seltevo.billing.server.voiceip.bean.VoiceUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * Список логов и ошибок<br>
 * Raw:
 * action="ActionGetLogAndError" comment="Трансляция логов и ошибок"
 * <table name="log" type="table">
 * <col name="id" title="ID" param="true"/>
 * <col name="cid" title="cid" param="true"/>
 * <col name="contract" title="договор" type="link" action="ui:ModuleContractInfo"/>
 * <col name="type" title="тип"/>
 * <col name="session_start" title="начало сессии"/>
 * <col name="session_time" title="длит-сть"/>
 * <col name="session_cost" title="стоимость"/>
 * <col name="from_to" title="отправитель/получатель"/>
 * <col name="dest" title="направление"/>
 * <col name="dc" title="ID соединения" type="color"/>
 * </table>
 * <input name="ip" title="Адрес соединения" type="text"/>
 * <input name="dc_id" title="ID соединения" type="text"/>
 * <input name="port" title="Канал" type="text"/>
 * <input name="show_log" title="Показать записи лога" type="check" value="1"/>
 * <input name="show_error" title="Показать записи об ошибках" type="check" value="0"/>
 * <input name="from" type="date" mandatory="true"/>
 * <input name="f1" title="по" type="date" mandatory="true"/>
 * <input name="dest" title="Код направления" type="text"/>
 * <input name="logins" title="Номера" type="text"/>
 * <input name="cid" title="Договор" />
 * </Raw>
 */
public class ActionGetLogAndError extends seltevo.billing.server.call.action.base.ActionGetLogAndError
{
// voip.monitor.dc.color
protected void addData(ResultSet rs, Element parent) throws SQLException
{
	String dcColors = moduleSetup.get( "voip.monitor.dc.color" , "");
	Map<String, String> colors = new HashMap<String, String >();
	
	StringTokenizer st = new StringTokenizer( dcColors, ";");
	while (st.hasMoreTokens())
	{
		String[] dc_color = st.nextToken().trim().split(":"); 
		if (dc_color.length==2)
		{
			colors.put(dc_color[0], dc_color[1]);
		}
	}
	VoiceUtils vu = new VoiceUtils(con, mid);
	while( rs.next() )
	{
		Element element = createElement( parent, "row" );

		element.setAttribute( "id", rs.getString( "lr" ) );
		element.setAttribute( "cid", rs.getString( "t2.id" ) );
		element.setAttribute( "contract", rs.getString( "t2.title" ) );
		element.setAttribute( "type", (rs.getInt( "type" ) == VoiceIpSession.OUTGOING_CALL ? "<<" : ">>") );

		Timestamp session_start = rs.getTimestamp( "session_start" );
		element.setAttribute( "session_start", formatFullDate( session_start ) );
		int time = rs.getInt( "session_time" );
		element.setAttribute( "session_time", ServerUtils.formatSessionTime( time ) );
		float session_cost = rs.getFloat( "session_cost" );
		element.setAttribute( "session_cost", Utils.formatSessionCost( session_cost ) );

		element.setAttribute( "from_to", Utils.formatPhoneNumber(rs.getString( "from_number" )) + "/" + Utils.formatPhoneNumber(rs.getString( "to_number" )) );
		element.setAttribute( "dest", vu.getDestTitle(rs.getInt( "t1.dest_code" )));
		
		String dc = rs.getString( "dc" );
		String color = colors.get( dc );
		if (color==null) color = "ffffff";

		element.setAttribute( "dc", Integer.parseInt(color, 16) + ";" + dc );
	}
}

}
