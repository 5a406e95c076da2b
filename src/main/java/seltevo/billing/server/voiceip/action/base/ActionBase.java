package seltevo.billing.server.voiceip.action.base;

import seltevo.billing.server.voiceip.bean.VoiceUtils;

/**
 * Base of the voiceip actions: the call module's action base, with this module's destination
 * titles.
 */
public abstract class ActionBase extends seltevo.billing.server.call.action.base.ActionBase {
    protected VoiceUtils getVoiceUtils() {
        return new VoiceUtils(con, mid);
    }
}
