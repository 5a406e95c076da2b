package seltevo.billing.server.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import seltevo.billing.common.TimeUtils;

/*
 * Stand-in for the billing server's list of months to recalculate: the first moments of the months
 * from the month of one date through the month of another.
 */
public class MonthForRecalc {
    private final List<Calendar> months = new ArrayList<Calendar>();

    public MonthForRecalc(Calendar from, Calendar to) {
        for (Calendar month = TimeUtils.getStartMonth(from); TimeUtils.monthsDelta(month, to) >= 0; month.add(Calendar.MONTH, 1))
            months.add((Calendar) month.clone());
    }

    public List<Calendar> getMonths() {
        return months;
    }
}
