/*
 * Reuses the contract dispatch base editor as is, adding no behavior.
 */
package seltevo.billing.server.voiceip.action;

import seltevo.billing.server.contract.action.ActionContractDispatchBaseEditor;

public class ActionContactDispatchAmountVoipEditor extends ActionContractDispatchBaseEditor
{

}
