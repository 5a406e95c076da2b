package seltevo.billing.server.contract.bean;

import seltevo.billing.server.tariff.TariffTreeSet;

/*
 * Stand-in for the billing server's contract: id, title (the contract number), balance mode, and
 * the tariff tree set a caller attaches.
 */
public class Contract {
    private final int id;
    private final String title;
    private final int balanceMode;
    private TariffTreeSet tts;

    public Contract(int id, String title, int balanceMode) {
        this.id = id;
        this.title = title;
        this.balanceMode = balanceMode;
    }

    public int getId() { return id; }
    public int getID() { return getId(); }
    public String getTitle() { return title; }
    public int getBalanceMode() { return balanceMode; }
    public TariffTreeSet getTts() { return tts; }
    public void setTts(TariffTreeSet tts) { this.tts = tts; }
}
