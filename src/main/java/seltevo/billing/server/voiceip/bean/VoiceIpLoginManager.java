/*
 * Stores and reads VoiceIP logins and their aliases in per-module tables whose names end in the
 * module id. It also keeps call session data consistent when a login changes contract.
 * moveLoginData re-points a login's sessions in each monthly log_session table to the new
 * contract, and recalcAfterMove deletes and rebuilds the charges and balances of both contracts
 * for the affected months. wrapLoginData instead hands sessions from one login over to another.
 * New logins receive the next free number below a configured ceiling, and aliases are checked
 * against, or picked from, the alias table. SQL errors in the lookup and edit methods are printed
 * and become null, false or no change rather than being thrown.
 */
package seltevo.billing.server.voiceip.bean;

import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.MaxTrafficCalculator;
import seltevo.billing.server.Server;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginManager;
import seltevo.billing.server.contract.bean.BalanceUtils;
import seltevo.billing.server.util.MonthForRecalc;
import seltevo.billing.server.util.db.TableCopier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 *	Класс для работы с Login'ами VoiceIP module
 *
 */
public class VoiceIpLoginManager extends LoginManager{
	public VoiceIpLoginManager(Connection connection, int mid) {
		super(connection, mid);
	}

	/**
	 * Maps the current row to a VoiceIpLogin, reading the login column as an int; a stored status
	 * of 0 becomes true and any other value false, matching what addLogin and updateLogin write.
	 */
	public VoiceIpLogin getLoginFromResultSet(ResultSet rs) throws SQLException{
		VoiceIpLogin login = new VoiceIpLogin();
		login.setId(rs.getInt("id"));
		login.setCid(rs.getInt("cid"));
		login.setLogin(rs.getInt("login"));
		login.setPswd(rs.getString("pswd"));
		login.setStatus(rs.getInt("status")==0);
		login.setMaxSession(rs.getInt("session"));
		login.setType(rs.getInt("type"));
		login.setDate1(rs.getDate("date1"));
		login.setDate2(rs.getDate("date2"));
		login.setComment(rs.getString("comment"));
		login.setObjectId(rs.getInt("object_id"));
		return login;
	}

	/**
	 * Returns true only when no row in user_alias_<mid> carries this alias; a found alias and a
	 * SQL error both give false.
	 */
	public boolean checkAlias(String alias){
		try{
			PreparedStatement ps = con.prepareStatement(
					new StringBuilder("SELECT login_id FROM user_alias_")
					.append(mid)
					.append(" WHERE login_alias=?")
					.toString());
			ps.setString(1, alias);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				ps.close();
				return false;
			}
			ps.close();
			return true;
		}catch(SQLException e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Получение первых свободных алиасов
	 */
	public List<Integer> getFirstAliases(int[][] ranges){
		if(ranges == null){
			return null;
		}
		StringBuilder sb = new StringBuilder(100);
sb.append(new StringBuilder("SELECT login_alias FROM user_alias_").append(mid).append(" WHERE ").toString());
		// Writes one bracketed range test per range, each followed by OR; the last two characters,
		// the trailing OR, are cut just below.
		for(int i=ranges.length;i>0;i--){
			sb.append("(login_alias>=? AND login_alias<=?) OR");
		}
		if(ranges.length>0){
			sb.setLength(sb.length()-2);
		}
		PreparedStatement ps;
		try{
			ps = con.prepareStatement(sb.toString());
			List<Integer> free = new LinkedList<>();
			List<Integer> usedAliases = new ArrayList<>(3000);
			// The candidate list holds every number of every range, bounds included, so
			// {{100,103}} gives 100, 101, 102, 103; overlapping ranges add a number twice.
			for(int i=0;i<ranges.length;i++){
				for(int j=ranges[i][0];j<=ranges[i][1];j++){
					free.add(j);
				}
			}
			// Parameters are bound in pairs, lower bound then upper bound, starting at index 1 and
			// in the same order the range clauses were written.
			for(int i=0,j=1;i<ranges.length;i++){
				ps.setInt(j++, ranges[i][0]);
				ps.setInt(j++, ranges[i][1]);
			}

			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				int alias =  Utils.parseInt(rs.getString(1), -1);
				// Only positive parsed aliases count as used.
				if(alias>0){
					usedAliases.add(alias);
				}
			}
			ps.close();
			// removeAll drops every copy of each used alias, so with 101 taken the example leaves
			// 100, 102, 103, in range order and ascending within a range.
			free.removeAll(usedAliases);
			return free;
		} catch(SQLException e){
			e.printStackTrace();
			return null;
		}
	}

