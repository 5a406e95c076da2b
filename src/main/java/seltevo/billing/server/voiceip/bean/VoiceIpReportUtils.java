/*
 * Fills call reports for VoiceIP contracts: one XML row per session, per-login totals for a
 * contract written to XML or to a map, and overall totals for a set of logins. Totals come from
 * getSessionsColSumTime, which asks the inherited selectSomthFromSessions for count, cost, time
 * and rounded time in one aggregate query. It returns them in a list read by slots 0 to 3 in that
 * order. The constructor swaps in a VoiceIpLoginManager, so the inherited loginManager reads
 * logins with the VoiceIP column mapping.
 */
package seltevo.billing.server.voiceip.bean;

import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.ReportUtils;
import seltevo.billing.server.util.MonthPeriod;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

public class VoiceIpReportUtils extends ReportUtils{

	public VoiceIpReportUtils(Connection con, int mid, ModuleSetup moduleSetup) {
		super(con, mid, moduleSetup);
		loginManager = new VoiceIpLoginManager(con, mid);
	}
	
	@Override
	public void addSessions(ResultSet rs, Element data) {
		// VoiceUtils turns each dest_code into a destination title.
		VoiceUtils vu = new VoiceUtils(con, mid); 
		try{
			if(rs != null){
				// Any exception, including one from a null session_cost, ends the loop; rows
				// already appended stay in the document.
				while(rs.next()){
					Element element = data.getOwnerDocument().createElement("row");
					data.appendChild(element);
					Timestamp session_start = rs.getTimestamp("session_start");
					// Outgoing calls are marked << and every other type >>.
					element.setAttribute("type", rs.getInt("type")==VoiceIpSession.OUTGOING_CALL?"<<":">>");
					element.setAttribute("log_id", rs.getString("lr"));
					element.setAttribute("dest", vu.getDestTitle(rs.getInt("dest_code")));
					element.setAttribute("session_start", TimeUtils.formatFullDate(session_start));
					element.setAttribute("session_time", ServerUtils.formatSessionTime(rs.getInt("session_time")));
					element.setAttribute("round_session_time", ServerUtils.formatSessionTime(rs.getInt("round_session_time")));
					element.setAttribute("min_cost", Utils.formatSessionCost(rs.getFloat("min_cost")));
					element.setAttribute("cost", rs.getBigDecimal("session_cost").toPlainString());
					// A null from_number or to_number becomes the text "null".
					element.setAttribute("from_to", rs.getString("from_number") + " / " + rs.getString("to_number"));
				}
			}
		}catch(Exception ex){ex.printStackTrace();}
	}

	@Override
	public void addLoginsAmounts(MonthPeriod per, int cid, Element data,
			String module, String filter) throws SQLException {
		// Runs one aggregate query per login; the label is the login number followed by whatever
		// getLoginAliases returns for it.
		List<Login> logins = loginManager.getContractLogins(cid);
		int timeAmount = 0;
		int roundTimeAmount = 0;
		int sessionsCol = 0;
		BigDecimal moneyAmount = BigDecimal.ZERO;
		for(Login login:logins){
			List<Object> sums = getSessionsColSumTime(Utils.stringToIntegerList(String.valueOf(login.getId())), per, filter);
			
			int col = (Integer)sums.get(0);
			BigDecimal cost = (BigDecimal)sums.get(1);
			int time = (Integer)sums.get(2);
			int roundTime = (Integer)sums.get(3);
			
			timeAmount += time;
			roundTimeAmount += roundTime;
			moneyAmount = moneyAmount.add(cost);
			sessionsCol += col;
			Element row = data.getOwnerDocument().createElement("row");
			data.appendChild(row);
			row.setAttribute("login", login.getLogin() + loginManager.getLoginAliases(login.getId()));
			row.setAttribute("count", String.valueOf(col));
			row.setAttribute("time", ServerUtils.formatSessionTime(time));
			row.setAttribute("round_time", ServerUtils.formatSessionTime(roundTime));
			row.setAttribute("cost", cost.toPlainString());
		}
		// timeAmount/60 is integer division, so minutes are truncated before rounding and 150
		// seconds show as [2]; addSums rounds instead.
		data.setAttribute("time_amount", ServerUtils.formatSessionTime(timeAmount) + " [" + Math.round(timeAmount/60) + "]");
		data.setAttribute("round_time_amount", ServerUtils.formatSessionTime(roundTimeAmount) + " [" + Math.round(roundTimeAmount/60) + "]");
		data.setAttribute("count_amount", String.valueOf(sessionsCol));
		data.setAttribute("money_amount", Utils.formatCost(moneyAmount));
	}
	
