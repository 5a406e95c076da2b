/*
 * Serves RADIUS for a voice-over-IP billing module, covering both authorization and accounting.
 * Preprocessing classifies each packet as an incoming or outgoing call from NAS settings and
 * vendor attributes, and stores that as the CALL_TYPE packet option that later stages read.
 * Authorization matches a login, contract, tariff and service, writes result codes and limits into
 * the response, and keeps a VoiceIpNasConnection in the NAS for each call it lets through.
 * Accounting-stop packets look up that connection by conference id and stop it. If no connection
 * is kept, a session is rebuilt from the stop packet alone and billed once. The zone-traffic cache
 * and the per-login-type attribute map loaded at startup are shared by all requests.
 */
package ru.seltevo.bgbilling.modules.voiceip.radius;

import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.common.VersionInfo;
import seltevo.billing.server.admin.errorlog.AlarmSender;
import seltevo.billing.server.admin.eventbus.BillingEventBus;
import seltevo.billing.server.call.bean.CardCallUtils;
import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.card.bean.Card;
import seltevo.billing.server.contract.bean.BalanceUtils;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.processor.voiceip.EventBusListener;
import seltevo.billing.server.processor.voiceip.VoiceIpSessionRealtime;
import seltevo.billing.server.radius.RadiusSetup;
import seltevo.billing.server.tariff.bean.TimeTypeCache;
import seltevo.billing.server.tariff.voice.calc.ItemZoneTrafficCache;
import seltevo.billing.server.voiceip.bean.LoginType;
import seltevo.billing.server.voiceip.bean.LoginTypeManager;
import seltevo.billing.server.voiceip.bean.VoiceIpLogin;
import seltevo.billing.server.voiceip.bean.VoiceIpLoginManager;
import seltevo.billing.server.voiceip.bean.VoiceIpSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.kernel.admin.server.errorlog.DatabaseCheckTask;
import ru.seltevo.bgbilling.kernel.network.radius.AbstractRadiusProcessor;
import ru.seltevo.bgbilling.kernel.network.radius.Digest5090RadiusSession;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusDictionary;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusListener;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusProcessor;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusSession;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusUtils;
import ru.seltevo.bgbilling.kernel.network.radius.eap.EAPSession;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnectionInspector;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasList;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;

/**
 * Binds the generic RADIUS processor to the voice NAS, connection and session-params types of this
 * module.
 */
