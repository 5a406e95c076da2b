/*
 * Lists voice IP aliases from the public reference book for the registration page, filtered by
 * name, email and alias, with optional paging. It tags the XML root with the stylesheet and
 * action, stops on a non-positive mid, and throws when the registration parameter ids or the
 * refbook.show flag are not configured. One join and filter clause is built once and used in two
 * queries, a count and a data select, so both bind their placeholders in the same order. Rows
 * become alias elements under an aliases element, which also gets paging attributes and the total
 * count.
 */
package seltevo.billing.server.voiceip.action.pub;

import seltevo.billing.common.BGException;
import seltevo.billing.server.voiceip.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;

public class ActionContractList extends ActionBase {
	public void doAction()
	        throws SQLException, BGException {
		rootNode.setAttribute("xslt", "voiceip_create_contract.xsl");
		rootNode.setAttribute("action", "ContractList");
		rootNode.setAttribute("module", "voiceip");
		rootNode.setAttribute("mid", String.valueOf(mid));

		if (mid <= 0) return;

		int paramFio = moduleSetup.getInt("web.register.fio.param", -1);
		int paramEmail = moduleSetup.getInt("web.register.email.param", -1);
		int paramAcceptInRef = moduleSetup.getInt("web.register.refbook.param", -1);

		if (paramFio <= 0 || paramAcceptInRef <= 0 || paramEmail <= 0
		        || moduleSetup.getInt("web.register.refbook.show", -1) != 1) {
			log.warn("VoiceIp ActionContractCreate(List) is off or invalid $mid in xls");
			throw new BGException("Просмотр справочника отключен.");
		}

		Page page = getPage();
		String fio = getParameter("fio", "").trim();
		String email = getParameter("email", "").trim();
		String alias = getParameter("alias", "").trim();

		// Alias rows are joined to their logins and to the contracts' parameter values; the table
		// names carry mid. Only contracts whose refbook flag parameter equals 1 are listed.
		StringBuilder where = new StringBuilder(100);

		where.append( new StringBuilder(" LEFT JOIN user_login_").append(mid).append(" as login ON login.id=alias.login_id").toString() )
		     .append(" LEFT JOIN contract_parameter_type_5 as ch ON ch.cid=login.cid AND ch.pid=?")
		     .append(" LEFT JOIN contract_parameter_type_1 as fio ON fio.cid=login.cid AND fio.pid=?")
		     .append(" LEFT JOIN contract_parameter_type_3 as email ON email.cid=login.cid AND email.pid=?")
		     .append(" WHERE ch.val=1")
		     ;

		// Optional filters are appended in the order fio, email, alias, and they are bound in that
		// same order after the three parameter ids.
		if (Utils.notBlankString(fio)) where.append(" AND fio.val LIKE ?");
		if (Utils.notBlankString(email)) where.append(" AND email.email LIKE ?");
		if (Utils.notBlankString(alias)) where.append(" AND alias.login_alias LIKE ?");

		StringBuilder query = new StringBuilder(150);
		query.append(new StringBuilder("SELECT COUNT(alias.login_id) FROM user_alias_").append(mid).append(" as alias").toString())
		     .append(where);

		PreparedStatement ps = con.prepareStatement(query.toString());

		// Indexes 1 to 3 follow the order of the joins: refbook flag, name, then email parameter
		// id.
		ps.setInt(1, paramAcceptInRef);
		ps.setInt(2, paramFio);
		ps.setInt(3, paramEmail);
		int i = 4;
		// With fio "ann" and a blank email and alias, index 4 gets "%ann%" and i ends at 5.
		if (Utils.notBlankString(fio)) ps.setString(i++, "%" + fio + "%");
		if (Utils.notBlankString(email)) ps.setString(i++, "%" + email + "%");
		if (Utils.notBlankString(alias)) ps.setString(i++, "%" + alias + "%");

		int count = 0;

		ResultSet rs = ps.executeQuery();

		if (rs.next()) {
			count = rs.getInt(1);
		}
		rs.close();
		ps.close();

		// The page gets the count only when paging is on; the records attribute gets it either
		// way.
		if(page.getPageSize() > 0)
		   page.setRecordCount(count);

		query = new StringBuilder(150);
		query.append(new StringBuilder("SELECT alias.login_alias, fio.val, email.email FROM user_alias_").append(mid).append(" as alias").toString())
		     .append(where);

		// LIMIT takes the page's first record number as the offset and the page size as the row
		// count.
		if(page.getPageSize() > 0)
		    query.append(" LIMIT ?,?");

		ps = con.prepareStatement(query.toString());

		ps.setInt(1, paramAcceptInRef);
		ps.setInt(2, paramFio);
		ps.setInt(3, paramEmail);
		i = 4;
		if (Utils.notBlankString(fio)) ps.setString(i++, "%" + fio + "%");
		if (Utils.notBlankString(email)) ps.setString(i++, "%" + email + "%");
		if (Utils.notBlankString(alias)) ps.setString(i++, "%" + alias + "%");

		if(page.getPageSize() > 0) {
			// i continues after the filter parameters, so the two LIMIT values always take the
			// last two placeholders.
			ps.setInt(i++, page.getPageFirstRecordNumber());
			ps.setInt(i++, page.getPageSize());
		}

		// The trimmed filters are echoed back so the form shows what was searched.
		rootNode.setAttribute("fio", fio);
		rootNode.setAttribute("email", email);
		rootNode.setAttribute("alias", alias);
		
		Element aliases = createElement(rootNode, "aliases");
		rs = ps.executeQuery();
		while(rs.next())
		{
			Element a = createElement(aliases, "alias");
			a.setAttribute("alias", rs.getString(1));
			a.setAttribute("fio", rs.getString(2));
			a.setAttribute("email", rs.getString(3));
			aliases.appendChild(a);
		}
		ps.close();
		setPageAttribute(aliases, page);
		aliases.setAttribute("records", String.valueOf(count));
    }
}
