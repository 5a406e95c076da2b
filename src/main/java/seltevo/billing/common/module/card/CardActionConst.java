package seltevo.billing.common.module.card;

/** Типы действий с дилерами
 *
 */
public class CardActionConst 
{
    /**
     * Dealer action codes. The values must stay distinct.
     */
    public static final int TYPE_DEALER_ADD = 1;
    public static final int TYPE_DEALER_DELETE = 2;
}
