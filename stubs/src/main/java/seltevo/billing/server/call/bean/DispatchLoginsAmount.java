package seltevo.billing.server.call.bean;

/*
 * Stand-in for the call module's dispatch bean of the same name, which a module only extends; it
 * holds nothing here.
 */
public class DispatchLoginsAmount {
}