public class VoiceIpRadiusProcessor
    extends
    AbstractRadiusProcessor<VoiceIpNasConnection, VoiceIpNas, VoiceIpRadiusSessionParams>
{
    private static final Logger logger = Logger.getLogger( VoiceIpRadiusProcessor.class );
    
    /**
     * These are the same option objects VoiceIpNas exposes, so a value stored on a packet under
     * either name is read back under the other.
     */
    public static final RadiusPacket.RadiusPacketOption<Integer> CALL_TYPE = VoiceIpNas.CALL_TYPE;
    public static final RadiusPacket.RadiusPacketOption<Integer> FIND_MODE  = VoiceIpNas.FIND_MODE;
    public static final RadiusPacket.RadiusPacketOption<Integer> SERVICE    = VoiceIpNas.SERVICE;
    public static final RadiusPacket.RadiusPacketOption<Integer> OPERATOR   = VoiceIpNas.OPERATOR;
    
    /**
     * These are the only two call-type values accepted as valid. Any other value, or a missing
     * one, makes getCallType return -1.
     */
    public static final int OUTGOING_CALL = 1;
    public static final int INCOMING_CALL = 2;

    /**
     * A single cache instance serves every login. initZoneTraffics refreshes it for the login at
     * hand and hands this same object to each session.
     */
    private final ItemZoneTrafficCache itemZoneTrafficCache = new ItemZoneTrafficCache(); 

    /**
     * Maps a login type id to its name/value attribute pairs. It is filled once in init and read
     * by addLoginTypeAttributes for logins whose type is not 0.
     */
    private Map<Integer, List<String[]>> loginTypeAttributes = null;
    
    public VoiceIpRadiusProcessor(RadiusSetup setup, int mid)
        throws BGException
    {
        // The anonymous NasList makes each configured NAS a VoiceIpNas, casting the processor back
        // to this class so the NAS can call into it.
        super(setup, "voiceip", mid, new NasList<VoiceIpNasConnection, VoiceIpNas>()
        {
            @Override
            protected VoiceIpNas newNas(RadiusSetup setup, RadiusProcessor<VoiceIpNasConnection, VoiceIpNas, ?> processor, int id, VoiceIpNas oldNas, InetAddress nasIPAddress, 
            		String nasIdentifier, int vendorCode, ParameterMap conf, byte[] secret, ConcurrentMap<String, VoiceIpNasConnection> connections, String script, NasConnectionInspector inspector)
            {
                return new VoiceIpNas(setup, (VoiceIpRadiusProcessor)processor, id, oldNas, nasIPAddress, nasIdentifier, vendorCode, conf, secret, connections, script, inspector);
            }

        });
        
        // init runs after the base constructor, so setup, nasList and mid are already assigned
        // when it loads from the database.
        init();
    }

    private void init()
    {
        // Takes app.name from the JVM system property when one is set, and otherwise uses the
        // fixed default.
        setup.set("app.name", System.getProperty("app.name", "BGRadiusVoip"));

        AlarmSender.initSender(setup);
        AlarmSender.registerAlarmTask(new DatabaseCheckTask());

        // A pooled connection is borrowed only for the startup load and is always returned in the
        // finally block. An exception while loading is printed, and startup goes on with whatever
        // was loaded.
        Connection con = setup.getDBConnectionFromPool();
        try
        {
            // Loading the NAS list before anything else lets requests find their VoiceIpNas and
            // its configuration.
            nasList.load(setup, this, con, mid);
            LoginTypeManager ltm = new LoginTypeManager(con, mid);
            loginTypeAttributes = ltm.getAttributesMap();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            ServerUtils.closeConnection(con);
        }

        // The event bus listener is registered after the bus is initialised, because
        // addBusEventListener needs the bus to exist.
        BillingEventBus.initBus(setup, false, true);
        BillingEventBus.addBusEventListener(new EventBusListener());
        
        // The setting is in seconds and the field is in milliseconds. The default of 300 gives
        // 300000 ms, the same as the field initialiser.
        zoneTrafficCacheTime = setup.getLong( "radius.zoneTrafficCacheTime", 300 ) * 1000;
        
        // On a "reload" action only the cache interval is reread. The NAS list and the login type
        // attributes stay as they were loaded in init.
        setup.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if ("reload".equals(e.getActionCommand()))
                {
                    zoneTrafficCacheTime = setup.getLong( "radius.zoneTrafficCacheTime", 300 ) * 1000;
                }
            }
        });
    }

    /**
     * Sets CALL_TYPE on the request, or leaves it unset when no rule matches. Request code 1 reads
     * the auth.in/auth.out keys, and any other code reads acct.in/acct.out. Each key holds
     * ";"-separated "type/origin" pairs, trimmed but not lowercased, so they only match when
     * written in lowercase.
     */
    private void setCallType(VoiceIpNas nas, RadiusPacket request)
    {
        ParameterMap _conf = nas.getConf();
        // The in and out defaults differ only in their second part: "voip/originate" for incoming
        // and "voip/answer" for outgoing.
        String inCall = request.getCode() == 1 ? _conf.get("auth.in", "voip/originate")
                : _conf.get("acct.in", "voip/originate");

        String outCall = request.getCode() == 1 ? _conf.get("auth.out", "voip/answer")
                : _conf.get("acct.out", "voip/answer");

        // Splitting "voip/answer; voip/originate" gives two entries, and trimming turns the second
        // into "voip/originate".
        String[] outCallsArray = outCall.split(";");

        Set<String> outCalls = new HashSet<String>();
        for (int i = 0; i < outCallsArray.length; i++)
        {
            outCalls.add(outCallsArray[i].trim());
        }

        String[] inCallsArray = inCall.split(";");

        Set<String> inCalls = new HashSet<String>();
        for (int i = 0; i < inCallsArray.length; i++)
        {
            inCalls.add(inCallsArray[i].trim());
        }

        // "all/all" is compared with the whole raw setting, so it takes effect only when it is the
        // sole value. The out side is checked first, so it wins when both sides are set to
        // "all/all".
        if (outCall.equals("all/all"))
        {
            request.setOption(CALL_TYPE, OUTGOING_CALL);
        }
        else if (inCall.equals("all/all"))
        {
            request.setOption(CALL_TYPE, INCOMING_CALL);
        }
        else
        {
            // Vendor attribute 27 supplies the part before "/" and vendor attribute 26 the part
            // after it. If either one is absent, no call type is set.
            RadiusAttribute.RadiusAttributeString callType = (RadiusAttribute.RadiusAttributeString)request.getAttribute(nas.getVendorCode(), 27);
            RadiusAttribute.RadiusAttributeString callOrigin = (RadiusAttribute.RadiusAttributeString)request.getAttribute(nas.getVendorCode(), 26);
            if (callType != null && callOrigin != null)
            {
                // For example, 27="VoIP" and 26="Answer" give "voip/answer", which matches the
                // default out list and marks the call OUTGOING_CALL. An out match is checked
                // before an in match.
                String callRef = callType.getValue().toLowerCase() + "/" + callOrigin.getValue().toLowerCase();

                if (outCalls.contains(callRef))
                {
                    request.setOption(CALL_TYPE, OUTGOING_CALL);
                }
                else if (inCalls.contains(callRef))
                {
                    request.setOption(CALL_TYPE, INCOMING_CALL);
                }
            }
        }
    }

    /**
     * Returns the stored call type only when it is INCOMING_CALL or OUTGOING_CALL, and -1 in every
     * other case, including when setCallType found no match.
     */
    private int getCallType(RadiusPacket request)
    {
        Integer callType = request.getOption(CALL_TYPE);
        if (callType != null && (callType == INCOMING_CALL || callType == OUTGOING_CALL))
            return callType;
        return -1;
    }

    /**
     * The call type is fixed before base preprocessing runs. The realm is removed only after base
     * preprocessing, so the base step still sees the full name.
     */
    @Override
    protected void preprocessAccessRequest(VoiceIpNas nas, RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave)
    {
        // установка признака исходящий ли это пакет (или возможно входящий)
        setCallType(nas, request);
        super.preprocessAccessRequest(nas, request, response, con, conSlave);
        nas.removeRealm(request);
    }

    @Override
    protected void preprocessAccountingRequest(VoiceIpNas nas, RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave)
    {
        setCallType(nas, request);
        super.preprocessAccountingRequest(nas, request, response, con, conSlave);
        nas.removeRealm(request);
    }

    /**
     * Builds an EAP session when attribute 79 is present. Otherwise it builds a Digest5090 session
     * when attribute 108 is present, and otherwise a plain session. Every variant carries the call
     * type, and every variant skips the password check for a found login whose isAuthCheckPassword
     * is false.
     */
    @Override
    protected RadiusSession<VoiceIpNas, VoiceIpRadiusSessionParams> newRadiusSession(Connection con, RadiusPacket request, RadiusSession.State state)
    {
        // Returns null when the request has no attribute 1, so no session is built for it.
        RadiusAttribute.RadiusAttributeString userNameAttribute = (RadiusAttribute.RadiusAttributeString)request.getAttribute(-1, 1);
        if (userNameAttribute == null)
            return null;

        // The call type was set on the packet during preprocessing. Here it is copied into the
        // session params, where authentication and authorization read it.
        int callType = getCallType(request);
        try
        {
            // The time-type limit map is refreshed on every new session. A failure is only logged,
            // and session creation continues.
            TimeTypeCache.updateLimitMap(con);
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
        }

        String userName = userNameAttribute.getValue();
        // возможно здесь имеется устаревший способ указать домен после @
        userName = Utils.deleteAfterDog(userName);

        // обрезаем имя домена до первого символа '\'
        int pos = userName.indexOf('\\');
        // Only the part after the first backslash is kept. For example, "office\\1001" becomes
        // "1001", and a name with no backslash is left unchanged.
        if (pos >= 0)
            userName = userName.substring(pos + 1);

        // The session keeps its own clone of the attribute rather than the request's instance.
        userNameAttribute = userNameAttribute.clone();

        if (request.getAttribute(-1, 79) != null)
        {
            return new EAPSession<VoiceIpNas, VoiceIpRadiusSessionParams>(userName, userNameAttribute, new VoiceIpRadiusSessionParams(callType))
            {
                @Override
                public boolean checkPassword(VoiceIpNas nas, RadiusPacket request, RadiusPacket response, String openPassw, byte[] secret)
                {
                    // "login" is the session's matched login. When it is set and does not require
                    // a password check, the request passes regardless of the supplied password.
                    // Otherwise the result depends on the EAP check.
                    if (login != null && !((VoiceIpLogin)login).isAuthCheckPassword())
                        return true;
                    if (super.checkPassword(nas, request, response, openPassw, secret))
                        return true;
                    return false;
                }
            };
        }
        else if (request.getAttribute(-1, 108) != null)
        {
            // The previous state value is passed on, when there is one, so a multi-step digest
            // exchange can continue on the same session.
            return new Digest5090RadiusSession<VoiceIpNas, VoiceIpRadiusSessionParams>(state != null ? state.state : null, userName, userNameAttribute,
                    new VoiceIpRadiusSessionParams(callType))
            {
                @Override
                public boolean checkPassword(VoiceIpNas nas, RadiusPacket request, RadiusPacket response, String openPassw, byte[] secret)
                {
                    if (login != null && !((VoiceIpLogin)login).isAuthCheckPassword())
                        return true;
                    if (super.checkPassword(nas, request, response, openPassw, secret))
                        return true;
                    return false;
                }
            };
        }

        // This is the fallback for requests with neither attribute 79 nor 108. Its password rule
        // is the same as in the two variants above.
        return new RadiusSession<VoiceIpNas, VoiceIpRadiusSessionParams>(state != null ? state.state : null, userName, userNameAttribute, new VoiceIpRadiusSessionParams(
                callType))
        {
            @Override
            public boolean checkPassword(VoiceIpNas nas, RadiusPacket request, RadiusPacket response, String openPassw, byte[] secret)
            {
                if (login != null && !((VoiceIpLogin)login).isAuthCheckPassword())
                    return true;
                if (super.checkPassword(nas, request, response, openPassw, secret))
                    return true;
                return false;
            }
        };
    }

    /**
     * Finds the login through the NAS's find processor. The search is driven by the request and
     * the FIND_MODE option, not by userName. Any exception is printed and null is returned.
     */
    @Override
    protected Login getLogin(VoiceIpNas nas, RadiusPacket req, RadiusPacket resp, Connection con, String userName)
    {
        VoiceIpLogin result = null;
        try
        {
            // When no script set FIND_MODE, -1 is passed through to the find processor.
            Integer findMode = req.getOption(FIND_MODE);
            if (findMode == null)
                findMode = -1;
            result = nas.getFindProcessor().findLogin(req, con, findMode, new Date());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (result != null && logger.isDebugEnabled())
            logger.debug("Found login type " + result.getType());
        return result;
    }

    /**
     * Creates a login for a card and contract through CardCallUtils, then reloads it by id and
     * applies the options of a new, empty LoginType. When the id is not positive, or any step
     * throws, it returns null.
     */
    @Override
    protected Login getLogin(Connection conCache, int cid, Card card)
    {
        Login result = null;
        try
        {
            int lid = new CardCallUtils(conCache, mid).createLogin(cid, card, 0);
            if (lid > 0)
            {
                result = new VoiceIpLoginManager(conCache, mid).getLoginByID(lid);
                ((VoiceIpLogin)result).importTypeOptions(new LoginType());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Outgoing calls go through the base authenticationImpl with the final flag false. Incoming
     * calls look up the login from the request and go straight to authorization, with no password
     * check. A request of any other call type is rejected with code 13.
     */
    @Override
    protected int authentication(VoiceIpNas nas, RadiusSession<VoiceIpNas, VoiceIpRadiusSessionParams> session, RadiusPacket request, RadiusPacket response,
            Connection con, Connection conSlave, int log_record_id)
    {
        int callType = session.sessionParams.callType;
        if (callType == OUTGOING_CALL)
        {
            logger.debug("Process outgoing auth " + request.toString());

            return authenticationImpl(nas, session, request, response, con, conSlave, log_record_id, false);
        }

        if (callType == INCOMING_CALL)
        {
            String userName = session.userName;
            
            ContractManager contrM = new ContractManager(con);
            // A missing login for an incoming call ends in code 14 with contract and login ids of
            // 0.
            VoiceIpLogin login = (VoiceIpLogin)getLogin(nas, request, response, con, userName);
            
            if (login != null)
            {
                Contract contract = contrM.getContractByID(login.getCid());
                int errorCode = authorization(nas, session, request, response, con, conSlave, log_record_id, contrM, contract, login, userName);

                if (errorCode == 0)
                    return 0; // авторизация прошла

                // Any nonzero authorization code is passed to executeError along with the ids it
                // has. A null contract is sent as id 0.
                return executeError(nas, request, response, contract != null ? contract.getID() : 0, login != null ? login.getId() : 0, errorCode, log_record_id);
            }
            else
                return executeError(nas, request, response, 0, 0, 14, log_record_id);
        }

        return executeError(nas, request, response, 0, 0, 13, log_record_id);
    }

    /**
     * Returns 0 on success, otherwise a code passed on to executeError. 3 is no tariff plan
     * (outgoing only), 7 no service, 13 a call direction whose tariff type is 0 for the login,
     * 19 a failed service check, or whatever processOutgoingCall returns. Login attributes are
     * added only on 0.
     */
    @Override
    protected int authorization(VoiceIpNas nas, RadiusSession<VoiceIpNas, VoiceIpRadiusSessionParams> radiusSession, RadiusPacket request, RadiusPacket response,
            Connection con, Connection conSlave, int log_record_id, ContractManager contrM, Contract contract, Login _login, String userName)
    {
        int errorCode = 0;

        // The contract's tariff tree set is loaded for today on every authorization, whatever the
        // direction. Only outgoing calls then insist that a tree exists for the current time.
        contract.setTts(contrM.getTariffTreeSetForDay(contract.getID(), new GregorianCalendar(), module, mid, true));

        if (radiusSession.sessionParams.callType == OUTGOING_CALL)
        {
            logger.debug("Checking tariff...");
            if (contract.getTts().getTree(new GregorianCalendar()) == null)
            {
                logger.debug("Tariff plan not found.");
                return 3;
            }
        }

        VoiceIpLogin login = (VoiceIpLogin)_login;
        // The realtime session is set up step by step. Each failed check below sets an error code
        // and nulls the session, which skips every step that follows.
        VoiceIpSessionRealtime session = new VoiceIpSessionRealtime();
        // The zone-traffic cache is refreshed for this login at the current time before the
        // session starts using it.
        session.setItemZoneTrafficCache( initZoneTraffics(login.getId(), con, new GregorianCalendar()));
        int sid = -1;
        session.setContract(contract);
        session.setLogin(login);
        session.setCallType(radiusSession.sessionParams.callType);

        // A positive SERVICE option set on the packet wins. Otherwise the NAS picks the service
        // from its configuration.
        Integer requestServiceId = request.getOption(SERVICE);
        if (requestServiceId != null && requestServiceId > 0)
        {
            sid = requestServiceId;
            if (logger.isDebugEnabled())
                logger.debug("Taking service from script setting=" + requestServiceId);
        }
        else
        {
            sid = nas.getService(0, null, null);
        }

        Integer operatorId = request.getOption(OPERATOR);
        if (operatorId != null)
            session.setOperatorId(operatorId);

        // Only a negative id fails here with code 7, so a service id of 0 goes on to the later
        // checks.
        if (sid < 0)
        {
            errorCode = 7;
            session = null;
        }

        // If the login's tariff type for this direction is 0, the call is refused with code 13.
        if (session != null)
        {
            if (session.getCallType() == INCOMING_CALL && login.getInTariffType() == 0)
                session = null;
            else if (session.getCallType() == OUTGOING_CALL && login.getOutTariffType() == 0)
                session = null;
            if (session == null)
                errorCode = 13;
        } // Check call type allowed for login

        if (session != null)
        {
            session.setServiceId(sid);
            Set<Integer> sidSet = session.getServices();

            // Passes the set of services collected by the session to checkService for this
            // contract. A negative result gives code 19.
            if (!checkService(con, contract.getID(), sidSet))
            {
                errorCode = 19;
                session = null;
            }
        }

        if (session != null)
        {
            session.setMid(mid);
            session.setRequestLogRecordId(log_record_id);
            // The calling number is taken from attribute 31 and the called number from attribute
            // 30. Both are passed through deleteBeforeSharp before they are stored.
            session.setFromNumber(Utils.deleteBeforeSharp(request.getStringAttribute(-1, 31, null)));
            session.setToNumber(Utils.deleteBeforeSharp(request.getStringAttribute(-1, 30, null)));
            session.setStartTime(new GregorianCalendar());
            int callType = radiusSession.sessionParams.callType;
            // An outgoing call takes its result from processOutgoingCall. An incoming call is
            // accepted at once: code 2, vendor attribute 103 "0", a call to checkRest and a saved
            // NAS connection. The incoming branch leaves errorCode at 0 whatever checkRest
            // returns.
            if (callType == OUTGOING_CALL)
            {
                errorCode = processOutgoingCall(con, conSlave, nas, request, response, session);
            }
            else if (callType == INCOMING_CALL)
            {
                response.setStringAttribute(nas.getVendorCode(), 103, "0");
                response.setCode((byte)2);
                session.checkRest(con, getMaxTime());
                // Registering the connection in the NAS lets the later accounting stop find this
                // session by its conference id.
                VoiceIpNasConnection nasCon = new VoiceIpNasConnection(session, setup, nasList, nas.getId());

                nas.setConnection(nasCon, request, con, conSlave);
            }
            if (errorCode == 0)
            {
                // Добавляем атрибуты
                addLoginAttributes(response, con, session);
            }
        }

        // A nonzero value here makes authentication call executeError, which writes the code into
        // the response.
        return errorCode;
    }

    /**
     * Always writes the error code as vendor attribute 103. For code 4 on a NAS where the credit
     * amount is not disabled, it also adds the contract's balance as vendor attribute 101. After
     * that the base class handles the rest.
     */
    @Override
    protected int executeError(VoiceIpNas nas, RadiusPacket request, RadiusPacket response, int cid, int lid, int errorCode, int logRecordId)
    {
        response.setStringAttribute(nas.getVendorCode(), 103, String.valueOf(errorCode));

        if (errorCode == 4 && !nas.isNoCreditAmount())
        {
            // A separate pooled connection is borrowed just for the balance query and returned in
            // the finally block. A failed query is logged, and the response goes out without the
            // balance.
            Connection con = setup.getDBConnectionFromPool();
            try
            {
                float summa = new BalanceUtils(con).getBalance( new Date(), cid ).floatValue();
                // The balance is rounded up to the cent and then offset by balance.summa.shift.
                // For example, 12.341 becomes 12.35 and -5.678 becomes -5.67, and with a shift of
                // 10 the value 12.35 becomes 22.35.
                summa = setup.getFloat("balance.summa.shift", (float )0.0) + (float)Math.ceil(summa * 100) / 100;

                response.setStringAttribute(nas.getVendorCode(), 101, String.valueOf(summa));
            }
            catch (Exception e)
            {
                logger.error(e.getMessage(), e);
            }
            finally
            {
                ServerUtils.closeConnection(con);
            }
        }

        return super.executeError(nas, request, response, cid, lid, errorCode, logRecordId);
    }

    /**
     * Returns 0 when the call is accepted. Otherwise it returns the nonzero value from checkRest,
     * or 12 when the NAS refuses to store the connection. Unless the NAS disables it, the rounded
     * and shifted balance is written as vendor attribute 101 first, using the same formula as
     * executeError.
     */
    private int processOutgoingCall(Connection con, Connection conSlave, VoiceIpNas nas, RadiusPacket request, RadiusPacket response, VoiceIpSessionRealtime session)
    {
        int errorCode = 0;
        String opponent_station = session.getOpponentStation();
        Contract contract = session.getContract();

        // Добавляем баланс
        if (!nas.isNoCreditAmount())
        {
            float summa = new BalanceUtils(con).getBalance( new Date(), contract.getId() ).floatValue();
            summa = setup.getFloat("balance.summa.shift", (float )0.0) + (float)Math.ceil(summa * 100) / 100;

            response.setStringAttribute(nas.getVendorCode(), 101, String.valueOf(summa));
        }

        // With no opponent station, the call is accepted with no time limit and no NAS connection
        // is stored for it.
        if (opponent_station == null)
        {
            response.setStringAttribute(nas.getVendorCode(), 103, "0");
            response.setCode((byte)2);
        }
        else
        {
            // checkRest uses the voip.max.time cap. Any nonzero result is returned unchanged as
            // the error code.
            int error = session.checkRest(con, getMaxTime());

            if (error != 0)
            {
                errorCode = error;
            }
            else
            {
                // The session's maximum time, as computed by checkRest, is sent in the NAS's
                // configured credit-time attribute before the connection is stored.
                response.setStringAttribute(nas.getVendorCode(), nas.getCreditTimeAttrType(), String.valueOf(session.getMaxSessionTime()));

                VoiceIpNasConnection nasCon = new VoiceIpNasConnection(session, setup, nasList, nas.getId());

                // Vendor attribute 103 is set to "0" only when the connection is stored. Otherwise
                // code 12 goes back to authorization.
                if (nas.setConnection(nasCon, request, con, conSlave))
                    response.setStringAttribute(nas.getVendorCode(), 103, "0");
                else
                    errorCode = 12;
            }
        }

        return errorCode;
    }

    /**
     * The maximum call length in seconds, 1800 by default. Accounting also treats any stored
     * connection older than twice this value as stale.
     */
    private final int getMaxTime()
    {
        return setup.getInt("voip.max.time", 1800); // 30минут
    }

    /**
     * Written by init and by the reload listener, and read by every request. Being volatile makes
     * a new value visible to other threads without locking.
     */
    private volatile long zoneTrafficCacheTime = 1000 * 60 * 5; // задержка повторного чтения тарифицируемых трафиков, мсек
    
    /**
     * Asks the shared cache to refresh for this login and time. The interval that decides whether
     * a refresh is due is passed along with the request. It returns the shared instance, not a
     * copy.
     */
    private ItemZoneTrafficCache initZoneTraffics( int loginId, Connection conCache, Calendar time )
    {
        itemZoneTrafficCache.tryUpdate(conCache, mid, loginId, time, zoneTrafficCacheTime);
        return itemZoneTrafficCache;
    }

    /**
     * The login's "default" AVP pairs are added first. Then a login of type 0 gets attributes from
     * the default.login.attributes setting, and any other type gets the attributes loaded for that
     * type at startup. A pair whose attribute the dictionary cannot build is skipped.
     */
    private void addLoginAttributes(RadiusPacket response, Connection con, VoiceIpSession session)
    {
        VoiceIpLogin login = (VoiceIpLogin)session.getLogin();
                
        VoiceIpLoginManager vlu = new VoiceIpLoginManager(con, mid);
        Map<String, List<String[]>> avp = vlu.loadAVPPairs(login);
        List<String[]> pairs = avp.get("default");
        if( pairs != null )
        {
            String[] pair = null;
            for (Iterator<String[]> it = pairs.iterator(); it.hasNext();)
            {
                pair = it.next();
                RadiusAttribute ra = RadiusDictionary.newRadiusAttribute(pair[0], pair[1]);
                if( ra != null )
                    response.addAttribute( ra );
            }
        }
        if (login.getType() == 0)
        {
        	addDefaultLoginTypeAttributes( response, con, session );
        } else
        {
        	addLoginTypeAttributes(response, con, session);
        }
    }
    
    /**
     * Parses the setting as ";"-separated name=value entries. For example, "A=1;B=x=y" adds A with
     * value "1" and B with value "x=y", because only the first "=" splits an entry. An entry
     * without "=", or one that starts with "=", is skipped.
     */
    private void addDefaultLoginTypeAttributes(RadiusPacket response, Connection con, VoiceIpSession session) {    	
    	String attrs = setup.get("default.login.attributes", null);
    	if (Utils.notBlankString(attrs)) {
    		StringTokenizer st = new StringTokenizer(attrs, ";"); 
    		while(st.hasMoreTokens()) {
    			String attrAndValue = st.nextToken();
    			int pos = attrAndValue.indexOf("=");
    			if (pos > 0) {
    				String attr = attrAndValue.substring(0, pos);
    				String value = attrAndValue.substring(pos + 1);
    				addAttrWithMacro(response, con, attr, value, session);	
    			}    			
    		}
    		return;
    	}
    }
    
    /**
     * These match the literal placeholders ${ALIAS}, ${BALANCE_MODE} and ${MIN_COST} inside
     * attribute values.
     */
    private static final Pattern patAlias = Pattern.compile("\\$\\{ALIAS\\}");
    private static final Pattern patBalanceMode = Pattern.compile("\\$\\{BALANCE_MODE\\}");
    private static final Pattern patMinCost = Pattern.compile("\\$\\{MIN_COST\\}");

	/**
	 * Adds nothing when the map has no entry for the login's type. Each pair is [name, value], and
	 * the value is expanded for macros before it is added.
	 */
	private void addLoginTypeAttributes(RadiusPacket response, Connection con, VoiceIpSession session) {
		VoiceIpLogin login = (VoiceIpLogin)session.getLogin();
        List<String[]> attrsList = loginTypeAttributes.get(login.getType());
        if( attrsList != null )
        {
            for (String[] attrs : attrsList)
            {
                String name = attrs[0];
                String value = attrs[1];
                
                addAttrWithMacro(response, con, name, value, session);
            }
        }		
	}

	/**
	 * Expands the macros in order: ALIAS, then BALANCE_MODE, then MIN_COST. It then asks the
	 * dictionary to build the attribute and adds it if one was built. Any exception is printed and
	 * the attribute is left out.
	 */
	private void addAttrWithMacro(RadiusPacket response, Connection con, String name, String value, VoiceIpSession session) {
		VoiceIpLogin login = (VoiceIpLogin)session.getLogin();
		Contract contract = session.getContract();
		try
		{
			Matcher m = patAlias.matcher(value);
			if( m.find() )
			{
				// The table name carries the module id, for example user_alias_5 when mid is 5.
				// Only the first row found is used.
				String query = "SELECT login_alias FROM user_alias_"+mid+" WHERE login_id=? LIMIT 1";
				PreparedStatement ps = con.prepareStatement(query);
				try
				{
					ps.setInt(1, login.getId());
					ResultSet rs = ps.executeQuery();
					// When the login has no alias, the whole attribute is dropped rather than sent
					// with the placeholder.
					if( !rs.next() )
						return;
					// quoteReplacement keeps "$" or "\" in an alias from being read as regex group
					// references.
					value = m.replaceAll(Matcher.quoteReplacement(rs.getString(1)));
				}
				finally
				{
					ps.close();
				}
			}
			// BALANCE_MODE becomes "0" when the contract's balance mode is 0, and "1" for any
			// other mode.
			m = patBalanceMode.matcher(value);
			if( m.find() )
			{
				String mode = "";
				if (contract.getBalanceMode() == 0) {
					mode = "0";	
				} else {
					mode = "1";
				}
				value = m.replaceAll(mode);
			}
			// MIN_COST is filled with the session's minute cost formatted by Utils.formatCost.
			m = patMinCost.matcher(value);
			if( m.find() )
			{
				value = m.replaceAll(Utils.formatCost(session.getMinuteCost()));
			}
			RadiusAttribute ra = RadiusDictionary.newRadiusAttribute(name, value);
			if( ra != null )
				response.addAttribute(ra);
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
    
        /**
         * Prints the current time in two patterns. It then parses a sample string with the same
         * "HH:mm:ss.SSS z EEE MMM dd yyyy" pattern that accounting uses for the connect-time
         * attribute.
         */
        public static void main(String[] args) throws ParseException
        {
            //11:11:11.111 MSK Sun Jul 31 2011
            System.out.println(TimeUtils.format(new Date(), "HH:mm:ss.SSS z MMM EEE dd yyyy"));
            
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS z EEE MMM dd yyyy", Locale.US);
            System.out.println(dateFormat.format(new Date()));
            
            System.out.println(TimeUtils.format(dateFormat.parse("11:11:11.111 MSK Sun Jul 31 2011"), "dd.MM.yyyy HH:mm:ss z"));
        }
    
    /**
     * Only attribute 40 equal to 2 is processed. Every request gets response code 5, including
     * packets of other kinds and stops whose call type is unrecognised.
     */
    @Override
    protected void accounting(VoiceIpNas nas, RadiusPacket request, RadiusPacket response, Connection con, Connection conSlave)
    {
        int acctStatusType = request.getIntAttribute( -1, 40, 0 );
        if ( acctStatusType == 2 )
        {
            // The limit map is refreshed before any stop is billed, as it is for new sessions.
            TimeTypeCache.updateLimitMap(con);
            long now = System.currentTimeMillis();

            // The call type set during preprocessing is checked here. A stop with no recognised
            // direction is answered without billing and, if the NAS asks for it, logged as an
            // error.
            Integer callType = request.getOption(CALL_TYPE);
            if (callType != null && (callType == OUTGOING_CALL || callType == INCOMING_CALL))
            {
                logger.debug("Process accounting, flag=" + callType + " " + request.toString());

                int maxTime = getMaxTime();

                // Becomes true when any stored connection carries this conference id, even one
                // already stopped. That is what prevents the rebuild-from-stop path below.
                boolean connectionExists = false;
                String _H323_conf_id = nas.getConferenceId(request);

                // TODO Оптимизировать линейный поиск?
                for (Iterator<VoiceIpNasConnection> iter = nas.connections().iterator(); iter.hasNext();)
                {
                    VoiceIpNasConnection nasCon = iter.next();
                    VoiceIpSessionRealtime session = nasCon.getSession();

                    Calendar conStart = session.getStartTime();
                    // The scan also prunes stale entries. With the default maximum of 1800 s, any
                    // connection started more than 3600 s ago is removed whatever its conference
                    // id.
                    if (conStart != null && (now - conStart.getTimeInMillis()) / 1000 > maxTime << 1)
                    {
                        iter.remove();
                    }
                    else if (session.getH323ID().equals(_H323_conf_id))
                    {
                        iter.remove(); // Удаляем запись
                        // The connection is locked so its status check and stopConnection happen
                        // as one step on this object. A connection already marked stopped is not
                        // stopped a second time.
                        synchronized (nasCon)
                        {
                            if (nasCon.getStatus() == NasConnection.Status.stopped)
                            {
                                logger.debug("Find connection already stopped " + _H323_conf_id);
                                connectionExists = true;
                                continue;
                            }
                            logger.debug("Stopping saved connection " + _H323_conf_id);

                            // The duration comes from attribute 46, or 0 when it is missing, and
                            // overrides whatever the session held from authorization.
                            int sessionTime = request.getIntAttribute( -1, 46, 0 );
                            nasCon.getSession().setSessionTime(sessionTime);

                            // Monthly tables are made sure to exist before stopConnection writes
                            // the session.
                            nasCon.getSession().checkAndCreateTables(con, setup);

                            nasCon.stopConnection(nas, request, con);
                        }
                        
                        connectionExists = true;
                        
                        // The log entry is written after the lock is released, using the start
                        // time and request log record id saved at authorization.
                        RadiusUtils.addToLog(setup, mid, request, session.getStartTime().getTime(), session.getRequestLogRecordId());                     
                    }
                }
                
                // No session was kept from authorization, so one is built from the stop packet
                // alone and stopped at once. Calls that never passed an Access-Request here are
                // still billed, once: a repeated stop of a call already saved is not.
                if ( !connectionExists )
                {
                    logger.debug("Saved connection not found");
                    Calendar connectTime = null;
                    // When radius.stop.useConnectTime is "1", the start time is parsed from vendor
                    // attribute 28 with the pattern shown. A missing or unparsable value leaves
                    // connectTime null.
                    if (nas.getConf().get("radius.stop.useConnectTime", "0").equals("1")) {
                        String connectTimeString = request.getStringAttribute(nas.getVendorCode(), 28, null);
                        if (connectTimeString != null) {                            
                            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS z EEE MMM dd yyyy", Locale.US);
                            try
                            {
                                connectTime = TimeUtils.convertDateToCalendar(dateFormat.parse(connectTimeString));
                            } catch (ParseException ex)
                            {
                                logger.error(ex.getCause(), ex);
                            }                            
                        }
                    }                    
                    // The log record time is the parsed connect time when there is one, and the
                    // current time otherwise.
                    int logRecordId = RadiusUtils.insertToLog(setup, mid, request, connectTime != null ? connectTime.getTime() : new Date());
                    
                    int sid = 0;
                    
                    // Service selection is the same as in authorization, except that here only a
                    // positive id leads to a session.
                    int requestServiceId = request.getOption(SERVICE, 0);                    
                    if (requestServiceId > 0)
                    {
                        sid = requestServiceId;
                        if (logger.isDebugEnabled())
                            logger.debug("Taking service from script setting=" + requestServiceId);
                    }
                    else
                    {
                        sid = nas.getService(0, null, null);                        
                    }
                                        
                    // Если SID неизвестен, то сессию не создаем
                    if (sid > 0)
                    {
                        // The login is found from the packet contents alone, since the name passed
                        // here is null.
                        VoiceIpLogin login = (VoiceIpLogin)getLogin(nas, request, response, con, null);
                        if (login == null)
                        {
                            logger.debug("Login not found..");
                        } else if (login.isIgnoreAccount())
                        {
                            logger.debug("Login ignore accounts..");
                        } else
                        {
                            logger.debug("Login found.");

                            ContractManager contrM = new ContractManager(con);
                            // The contract is taken from the login. Its realtime tariff set is
                            // loaded later, for the session's start time.
                            Contract contract = contrM.getContractById(login.getCid());

                            VoiceIpSessionRealtime session = new VoiceIpSessionRealtime();

                            session.setLogin(login);
                            session.setContract(contract);
                            session.setMid(mid);
                            session.setRequestLogRecordId(logRecordId);
                            session.setServiceId(sid);
                            session.setFromNumber(Utils.deleteBeforeSharp(request.getStringAttribute(-1, 31, null)));
                            session.setToNumber(Utils.deleteBeforeSharp(request.getStringAttribute(-1, 30, null)));
                            session.setCallType(getCallType(request));
                            session.setNasID(nas.getId());
                            session.setH323ID(nas.getConferenceId(request));

                            Integer operatorId = request.getOption(OPERATOR);
                            if (operatorId != null)
                                session.setOperatorId(operatorId);

                            // The same duration sets the start time when there is no connect time.
                            // For example, 125 s reported at 10:00:00 gives a start of 09:57:55.
                            int sessionTime = request.getIntAttribute(-1, 46, 0);

                            if (connectTime == null) { // время начала вычисляем по длительности сессии
                                Calendar time = new GregorianCalendar();
                                time.add(Calendar.SECOND, -sessionTime);
                                session.setStartTime(time);
                            } else {
                                session.setStartTime(connectTime);
                            }

                            session.setSessionTime(sessionTime);

                            // The zone-traffic cache is refreshed for the session's start time
                            // rather than the current time.
                            session.setItemZoneTrafficCache(initZoneTraffics(login.getId(), con, session.getStartTime()));

                            // A session that needs tarification but has no opponent station is
                            // only logged. isSaved then stops a second billing of the same stop,
                            // and only after both checks pass is the connection created and
                            // stopped at once.
                            if (session.getOpponentStation() == null && session.needTarification())
                            {
                                logger.debug("Tariff station not found!");
                            }
                            else if (isSaved(con, session))
                            {
                                logger.debug("Session already saved " + session.getH323ID());
                            }
                            else
                            {
                                // The realtime tariff set is chosen for the call's start time, so
                                // a call that crosses midnight is rated by the plan in force when
                                // it began.
                                contract.setTts(contrM.getRealtimeTariffTreeSet(contract.getId(), session.getStartTime(), "voiceip", mid, true));

                                VoiceIpNasConnection nasCon = new VoiceIpNasConnection(session, setup, nasList, nas.getId());
                                nasCon.stopConnection(nas, request, con);
                            }
                        }
                    }
                }
                // Code 5 is sent whether or not a session was stopped or built, so the NAS
                // receives an answer to each stop whose direction was recognised.
                response.setCode((byte)5);
                return;
            }

            if (nas.needLogError())
                logger.error("Call type not recognized " + request.toString());
        }

        // Всем остальным запросам отвечаем успехом
        response.setCode((byte)5);
    }

    /**
     * True when the session table of the month of the session's start already holds a row of its
     * conference id, login and call type, saved by an earlier stop of the same call.
     */
    private boolean isSaved(Connection con, VoiceIpSessionRealtime session)
    {
        // A session with no conference id is never treated as saved.
        if (session.getH323ID() == null)
            return false;
        // The monthly table is created if needed, so the SELECT below does not fail on a month
        // with no sessions yet.
        session.checkAndCreateTables(con, setup);
        // The month comes from the session's start time. A call that began in the previous month
        // is therefore looked up in that month's table.
        String table = ServerUtils.getModuleMonthTableName("log_session", session.getStartTime().getTime(), mid);
        try (PreparedStatement ps = con.prepareStatement("SELECT 1 FROM " + table + " WHERE lid=? AND h323_id=? AND type=?"))
        {
            ps.setInt(1, session.getLogin().getId());
            ps.setString(2, session.getH323ID());
            ps.setInt(3, session.getCallType());
            // Any row at all counts as saved. An SQL error is logged and returns false, so the
            // session is billed.
            return ps.executeQuery().next();
        }
        catch (SQLException e)
        {
            logger.error(e.getMessage(), e);
            return false;
        }
    }

    @Override
    public String getStatus()
    {
        // Builds a text report of the version and build, the current time, per-minute request
        // counters and the number of waiting connections. The common data from the base class is
        // added at the end.
        StringBuilder report = new StringBuilder();

        VersionInfo vi = VersionInfo.getVersionInfo("voiceip.radius");

        report.append("version ").append(vi.getVersion()).append(" build ").append(vi.getBuildNumber()).append(" from ").append(vi.getBuildTime()).append("\n");

        report.append( TimeUtils.format( new Date(), "dd.MM.yyyy HH:mm:ss\t" ) );

        report.append("\nRequest accounts per minute: ").append( RadiusListener.accountingStopCounter.getCount() );

        report.append("\nRequest auths per minute accept: ").append( RadiusListener.authenticationAcceptCounter.getCount() );
        report.append("; reject: ").append( RadiusListener.authenticationRejectCounter.getCount() );

        report.append("\nIgnore per minute auth: ").append( RadiusListener.authenticationIgnoreCount.getCount() );

        // The size of getConnectionList, as seen at the moment the report is built.
        report.append("\nWaiting connections: ").append( getConnectionList().size() );

        addCommonStatusData(report);

        return report.toString();
    }

    /**
     * No commands are handled, so every command receives the same reply.
     */
    @Override
    public String executeCommand(String command, String params)
    {
        return "Unsupported command";
    }
    
}
