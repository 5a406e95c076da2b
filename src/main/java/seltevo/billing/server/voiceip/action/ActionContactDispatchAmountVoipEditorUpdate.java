/*
 * Reuses the contract dispatch base update action as is, adding no behavior.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.server.contract.action.ActionContractDispatchBaseEditorUpdate;

public class ActionContactDispatchAmountVoipEditorUpdate extends ActionContractDispatchBaseEditorUpdate
{

}
