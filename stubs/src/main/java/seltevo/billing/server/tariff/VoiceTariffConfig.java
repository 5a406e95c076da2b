package seltevo.billing.server.tariff;

import java.math.BigDecimal;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class VoiceTariffConfig {
    public int getRoundTime(int sessionTime) { return 0; }
    public BigDecimal roundCost(BigDecimal cost, int scale) { return null; }
}
