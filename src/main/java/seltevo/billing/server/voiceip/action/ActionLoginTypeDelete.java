/*
 * Deletes one login type of the current module by id through LoginTypeManager, rejecting the
 * request when the inherited mid or the id parameter is not positive.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.voiceip.action.base.ActionBase;
import seltevo.billing.server.voiceip.bean.LoginTypeManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionLoginTypeDelete
	extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		int id = getIntParameter( "id", -1 );
		
		if( mid <= 0 || id <= 0 )
			throw new BGIllegalArgumentException();
		
		new LoginTypeManager( con, mid ).deleteType( id );
	}
}
