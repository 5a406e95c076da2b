package seltevo.billing.server.util;

import java.util.Calendar;

import seltevo.billing.common.TimeUtils;

/*
 * Stand-in for the billing server's report period: one month, kept as its first moment.
 */
public class MonthPeriod {
    private final Calendar month;

    public MonthPeriod(Calendar date) {
        this.month = TimeUtils.getStartMonth(date);
    }

    public Calendar getMonth() {
        return (Calendar) month.clone();
    }
}
