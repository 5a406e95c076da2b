package ru.seltevo.bgbilling.modules.voiceip.radius;

public class VoiceIpRadiusSessionParams {
    int callType;
    public VoiceIpRadiusSessionParams(int callType) { }
}
