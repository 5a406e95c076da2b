/*
 * Prepends the lid request parameter, or an empty string if it is absent, to the dispatch
 * parameter string that the base update action passes in.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.server.contract.action.ActionContractDispatchBaseEditorUpdate;

/**
 * Рассылки на пополение прямой абонементой платы, обновление.
 */
public class ActionContractDispatchDirectVoipEditorUpdate extends ActionContractDispatchBaseEditorUpdate
{
    @Override
    protected void getExtraParams( StringBuilder params ) {
        params.insert( 0, getParameter( "lid", "" ) );
    }
}
