/*
 * Holds one VoIP call record and prices it against the contract's tariff trees. calculate takes
 * the trees valid at the call's start time and, for each one, builds a request through
 * initZonesTraffics. That step first sends a reset request to collect the tree's zones, then
 * starts a fresh request carrying each zone's accumulated traffic and the login's active share of
 * the month. The call parameters are added, the tree processes the request, and the first tree
 * that answers with a destination and a minute price wins. config then rounds the duration,
 * applies any cost addition and rounds the cost, working on separate Cost holders for the client
 * price and the optional operator price. checkAndCreateTables and addColumns define and migrate
 * the periodic log table, and getOperatorPrefixCostTable reuses the same pricing path across many
 * contracts, overwriting this session's start time, service, cache and login.
 */
package seltevo.billing.server.voiceip.bean;

import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.call.bean.Session;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.tariff.CostAdditionTariffTreeNode;
import seltevo.billing.server.tariff.TariffModuleTree;
import seltevo.billing.server.tariff.TariffRequest;
import seltevo.billing.server.tariff.TariffTreeSet;
import seltevo.billing.server.tariff.VoiceTariffConfig;
import seltevo.billing.server.tariff.voice.calc.ItemZoneTrafficCache;
import seltevo.billing.server.tariff.voice.calc.ZoneDestFindRequest;
import seltevo.billing.server.tariff.voice.calc.ZoneDestFinder;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.base.phone.server.CostMapCache;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * session информация о соединении
 */
public class VoiceIpSession extends Session {
    
    /**
     * -1 marks the service as unset, and calculate refuses to price the call while this is
     * negative.
     */
    private int serviceID = -1;
    /**
     * TREE_NOT_FOUND and PRICE_NOT_FOUND are the non-zero results of calculate, and 0 means the
     * call was priced.
     */
    public static final int TREE_NOT_FOUND = 1; //код ошибки : для договора не определено дерево тарифов
    public static final int PRICE_NOT_FOUND = 2; //код ошибки : не найдена цена
    /**
     * getOpponentStation and needTarification only test for OUTGOING_CALL, so any other value,
     * including the initial -1, is handled as an incoming call there.
     */
    public static final int OUTGOING_CALL = 1; //исходящий звонок
    public static final int INCOMING_CALL = 2; //входящий звонок
    private int callType = -1;
    /**
     * Raw duration, taken as seconds because config divides it by 60 before multiplying by the
     * per-minute price.
     */
    private int sessionTime = -1;
    private float minuteCost = 0;
    private int destCode = -1;
    /**
     * Stays at -1 when the accepting tree returns no zone, since calculate only overwrites it on a
     * non-null zone.
     */
    private int zoneCode = -1;
    private String disconnectCause;
    private String h323ID;
    /**
     * calculate resets this to sessionTime before rounding, so running calculate twice does not
     * round an already rounded value.
     */
    private int roundSessionTime = 0;
    /**
     * The value passed into Cost is never read, because config assigns sessionCost on every path
     * that does not throw.
     */
    private BigDecimal sessionCost = BigDecimal.ZERO;
    private int operatorId;
    /**
     * Both operator fields keep their defaults unless the accepting tree returns opermin_cost.
     */
    private int operRoundSessionTime = 0;
    private BigDecimal operSessionCost = BigDecimal.ZERO;
    /**
     * Must be set before calculate whenever a tree reports zones, because initZonesTraffics reads
     * traffic from it without a null check.
     */
    private ItemZoneTrafficCache itemZoneTrafficCache;
    
    public void setItemZoneTrafficCache(ItemZoneTrafficCache itemZoneTrafficCache) {
        this.itemZoneTrafficCache = itemZoneTrafficCache;
    }
    
    public int getSessionTime() {
        return sessionTime;
    }
    public void setSessionTime(int sessionTime) {
        this.sessionTime = sessionTime;
    }
    public int getCallType(){
        return callType;
    }
    public void setCallType(int value){
        callType = value;
    }
    public void setServiceId(int value){
        serviceID = value;
    }
    public int getServiceId(){
        return serviceID;
    }

