/*
 * Integer status codes with a helper that gives their Russian label.
 */
package seltevo.billing.common.module.hd;

public class StatusConst 
{
    public static final int STATUS_NOACTIVE = 0;
    public static final int STATUS_ACTIVE = 1;
    
    public static final String getStatusString(int value){
        // Any value other than STATUS_ACTIVE, including an unknown one, gives the inactive label.
        return value == STATUS_ACTIVE ? "активен" : "не активен";
    }

}
