package seltevo.billing.server.contract.bean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import org.apache.log4j.Logger;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class BalanceUtils {
    public BalanceUtils(Connection con) { }
    public void setBalanceFromAccount(Contract contract, Calendar date) { }
    public void setBalanceFromAccount(int cid, Calendar date) { }
    public BigDecimal getBalance(Date date, int cid) { return null; }
    public void setAccount(Connection con, Logger log, Calendar month, ServiceCostCache costCache, String sids, Object arg6, long arg7) { }
    public void setContractAccount(int cid, Date date, int sid, float sum) { }
}
