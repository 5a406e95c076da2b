/*
 * Sets contract balances for the current module from voice sessions as of a date. With a cid, one
 * contract is handled synchronously; otherwise a VoiceipBalanceSetter task is queued for the
 * module.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.contract.bean.BalanceUtils;
import seltevo.billing.server.task.bean.RunTaskDataManager;
import seltevo.billing.server.voiceip.VoiceipBalanceSetter;
import seltevo.billing.server.voiceip.action.base.ActionBase;
import seltevo.billing.server.voiceip.bean.VoiceIpSessionUtils;

import java.sql.SQLException;
import java.util.Calendar;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionSetBalance
	extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		Calendar date = TimeUtils.convertDateToCalendar( getDateParameter( "date" ) );
		String email = getParameter( "mail" );
		
		// The inherited mid must be positive and the date present.
		if( mid <= 0 || date == null )
			throw new BGIllegalArgumentException();
		
		// A date in a closed period is refused when date checking is enabled for this action.
		if( isDateCheckingEnabled( "ActionSetBalance" ) )
		{
			if( !checkDatesByClosedDate( null, date.getTime() ) )
				throw new BGException( "Запрещена установка балансов в закрытом периоде" );
		}
		
		// The account is filled from sessions first and the balance is then set from that account;
		// without a contract the work is queued instead, with mail handed to the task.
		if( cid > 0 )
		{
			new VoiceIpSessionUtils( con, mid ).setContractAccountFromSession( date, cid );
			new BalanceUtils( con ).setBalanceFromAccount( cid, date );
		}
		else
			new RunTaskDataManager( con ).addTask( new VoiceipBalanceSetter( mid, date, email ) );
	}
}
