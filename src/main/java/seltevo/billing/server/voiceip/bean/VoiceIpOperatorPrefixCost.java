package seltevo.billing.server.voiceip.bean;

/**
 * One row of the operator price table for a dialled prefix: the contract, the destination its
 * tariff tree found, the matched part of the prefix and the minute cost.
 */
public class VoiceIpOperatorPrefixCost {
    private int cid;
    private String contractTitle;
    private float cost;
    private int destId;
    private String destTitle;
    /**
     * The matched part of the dialled prefix; the table is sorted by its length, longest first.
     */
    private String prefix;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getContractTitle() {
        return contractTitle;
    }

    public void setContractTitle(String contractTitle) {
        this.contractTitle = contractTitle;
    }

    /** Cost of a minute. */
    public float getCost() {
        return cost;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    /** Destination code (voiceip_dest_<mid>). */
    public int getDestId() {
        return destId;
    }

    public void setDestId(int destId) {
        this.destId = destId;
    }

    public String getDestTitle() {
        return destTitle;
    }

    public void setDestTitle(String destTitle) {
        this.destTitle = destTitle;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
