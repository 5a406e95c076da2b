/*
 * Returns, for one dialled prefix, the per-contract operator costs that VoiceIpSession computes
 * for a service and group. They come back as rows of a table element with contract, destination,
 * prefix and formatted cost. Before the lookup, it makes sure the module's geographic-code table
 * has its level columns. The table and data elements are created before the prefix check, so an
 * empty prefix gives an empty table.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.voiceip.action.base.ActionBase;
import seltevo.billing.server.voiceip.bean.VoiceIpOperatorPrefixCost;
import seltevo.billing.server.voiceip.bean.VoiceIpSession;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

public class ActionOperationPrefixCost
	extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		String prefix = getParameter( "prefix" );
		int group = getIntParameter( "group", -1 );
		int serviceId = getIntParameter( "serviceId", -1 );
		int callType = getIntParameter( "callType", VoiceIpSession.INCOMING_CALL );
		boolean notZero = getBooleanParameter( "notZero", false );
		
		// group and serviceId must be given and non-negative; callType may be left out and then
		// defaults to an incoming call.
		if( group < 0 || serviceId < 0 )
			throw new BGIllegalArgumentException();
		
		Element table = createElement( rootNode, "table" );
		Element data = createElement( table, "data" );
		
		// добавляем столбцы уровней, если в таблице их ещё нет
		if( !ServerUtils.columnExist( con, "voiceip_geographic_code_" + mid, "start_level" )  )
		{
			// The presence of start_level stands for both columns, so both are added in one step;
			// this runs on each request, even one with no prefix.
			con.createStatement().executeUpdate( "ALTER TABLE voiceip_geographic_code_" + mid + " ADD start_level TINYINT NOT NULL" );
			con.createStatement().executeUpdate( "ALTER TABLE voiceip_geographic_code_" + mid + " ADD end_level TINYINT NOT NULL" );
		}
		
		// A null or empty prefix ends the action here, after the columns are ensured.
		if( !Utils.notEmptyString( prefix ) )
			return;
		
		VoiceIpSession s = new VoiceIpSession();
		s.setMid( mid );
		
		// group is turned into a one-bit mask, for example group 3 becomes 1L << 3 = 8.
		List<VoiceIpOperatorPrefixCost> list = s.getOperatorPrefixCostTable( con, getVoiceUtils(), prefix, (1L << group), serviceId, callType, notZero );
		for( VoiceIpOperatorPrefixCost c : list )
		{
			Element row = createElement( data, "row" );
			row.setAttribute( "cid", String.valueOf( c.getCid() ) );
			row.setAttribute( "contractTitle", c.getContractTitle() );
			row.setAttribute( "dest", String.valueOf( c.getDestId() ) );
			row.setAttribute( "destTitle", c.getDestTitle() );
			row.setAttribute( "prefix", c.getPrefix() );
			row.setAttribute( "cost", Utils.formatSessionCost( c.getCost() ) );
		}
	}
}
