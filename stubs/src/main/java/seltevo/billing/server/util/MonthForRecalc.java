package seltevo.billing.server.util;

import java.util.Calendar;
import java.util.List;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class MonthForRecalc {
    public List<Calendar> getMonths() { return null; }
}
