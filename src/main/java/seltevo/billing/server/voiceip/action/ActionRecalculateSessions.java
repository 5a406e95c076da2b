/*
 * Queues a background recalculation of voice sessions instead of running it within the request.
 * After checking the start date and, when enabled, the closed-period rule, it hands a
 * SessionsRecalculator carrying all filters to RunTaskDataManager.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.task.bean.RunTaskDataManager;
import seltevo.billing.server.voiceip.SessionsRecalculator;
import seltevo.billing.server.voiceip.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Calendar;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionRecalculateSessions
	extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		Calendar date1 = TimeUtils.convertDateToCalendar( getDateParameter( "date1" ) );
		Calendar date2 = TimeUtils.convertDateToCalendar( getDateParameter( "date2" ) );
		// Filters default to -1 for callType and destCode and to 0 for groups; date2 and contract
		// may be null, and onlyOperatorCost is on for any positive value.
		int callType = getIntParameter( "callType", -1 );
		int destCode = getIntParameter( "destCode", -1 );
		String email = getParameter( "mail" );
		long groups = getLongParameter( "groups", 0 );
		String contract = getParameter( "contract" );
		boolean onlyOperatorCost = getIntParameter( "onlyOperatorCost", 0 ) > 0;

		// Only date1 is required.
		if( date1 == null )
			throw new BGIllegalArgumentException();

		// When checking is enabled for this action, a date1 inside a closed period aborts the
		// request before any task is queued.
		if( isDateCheckingEnabled( "ActionRecalculateSessions" ) )
		{
			if( !checkDatesByClosedDate( null, date1.getTime() ) )
				throw new BGException( "Запрещен переобсчет сессий в закрытом периоде" );
		}

		// The mail parameter becomes the task's email.
		new RunTaskDataManager( con ).addTask( new SessionsRecalculator( email, date1, date2, callType, destCode, mid, groups, contract, onlyOperatorCost ) );
	}
}
