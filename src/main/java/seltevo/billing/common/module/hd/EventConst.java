package seltevo.billing.common.module.hd;

/** Константы типов событий
 *
 */
public class EventConst 
{
    public static final int EVENT_ACTIVATE = 1;
    public static final int EVENT_PROLONGATE = 2;
    public static final int EVENT_FINISH = 3;
    
    /**
     * Приобразование типа в строку.
     * @param type тип.
     * @return строковое представление типа.
     */
    public static final String typeToString( int type )
    {
    	// Unknown types fall through the switch and keep this text with the number, e.g. 7 gives
    	// "??? (7)".
    	String result = "??? ("+type+")";
    	
    	switch( type )
    	{
    		case EVENT_ACTIVATE: result = "активация"; break;
    		case EVENT_PROLONGATE: result = "продление"; break;
    		case EVENT_FINISH: result = "завершение"; break;
    	}
    	
    	return result;
    }
}
