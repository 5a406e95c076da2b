package seltevo.billing.server.processor.voiceip;

import seltevo.billing.server.contract.bean.BalanceUtils;
import seltevo.billing.server.voiceip.bean.VoiceIpSession;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import ru.seltevo.bgbilling.server.util.ServerUtils;

/**
 * A call while the RADIUS process sees it: authorized at the Access-Request (checkRest gives the
 * time the contract may talk), kept by its NAS and saved to the month's session table at the
 * accounting stop.
 */
public class VoiceIpSessionRealtime extends VoiceIpSession {
    /** checkRest: the tariff cannot price the call (no tree, or no price for the number). */
    public static final int ERROR_NO_TARIFF = 3;
    /** checkRest: the balance pays for no time of the call. */
    public static final int ERROR_NO_MONEY = 4;

    private int nasId;
    private int requestLogRecordId;
    private int maxSessionTime;

    /**
     * Prices the call and sets the time it may last: the whole seconds the contract's balance pays
     * at the minute cost, at most maxTime (maxTime for a free call). 0 when the call may go on,
     * ERROR_NO_TARIFF when it cannot be priced, ERROR_NO_MONEY when the balance pays for no time.
     */
    public int checkRest(Connection con, int maxTime) {
        if (getSessionTime() < 0)
            setSessionTime(0);
        if (calculate(con) != 0)
            return ERROR_NO_TARIFF;
        maxSessionTime = maxTime;
        if (getMinuteCost() > 0) {
            BigDecimal balance = new BalanceUtils(con).getBalance(new Date(), getContract().getId());
            long seconds = balance.multiply(BigDecimal.valueOf(60))
                    .divide(new BigDecimal(Float.toString(getMinuteCost())), 0, RoundingMode.DOWN).longValue();
            if (seconds <= 0) {
                maxSessionTime = 0;
                return ERROR_NO_MONEY;
            }
            maxSessionTime = (int) Math.min(seconds, maxTime);
        }
        return 0;
    }

    /** The seconds the call may last, as checkRest found them. */
    public int getMaxSessionTime() {
        return maxSessionTime;
    }

    /** The services of the call: its service. */
    public Set<Integer> getServices() {
        return Collections.singleton(getServiceId());
    }

    public void setNasID(int nasId) {
        this.nasId = nasId;
    }

    /** The request-log row of the call's Access-Request (or of its stop, when none was kept). */
    public void setRequestLogRecordId(int id) {
        this.requestLogRecordId = id;
    }

    public int getRequestLogRecordId() {
        return requestLogRecordId;
    }

    public void addLogInfo(String s) {
        logger.info(s);
    }

    /**
     * Saves the calculated call as a row of the month's session table (named by
     * checkAndCreateTables); the new row's id becomes the log record id.
     */
    public void createSession(Connection con) {
        String query = "INSERT INTO " + logSessionTableName + " (type, nas_id, lid, cid, session_start, session_time,"
                + " round_session_time, from_number, to_number, dest_code, zone, min_cost, session_cost, oper_id,"
                + " oper_round_session_time, oper_session_cost, sid, h323_id, dc, lr)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, getCallType());
            ps.setInt(2, nasId);
            ps.setInt(3, getLogin().getId());
            ps.setInt(4, getContract().getId());
            ps.setTimestamp(5, new Timestamp(getStartTime().getTimeInMillis()));
            ps.setInt(6, getSessionTime());
            ps.setInt(7, getRoundSessionTime());
            ps.setString(8, getFromNumber() != null ? getFromNumber() : "");
            ps.setString(9, getToNumber() != null ? getToNumber() : "");
            ps.setInt(10, getDestCode());
            ps.setInt(11, getZoneCode());
            ps.setFloat(12, getMinuteCost());
            ps.setBigDecimal(13, getSessionCost());
            ps.setInt(14, getOperatorId());
            ps.setInt(15, getOperRoundSessionTime());
            ps.setBigDecimal(16, getOperSessionCost());
            ps.setInt(17, getServiceId());
            ps.setString(18, getH323ID() != null ? getH323ID() : "");
            ps.setString(19, getDisconnectCause());
            ps.setInt(20, requestLogRecordId);
            ps.executeUpdate();
            setLogRecordId(ServerUtils.lastInsertId(ps));
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
    }
}
