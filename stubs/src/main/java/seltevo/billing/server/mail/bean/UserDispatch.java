package seltevo.billing.server.mail.bean;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class UserDispatch {
    public String getParams() { return null; }
}
