package seltevo.billing.common.module.hd;

/** Рекомендации к созданию записи услуги пакета хостинга.
 *
 */
public class PackageConst 
{
	/** Тип DNS домена. Должен быть включением в домен услуги */
	public static final int NS_DOMAIN_TYPE_THIS_SERVICE = 1;
	/** Тип DNS домена. НЕ важно, в какое доменное имя будет входить */
	public static final int NS_DOMAIN_TYPE_ALL = 3;
	/** Тип Size домена. Должен быть включением в домен услуги */	
	public static final int HOST_DOMAIN_TYPE_THIS_SERVICE = -1;



	/** Тип Web хоста . Должен быть включением в домен услуги */
	public static final int HOSTING_HOST_TYPE_THIS_SERVICE = 1;
	/** Тип Web хоста  НЕ важно, в какое доменное имя будет входить */
	public static final int HOSTING_HOST_TYPE_ALL = 3;
	
	/** Тип открытия услуг */
	public static final int TYPE_AUTO = 1;
	/**
	 * Codes repeat across groups, e.g. TYPE_AUTO and HOSTING_HOST_TYPE_THIS_SERVICE are both 1. A
	 * value has meaning only within its own group.
	 */
	public static final int TYPE_WITH_CHECK = 2;
	
	/** Типы пользователя DNS сервиса */
	public static final int NS_TYPE_USER_MAN = -1;
	/**
	 * Counterpart of NS_TYPE_USER_MAN. Both user types are negative.
	 */
	public static final int NS_TYPE_USER_OPT = -2;
}
