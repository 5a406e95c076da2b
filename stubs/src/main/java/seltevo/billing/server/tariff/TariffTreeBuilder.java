package seltevo.billing.server.tariff;

import java.sql.Connection;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class TariffTreeBuilder {
    public TariffTreeBuilder(Connection con) { }
}
