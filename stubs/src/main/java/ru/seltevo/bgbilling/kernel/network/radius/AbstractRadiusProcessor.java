package ru.seltevo.bgbilling.kernel.network.radius;

import java.sql.Connection;
import java.util.Collection;
import java.util.Set;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasList;
import seltevo.billing.common.BGException;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.card.bean.Card;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.radius.RadiusSetup;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public abstract class AbstractRadiusProcessor<C extends NasConnection<?>, N extends Nas<C, ?, ?>, P> implements RadiusProcessor<C, N, P> {
    protected RadiusSetup setup;
    protected int mid;
    protected String module;
    protected NasList<C, N> nasList;
    public AbstractRadiusProcessor(RadiusSetup setup, String module, int mid, NasList<C, N> nasList) throws BGException { }
    protected void preprocessAccessRequest(N nas, RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave) { }
    protected void preprocessAccountingRequest(N nas, RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave) { }
    protected abstract RadiusSession<N, P> newRadiusSession(Connection con, RadiusPacket request, RadiusSession.State state);
    protected Login getLogin(N nas, RadiusPacket request, RadiusPacket response, Connection con, String userName) { return null; }
    protected Login getLogin(Connection con, int cid, Card card) { return null; }
    protected int authentication(N nas, RadiusSession<N, P> session, RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave, int logRecordId) { return 0; }
    protected int authenticationImpl(N nas, RadiusSession<N, P> session, RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave, int logRecordId, boolean arg8) { return 0; }
    protected int authorization(N nas, RadiusSession<N, P> session, RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave, int logRecordId, ContractManager contrM, Contract contract, Login login, String userName) { return 0; }
    protected int executeError(N nas, RadiusPacket request, RadiusPacket response, int cid, int lid, int errorCode, int logRecordId) { return 0; }
    protected boolean checkService(Connection con, int cid, Set<Integer> sids) { return false; }
    protected void accounting(N nas, RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave) { }
    protected Collection<?> getConnectionList() { return null; }
    protected void addCommonStatusData(StringBuilder report) { }
}
