/*
 * Holds one login type row as LoginTypeManager reads and writes it: title, comment, tariff, find
 * and balance modes, the password and account flags, and free-form attribute text.
 */
package seltevo.billing.server.voiceip.bean;

import ru.seltevo.common.model.ListItem;

public class LoginType implements ListItem {

    /**
     * An id of 0 or below makes LoginTypeManager.updateType insert a new row instead of updating.
     */
    private int id;
    private String title;
    private String comment;
    /**
     * Defaults until set or loaded: incoming tariff mode 1, outgoing 2, all other modes 0.
     */
    private int incomingTariffMode = 1;
    private int outgoingTariffMode = 2;
    private int balanceRecalcMode = 0;
    private int useDcFilterMode = 0;
    /**
     * The four find mode numbers map to columns fm_auo, fm_aui, fm_aco and fm_aci.
     */
    private int findModeAuthOut = 0;
    private int findModeAuthIn = 0;
    private int findModeAcctOut = 0;
    private int findModeAcctIn = 0;
    /**
     * Both flags default to true for a type built in code; a loaded type takes the pswd_check and
     * ignore_account columns.
     */
    private boolean checkPassword = true;
    private boolean ignoreAccount = true;
    /**
     * Lines of name=value pairs, which LoginTypeManager.getAttributesMap splits into pairs per
     * type id.
     */
    private String attributes;

    public boolean isIgnoreAccount() {
        return ignoreAccount;
    }

    public void setIgnoreAccount(boolean ignoreAccount) {
        this.ignoreAccount = ignoreAccount;
    }

    public int getBalanceRecalcMode() {
        return balanceRecalcMode;
    }

    public void setBalanceRecalcMode(int balanceRecalcMode) {
        this.balanceRecalcMode = balanceRecalcMode;
    }

    public boolean isCheckPassword() {
        return checkPassword;
    }

    public void setCheckPassword(boolean checkPassword) {
        this.checkPassword = checkPassword;
    }

    public int getFindModeAcctIn() {
        return findModeAcctIn;
    }

    public void setFindModeAcctIn(int findModeAcctIn) {
        this.findModeAcctIn = findModeAcctIn;
    }

    public int getFindModeAcctOut() {
        return findModeAcctOut;
    }

    public void setFindModeAcctOut(int findModeAcctOut) {
        this.findModeAcctOut = findModeAcctOut;
    }

    public int getFindModeAuthIn() {
        return findModeAuthIn;
    }

    public void setFindModeAuthIn(int findModeAuthIn) {
        this.findModeAuthIn = findModeAuthIn;
    }

    public int getFindModeAuthOut() {
        return findModeAuthOut;
    }

    public void setFindModeAuthOut(int findModeAuthOut) {
        this.findModeAuthOut = findModeAuthOut;
    }

    public int getIncomingTariffMode() {
        return incomingTariffMode;
    }

    public void setIncomingTariffMode(int incomingTariffMode) {
        this.incomingTariffMode = incomingTariffMode;
    }

    public int getOutgoingTariffMode() {
        return outgoingTariffMode;
    }

    public void setOutgoingTariffMode(int outgoingTariffMode) {
        this.outgoingTariffMode = outgoingTariffMode;
    }

    public int getUseDcFilterMode() {
        return useDcFilterMode;
    }

    public void setUseDcFilterMode(int useDcFilterMode) {
        this.useDcFilterMode = useDcFilterMode;
    }

    /**
     * Id and title come from the ListItem interface.
     */
    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The attribute accessors are final, so subclasses cannot replace them.
     */
    public final String getAttributes() {
        return attributes;
    }

    public final void setAttributes(String attributes) {
        this.attributes = attributes;
    }

}
