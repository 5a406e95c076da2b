/*
 * Adds a login choice to the unfinished-session dispatch editor. The contract's logins are listed
 * under a new logins element. If a dispatch record exists, its stored login ID is set as selLID.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.common.CommonDispatchUtils;
import seltevo.billing.server.contract.action.ActionContractDispatchBaseEditor;
import seltevo.billing.server.mail.bean.UserDispatch;
import seltevo.billing.server.voiceip.bean.VoiceIpLoginManager;

import org.w3c.dom.Element;

/**
 * Рассылки На уведомление об наличие не завершенной сессии, редактирование.
 */
public class ActionContractDispatchLoginSessionVoipEditor extends ActionContractDispatchBaseEditor
{
    @Override
    protected void setExtraParams( Element param, UserDispatch userDispatch ) {
        // A missing mid becomes -1 and is passed to VoiceIpLoginManager without a check.
        int mid = getIntParameter( "mid", -1 );
        VoiceIpLoginManager vlm = new VoiceIpLoginManager( con, mid );
        Element logins = createElement( param, "logins" );

        if( userDispatch != null )
            param.setAttribute( "selLID", CommonDispatchUtils.getParametLID( userDispatch.getParams() ) );
        vlm.loginsList( logins, cid );
    }
}
