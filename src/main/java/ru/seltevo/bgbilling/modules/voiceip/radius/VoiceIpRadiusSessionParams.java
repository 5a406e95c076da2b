package ru.seltevo.bgbilling.modules.voiceip.radius;

/**
 * The module's parameters of one RADIUS session: the call type found when the request was
 * preprocessed.
 */
public class VoiceIpRadiusSessionParams {
    /**
     * VoiceIpRadiusProcessor.OUTGOING_CALL (1), INCOMING_CALL (2), or -1 when the NAS settings
     * name neither for the request.
     */
    final int callType;

    public VoiceIpRadiusSessionParams(int callType) {
        this.callType = callType;
    }
}
