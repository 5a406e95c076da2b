package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.util.Calendar;
import seltevo.billing.server.tariff.TariffTreeSet;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ContractManager {
    public ContractManager(Connection con) { }
    public Contract getContractByID(int cid) { return null; }
    public Contract getContractById(int cid) { return null; }
    public TariffTreeSet getTariffTreeSetForDay(int cid, Calendar day, String module, int mid, boolean arg5) { return null; }
    public TariffTreeSet getRealtimeTariffTreeSet(int cid, Calendar time, String module, int mid, boolean arg5) { return null; }
    public Contract createFromPattern(int patternId, Object arg2, Calendar date, String password) throws Exception { return null; }
}
