package seltevo.billing.server.voiceip.bean;

import java.sql.Connection;

public class VoiceUtils {
    public VoiceUtils(Connection con, int mid) { }
    public String getDestTitle(int destCode) { return null; }
}
