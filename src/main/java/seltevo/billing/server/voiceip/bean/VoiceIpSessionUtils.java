package seltevo.billing.server.voiceip.bean;

import seltevo.billing.server.contract.bean.BalanceUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

import ru.seltevo.bgbilling.server.util.ServerUtils;

public class VoiceIpSessionUtils {
    private Connection con;
    private int mid = -1;
   
    public VoiceIpSessionUtils(Connection con, int mid )
    {
        this.con = con;
        this.mid = mid;
    } 
    
    /**
     * Установить счет договора в соответствии с суммой по сессиям для указанного договора и услуги
     * @param time - время
     * @param cid - идентификатор договора
     * @param sid - идентификатор услуги
     */
    public void setContractAccountFromSession( Calendar time, int cid, int sid ){
        // The monthly table is picked by the month of time and by mid. A missing table only prints
        // the exception.
        String logSessionTableName = ServerUtils.getModuleMonthTableName("log_session", time.getTime(), mid);
        try{
            BalanceUtils cu = new BalanceUtils(con);

            //данный запрос извлекает из месячной таблицы сессий суммарную стоимость
            //сессий указанного договора по указанной услуге
            String query = new StringBuilder( "SELECT SUM(session_cost) FROM " )
                            .append( logSessionTableName ).append( " WHERE cid=? AND sid=?" )
                            .toString();

            PreparedStatement ps = con.prepareStatement( query );
            ps.setInt( 1, cid );
            ps.setInt(2, sid );

            ResultSet rs = ps.executeQuery();
            // SUM over no rows is NULL, which getFloat reads as 0, so the account is then set to
            // 0.
            if( rs.next() ){
                // The decimal total is read as a float, so precision beyond float is lost.
                float sum = rs.getFloat(1);

                cu.setContractAccount( cid, time.getTime(), sid, sum );
            }
            ps.close();
            
        }catch( Exception ex ){
            ex.printStackTrace();
        }
    }
    
    /**
     * Установить счет всех услуг для указанного лицевого счета
     * @param time
     * @param cid
     */
    public void setContractAccountFromSession( Calendar time, int cid ){
        String logSessionTableName = ServerUtils.getModuleMonthTableName("log_session", time.getTime(), mid);
        // Nothing is changed when the month has no session table.
        if( ServerUtils.tableExists( con, logSessionTableName ) ){
            try{
                BalanceUtils cu = new BalanceUtils(con);

                //данный запрос извлекает из месячной таблицы сессий суммарную стоимость
                //сессий указанного договора, сгруппированную по услугам
                String query = new StringBuilder( "SELECT sid, SUM(session_cost) FROM " )
                                .append( logSessionTableName ).append( " WHERE cid=? GROUP BY sid" )
                                .toString();

                PreparedStatement ps = con.prepareStatement( query );
                ps.setInt( 1, cid );

                ResultSet rs = ps.executeQuery();
                // Services with no sessions this month return no row, so their accounts are left
                // untouched.
                while( rs.next() ){
                    //идентификатор услуги
                    int sid = rs.getInt(1);
                    float sum = rs.getFloat(2);

                    cu.setContractAccount( cid, time.getTime(), sid, sum );
                }
                ps.close();
            }catch( Exception ex ){
                ex.printStackTrace();
            }
        }
    }
}
