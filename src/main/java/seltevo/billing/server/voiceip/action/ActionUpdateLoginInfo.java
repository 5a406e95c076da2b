/*
 * Saves a voice IP login for the contract in cid from request parameters. A zero lid builds a new
 * login and a positive lid loads the stored one; a negative lid or a non-positive cid is rejected.
 * When date checking is on for this action, each new date is checked against the closed period
 * together with the login's old date. All fields are then copied from the request and the login
 * goes to updateLogin with a manager bound to the same connection and module.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.server.voiceip.action.base.ActionBase;
import seltevo.billing.server.voiceip.bean.VoiceIpLogin;
import seltevo.billing.server.voiceip.bean.VoiceIpLoginManager;

import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionUpdateLoginInfo extends ActionBase {

	public void doAction() throws SQLException, BGException {

		int lid = getIntParameter("lid", -1);
		
		if (lid < 0 || cid <= 0) {
			throw new BGIllegalArgumentException();
		}

		VoiceIpLogin login = null;

		Date newdate1 = getDateParameter("date1");
		Date newdate2 = getDateParameter("date2");

		if (lid > 0) {
			login = (VoiceIpLogin) getLoginManager().getLoginByID(lid);
		} else {
			login = new VoiceIpLogin();
		}

		if (isDateCheckingEnabled("ActionUpdateLoginInfo")) {
			Date olddate1 = null;
			Date olddate2 = null;

			// A new login has no old dates, so both stay null and only the new dates are checked.
			if (lid > 0) {
				olddate1 = login.getDate1();
				olddate2 = login.getDate2();
			}

			if (!checkDatesByClosedDate(olddate1, newdate1)
					|| !checkDatesByClosedDate(olddate2, newdate2)) {
				throw new BGException(
						"Устанавливаемый период логина пересекается с закрытым периодом!");
			}
		}

		login.setId(lid);
		login.setCid(cid);
		// A missing access parameter or a value of 0 gives status true; any other number gives
		// false.
		login.setStatus(getIntParameter("access", 0) == 0);
		login.setDate1(newdate1);
		login.setDate2(newdate2);
		login.setPswd(getParameter("login_pswd"));
		login.setComment(getParameter("comment"));
		login.setObjectId(getIntParameter("object_id", 0));
		login.setType(getIntParameter("type", 0));

		updateLogin(login, new VoiceIpLoginManager(con, mid));

	}

}
