package seltevo.billing.server.contract.bean;

import java.sql.Connection;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ContractUtils {
    public ContractUtils(Connection con) { }
    public String getCids(long groups) { return null; }
    public String getContractTitle(int cid, boolean arg2) { return null; }
}
