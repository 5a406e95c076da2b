package seltevo.billing.server.call.action.web;

/*
 * Stand-in for the call module's user web page of a contract's dispatches; the same page as
 * ActionDispatchDirect here.
 */
public class ActionDispatchAmount extends ActionDispatchDirect {
}