	@Override
	public void addLoginsAmounts(MonthPeriod per, int cid, Map<String, Object> dataMap, String module, String filter) throws SQLException {
		List<Login> logins = loginManager.getContractLogins(cid);
		int timeAmount = 0;
		int roundTimeAmount = 0;
		int sessionsCol = 0;
		BigDecimal moneyAmount = BigDecimal.ZERO;
		
		// Each row array holds login label, session count, time, rounded time and cost, in that
		// order, and the whole list is stored under rowList.
		List<String[]> rowList = new ArrayList<String[]>();
		
		for (Login login : logins){
			List<Object> sums = getSessionsColSumTime(Utils.stringToIntegerList(String.valueOf(login.getId())), per, filter);
			String[] rowValues = new String[5];
			
			int col = (Integer)sums.get(0);
			BigDecimal cost = (BigDecimal)sums.get(1);
			int time = (Integer)sums.get(2);
			int roundTime = (Integer)sums.get(3);
			
			timeAmount += time;
			roundTimeAmount += roundTime;
			moneyAmount = moneyAmount.add(cost);
			sessionsCol += col;
			
            rowValues[0] = login.getLogin() + loginManager.getLoginAliases(login.getId());
            rowValues[1] = String.valueOf(col);
            rowValues[2] = ServerUtils.formatSessionTime(time);
            rowValues[3] = ServerUtils.formatSessionTime(roundTime);
            rowValues[4] = cost.toPlainString();
			
			rowList.add(rowValues);
		}
		
		dataMap.put("rowList", rowList);
		// Minute figures are truncated here the same way as in the XML variant.
		dataMap.put("time_amount", ServerUtils.formatSessionTime(timeAmount) + " [" + Math.round(timeAmount/60) + "]");
		dataMap.put("round_time_amount", ServerUtils.formatSessionTime(roundTimeAmount) + " [" + Math.round(roundTimeAmount/60) + "]");
        dataMap.put("count_amount", String.valueOf(sessionsCol));
        dataMap.put("money_amount", Utils.formatCost(moneyAmount));
	}
	
	@Override
	public int addSums(Element data, List<Integer> lids, MonthPeriod per,
			String filter) throws SQLException {
		// Totals cover all given logins at once; the returned count tells the caller how many
		// sessions matched.
		List<Object> sums = getSessionsColSumTime(lids,	per, filter);
		int col = (Integer)sums.get(0);
		data.setAttribute("count_amount", String.valueOf(col));
		BigDecimal sum = (BigDecimal)sums.get(1);
		int time = (Integer)sums.get(2);
		// Dividing by 60f keeps the fraction, so 150 seconds round to [3].
		data.setAttribute("time_amount", ServerUtils.formatSessionTime(time) + " [" + Math.round(time/60f) + "]");
		time = (Integer)sums.get(3);
		data.setAttribute("round_time_amount", ServerUtils.formatSessionTime(time) + " [" + Math.round(time/60f) + "]");
		data.setAttribute("money_amount", Utils.formatCost(sum));
		return col;
	}
	
	private List<Object> getSessionsColSumTime(List<Integer> lids, MonthPeriod per, String filter) throws SQLException{
		// Zero defaults are returned when the query gives no result set or no row.
		List<Object> result = new ArrayList<>();
		result.add(new Integer(0));
		result.add(new BigDecimal(0));
		result.add(new Integer(0));
		result.add(new Integer(0));
		String whatSelect=" COUNT(id), SUM(session_cost), SUM(session_time), SUM(round_session_time) ";
		ResultSet rs = selectSomthFromSessions(lids, per, whatSelect, filter, null, null, null);
		if(rs!=null&&rs.next()){
			result.set(0, rs.getInt(1));
			// SUM over no rows is NULL, so a null cost becomes 0; getInt already yields 0 for a
			// NULL time sum.
			result.set(1, rs.getBigDecimal(2)!=null?rs.getBigDecimal(2):new BigDecimal(0));
			result.add(2,rs.getInt(3));
			result.add(3,rs.getInt(4));
		}
		return result;
	}

}