	protected void moveLoginData(Login login, int cidFrom, int cidTo)
			throws SQLException {
		int lid = login.getId();
		Calendar date1 = TimeUtils.convertDateToCalendar(login.getDate1());
		Calendar date2 = TimeUtils.convertDateToCalendar(login.getDate2());
		if(date2 == null) {
			date2 = new GregorianCalendar();
		}

		// Visits one monthly log_session table per month, from the month of date1 through the
		// month of date2 inclusive, or through the current month when the login has no end date.
		// Example: date1 in March and date2 in May touch the March, April and May tables. Months
		// without a table are skipped.
		Calendar dateMonth = (Calendar)date1.clone();
		while(TimeUtils.monthsDelta(dateMonth, date2) >= 0){
			String sessionTable = ServerUtils.getModuleMonthTableName("log_session", dateMonth.getTime(), mid);
			if(ServerUtils.tableExists(con, sessionTable)){
				String query = new StringBuilder("UPDATE ")
					.append(sessionTable)
					.append(" SET cid=? WHERE lid=?")
					.toString();
				PreparedStatement psUpdateSession = con.prepareStatement(query);
				psUpdateSession.setInt(1, cidTo);
				psUpdateSession.setInt(2, lid);
				// Every session of the login in that month's table moves to the target contract,
				// whatever its start time; cidFrom plays no part in the filter.
				psUpdateSession.executeUpdate();
				psUpdateSession.close();
			}
			dateMonth.add(Calendar.MONTH, 1);
		}
	}

	@Override
	protected void doSpecificWrapActions(int newLoginId, Date dateOpen,
			Date dateClose, Login login, TableCopier tableCopier)
			throws SQLException {
		// VoiceIp модуль не имеет специфичных действий при заворачивании лицевого счета
	}

	@Override
	protected void wrapLoginData(Login loginFrom, Login loginTo) throws SQLException {
		// The month span comes from the receiving login's dates, not the source login's, and an
		// empty end date again means up to the current month.
		Calendar date1 = TimeUtils.convertDateToCalendar(loginTo.getDate1());
		Calendar date2 = TimeUtils.convertDateToCalendar(loginTo.getDate2());

		if(date2 == null) {
			date2 = new GregorianCalendar();
		}
	
		Calendar dateMonth = (Calendar)date1.clone();

		while(TimeUtils.monthsDelta(dateMonth, date2) >= 0){
			String sessionTable = ServerUtils.getModuleMonthTableName("log_session", dateMonth.getTime(), mid);
			if(ServerUtils.tableExists(con, sessionTable)){
				// Sessions of the source login that start on or after the receiving login's start
				// date are reassigned to the receiving login and its contract; earlier sessions
				// stay with the source login.
				String query = new StringBuilder("UPDATE ")
					.append(sessionTable)
					.append(" SET cid=?, lid=? WHERE lid=? AND session_start>=?")
					.toString();
				PreparedStatement psUpdateSession = con.prepareStatement(query);
				psUpdateSession.setInt(1, loginTo.getCid());
				psUpdateSession.setInt(2, loginTo.getId());
				psUpdateSession.setInt(3, loginFrom.getId());
				psUpdateSession.setDate(4, TimeUtils.convertCalendarToSqlDate(date1));
				psUpdateSession.executeUpdate();
				psUpdateSession.close();
			}
			dateMonth.add(Calendar.MONTH, 1);
		}
	}

