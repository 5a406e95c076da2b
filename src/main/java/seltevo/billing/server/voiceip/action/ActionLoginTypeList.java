/*
 * Lists the login types of the current module by passing LoginTypeManager's list to the inherited
 * buildList, which writes it under rootNode; a non-positive mid is rejected first.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.voiceip.action.base.ActionBase;
import seltevo.billing.server.voiceip.bean.LoginTypeManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Список типов логинов.
 */
public class ActionLoginTypeList
	extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		if( mid <= 0 )
			throw new BGIllegalArgumentException();
		
		buildList( rootNode, new LoginTypeManager( con, mid ).getTypeList() );
	}
}
