/*
 * Represents one call connection in a VoIP NAS's table and its accounting stop. stopConnection
 * runs the stop steps under a lock held by each connection. It marks the connection stopped and,
 * when a request is given, records the disconnect cause and may zero the session time. It then
 * rates and stores the session and may recalculate the contract balance.
 */
package ru.seltevo.bgbilling.modules.voiceip.radius;

import seltevo.billing.server.contract.bean.BalanceUtils;
import seltevo.billing.server.processor.voiceip.VoiceIpSessionRealtime;
import seltevo.billing.server.radius.RadiusSetup;
import seltevo.billing.server.voiceip.bean.VoiceIpLogin;
import seltevo.billing.server.voiceip.bean.VoiceIpSessionUtils;

import java.sql.Connection;
import java.util.StringTokenizer;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasList;

public class VoiceIpNasConnection extends NasConnection<VoiceIpSessionRealtime>
{
    /**
     * Per-instance lock, so two stops of the same connection run one after the other. It does not
     * stop a second stop from running again.
     */
    private final Object mutex = new Object();

    /**
     * Ключ в {@link VoiceIpNas#connections}.
     * <br>Устанавливается в {@link VoiceIpNas#setConnection(VoiceIpNasConnection, RadiusPacket, Connection, Connection)}
     * когда соединение добавляется в Nas.
     */
    protected volatile String key;

    public VoiceIpNasConnection(VoiceIpSessionRealtime session, RadiusSetup setup, NasList<? extends NasConnection<?>, ? extends Nas<? extends NasConnection<?>, ?, ?>> nasList, int nasID)
    {
        super(session, setup, nasList, nasID);
    }

    public String getKey()
    {
        return key;
    }

    public void setKey( String key )
    {
        this.key = key;
    }

    public void stopConnection(VoiceIpNas nas, RadiusPacket request, Connection con)
    {
        synchronized( mutex )
        {
            stopConnectionImpl(nas, request, con);
        }
    }

	private void stopConnectionImpl(VoiceIpNas nas, RadiusPacket request, Connection con)
	{
		try
        {
        	// The status becomes stopped first, even when the request is null or a later step
        	// throws.
        	setStatus(Status.stopped);

            VoiceIpSessionRealtime session = getSession();

            String ignoreDC = setup.get("voip.ignore.dc", null);
            if( request != null )
            {
                session.setDisconnectCause(request.getStringAttribute(nas.getVendorCode(), 30, null));
                // The ignore list is checked only for logins whose DC filter mode is not 1, and
                // only when "voip.ignore.dc" is set.
                if( ((VoiceIpLogin)session.getLogin()).getUseDcFilterMode() != 1 && ignoreDC != null )
                {
                    // Tokens are split on ';' or ',' and trimmed. For example, "16; 17" with cause
                    // 17 sets the session time to 0 before rating.
                    StringTokenizer st = new StringTokenizer(ignoreDC, ";,");
                    while( st.hasMoreTokens() )
                    {
                        String dc = st.nextToken().trim();
                        if( dc.equals(String.valueOf(session.getDisconnectCause())) )
                        {
                            session.addLogInfo("Setting session time = 0 because H323 disconnect cause = " + session.getDisconnectCause());
                            session.setSessionTime(0);
                            break;
                        }
                    }
                }

                // The tables must exist before calculate and createSession write to them, and the
                // session is rated before it is saved.
                session.checkAndCreateTables(con, setup);
                session.calculate(con);
                session.createSession(con);

                int cid = session.getContract().getID();
                // пересчет баланса
                VoiceIpLogin login = (VoiceIpLogin)session.getLogin();
                // Only balance mode 0 recalculates here. It rebuilds the contract's account for
                // the session's service from the start time, then sets the balance from that
                // account.
                if( login.getBalanceRecalcMode() == 0 )
                {
                    VoiceIpSessionUtils su = new VoiceIpSessionUtils(con, setup.getModuleId());
                    su.setContractAccountFromSession(session.getStartTime(), cid, session.getServiceId());
                    BalanceUtils cu = new BalanceUtils(con);
                    cu.setBalanceFromAccount(session.getContract(), session.getStartTime());
                }
            }
        }
        catch( Exception ex )
        {
            // Any failure is printed and swallowed, so the caller cannot tell whether the session
            // was saved.
            ex.printStackTrace();
        }
	}
}
