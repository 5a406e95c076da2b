package seltevo.billing.server.voiceip;

import seltevo.billing.server.contract.bean.BalanceUtils;
import seltevo.billing.server.contract.bean.CostSum;
import seltevo.billing.server.contract.bean.ServiceCostCache;
import seltevo.billing.server.service.bean.ModuleAndServiceManager;
import seltevo.billing.server.task.TaskBase;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Map;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;

/**
 * Модуль "Voip оборудование". Задача установки балансов.
 *         Берем инфу по списаниям в сессиях, по каждому пакету ввиде ( cost, summa) формируем манагер
 *         передаем его в BalanceUtils как и другие модули, который по результирующей группируем
 *         лапшу( что пришла из кеша ) и записываем все в БД и возвращаем лапшу в кеш( для пересылки в другие участники)
 *
 * Список параметров:
 *  <mid>код модуля</mid>
 *
 */

public class BalanceSetter extends TaskBase {
    private Calendar startMonth;
    private int _mid;
    private String sessionTableName;

    @Override
    public String getDescription() {
        return defaultDescription+"Модуль Voip. Задача установки балансов. Код модуля: "+_mid+".";
    }

    @Override
    protected boolean initTask() {
        return true;
    }

    @Override
    protected void executeTask() {
        Connection con = setup.getDBConnectionFromPool();
        Connection conSlave = setup.getDBSlaveConnectionFromPool();
        ParameterMap moduleSetup;

        try{
            // Step back one hour before moving to the 1st, so a run just after midnight on the 1st
            // still handles the month that just ended. Example: 1 March 00:30 becomes 28 February
            // 23:30, then 1 February 00:00.
            startMonth = (Calendar)getOperatingTime().clone();
            startMonth.add(Calendar.HOUR_OF_DAY, -1);
            startMonth.set(Calendar.DAY_OF_MONTH, 1);
            startMonth.set(Calendar.HOUR_OF_DAY, 0);
            // A missing or non-positive mid makes the task log an error and do nothing.
            _mid = taskSetup.getInt("mid", -1);
            if(_mid > 0){
                sessionTableName = ServerUtils.getModuleMonthTableName("log_session", startMonth.getTime(), _mid);
                log.debug("Processing table: " + sessionTableName);
                // Without the month's session table no balances are written; the finally block
                // still closes both connections.
                if(!ServerUtils.tableExists(con, sessionTableName)){
                    log.error("No session table");
                    return;
                }

                String sids = new ModuleAndServiceManager(conSlave).getSids(_mid);

                // наш клиент получение данных по каждому сегменту
                String query = "SELECT cid, sid, SUM(session_cost) FROM "+sessionTableName+" GROUP BY cid, sid";

                PreparedStatement ps = conSlave.prepareStatement(query);
                ServiceCostCache costCache = new ServiceCostCache();

                ResultSet rs = ps.executeQuery();
                while(rs.next()){
                    // One amount per (cid, sid) pair: the total session_cost for the month.
                    CostSum sum = new CostSum(rs.getInt(1), rs.getInt(2), rs.getBigDecimal(3));
                    costCache.addAmount(sum);
                }
                ps.close();

                //Получаем операторов нашего сервиса
                moduleSetup = setup.getModuleSetup(_mid);
                Map<Integer, ParameterMap> operators = moduleSetup.subIndexed("operator.");

                //запрос для получения выборки по даным оператора нашего сервиса
                //цикл по операторам
                for(Map.Entry<Integer, ParameterMap> e: operators.entrySet()){
                    // Operators without oper_sid add nothing here. The aggregate SUM without GROUP
                    // BY returns exactly one row.
                    if(Utils.notBlankString(e.getValue().get("oper_sid", null))){
                        ps = conSlave.prepareStatement("SELECT SUM(oper_session_cost) FROM "+sessionTableName+" WHERE sid IN ("+e.getValue().get("oper_sid", "-1")+")");
                        rs = ps.executeQuery();
                        while(rs.next()){
                            // The operator's cid takes the first CostSum argument and its "sid"
                            // setting (default 0) the second.
                            CostSum sum = new CostSum(e.getValue().getInt("cid", -1), e.getValue().getInt("sid",0), rs.getBigDecimal(1));
                            costCache.addAmount(sum);
                        }
                        ps.close();
                    }
                }

                //цикл по проерам-операторам
                for (Map.Entry<Integer, ParameterMap> operator : operators.entrySet()){
                    // Operators without a positive cid are skipped, so their account entries are
                    // never summed.
                    int operatorCid = operator.getValue().getInt("cid", -1);

                   if(operatorCid>0){
                       /* поэтапно расчитываем лапшу */
                       //запрос для получения выборки по даным оператора, предоставмляемый оператором
                       Map<Integer, ParameterMap> accounts = operator.getValue().subIndexed("account.");

                       //цикл по аккаунтам оператора
                       for(Map.Entry<Integer, ParameterMap> e: accounts.entrySet()){
                           // The value stored directly under account.N. is the sid list; if it is
                           // absent or "all", no sid filter is applied.
                           String operatorSids = e.getValue().get("", "all");
                           if(operatorSids.trim().equals("all")){
                               ps = conSlave.prepareStatement("SELECT SUM(oper_session_cost) FROM " + sessionTableName + " WHERE oper_id=?");
                           }else{
                               ps = conSlave.prepareStatement("SELECT SUM(oper_session_cost) FROM " + sessionTableName + " WHERE oper_id=? AND sid IN ("+operatorSids+")");
                           }
                           // oper_id is matched against the operator's index in the config, not
                           // its cid.
                           ps.setInt(1, operator.getKey());
                           rs = ps.executeQuery();
                           while(rs.next()){
                               BigDecimal decSum = rs.getBigDecimal(1);
                               // SUM over no matching rows yields NULL; such rows are skipped so
                               // no amount is added.
                               if(decSum!=null){
                                   CostSum sum = new CostSum(operatorCid, e.getKey(), decSum);
                                   costCache.addAmount(sum);
                               }
                           }
                           ps.close();
                       }
                   }
                }

                // производим списание балансов
                new BalanceUtils(con).setAccount(con, log, startMonth, costCache, sids,null, 0l);
            }else{
                log.error("Param mid NOT Found in task config");
                return;
            }
        }catch (Exception e) {
            log.error(e.getMessage(),e);
        }finally{
            // Runs on every path, including the early returns.
            ServerUtils.closeConnection(con, conSlave);
        }
    }
}
