package seltevo.billing.server.call.action.web;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ActionDispatchAmount {
}
