package seltevo.billing.server.processor.voiceip;

import java.sql.Connection;
import java.util.Set;
import seltevo.billing.server.voiceip.bean.VoiceIpSession;

public class VoiceIpSessionRealtime extends seltevo.billing.server.voiceip.bean.VoiceIpSession {
    public VoiceIpSessionRealtime() { }
    public int checkRest(Connection con, int maxTime) { return 0; }
    public int getMaxSessionTime() { return 0; }
    public Set<Integer> getServices() { return null; }
    public void setNasID(int nasId) { }
    public void setRequestLogRecordId(int id) { }
    public int getRequestLogRecordId() { return 0; }
    public void addLogInfo(String s) { }
    public void createSession(Connection con) { }
}
