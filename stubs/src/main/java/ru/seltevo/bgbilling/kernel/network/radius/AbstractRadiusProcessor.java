package ru.seltevo.bgbilling.kernel.network.radius;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasList;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.card.bean.Card;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.radius.RadiusSetup;

/*
 * Stand-in for the RADIUS server's processor base. The flow of a request:
 * Access-Request: preprocessAccessRequest, request log, newRadiusSession, authentication (by
 * default authenticationImpl: login, status and period, password, contract, authorization),
 * reply Access-Accept (2) when it gives 0, else Access-Reject (3) through executeError;
 * Accounting-Request: preprocessAccountingRequest, accounting (reply Accounting-Response, 5).
 */
public abstract class AbstractRadiusProcessor<C extends NasConnection<?>, N extends Nas<C, ?, ?>, P> implements RadiusProcessor<C, N, P> {
    private static final Logger logger = Logger.getLogger(AbstractRadiusProcessor.class);

    /** Error codes of the base authentication: no login (or no contract) for the user name. */
    public static final int ERROR_NO_LOGIN = 1;
    /** The password does not match. */
    public static final int ERROR_PASSWORD = 2;
    /** The login is locked or out of its period. */
    public static final int ERROR_LOGIN_CLOSED = 5;

    protected RadiusSetup setup;
    protected int mid;
    protected String module;
    protected NasList<C, N> nasList;

    public AbstractRadiusProcessor(RadiusSetup setup, String module, int mid, NasList<C, N> nasList) throws BGException {
        this.setup = setup;
        this.module = module;
        this.mid = mid;
        this.nasList = nasList;
    }

