package seltevo.billing.server.contract.bean;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ContractEmailParamValue {
    public ContractEmailParamValue() { }
    public void setEmail(String email) { }
}
