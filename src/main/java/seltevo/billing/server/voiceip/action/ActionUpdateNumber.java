/*
 * Inserts or updates a row of ip_phone_user from request parameters. If mid, cid, nid, number or
 * status is missing or negative, it returns without writing anything. A zero nid inserts a full
 * row. A positive nid updates only the password, status, dates and comment of the row with that
 * id, so cid, mid and number stay as stored.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.voiceip.action.base.ActionBase;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;

public class ActionUpdateNumber extends ActionBase {

	public void doAction() throws SQLException, BGException {
		// These locals take mid and cid from the request and hide the inherited fields of the same
		// names.
		int mid = getIntParameter("mid", -1);
		int cid = getIntParameter("cid", -1);
		int nid = getIntParameter("nid", -1);
		int number = getIntParameter("number", -1);
		String pswd = getParameter("password");
		int status = getIntParameter("status", -1);
		String date1 = getParameter("date1");
		String date2 = getParameter("date2");
		String comment = getParameter("comment");

		if (mid < 0 || cid < 0 || nid < 0 || number < 0 || status < 0)
			return;
		
		Calendar d1 = TimeUtils.convertStringToCalendar(date1);
		Calendar d2 = TimeUtils.convertStringToCalendar(date2);

		// The order check runs only when both dates parse, so an open start or end skips it.
		if(d1!=null && d2!=null)
		{
			if(d1.after(d2))
				throw new BGException("Начало периода позже конца");
		}
		
		if (nid == 0) {
			String query = "INSERT INTO ip_phone_user ( cid, mid, number, pswd, status, date1, date2, comment ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, cid);
			ps.setInt(2, mid);
			ps.setInt(3, number);
			ps.setString(4, pswd);
			ps.setInt(5, status);
			// A null Calendar is written as SQL NULL; otherwise its millisecond time becomes a
			// java.sql.Date.
			ps.setDate(6, d1 == null ? null : new Date(d1.getTime().getTime()));
			ps.setDate(7, d2 == null ? null : new Date(d2.getTime().getTime()));
			ps.setString(8, comment);

			ps.executeUpdate();
			ps.close();

		} else {
			String query = "UPDATE ip_phone_user SET pswd=?, status=?, date1=?, date2=?, comment=? WHERE id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setString(1, pswd);
			ps.setInt(2, status);
			
			ps.setDate(3, d1 == null ? null : new Date(d1.getTime().getTime()));
			ps.setDate(4, d2 == null ? null : new Date(d2.getTime().getTime()));
			ps.setString(5, comment);
			ps.setInt(6, nid);

			ps.executeUpdate();
			ps.close();

		}

	}

}
