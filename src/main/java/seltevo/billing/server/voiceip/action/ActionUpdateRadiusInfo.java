/*
 * Reads mid, lid, attribute, value and an optional realm and passes them to the inherited
 * updateAttributes, returning without a change when mid, lid, attribute or value is missing.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;

import java.sql.SQLException;

public class ActionUpdateRadiusInfo extends
		seltevo.billing.server.call.action.ActionUpdateRadiusInfo {
	
	@Override
	public void doAction() throws SQLException, BGException
	{
		int mid = getIntParameter("mid", -1);
		int lid = getIntParameter("lid", -1);
		String atribut = getParameter("atribut");
		String value = getParameter("value");
		String realm = getParameter("realm");
		

		if (mid == -1 || lid == -1 || atribut == null || value == null)
			return;

		updateAttributes(lid, atribut, value, realm);
	
	}

}
