/*
 * Returns RADIUS attribute information for one login by reading mid and lid from the request and
 * passing them to getAttributes, inherited from the call module's ActionRadiusInfo.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;

import java.sql.SQLException;

/**
 * Получение информации об атрибутах Radius пользователя
 */
public class ActionRadiusInfo
	extends seltevo.billing.server.call.action.ActionRadiusInfo
{
	public void doAction()
		throws SQLException, BGException
	{
		// A missing mid or lid is passed on as -1 with no check here.
		int mid = getIntParameter( "mid", -1 );
		int lid = getIntParameter( "lid", -1 );
		getAttributes( mid, lid );
	}
}
