/*
 * Renders every login type of the current module as a table, data and row structure under
 * rootNode, with one row per type carrying its id, title and comment.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.voiceip.action.base.ActionBase;
import seltevo.billing.server.voiceip.bean.LoginType;
import seltevo.billing.server.voiceip.bean.LoginTypeManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Таблица типов логинов.
 */
public class ActionLoginTypeTable
	extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		// Only a negative mid is rejected here.
		if( mid < 0 )
			throw new BGIllegalArgumentException();
		
		// The table and data elements are created before the loop, so an empty type list still
		// returns the bare table.
		Element table = createElement( rootNode, "table" );
		Element data = createElement( table, "data" );
		
		for( LoginType type : new LoginTypeManager( con, mid ).getTypeList() )
		{
			Element row = createElement( data, "row" );
			row.setAttribute( "id", String.valueOf( type.getId() ) );
			row.setAttribute( "title", type.getTitle() );
			row.setAttribute( "comment", type.getComment() );
		}
	}
}
