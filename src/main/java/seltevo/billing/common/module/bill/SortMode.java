/*
 * Integer codes that select the sort order for bills. Values run from 0 to 10 with no gaps. Each
 * reverse mode directly follows its forward mode.
 */
package seltevo.billing.common.module.bill;

public class SortMode 
{
    public static final int SORT_MODE_CONTRACT = 0;
    public static final int SORT_MODE_STREET_HOUSE_ETC = 1;
    public static final int SORT_MODE_INDEX = 2;
    public static final int SORT_MODE_NUMBER = 3;
    public static final int SORT_MODE_NUMBER_REVERT = 4;
    public static final int SORT_MODE_ID = 5;
    public static final int SORT_MODE_ID_REVERT = 6;
    public static final int SORT_MODE_CITY_QUARTER = 7;
    public static final int SORT_MODE_NAME = 8;
    public static final int SORT_MODE_CONTRACT_WITH_SUB = 9;
    
    public static final int SORT_MODE_PATTERN = 10;
}
