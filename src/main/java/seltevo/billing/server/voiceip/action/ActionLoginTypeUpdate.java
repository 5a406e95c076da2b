/*
 * Builds a LoginType from request parameters and saves it through LoginTypeManager.updateType for
 * the current module, which must have a positive mid.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.voiceip.action.base.ActionBase;
import seltevo.billing.server.voiceip.bean.LoginType;
import seltevo.billing.server.voiceip.bean.LoginTypeManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionLoginTypeUpdate
	extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		if( mid <= 0 )
			throw new BGIllegalArgumentException();
		
		LoginType type = new LoginType();
		// Missing parameters fall back to defaults: id 0, empty title and comment, brm 1,
		// out_tariff_mode 2, in_tariff_mode 1, and 0 for the remaining modes.
		type.setId( getIntParameter( "id", 0 ) );
		type.setTitle( getParameter( "title", "" ) );
		type.setComment( getParameter( "comment", "" ) );
		type.setBalanceRecalcMode( getIntParameter( "brm", 1 ) );
		// Both flags, check_pswd and ignore_account, are set only when their parameter is exactly
		// 1; any other value, or none, clears them.
		type.setCheckPassword( getIntParameter( "check_pswd", 0 ) == 1 );
		type.setOutgoingTariffMode( getIntParameter( "out_tariff_mode", 2 ) );
		type.setIncomingTariffMode( getIntParameter( "in_tariff_mode", 1 ) );
		type.setUseDcFilterMode( getIntParameter( "dc_filter", 0 ) );
		type.setIgnoreAccount( getIntParameter( "ignore_account", 0 ) == 1 );
		type.setFindModeAcctIn( getIntParameter( "fm_aci", 0 ) );
		type.setFindModeAcctOut( getIntParameter( "fm_aco", 0 ) );
		type.setFindModeAuthIn( getIntParameter( "fm_aui", 0 ) );
		type.setFindModeAuthOut( getIntParameter( "fm_auo", 0 ) );
		// Unlike title and comment, attrs has no default and is passed on as read, possibly null.
		String attrs = getParameter( "attrs" );
		type.setAttributes( attrs );
		
		new LoginTypeManager( con, mid ).updateType( type );
	}
}
