/*
 * Reads one login type of the current module through LoginTypeManager and renders it as a single
 * type element under rootNode. Its settings become attributes, while its attribute text and
 * comment become child elements split into lines. The attribute keys match the request parameters
 * that ActionLoginTypeUpdate reads, so the same names serve both loading and saving.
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
 * Получение типа логина.
 */
public class ActionLoginTypeGet
	extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		int id = getIntParameter( "id", -1 );
		
		// Both the id parameter and the inherited mid must be positive; otherwise an
		// illegal-argument error is thrown before any lookup.
		if( id <= 0 || mid <= 0 )
			throw new BGIllegalArgumentException();
		
		LoginType type = new LoginTypeManager( con, mid ).getTypeById( id );
		
		// An unknown id adds no type element, and no error is raised.
		if( type != null )
		{
			Element typeEl = createElement( rootNode , "type" );
			typeEl.setAttribute( "title", type.getTitle() );
			typeEl.setAttribute( "brm", String.valueOf( type.getBalanceRecalcMode() ) );
			// Boolean flags are written as "1" or "0", the values ActionLoginTypeUpdate compares
			// against.
			if(type.isCheckPassword())
				typeEl.setAttribute( "check_pswd", "1");
			else
				typeEl.setAttribute( "check_pswd", "0");
			typeEl.setAttribute( "ignore_account", ( type.isIgnoreAccount() ? "1" : "0" ) );
			typeEl.setAttribute( "dc_filter", String.valueOf( type.getUseDcFilterMode() ) );
			typeEl.setAttribute( "in_tariff_mode", String.valueOf( type.getIncomingTariffMode() ) );
			typeEl.setAttribute( "out_tariff_mode", String.valueOf( type.getOutgoingTariffMode() ) );
			typeEl.setAttribute( "fm_aci", String.valueOf( type.getFindModeAcctIn() ) );
			typeEl.setAttribute( "fm_aco", String.valueOf( type.getFindModeAcctOut() ) );
			typeEl.setAttribute( "fm_aui", String.valueOf( type.getFindModeAuthIn() ) );
			typeEl.setAttribute( "fm_auo", String.valueOf( type.getFindModeAuthOut() ) );
			
			Element attrsEl = createElement( typeEl, "attrs" );
			// The multi-line attribute text is handed to stringToLines to fill the attrs element;
			// the comment is treated the same way below.
			stringToLines( attrsEl, type.getAttributes() );
			
			Element comment = createElement( typeEl, "comment" );
			stringToLines( comment, type.getComment() );
		}
	}
}
