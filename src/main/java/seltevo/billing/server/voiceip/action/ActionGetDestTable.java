/*
 * Returns one page of the destination rows of outgoing tariff id for module mid, optionally
 * filtered by a regular expression on the prefix. doAction builds table/data and gets the rows and
 * the total count from getDests. It then stores the count in the page and writes the page
 * attributes. getDests shares one FROM/WHERE clause between a COUNT query and a paged SELECT
 * ordered by destination title.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.voiceip.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.model.Page;

/**
 * Получение таблицы направлений VoipResource исходящего тарифа<br>
 * Raw: action="ActionGetDestTable" comment="Таблица направлений vos"
 * <table name="dest" type="table">
 * <col name="id" title="ID" param="true"/>
 * <col name="title" title="Направление"/>
 * <col name="prefix" title="Префикс"/>
 * <col name="period" title="Период"/>
 * <col name="cost" title="Тариф, руб/мин"/>
 * </table>
 * <input name="id" type="hidden" value="$id"/>
 * </Raw>
 */
public class ActionGetDestTable extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		Page page = getPage();
		int id = getIntParameter("id", -1);
		int mid = getIntParameter("mid", -1);
		String mask = getParameter("mask", null);

		// Without a positive tariff and module ID, no table element is written.
		if (id > 0 && mid > 0) {
			Element table = createElement(rootNode, "table");
			Element data = createElement(table, "data");
			int records = getDests(data, mid, id, page, mask);
			page.setRecordCount(records);
			setPageAttribute(table, page);
		}
	}


	private int getDests(Element data, int mid, int tariff_id, Page page, String mask) throws SQLException 
	{
		int records = 0;
		String tableName = "voiceip_outgoing_tariff_" + mid;
		// If the module's outgoing tariff table is absent, nothing is queried and 0 is returned.
		if(ServerUtils.tableExists(con, tableName)) {
			// Both null and empty mean no filter.
			boolean hasMask = mask!=null && mask.length()>0;
			StringBuffer fromBuf = new StringBuffer();
			fromBuf.append(tableName);
			fromBuf.append(" AS t1, voiceip_dest_" + mid + " AS t2 ");
			fromBuf.append("WHERE t1.dest=t2.id and t1.tariff=" + tariff_id);
			// the mask is bound as a statement parameter in both queries below
			if (hasMask) fromBuf.append(" AND t1.prefix REGEXP ? ");

			StringBuffer buf = new StringBuffer();
			buf.append("SELECT COUNT(t1.id) FROM ");
			buf.append(fromBuf.toString());
			PreparedStatement ps = con.prepareStatement(buf.toString());
			int index = 1;
			if (hasMask) ps.setString(index++, mask);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) records = rs.getInt(1);
			rs.close();
			ps.close();

			buf = new StringBuffer();
			buf.append("SELECT t1.id, t2.title, t1.date1, t1.date2, t1.cost, t1.prefix FROM ");
			buf.append(fromBuf.toString());
			buf.append(" ORDER BY t2.title ");
			buf.append(" LIMIT ?, ?");
			ps = con.prepareStatement(buf.toString());
			index = 1;
			// The mask placeholder sits in the shared WHERE clause ahead of LIMIT, so it is bound
			// first. With a mask, offset and size take slots 2 and 3; without one, they take slots
			// 1 and 2.
			if (hasMask) ps.setString(index++, mask);
			ps.setInt(index++, page.getPageFirstRecordNumber());
			ps.setInt(index, page.getPageSize());
			rs = ps.executeQuery();
			while (rs.next()) {
				Element element = createElement(data, "row");
				element.setAttribute("f0", rs.getString(1));
				element.setAttribute("f1", rs.getString(2));
				// Columns are reordered: the prefix, selected sixth, goes to f2, and the cost goes
				// to f4.
				element.setAttribute("f2", rs.getString(6));
				element.setAttribute("f3", TimeUtils.formatPeriod(rs.getDate(3), rs.getDate(4)));
				element.setAttribute("f4", rs.getString(5));
			}
			rs.close();
			ps.close();
		}
		return records;
	}
}