    @Override
    public RadiusPacket process(RadiusPacket request) {
        String ip = request.getStringAttribute(-1, 4, "");
        N nas = null;
        try {
            // only a literal address: no name lookup
            if (ip.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
                nas = nasList.get(InetAddress.getByName(ip));
        } catch (UnknownHostException e) {
            logger.error(e.getMessage(), e);
        }
        if (nas == null || (request.getCode() != 1 && request.getCode() != 4))
            return null;
        RadiusPacket response = new RadiusPacket(0);
        // one database here: the connection serves as the slave connection too
        Connection con = setup.getDBConnectionFromPool();
        try {
            if (request.getCode() == 1) {
                preprocessAccessRequest(nas, request, response, con, con);
                int logRecordId = RadiusUtils.insertToLog(setup, mid, request, new Date());
                RadiusSession<N, P> session = newRadiusSession(con, request, null);
                int result = session == null ? executeError(nas, request, response, 0, 0, ERROR_NO_LOGIN, logRecordId)
                        : authentication(nas, session, request, response, con, con, logRecordId);
                response.setCode((byte) (result == 0 ? 2 : 3));
            } else {
                preprocessAccountingRequest(nas, request, response, con, con);
                accounting(nas, request, response, con, con);
            }
        } finally {
            ServerUtils.closeConnection(con);
        }
        return response;
    }

    protected void preprocessAccessRequest(N nas, RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave) {
    }

    protected void preprocessAccountingRequest(N nas, RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave) {
    }

    /** The session of an Access-Request; null when it cannot have one (no user name). */
    protected abstract RadiusSession<N, P> newRadiusSession(Connection con, RadiusPacket request, RadiusSession.State state);

    /** The login the request names; the processor of a module finds it, the base knows none. */
    protected Login getLogin(N nas, RadiusPacket request, RadiusPacket response, Connection con, String userName) {
        return null;
    }

    /** A login of contract cid for the card whose number was given as user name; none in the base. */
    protected Login getLogin(Connection con, int cid, Card card) {
        return null;
    }

    /** 0 when the request is accepted, else the code executeError returned. */
    protected int authentication(N nas, RadiusSession<N, P> session, RadiusPacket request, RadiusPacket response, Connection con,
            Connection conSlave, int logRecordId) {
        return authenticationImpl(nas, session, request, response, con, conSlave, logRecordId, false);
    }

    /**
     * The login (by getLogin, else from a card with the user name as its number), its status and
     * period, the password (session.checkPassword with User-Password), its contract, then
     * authorization. 0 when all pass, else the code executeError returned. The last argument is
     * not used by the stand-in.
     */
    protected int authenticationImpl(N nas, RadiusSession<N, P> session, RadiusPacket request, RadiusPacket response, Connection con,
            Connection conSlave, int logRecordId, boolean flag) {
        Login login = getLogin(nas, request, response, con, session.userName);
        if (login == null) {
            Card card = findCard(con, session.userName);
            if (card != null)
                login = getLogin(con, card.getCid(), card);
        }
        if (login == null)
            return executeError(nas, request, response, 0, 0, ERROR_NO_LOGIN, logRecordId);
        int cid = login.getCid();
        int lid = login.getId();
        String today = TimeUtils.format(new Date(), "yyyyMMdd");
        if (!login.getStatus() || (login.getDate1() != null && TimeUtils.format(login.getDate1(), "yyyyMMdd").compareTo(today) > 0)
                || (login.getDate2() != null && TimeUtils.format(login.getDate2(), "yyyyMMdd").compareTo(today) < 0))
            return executeError(nas, request, response, cid, lid, ERROR_LOGIN_CLOSED, logRecordId);
        session.login = login;
        if (!session.checkPassword(nas, request, response, request.getStringAttribute(-1, 2, null), nas.getSecret()))
            return executeError(nas, request, response, cid, lid, ERROR_PASSWORD, logRecordId);
        ContractManager contrM = new ContractManager(con);
        Contract contract = contrM.getContractByID(cid);
        if (contract == null)
            return executeError(nas, request, response, cid, lid, ERROR_NO_LOGIN, logRecordId);
        int result = authorization(nas, session, request, response, con, conSlave, logRecordId, contrM, contract, login, session.userName);
        return result == 0 ? 0 : executeError(nas, request, response, cid, lid, result, logRecordId);
    }

    /** 0 when the found login may use the service, else an error code; the base allows all. */
    protected int authorization(N nas, RadiusSession<N, P> session, RadiusPacket request, RadiusPacket response, Connection con,
            Connection conSlave, int logRecordId, ContractManager contrM, Contract contract, Login login, String userName) {
        return 0;
    }

    /** Makes the reply an Access-Reject and returns errorCode. */
    protected int executeError(N nas, RadiusPacket request, RadiusPacket response, int cid, int lid, int errorCode, int logRecordId) {
        logger.info("Reject code " + errorCode + ", cid " + cid + ", lid " + lid + ", log " + logRecordId);
        response.setCode((byte) 3);
        return errorCode;
    }

    /** True when contract cid has each service of sids today (table contract_service). */
    protected boolean checkService(Connection con, int cid, Set<Integer> sids) {
        try (PreparedStatement ps = con.prepareStatement("SELECT 1 FROM contract_service WHERE cid=? AND sid=?"
                + " AND (date1 IS NULL OR date1<=CURDATE()) AND (date2 IS NULL OR date2>=CURDATE())")) {
            for (int sid : sids) {
                ps.setInt(1, cid);
                ps.setInt(2, sid);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next())
                        return false;
                }
            }
            return true;
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    /** Answers Accounting-Response; a module's processor bills the stops. */
    protected void accounting(N nas, RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave) {
        response.setCode((byte) 5);
    }

    /** The live connections of all NASes. */
    protected Collection<?> getConnectionList() {
        List<C> result = new ArrayList<C>();
        for (C c : nasList.connections())
            result.add(c);
        return result;
    }

    /** One line a NAS: the NAS and the number of its live connections. */
    protected void addCommonStatusData(StringBuilder report) {
        for (N nas : nasList.nases())
            report.append("\nNAS ").append(nas).append(": ").append(nas.connections().size()).append(" connections");
    }

    private Card findCard(Connection con, String number) {
        try (PreparedStatement ps = con.prepareStatement("SELECT number, pin, cid FROM card WHERE number=?")) {
            ps.setString(1, number);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? new Card(rs.getString(1), rs.getString(2), rs.getInt(3)) : null;
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }
}
