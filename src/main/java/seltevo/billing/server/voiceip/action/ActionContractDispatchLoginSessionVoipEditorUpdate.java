package seltevo.billing.server.voiceip.action;

import seltevo.billing.server.contract.action.ActionContractDispatchBaseEditorUpdate;

/**
 * Рассылки На уведомление об наличие не завершенной сессии, обновление.
 */
public class ActionContractDispatchLoginSessionVoipEditorUpdate extends ActionContractDispatchBaseEditorUpdate
{
    @Override
    protected void getExtraParams( StringBuilder params ) {
        params.insert( 0, getParameter( "lid", "" ) );
    }
}