    public int getOperatorId() {
        return operatorId;
    }
    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }
    @Override
	public void checkAndCreateTables(Connection con, DefaultServerSetup setup) {
        super.checkAndCreateTables(con, setup);
        String query = new StringBuilder( "CREATE TABLE " )
                .append( logSessionTableName ).append(" ( id INT auto_increment PRIMARY KEY, ")
                .append( "type INT NOT NULL, " )
                .append( "nas_id INT NOT NULL, " )
                .append( "lid INT NOT NULL, " )
                .append( "cid INT NOT NULL, " )
                .append( "session_start DATETIME NOT NULL, " )
                .append( "session_time INT NOT NULL, " )
                .append( "round_session_time INT NOT NULL, " )
                .append( "from_number CHAR(16) NOT NULL, " )
                .append( "to_number CHAR(16) NOT NULL, " )
                .append( "dest_code INT NOT NULL," )
                .append( "zone INT NOT NULL, " )
                .append( "min_cost FLOAT(10, 5) NOT NULL, " )
                .append( "session_cost DECIMAL(10, 5) NOT NULL, " )
                .append( "oper_id INT NOT NULL DEFAULT 0, " )
                .append( "oper_round_session_time INT NOT NULL DEFAULT 0, " )
                .append( "oper_session_cost DECIMAL(10, 5) NOT NULL DEFAULT 0, " )
                .append( "sid INT NOT NULL, " )
                .append( "h323_id CHAR(40) NOT NULL, " )
                .append( "dc CHAR(4)," )
                .append( "lr INT NOT NULL, " )
                .append( "KEY nas (nas_id)," )
                .append( "KEY lid (lid)," )
                .append( "KEY zone (zone), " )
                .append( "KEY cid_sid( cid, sid )," )
                .append( "KEY oper_id (oper_id), " )
                .append( "KEY session_start(session_start) )" )
                .toString();
        
        setup.checkAndCreatePeriodicTableName(con, logSessionTableName, query);
	}
    
    /**
     * Upgrades an existing log table by adding each later column only when columnExist reports it
     * missing, so running it again skips columns that are already there. All statements share one
     * try, so the first failing ALTER stops every later check.
     */
    public static final void addColumns( Connection con, String tableName ){
        try( Statement st = con.createStatement() ){
            String query = null;
            // The zone column and its index go in two statements; if the index statement fails,
            // the next run will not retry it, because only the column is checked.
            if( !ServerUtils.columnExist( con, tableName, "zone" )){
                query = new StringBuilder( "ALTER TABLE " ).append(tableName).append(" ADD zone INT NOT NULL").toString();
                st.executeUpdate( query );
                query = new StringBuilder( "ALTER TABLE " ).append(tableName).append(" ADD KEY zone(zone)").toString();
                st.executeUpdate( query );
            }
            if( !ServerUtils.columnExist( con, tableName, "round_session_time" )){
                query = new StringBuilder( "ALTER TABLE " ).append(tableName).append(" ADD round_session_time INT NOT NULL").toString();
                st.executeUpdate( query );
            }
            
            if( !ServerUtils.columnExist( con, tableName, "oper_round_session_time" )){
                query = new StringBuilder( "ALTER TABLE " ).append(tableName).append(" ADD oper_round_session_time INT NOT NULL DEFAULT 0").toString();
                st.executeUpdate( query );
            }
            
            if( !ServerUtils.columnExist( con, tableName, "oper_session_cost" )){
                query = new StringBuilder( "ALTER TABLE " ).append(tableName).append(" ADD oper_session_cost DECIMAL(10, 5) NOT NULL DEFAULT 0").toString();
                st.executeUpdate( query );
            }
            
            if( !ServerUtils.columnExist( con, tableName, "oper_id" )){
                // The oper_id column and its key are added in a single statement.
                query = new StringBuilder( "ALTER TABLE " ).append(tableName).append(" ADD COLUMN oper_id INT NOT NULL DEFAULT 0, ADD KEY oper_id (oper_id)").toString();
                st.executeUpdate( query );
            }
            
        }catch( Exception e ){
            // Failures are only printed, and the caller gets no signal that the table is still
            // missing columns.
            e.printStackTrace();
        }
    }
    
    /**
     * Расчитать сессию
     * @param con
     * @return 0 в случае успеха, TREE_NOT_FOUND/PRICE_NOT_FOUND в случае ошибки
     */
    public int calculate( Connection con ){
        // Same as the two-argument form with no trace builder.
        return calculate(con, null);
    }

    /**
     * Расчитать сессию
     * @param con
     * @return 0 в случае успеха, TREE_NOT_FOUND/PRICE_NOT_FOUND в случае ошибки
     */
    public int calculate( Connection con, StringBuilder trace ){
        int result = 0;
        // Pricing needs a service, a start time, a call type and a number to price.
        // getOpponentStation returns null when the login's tariff type for this direction is
        // neither 1 nor 2. If any check fails, nothing is priced, a warning is logged and result
        // stays 0.
        if(getServiceId()>=0 &&
        		getStartTime()!=null && 
            getCallType()>=0 &&
            getOpponentStation()!=null){
            addLogDebug("VoiceIpSession calculate");
            // Trees come from the contract's tariff tree set for the call start time, and their
            // order sets precedence because the loop stops at the first accepted tree.
            List<TariffModuleTree> treeList = getContract().getTts().getTreeList( getStartTime() );
            if( treeList.size()==0 )
                result = TREE_NOT_FOUND;
            else{
                result = PRICE_NOT_FOUND;
                
                // One zone finder and one cost map cache are fetched per call and shared by every
                // tree in the loop.
                ZoneDestFinder zdf = ZoneDestFinder.getZoneFinder( con, mid );
                TariffRequest req;
                
                CostMapCache costMapCache;

                try
                {
                    costMapCache = CostMapCache.getInstance(con, mid);
                }
                catch (BGException e)
                {
                    // A failed cache lookup is logged and a null cache is put into the request, so
                    // pricing continues without it.
                    costMapCache = null;
                    logger.error(e.getMessage(), e);
                }

                for( TariffModuleTree tree : treeList ){
                    
                    // initZonesTraffics returns a new request already holding the zone traffic and
                    // part values, and time is set afterwards as that method requires.
                    req = initZonesTraffics(tree);
                    req.setRequestParam( "module", "voiceip" );
                    req.setRequestParam( "mid", mid );
                    req.setRequestParam( "con", con );
                    req.setRequestParam( "time", getStartTime() );
                    req.setRequestParam( "phone", getOpponentStation() );
                    req.setRequestParam( "sid", new Integer(getServiceId()) );
                    req.setRequestParam( "call_type", new Integer(getCallType()) );
                    req.setRequestParam( "zdf", zdf );
                    req.setRequestParam("costMapCache", costMapCache);
                    req.setRequestParam("operatorId", getOperatorId());
                    
                    tree.processRequest( req );
                    
                    // The casts assume the tree stores these exact types; a different type throws
                    // ClassCastException out of calculate.
                    Integer destCode = (Integer)req.getResponseParam( "dest" );
                    Float minCost = (Float)req.getResponseParam( "min_cost" );
                    Float operMinCost = (Float)req.getResponseParam("opermin_cost");
                    Integer zoneId = (Integer)req.getResponseParam( "zone" );

                    // Acceptance needs both a destination and a minute price, while the zone is
                    // optional.
                    if( req.wasAccepted() && minCost!=null && destCode!=null){
                        if( zoneId!=null ) zoneCode = zoneId;
                        this.minuteCost = minCost;
                        this.destCode = destCode;
                        // The raw duration is copied into the field before either Cost is built,
                        // so the client and operator calculations both start from the unrounded
                        // time.
                        this.roundSessionTime = this.sessionTime;
                        Cost clientCost = new Cost(roundSessionTime,  this.minuteCost, this.sessionCost);
                        config((VoiceTariffConfig)req.getResponseParam( "config" ), 
                               (CostAdditionTariffTreeNode)req.getResponseParam( "cost_addition" ), 
                               clientCost);
                        if (operMinCost != null)
                        {
                            // this.roundSessionTime still holds the raw duration here, because the
                            // client's rounded values stay inside clientCost until the copy below.
                            // Operator rounding is therefore independent of client rounding.
                            Cost operCost = new Cost(roundSessionTime, operMinCost, sessionCost);
                            config((VoiceTariffConfig)req.getResponseParam( "operconfig" ), 
                                   (CostAdditionTariffTreeNode)req.getResponseParam( "opercost_addition" ), 
                                   operCost);
                            this.operSessionCost = operCost.sessionCost;
                            this.operRoundSessionTime = operCost.roundSessionTime;
                        }

                        // Client results are written back only after the operator calculation;
                        // moving this copy above it would let the operator cost start from the
                        // client's rounded time.
                        this.minuteCost = clientCost.minuteCost;
                        this.sessionCost = clientCost.sessionCost;
                        this.roundSessionTime = clientCost.roundSessionTime;
                        
                        
                        if (logger.isDebugEnabled()) {
                        	addLogDebug("minuteCost => " + this.minuteCost +"; destCode => "+destCode + 
                                "; zoneCode => " +zoneCode+
                                "; roundSessionTime => "+roundSessionTime+
                                "; sessionCost => " + sessionCost);
                        }
                        result = 0;
                        // The first accepted tree ends the search, and later trees are not
                        // consulted.
                        break;
                    }else{
                        // A rejected tree leaves PRICE_NOT_FOUND in place; it is returned if no
                        // later tree accepts.
                        result = PRICE_NOT_FOUND;
                    }
                }
            }
            if (logger.isDebugEnabled()) {
            	addLogDebug("errorCode => "+result);
            }
        }else{
            // Only logs; the method still returns 0 for a session that was never priced.
            logger.warn( new StringBuilder( "Error in params VoipSession.calculateSession() [" )
                    .append( "serviceId=" ).append( getServiceId() ).append( "; " )
                    .append( "startTime=" ).append( TimeUtils.format(getStartTime(), "dd.MM.yyyy HH:mm:ss") ).append( "; " )
                    .append( "callType=" ).append( getCallType() ).append( "; " )
                    .append( "opponentStation=" ).append( getOpponentStation() ).append( "; " )
                    .append( "fromNumber=" ).append( getFromNumber() )
                    .append( "]" )
                    .toString() );
        }
        return result;
    }
    
    /**
     * Mutable holder that lets config round time and compute cost for the client and the operator
     * without touching the session fields.
     */
    class Cost
    {
        int roundSessionTime;
        float minuteCost;
        BigDecimal sessionCost;
        
        public Cost(int roundSessionTime, float minuteCost, BigDecimal sessionCost)
        {
            this.roundSessionTime = roundSessionTime;
            this.minuteCost = minuteCost;
            this.sessionCost = sessionCost;
        }
    }
    
    /**
     * Рассчитать все взаимосвязанные параметры стоимости сессии по конфигу и мод. подстоимости
     * @param config
     * @param costAddition
     */
    private void config(VoiceTariffConfig config, CostAdditionTariffTreeNode costAddition, Cost cost)
    {
        if(config!=null){
            if( logger.isDebugEnabled() ){
                addLogDebug("Use config: " + config.toString());
                addLogDebug("sessionTime before => "+cost.roundSessionTime);
            }
            cost.roundSessionTime  = config.getRoundTime(cost.roundSessionTime);
            if( logger.isDebugEnabled() ){
                addLogDebug("sessionTime after => "+cost.roundSessionTime);
            }
        }
        if(costAddition!=null){
            // Only subjects 1 and 2 are handled; any other value throws a RuntimeException with no
            // message, which propagates out of calculate.
            switch(costAddition.getSubject()){
            	case 1: //добавка в минуту
                    // The addition is folded into minuteCost itself, so the stored minute price
                    // includes it.
                    cost.minuteCost += costAddition.getValue();
                    cost.sessionCost = new BigDecimal(cost.roundSessionTime/60f*cost.minuteCost);
                    if( logger.isDebugEnabled() )
                        logger.debug( "Cost addition: minuteCost " 
                                        + costAddition.getValue());
                    break;
            	case 2: //добавка в сессию
                    // A per-session addition leaves minuteCost unchanged and is added once to the
                    // product.
                    cost.sessionCost = new BigDecimal(cost.roundSessionTime/60f*cost.minuteCost);
                    cost.sessionCost = cost.sessionCost.add(new BigDecimal(costAddition.getValue()));
                    if( logger.isDebugEnabled() )
                        logger.debug( "Cost addition: sessionCost " 
                                        + costAddition.getValue());
                    break;
                default: throw new RuntimeException( );
            }
        } else {
            // new BigDecimal of a float keeps the float's exact binary value, so without config
            // rounding the cost can carry many decimal digits.
            cost.sessionCost = new BigDecimal(cost.roundSessionTime/60f*cost.minuteCost);
        }
        if(config!=null){
            if( logger.isDebugEnabled() )
                addLogDebug("Round session cost by config, before: "
                                +cost.sessionCost.toPlainString());
            // The 5 passed here equals the scale of the session_cost and oper_session_cost
            // columns.
            cost.sessionCost = config.roundCost(cost.sessionCost, 5);
            if( logger.isDebugEnabled() )
                addLogDebug("After round: "
                                +cost.sessionCost.toPlainString());
        }
    }
    
    /**
     * Инициализировать трафики для рассчёта.
     * параметр time задавать после этого метода
     * возвращает инициализированный запрос
     */
    protected TariffRequest initZonesTraffics( TariffModuleTree tree ){
        
        //выполнить запрос на инициализацию
        TariffRequest req = new TariffRequest();        
        // The first request only asks the tree to reset and report its zone set for this time and
        // service; this request is then discarded.
        req.setRequestParam("time", getStartTime());
        req.setRequestParam("sid", new Integer(getServiceId()));
        req.setRequestParam("action", "reset");
        
        tree.processRequest( req );
        
        //извлечь все зоны
        Set<?> zoneSet = (Set<?>)req.getResponseParam( "zone_set" );
        
        //инициализировать трафики
        req = new TariffRequest();
        // With no zone set, the returned request holds neither traffic nor part, and the caller's
        // parameters go into an otherwise empty request.
        if( zoneSet!=null ){
            Calendar startMonth = TimeUtils.getStartMonth(getStartTime());
            // part is the share of the start month during which the login's date1 to date2 range
            // is active, as computed by TimeUtils.getPart.
            Calendar endMonth = TimeUtils.getEndMonth(getStartTime());
            //какую часть месяца активен логин
            float part = TimeUtils.getPart(TimeUtils.convertDateToCalendar(login.getDate1()),
                    TimeUtils.convertDateToCalendar(login.getDate2()),
                    startMonth, endMonth);
            
            Object[] array = zoneSet.toArray();
            for( int index=0; index<array.length; index++){
                // Zone ids are cast to Integer, so the tree must report them as Integer.
                Integer zoneId = (Integer)array[index];
                
                //извлечь трафик
                Integer traffic = itemZoneTrafficCache.getZoneTraffic(login.getId(), zoneId);
                // A zone with no cached traffic is sent as 0. Example: zones {3, 7} with 120
                // cached for zone 3 only give zone_traf_3 = 120 and zone_traf_7 = 0.
                if(traffic==null) traffic = 0;
                req.setRequestParam("zone_traf_"+zoneId, traffic);
                req.setRequestParam("part", part);
            }
        }
        return req;
    }
    
    /**
     * Chooses the number to price from the login's tariff type for this call direction: 2 selects
     * the called number, 1 the calling number, and any other value gives null. The login must be a
     * VoiceIpLogin, or the cast throws.
     */
    public String getOpponentStation(){
        String tariff_station = null;
        int tariffType = 2;
        if (this.callType==OUTGOING_CALL) 
            //если звонок исходящий
            //получить тип тарификации для исходящих звонков
            tariffType = ((VoiceIpLogin)getLogin()).getOutTariffType();
        else
            //если звонок входящий
            //получить тип тарификации для входящих звонков
            tariffType = ((VoiceIpLogin)getLogin()).getInTariffType();
        if (tariffType==2) 
            //если тариф по номеру, на который идет звонок
            tariff_station = getToNumber();
        else if(tariffType==1)
            //если тариф по номеру, с которого идет звонок
            tariff_station = getFromNumber();
        else 
            tariff_station = null;
        return tariff_station;
    }
    
    /**
     * Only a tariff type of 0 for this direction means no pricing. Any other value returns true,
     * but getOpponentStation yields a number only for 1 and 2.
     */
    public boolean needTarification(){
        boolean result = false;
        if (getCallType()==OUTGOING_CALL) 
            //если исходящий звонок
            //проверить, нужно ли тарифицируцировать 
            //исходящие звонки
            result = ((VoiceIpLogin)getLogin()).getOutTariffType()==0?false:true;
        else
            //если входящий звонок
            //проверить, нужно ли тариифицировать
            //входящие звонки
            result = ((VoiceIpLogin)getLogin()).getInTariffType()==0?false:true;
        return result;
    }

    public String getDisconnectCause() {
        return disconnectCause;
    }

    public void setDisconnectCause(String disconnectCause) {
        this.disconnectCause = disconnectCause;
    }
    public String getH323ID() {
        return h323ID;
    }
    public void setH323ID(String h323ID) {
        this.h323ID = h323ID;
    }
    public float getMinuteCost() {
        return minuteCost;
    }
    public void setMinuteCost(float minuteCost) {
        this.minuteCost = minuteCost;
    }
    public int getDestCode() {
        return destCode;
    }
    public void setDestCode(int destCode) {
        this.destCode = destCode;
    }
    public BigDecimal getSessionCost() {
        return sessionCost;
    }
    public BigDecimal getOperSessionCost() {
        return operSessionCost;
    }
    public void setSessionCost(BigDecimal sessionCost) {
        this.sessionCost = sessionCost;
    }

    @Override
    public String toString(){
        // Lists direction, numbers, start time, log id and client pricing; operator values are not
        // included.
        StringBuffer sb = new StringBuffer();
        sb.append(";Тип звонка ( 1 - исх, 2 - вх ) => ").append(callType);
        sb.append(";С номера/на номер => ").append(fromNumber).append(" / ").append(toNumber);
        sb.append(";Время начала => ").append(TimeUtils.format(startTime, "dd.MM.yyyy HH:mm:ss"));
        sb.append(";ID => ").append(logRecordId);
        sb.append("; dest => ").append(destCode);
        sb.append("; min_cost => ").append(minuteCost);
        sb.append("; session_cost => ").append(sessionCost);
        return sb.toString();
    }

    public int getRoundSessionTime() {
        return roundSessionTime;
    }

    public int getOperRoundSessionTime() {
        return operRoundSessionTime;
    }

    public void setRoundSessionTime(int roundSessionTime) {
        this.roundSessionTime = roundSessionTime;
    }

    public int getZoneCode() {
        return zoneCode;
    }
    public void setZoneCode(int zoneCode) {
        this.zoneCode = zoneCode;
    }
    
    public ItemZoneTrafficCache getItemZoneTrafficCache() {
        return itemZoneTrafficCache;
    }
    /**
     * Получить список ставок от разных операторов на указанный префикс, 
     *  которые не 0 или 0, выбирается на указание
     * @param con
     * @param vu
     * @param prefix
     * @param gr
     * @param serviceId
     * @param callType
     * @param notZero - выбирать ставки, только не 0
     * @return список ставок, отсортированный по самодлиной к кородкой части префикса
     */
    public List<VoiceIpOperatorPrefixCost> getOperatorPrefixCostTable(Connection con, seltevo.billing.server.call.bean.VoiceUtils vu, String prefix, 
    		long gr, int serviceId, int callType, boolean notZero)
    {
        List<VoiceIpOperatorPrefixCost> result = new ArrayList<VoiceIpOperatorPrefixCost>();

        try
        {
            StringBuilder query = new StringBuilder("SELECT c.id, c.title, c.comment FROM contract c");
            if (notZero)
                query.append(" LEFT JOIN contract_tariff ct ON ct.cid=c.id AND ct.date2 IS NULL");
            // Group mask test: for example, gr = 5 (binary 101) matches contracts with bit 0 or
            // bit 2 set.
            query.append(" WHERE (c.gr&?)>0");
            // With notZero, only contracts with status 0 and del 0 are read.
            if (notZero)
                query.append(" AND c.status=0 AND del=0");
            PreparedStatement ps = con.prepareStatement(query.toString());
            ps.setLong(1, gr);
            ResultSet rs = ps.executeQuery();
            ContractManager cm = new ContractManager(con);
            
            Calendar now = new GregorianCalendar();
            // These assignments give initZonesTraffics the time, service, cache and login it
            // reads; the login is a new VoiceIpLogin, not one from the contract.
            this.startTime = now;
            this.serviceID = serviceId;
            this.itemZoneTrafficCache = new ItemZoneTrafficCache();
            this.login = new VoiceIpLogin();
            
         
            while (rs.next())
            {
                int cid = rs.getInt(1);
                String contractTitle = rs.getString(2) + " (" + rs.getString(3) + ")";
                
                // Each contract's voiceip tree set is loaded for the current day, and its trees
                // are tried in list order.
                TariffTreeSet tariffSet = cm.getTariffTreeSetForDay(cid, now, "voiceip", mid, false);
                
                List<TariffModuleTree> treeList = tariffSet.getTreeList(now);
                
                if (treeList.size()>0)
                {
                    for (TariffModuleTree tree : treeList)
                    {
                        
                        TariffRequest req = initZonesTraffics(tree);
                        req.setRequestParam("module", "voiceip");
                        req.setRequestParam("mid", mid);
                        req.setRequestParam("con", con);
                        req.setRequestParam("time", now);
                        req.setRequestParam("phone", prefix);
                        req.setRequestParam("sid", serviceId);
                        req.setRequestParam("call_type", callType);
                        // Unlike calculate, the zone finder and cost map cache are fetched again
                        // for every tree of every contract.
                        req.setRequestParam("zdf", ZoneDestFinder.getZoneFinder(con, mid));
                        req.setRequestParam("operatorId", this.getOperatorId());
                        
                        CostMapCache costMapCache;

                        try
                        {
                            costMapCache = CostMapCache.getInstance(con, mid);
                        }
                        catch (BGException e)
                        {
                            costMapCache = null;
                            logger.error(e.getMessage(), e);
                        }

                        req.setRequestParam("costMapCache", costMapCache);
                        
                        tree.processRequest( req );
                        
                        Integer destCode = (Integer)req.getResponseParam( "dest" );
                        Float minCost = (Float)req.getResponseParam( "min_cost" );
                        
                        boolean condition = req.wasAccepted() && minCost!=null && destCode!=null;
                        // With notZero, a tree returning a zero or negative price is skipped, and
                        // the next tree of the same contract is tried.
                        if (notZero)
                            condition = condition && minCost>0;
                        
                        if( condition){
                            // phone_rest and zone_dest_find_request are read back from the
                            // request's parameters after processing, not from its response.
                            String rest = (String)req.getRequestParam("phone_rest");
                            ZoneDestFindRequest destFindReq = 
                                (ZoneDestFindRequest)req.getRequestParam("zone_dest_find_request");
                            int relevance = req.getRelevance();
                            
                            String resultPrefix;
                            // Prefix trimming, tried in order. Example: prefix "74951234" (8
                            // chars) with rest "234" gives substring(0, 8-1-3) = "7495". If rest
                            // is blank and relevance is 3, the result is "749". Otherwise the
                            // finder request's relevance is used, and failing that, the whole
                            // prefix. An index outside the prefix throws
                            // StringIndexOutOfBoundsException, which the SQLException handler does
                            // not catch.
                            if(Utils.notBlankString(rest)){
                                resultPrefix = prefix.substring(0, prefix.length()-1-rest.length());
                            }else 
                                if(relevance>=0){
                                    resultPrefix = prefix.substring(0, relevance);
                                }else 
                                    if(destFindReq!=null&&destFindReq.relevance>=0){
                                        resultPrefix = prefix.substring(0, destFindReq.relevance);
                                    }else{
                                        resultPrefix = prefix;
                                    }
                            
                            String destTitle = vu.getDestTitle(destCode);
                            
                            VoiceIpOperatorPrefixCost cost = new VoiceIpOperatorPrefixCost();
                            cost.setCid(cid);
                            cost.setContractTitle(contractTitle);
                            cost.setCost(minCost);
                            cost.setDestId(destCode);
                            cost.setDestTitle(destTitle);
                            cost.setPrefix(resultPrefix);
                            result.add(cost);
                            // Ends the tree loop, so each contract adds at most one entry.
                            break; //вышли из цикла по деревьям тарификов
                        }
                    }
                }
            }
            ps.close();
            
            Collections.sort(result, new Comparator<VoiceIpOperatorPrefixCost>()
            {

                @Override
                public int compare(VoiceIpOperatorPrefixCost o1, VoiceIpOperatorPrefixCost o2)
                {
                    // Sorts longer prefixes first; Collections.sort is stable, so entries with
                    // equal lengths keep the order the query returned.
                    return o2.getPrefix().length() - o1.getPrefix().length();
                }
                
            });
            
            
            
        }
        catch (SQLException e)
        {
            // On an SQLException the entries gathered so far are returned without the sort.
            e.printStackTrace();
        }
        
        return result;
    }
}
