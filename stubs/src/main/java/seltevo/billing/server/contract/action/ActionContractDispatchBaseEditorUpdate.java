package seltevo.billing.server.contract.action;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ActionContractDispatchBaseEditorUpdate {
    protected void getExtraParams(StringBuilder params) { }
    protected String getParameter(String name, String def) { return null; }
}
