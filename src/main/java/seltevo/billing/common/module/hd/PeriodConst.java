/*
 * Integer codes for period units: day, month and year.
 */
package seltevo.billing.common.module.hd;

public class PeriodConst 
{
    public static final int TIME_TYPE_DAY = 1;
    public static final int TIME_TYPE_MONTH = 2;
    public static final int TIME_TYPE_YEAR = 3;
    
}
