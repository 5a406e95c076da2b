package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.voiceip.action.base.ActionBase;
import seltevo.billing.server.voiceip.bean.FindModeManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Получение списка режимов поиска по шаблону
 * RAW: action="ActionFindModeList" comment="режимы поиска"
 * <list name = "findmode">
 * <col name="id" readonly="true" caption="ID" type="int"/>
 * <col name="title" caption="Название"/>
 * </list>
 */
public class ActionFindModeList extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
    {
		if (mid>0)
		{
			buildList( rootNode, new FindModeManager(moduleSetup).getModeList());
		}
		else
		{
			throw new BGIllegalArgumentException();
		}
	}
}
