package seltevo.billing.server.voiceip.bean;

import seltevo.billing.server.call.bean.Login;

/**
 * Login of the voiceip module: the call module's login with its login type and the options taken
 * from that type. Until importTypeOptions is called the options are those of a new LoginType.
 */
public class VoiceIpLogin extends Login {
    private int type;
    private int inTariffType = 1;
    private int outTariffType = 2;
    private int useDcFilterMode = 0;
    private int balanceRecalcMode = 0;
    private boolean authCheckPassword = true;
    private boolean ignoreAccount = true;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Takes the tariff modes, disconnect-cause filter mode, balance recalculation mode, password
     * check and ignore-account flag of the login type.
     */
    public void importTypeOptions(LoginType type) {
        inTariffType = type.getIncomingTariffMode();
        outTariffType = type.getOutgoingTariffMode();
        useDcFilterMode = type.getUseDcFilterMode();
        balanceRecalcMode = type.getBalanceRecalcMode();
        authCheckPassword = type.isCheckPassword();
        ignoreAccount = type.isIgnoreAccount();
    }

    /** 0: incoming calls are not tariffed; 1: by the from number; 2: by the to number. */
    public int getInTariffType() {
        return inTariffType;
    }

    /** 0: outgoing calls are not tariffed; 1: by the from number; 2: by the to number. */
    public int getOutTariffType() {
        return outTariffType;
    }

    /** 1 skips the voip.ignore.dc disconnect-cause filter. */
    public int getUseDcFilterMode() {
        return useDcFilterMode;
    }

    /** 0 recalculates the contract's account and balance after each call. */
    public int getBalanceRecalcMode() {
        return balanceRecalcMode;
    }

    /** false accepts any password. */
    public boolean isAuthCheckPassword() {
        return authCheckPassword;
    }

    /** true ignores accounting stops that have no saved connection. */
    public boolean isIgnoreAccount() {
        return ignoreAccount;
    }
}
