package seltevo.billing.server;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public @interface ActionConType {
    int value();
}
