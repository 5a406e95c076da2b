package seltevo.billing.server.voiceip.bean;

public class VoiceIpOperatorPrefixCost {
    public int getCid() { return 0; }
    public void setCid(int cid) { }
    public String getContractTitle() { return null; }
    public void setContractTitle(String t) { }
    public float getCost() { return 0; }
    public void setCost(float cost) { }
    public int getDestId() { return 0; }
    public void setDestId(int id) { }
    public String getDestTitle() { return null; }
    public void setDestTitle(String t) { }
    public String getPrefix() { return null; }
    public void setPrefix(String p) { }
}
