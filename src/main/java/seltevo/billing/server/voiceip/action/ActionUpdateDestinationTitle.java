/*
 * Creates or renames a destination in the module's voiceip_dest table depending on the id
 * parameter: the literal "new" inserts a row with only a title, and any other value updates the
 * title of that id.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.voiceip.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.common.Utils;

/**
 * Обновляет название направления
 */
public class ActionUpdateDestinationTitle
	extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		String id = getParameter( "id" );
		// mid is read from the request here and picks the table suffix, for example mid 3 targets
		// voiceip_dest_3.
		int mid = getIntParameter( "mid", -1 );
		String title =  getParameter( "title" );
				
		// A missing id or title, or a mid below 1, ends the action silently without writing
		// anything.
		if( id == null || ( mid < 1 ) || ( title == null ) )
			return;
		
		// create new dest
		if( "new".equals( id ) )
		{
			String query = new StringBuilder("INSERT INTO voiceip_dest_").append(mid).append(" ( title ) VALUES ( ? )").toString();
			PreparedStatement ps = con.prepareStatement( query );
			ps.setString( 1, title );
			ps.executeUpdate();
			ps.close();
		}
		// edit title
		else
		{
			String query = new StringBuilder("UPDATE voiceip_dest_").append( mid ).append(" SET title=? WHERE id=?").toString();
			PreparedStatement ps = con.prepareStatement( query );
			ps.setString( 1, title );
			// A non-numeric id parses to -1, which is then used as the id to match.
			ps.setInt( 2, Utils.parseInt( id, -1 ) );
			ps.executeUpdate();
			ps.close();
		}
	}
}