	/**
	 * Перерасчет после переноса логинов.
	 * Удаляются данные о начислении за пересчитываемые месяцы.
	 * После этого пересоздаются списания по сессиям и пересчитывается баланс.
	 */
	@Override
	public void recalcAfterMove(MonthForRecalc months, int cidFrom, int cidTo) throws SQLException{
		// These are the module's services outside max-traffic handling; when this list is blank,
		// nothing is deleted or recalculated.
		String sids = MaxTrafficCalculator.getModuleServicesWithoutMaxTraf(con,
				mid, Server.getSetupData().getModuleSetup(mid));
		if(Utils.notBlankString(sids)){
			// The delete is limited to both contracts and these services; sids is spliced in as
			// text, so it must be a comma-separated id list.
			String query = new StringBuilder("DELETE FROM contract_account WHERE ")
				.append("cid IN (").append(cidFrom)
				.append(", ").append(cidTo).append(") ")
				.append("AND yy=? AND mm=? ")
				.append("AND sid IN ( ")
				.append(sids)
				.append(")")
				.toString();
			PreparedStatement psDeleteAccount = con.prepareStatement(query);

			VoiceIpSessionUtils su = new VoiceIpSessionUtils(con, mid);
			BalanceUtils bu = new BalanceUtils(con);
			for (Calendar month : months.getMonths()){
				psDeleteAccount.setInt(1, month.get(Calendar.YEAR));
				// Calendar months are zero-based, so March yields 2 and is written as mm 3.
				psDeleteAccount.setInt(2, month.get(Calendar.MONTH)+1);
				// The month's old charges for both contracts are removed before either is rebuilt,
				// and each contract's balance is recomputed only after its charges are recreated
				// from sessions.
				psDeleteAccount.executeUpdate();
				su.setContractAccountFromSession(month, cidFrom);//пересоздаем списания по сессиям
				bu.setBalanceFromAccount(cidFrom, month);//пересчитываем баланс
				su.setContractAccountFromSession(month, cidTo);//пересоздаем списания по сессиям
				bu.setBalanceFromAccount(cidTo, month);//пересчитываем баланс
			}
			psDeleteAccount.close();
		}

	}

	@Override
	public VoiceIpLogin addLogin(Login login, ModuleSetup moduleSetup) {
		VoiceIpLogin result = null;
		try{
			String query = null;
			PreparedStatement ps = null;
			// The ceiling setting defaults to 10000; only logins below it take part in numbering.
			int topNocardLogin = moduleSetup.getInt("top.nocard.login", 10000);
			// The new login number is computed inside the INSERT: the largest existing login below
			// the ceiling plus one, or 0 when there is none. With logins 5, 7 and 12000 and a
			// ceiling of 10000, the new login is 8.
			query = new StringBuilder("INSERT INTO ")
				.append(tableName)
				.append(" (") 
				.append(" cid, login, date1, date2, ")
				.append("status, comment, object_id, type, pswd")
				.append(" ) ")
				.append("SELECT ?, IF(MAX(login) IS NULL, 0, MAX(login) + 1), ?, ?, ?, ?, ?, ?, ? ")
				.append("FROM ").append(tableName)
				.append(" WHERE login<").append(topNocardLogin)
				.toString();
			ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			ps.setInt(1, login.getCid());
			ps.setDate(2, TimeUtils.convertDateToSqlDate(login.getDate1()));
			ps.setDate(3, TimeUtils.convertDateToSqlDate(login.getDate2()));
			// A true status is stored as 0, any other as 1.
			ps.setInt(4, login.getStatus() ? 0 : 1);
			ps.setString(5, login.getComment());
			ps.setInt(6, login.getObjectId());
			// The login must be a VoiceIpLogin; any other type throws ClassCastException, which
			// the catch below turns into a null result.
			ps.setInt(7, ((VoiceIpLogin)login).getType());
			ps.setString(8, login.getPswd());
			ps.executeUpdate();
			// The row is read back by its generated id, so the caller receives the login number
			// the insert assigned.
			result = (VoiceIpLogin)getLoginByID(ServerUtils.lastInsertId(ps));
			ps.close();
		} catch (Exception e){
            e.printStackTrace();
        }
		return result;
	}

	@Override
	public void updateLogin(Login login) {
		try {
			String query = null;
			PreparedStatement ps = null;
			// Only dates, status, comment, object and type change; contract, login number and
			// password keep their stored values.
			query = new StringBuilder("UPDATE user_login_")
				.append(mid).append(" SET date1=?, ")
				.append("date2=?, status=?, comment=?, object_id=?, type=? WHERE id=?")
				.toString();
			ps = con.prepareStatement(query);
			ps.setDate(1, TimeUtils.convertDateToSqlDate(login.getDate1()));
			ps.setDate(2, TimeUtils.convertDateToSqlDate(login.getDate2()));
			ps.setInt(3, login.getStatus() ? 0 : 1);
			ps.setString(4, login.getComment());
			ps.setInt(5, login.getObjectId());
			ps.setInt(6, ((VoiceIpLogin)login).getType());
			ps.setInt(7, login.getId());
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see seltevo.billing.server.call.bean.LoginManager#checkAliases(seltevo.billing.server.call.bean.Login, java.util.Set)
	 */
	public String checkAliases(Login login, Set<String> aliases){
		// Delegates alias conflict checking to the inherited checkConflictAliases.
		return checkConflictAliases(login, aliases);
	}

}
