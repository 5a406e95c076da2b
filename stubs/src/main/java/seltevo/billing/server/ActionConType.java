package seltevo.billing.server;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
 * Stand-in for the billing server's mark of the kind of database connection an action takes. The
 * stand-in server gives every action the same kind.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ActionConType {
    int value();
}
