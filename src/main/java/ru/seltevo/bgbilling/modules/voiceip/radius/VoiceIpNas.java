/*
 * Holds the per-NAS settings for VoIP RADIUS accounting and the table of live call connections for
 * one access server. The constructor reads the NAS configuration, loads the login types and adds a
 * default one, and builds the login-finding processor. A NAS built without a predecessor also
 * schedules a task that purges stale connections from its table. setConnection registers a
 * connection under a key made from the conference ID and the login. removeRealm strips a
 * configured realm suffix from a chosen attribute. Both setConnection and removeRealm depend on
 * the options read in the constructor.
 */
package ru.seltevo.bgbilling.modules.voiceip.radius;

import seltevo.billing.server.processor.voiceip.VoiceIpSessionRealtime;
import seltevo.billing.server.radius.RadiusSetup;
import seltevo.billing.server.voiceip.bean.FindMode;
import seltevo.billing.server.voiceip.bean.FindModeManager;
import seltevo.billing.server.voiceip.bean.LoginType;
import seltevo.billing.server.voiceip.bean.LoginTypeManager;
import seltevo.billing.server.voiceip.bean.VoiceIpSession;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusDictionary;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnectionInspector;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.WorkerThreadFactory;

public class VoiceIpNas
    extends
    Nas<VoiceIpNasConnection, RadiusSetup, VoiceIpRadiusProcessor>
{
    /** Логгер */
    private static final Logger logger = Logger.getLogger( VoiceIpNas.class );

    /** Тип вызова */
    public static final RadiusPacket.RadiusPacketOption<Integer> CALL_TYPE = new RadiusPacket.RadiusPacketOption<Integer>( "call.type" );
    /** Режим поиска логина */
    public static final RadiusPacket.RadiusPacketOption<Integer> FIND_MODE = new RadiusPacket.RadiusPacketOption<Integer>( "find.mode" );
    /** Сервис */
    public static final RadiusPacket.RadiusPacketOption<Integer> SERVICE = new RadiusPacket.RadiusPacketOption<Integer>( "service" );
    /** Оператор */
    public static final RadiusPacket.RadiusPacketOption<Integer> OPERATOR = new RadiusPacket.RadiusPacketOption<Integer>( "operator" );

    /** Тип вызова (исходящий) */
    public static final int OUTGOING_CALL = 1;

    /** Тип вызова (входящий) */
    public static final int INCOMING_CALL = 2;

    /** Сервис */
    private final int sid;

    /** Процессор поиска логина */
    private final FindLoginProcessor findProcessor;

    /** Логировать пакет при неудачном запуске/остановке сессии */
    private final boolean logErrorAcct;

    /** Не использовать и не устанавливать значение баланса */
    private boolean noCreditAmount;

    /**
     * Realm suffixes from "realm.value", split on commas without trimming, so " a" and "a" are
     * different entries.
     */
    private final List<String> realms = new ArrayList<String>();

    /**
     * Attribute whose value removeRealm edits; it stays null when "realm.attr" is empty or the
     * dictionary lookup fails.
     */
    private RadiusDictionary.RadiusAttributeInfo realmAttr;

    /**
     * From the "sip" option; it decides which attributes give the conference ID and the
     * credit-time type.
     */
    private boolean useAcctSessionId;

    /**
     * Static, so every VoiceIpNas instance queues its cleanup task on this one single-thread pool.
     */
    private static ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1,
            new WorkerThreadFactory("nasList-sched", null, null));

    public VoiceIpNas(RadiusSetup setup, VoiceIpRadiusProcessor processor,
            int id, VoiceIpNas oldNas,
            InetAddress nasIPAddress, String nasIdentifier,
            int vendorCode,
            ParameterMap conf, byte[] secret,
            ConcurrentMap<String, VoiceIpNasConnection> connections, final String script,
            NasConnectionInspector inspector)
    {
        super(setup, processor, id, oldNas, nasIPAddress, nasIdentifier, vendorCode, conf, secret, connections, script, inspector);

        this.sid = conf.getInt("service", -1);
        this.logErrorAcct = conf.getInt("acct.logError", -1) == 1;

        // load modes
        final int mid = setup.getModuleId();
        List<LoginType> typeList = null;
        // The pooled connection is used only for loading login types and adjusting the table, and
        // the finally block closes it.
        Connection con = setup.getDBConnectionFromPool();
        try
        {
            LoginTypeManager ltm = new LoginTypeManager(con, mid);
            typeList = ltm.getTypeList();

            // добавляем тип логина по умолчанию
            LoginType defaultType = new LoginType();
            // The default type gets only the ignore-stop flag and is added after the stored types,
            // so it comes last in the list.
            fillDefaultLoginType(defaultType);
            typeList.add(defaultType);

            // К существующей таблице в любом случае добавляются поля.
            String logSessionTableName = ServerUtils.getModuleMonthTableName("log_session", new Date(), mid);
            if( ServerUtils.tableExists(con, logSessionTableName) )
                VoiceIpSession.addColumns(con, logSessionTableName);
        }
        catch( Exception ex )
        {
            // Any failure is printed and not rethrown, so construction goes on with whatever
            // typeList holds at that point.
            ex.printStackTrace();
        }
        finally
        {
            ServerUtils.closeConnection(con);
        }

        Map<Integer, FindMode> modeMap = (new FindModeManager(setup)).getModeMap();
        // An empty or missing "find.order" gives an empty order list.
        List<Integer> findOrder = Utils.stringToIntegerList(conf.get("find.order", ""));
        this.findProcessor = new FindLoginProcessor(setup, typeList, modeMap, findOrder);
        logger.info("Find modes: " + this.findProcessor.toString());

        // Time limit in seconds, 1800 by default. The cleanup treats a connection as stale after
        // twice this value.
        final int maxTime = setup.getInt("voip.max.time", 30 * 60); // 1/2 hour
        // Only a NAS created with no oldNas schedules the cleanup. The task keeps calling
        // connections() on the instance that scheduled it.
        if (oldNas == null)
        {
            // Runs 90 seconds after scheduling and then 90 seconds after each run ends.
            scheduledExecutorService.scheduleWithFixedDelay(new Runnable()
            {
                @Override
                public void run()
                {
                    long now = System.currentTimeMillis();

                    // Removing through the iterator takes the entry out of the table that
                    // connections() returns.
                    Iterator<VoiceIpNasConnection> iter = connections().iterator();
                    int count = 0;
                    while (iter.hasNext())
                    {
                        VoiceIpNasConnection nasCon = iter.next();
                        VoiceIpSession session = nasCon.getSession();

                        Calendar conStart = session.getStartTime();
                        // Connections whose session has no start time are never removed by this
                        // task.
                        if (conStart != null)
                        {
                            // соединение старше удвоенного voip.max.time считается зависшим
                            if ((now - conStart.getTimeInMillis()) / 1000 > maxTime * 2)
                            {
                                iter.remove();
                                count++;
                            }
                        }
                    }

                    // A run that removes something logs at info level; an empty run logs at debug
                    // level only.
                    if (count > 0)
                    {
                        logger.info("Removed " + count + " zombie connections by voip.max.time on nas " + nasIdentifier);
                    } else
                    {
                        logger.debug("Removed " + count + " zombie connections by voip.max.time on nas " + nasIdentifier);
                    }
                }
            }, 90, 90, TimeUnit.SECONDS);
        }

        final String attrRealm = conf.get("realm.attr", null);
        if( !Utils.isEmptyString(attrRealm) )
        {
            try
            {
                // Exceptions from the lookup are ignored, so a bad name leaves realm stripping off
                // without a message.
                realmAttr = RadiusDictionary.findAttributeInfo(attrRealm);
                if( realmAttr != null )
                {
                    final String realmValue = conf.get( "realm.value", null );
                    // When "realm.value" is missing, realms stays empty and removeRealm does
                    // nothing.
                    if( realmValue != null )
                    {
                        for( String realm : realmValue.split( "," ) )
                            realms.add( realm );

                        logger.debug( "realms = " + realmValue );
                    }
                }
            }
            catch( Exception ex ){}
        }

        // Both flags default to false when the options are absent.
        useAcctSessionId = conf.getBoolean("sip", false);
        noCreditAmount = conf.getBoolean("no.credit.amount", false);
    }

    public FindLoginProcessor getFindProcessor()
    {
        return this.findProcessor;
    }

    public int getService(int typeService, String realm, String param)
    {
        return sid;
    }

    public boolean needLogError()
    {
        return logErrorAcct;
    }

    /**
     * Формирует ключ для nas connection. Используется при добавлении и поиске nas connection.
     * Ключ еще генерируется в {@link #setConnection(VoiceIpNasConnection, RadiusPacket, Connection, Connection)}.
     *
     * @param h323_id значение H323 ID
     * @param login значение логина
     * @return null, если хотя бы один из параметров null
     */
    protected String getPacketKey( String h323_id, String login )
    {
        // A null key makes setConnection skip registration and return false.
        if( h323_id == null || login == null )
            return null;

        // Example: conference ID "abc" and login "555" give the key "abc_555".
        return new StringBuilder(h323_id).append("_").append(login).toString();
    }

    /**
     * Добавить session к nasCon и установить для session nasID.
     * Формирует ключ для поиска соединения {@link #getPacketKey(String,String)}
     * и сохраняется он сразу в поле ключа {@link VoiceIpNasConnection#setKey(String)}
     * и в {@link #connections}.
     *
     * @param nasCon connection, если null, то настоящее добавление не произойдет
     * @param request пакет, если null, то настоящее добавление не произойдет
     * @param con не используется
     * @param conSlave не используется
     * @return <code>true</code> если добавление выполнено настоящее
     */
    @Override
    public boolean setConnection(VoiceIpNasConnection nasCon, RadiusPacket request, Connection con, Connection conSlave)
    {
        if( nasCon != null && request != null )
        {
            final String _H323_conf_id = getConferenceId(request);
            // Takes the standard User-Name attribute (1) and falls back to Calling-Station-Id (31)
            // when it is missing.
            String login = request.getStringAttribute(-1, 1, null);
            if( login == null )
                login = request.getStringAttribute(-1, 31, null);

            final String key = getPacketKey(_H323_conf_id, login);
            if( key != null )
            {
                // The key is stored on the connection before the put, so its getKey value matches
                // its entry in connections.
                nasCon.setKey(key);
                VoiceIpSessionRealtime session = nasCon.getSession();
                session.setNasID(getId());
                session.setH323ID(_H323_conf_id);
                // A second connection with the same key replaces the first in the table.
                connections.put(key, nasCon);
                return true;
            }
        }
        return false;
    }

    public String getConferenceId(RadiusPacket request)
    {
        // In SIP mode the conference ID is the standard Acct-Session-Id (44). Otherwise it is
        // vendor attribute 24 under this NAS's vendor code.
        if( useAcctSessionId )
            return request.getStringAttribute(-1, 44, null);

        return request.getStringAttribute(getVendorCode(), 24, null);
    }

    public int getCreditTimeAttrType() {
        // The choice follows the same "sip" flag as getConferenceId: the standard
        // Acct-Session-Time type (46) in SIP mode, type 102 otherwise.
        if (useAcctSessionId) {
            return 46;
        } else {
            return 102;
        }
    }
    
    /**
     * Заполняет настройки типа логина по умолчанию.
     *
     * @param defaultLoginType настройки типа логина по умолчанию
     */
    public void fillDefaultLoginType(LoginType defaultLoginType)
    {
        // With no "default.login.ignore.stop" setting, the default login type ignores accounting
        // stop.
        boolean ignoreStop = setup.getBoolean("default.login.ignore.stop", true);
        if( logger.isDebugEnabled() )
            logger.debug("default.login.ignore.stop = " + ignoreStop);
        defaultLoginType.setIgnoreAccount(ignoreStop);
    }

    public void removeRealm( RadiusPacket request )
    {
        // Returns without change unless both a realm attribute and at least one realm are
        // configured.
        if( realmAttr == null || realms.isEmpty() )
            return;

        String callingId = request.getStringAttribute(realmAttr.vendor, realmAttr.type, null);
        if( callingId == null )
            return;
        // Splits at the last '@'. For example, "a@b@c" gives the realm "c" and, if "c" is listed,
        // the value "a@b".
        int pos = callingId.lastIndexOf("@");
        if( pos != -1 )
        {
            String realm = callingId.substring(pos + 1, callingId.length());
            // An exact, case-sensitive match is needed. A value with no '@', or with an unlisted
            // realm, is left as it is.
            if( realms.contains( realm ) )
            {
                callingId = callingId.substring(0, pos);
                // The request is changed in place, so later reads of this attribute see the value
                // without the realm.
                request.setStringAttribute(realmAttr.vendor, realmAttr.type, callingId);
            }
        }
    }

    public boolean isNoCreditAmount()
    {
        return noCreditAmount;
    }
}
