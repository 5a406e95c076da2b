/*
 * String keys for table options, written as snake_case names.
 */
package seltevo.billing.common.module.dba;

/** Параметры, специфичные для таблицы */
public class TableOptions 
{
    public static final String STORE_MONTH = "store_month";
    public static final String SAVE_BEFORE_DELETE = "save_before_delete";
}
