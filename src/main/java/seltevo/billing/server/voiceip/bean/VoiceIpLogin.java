package seltevo.billing.server.voiceip.bean;

import seltevo.billing.server.call.bean.Login;

public class VoiceIpLogin extends seltevo.billing.server.call.bean.Login {
    public VoiceIpLogin() { }
    public int getType() { return 0; }
    public void setType(int type) { }
    public void importTypeOptions(LoginType type) { }
    public int getInTariffType() { return 0; }
    public int getOutTariffType() { return 0; }
    public int getUseDcFilterMode() { return 0; }
    public int getBalanceRecalcMode() { return 0; }
    public boolean isAuthCheckPassword() { return false; }
    public boolean isIgnoreAccount() { return false; }
}
