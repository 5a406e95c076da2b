package seltevo.billing.server.contract.bean;

import java.sql.Connection;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ContractParameterManager {
    public ContractParameterManager(Connection con) { }
    public void setStringParam(int cid, int pid, String value, int userId) { }
    public void setFlagParam(int cid, int pid, boolean value, int userId) { }
    public void setEmailParam(int cid, int pid, ContractEmailParamValue value, boolean arg4, int userId) { }
}
