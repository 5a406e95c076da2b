package seltevo.billing.server.voiceip.action.pub;

import seltevo.billing.server.ActionBase;

/** Tests only: the session's id and the captcha text the last image of the session shows. */
public class ActionTestCaptcha extends ActionBase {
    @Override
    public void doAction() {
        rootNode.setAttribute("session", session.getId());
        rootNode.setAttribute("text", String.valueOf(session.getAttribute("captcha")));
    }
}
