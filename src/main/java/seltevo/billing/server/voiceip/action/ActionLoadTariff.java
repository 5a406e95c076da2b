/*
 * Loads a tab-separated price list into a module's destination and outgoing-tariff tables for one
 * tariff plan and start date, then writes a plain-text report straight to the HTTP response.
 * doAction walks the uploaded text line by line. For each line it first rewrites the destination
 * row and then versions its price by date: an unchanged latest price is left alone, a changed one
 * is closed or replaced, and a new row is inserted. Each outcome goes into one of four string
 * lists, which prepareReport turns into the report with addVector printing every list.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.server.voiceip.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

public class ActionLoadTariff extends ActionBase {

	@Override
	public void doAction() throws SQLException {
		// Every input comes from the request, and -1 or null marks a missing value; the guard
		// below needs tpid and mid above zero and both data and date present.
		int tpid = getIntParameter("tpid", -1);
		int mid = getIntParameter("mid", -1);
		String data = getParameter("data");
		Date date = getDateParameter("date");

		// Each list keeps the raw input line, so the report shows exactly what was uploaded; one
		// line can land in createdDest and also in one of the price lists.
		Vector<String> wrongLines = new Vector<String>();
		Vector<String> createdDest = new Vector<String>();
		Vector<String> updatedPrices = new Vector<String>();
		Vector<String> createdPrices = new Vector<String>();

		StringBuffer report = new StringBuffer();

		// With any input missing nothing is written, and the report holds only the server-error
		// message.
		if (tpid > 0 & data != null && mid > 0 && date != null) {
			StringTokenizer st = new StringTokenizer(data, "\n");

			int count = 0;
			while (st.hasMoreTokens()) {
				String line = st.nextToken();
				StringTokenizer elements = new StringTokenizer(line, "\t");
				// A line needs exactly four tab-separated fields: destination code, title, prefix
				// and cost. StringTokenizer drops empty fields, so a line with a blank column, or
				// with any other field count, is skipped without being counted or reported.
				if (elements.countTokens() == 4) {
					try {
						int destCode = Integer.parseInt(elements.nextToken().trim());
						String destTitle = elements.nextToken().trim();
						int prefix = Integer.parseInt(elements.nextToken().trim());
						// A decimal comma is accepted, so "0,75" becomes 0.75 before parsing; a
						// non-numeric code, prefix or cost throws and sends the line to
						// wrongLines.
						float cost = Float.parseFloat(elements.nextToken().replace(',', '.').trim());

						// The destination is replaced by delete-then-insert, which also overwrites
						// its title; a delete that hit no row means the destination did not exist
						// yet.
						String query = new StringBuilder("DELETE FROM voiceip_dest_").append(mid).append(" WHERE id=?").toString();
						PreparedStatement ps = con.prepareStatement(query);
						ps.setInt(1, destCode);
						if (ps.executeUpdate() == 0) {
							createdDest.add(line);
						}
						ps.close();

						query = new StringBuilder("INSERT INTO voiceip_dest_").append(mid).append("( id, title ) VALUES (?, ?)").toString();
						ps = con.prepareStatement(query);
						ps.setInt(1, destCode);
						ps.setString(2, destTitle);
						ps.executeUpdate();
						ps.close();

						//Update price
						query = new StringBuilder("SELECT cost, date1, id FROM voiceip_outgoing_tariff_")
								.append(mid).append(" WHERE dest=? AND tariff=? AND prefix=? ORDER BY date1 DESC LIMIT 1").toString();
						ps = con.prepareStatement(query);
						ps.setInt(1, destCode);
						ps.setInt(2, tpid);
						ps.setInt(3, prefix);
						ResultSet rs = ps.executeQuery();
						boolean needInsert = false;
						// Only the latest price row for this destination, plan and prefix is
						// examined.
						if (rs.next()) {
							if (rs.getFloat(1) != cost) { // если цена не изменилась - пропускаем
								if (rs.getDate(2).equals(date)) { // если дата строки совпадает с датой закачки тарифа - удаляем старую строку
									query = new StringBuilder("DELETE FROM voiceip_outgoing_tariff_").append(mid).append(" WHERE id=?").toString();
									ps = con.prepareStatement(query);
									ps.setInt(1, rs.getInt(3));
									ps.executeUpdate();
									ps.close();
								} else { // если дата строки не совпадала с датой закачки тарифа - обновляем date2 на одну дату раньше даты закачки тарифа
									query = new StringBuilder("UPDATE voiceip_outgoing_tariff_").append(mid)
											.append(" SET date2=DATE_SUB( ?, INTERVAL 1 DAY ) ").append("WHERE id=?").toString();
									ps = con.prepareStatement(query);
									ps.setDate(1, convertDateToSQL(date));
									ps.setInt(2, rs.getInt(3));
									ps.executeUpdate();
									ps.close();
								}
								// Either way the new price starts on the upload date: with upload
								// date D and an older row from an earlier date, that row now ends
								// on D minus one day and the new row begins on D.
								needInsert = true;
								updatedPrices.add(line);
							}
						} else {
							// With no earlier price for this destination, plan and prefix, the new
							// row is the first one.
							needInsert = true;
							createdPrices.add(line);
						}
						// The SELECT is closed through its result set because ps may by now refer
						// to the DELETE or UPDATE statement created in the branches above.
						rs.getStatement().close();
						//Insert new item
						if (needInsert) {
							// Only date1 is set here; a later upload with a different cost and a
							// later date fills date2 of this row through the UPDATE above.
							query = new StringBuilder("INSERT INTO voiceip_outgoing_tariff_").append(mid)
									.append(" (tariff, dest, prefix, date1, cost) ").append("VALUES(?, ? ,?, ?, ?)").toString();
							ps = con.prepareStatement(query);
							ps.setInt(1, tpid);
							ps.setInt(2, destCode);
							ps.setInt(3, prefix);
							ps.setDate(4, convertDateToSQL(date));
							ps.setFloat(5, cost);
							ps.executeUpdate();
							ps.close();
						}
						// Only lines that ran to the end are counted; lines sent to wrongLines are
						// not.
						count++;
					} catch (Exception ex) {
						// Any failure, parsing or SQL, is logged and recorded against the line,
						// and the loop continues with the next line.
						wrongLines.add(line);
						ex.printStackTrace();
					}
				}
			}

			// -- результаты закачки
			report = prepareReport(wrongLines, createdDest, updatedPrices, createdPrices, count, date);
		} else {
			report.append("Тарифы не были закачаны, ошибка сервера!");
		}

		try {
			// The response is taken from a request attribute and the report is encoded as Cp1251
			// for its Cyrillic text; a failure while writing is only logged.
			HttpServletResponse response = (HttpServletResponse) request.getAttribute("response");
			response.getOutputStream().write(report.toString().getBytes("Cp1251"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds the report: a heading, the price start date and the processed-line count, then one
	 * titled block per non-empty list in the order bad format, created destinations, changed
	 * prices, new prices, each title carrying the list size.
	 */
	private StringBuffer prepareReport(Vector<String> wrongLines, Vector<String> createdDest, 
			Vector<String> updatedPrices, Vector<String> createdPrices, int count, Date date) {
		
		StringBuffer report = new StringBuffer();
		
		report.append("Закачка тарифов IP телефонии.\n");
		report.append("Дата начала действия цен: " + formatDate(date) + "\n");
		report.append("Количество обработаных записей: " + count + "\n");

		if (wrongLines.size() > 0) {
			report.append("Записи с неверным форматом ( " + wrongLines.size() + " ):\n");
			addVector(report, wrongLines);
		}
		if (createdDest.size() > 0) {
			report.append("Созданы направления ( " + createdDest.size() + " ):\n");
			addVector(report, createdDest);
		}
		if (updatedPrices.size() > 0) {
			report.append("Изменены цены ( " + updatedPrices.size() + " ):\n");
			addVector(report, updatedPrices);
		}
		if (createdPrices.size() > 0) {
			report.append("Добавлены новые цены ( " + createdPrices.size() + " ):\n");
			addVector(report, createdPrices);
		}
		
		return report;
	}
	
	/**
	 * Appends each entry on its own line, indented by a tab; an empty list adds nothing.
	 */
	private void addVector(StringBuffer buf, Vector<String> vector) {
		for (int i = 0; i < vector.size(); i++) {
			buf.append("\t" + vector.get(i) + "\n");
		}
	}

}
