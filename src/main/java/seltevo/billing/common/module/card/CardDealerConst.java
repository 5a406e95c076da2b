package seltevo.billing.common.module.card;

/** Тип выплаты комиссии
 *
 */
public class CardDealerConst 
{
    /** выплата комиссии запрещена*/
    public static final int PAY_COMISSION_TYPE_NO = 0;
    /** способ выплаты поддерживается и при этом сумма известна заранее */
    public static final int PAY_COMISSION_TYPE_SIMPLE = 1;
    /** получение комиссии на счету дилера сложно организуемое и возможнее ошибки, (выплаты не программные, просто учитывается кому сколько*/
    public static final int PAY_COMISSION_TYPE_DIFFICULT = 2;
}
