package seltevo.billing.server.contract.bean;

import seltevo.billing.server.tariff.TariffTreeSet;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class Contract {
    public int getId() { return 0; }
    public int getID() { return 0; }
    public String getTitle() { return null; }
    public int getBalanceMode() { return 0; }
    public TariffTreeSet getTts() { return null; }
    public void setTts(TariffTreeSet tts) { }
}
