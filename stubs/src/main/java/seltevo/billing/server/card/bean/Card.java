package seltevo.billing.server.card.bean;

/*
 * Stand-in for the billing server's card: a prepaid card (table card) with its number, pin and
 * the contract it belongs to.
 */
public class Card {
    private final String number;
    private final String pin;
    private final int cid;

    public Card(String number, String pin, int cid) {
        this.number = number;
        this.pin = pin;
        this.cid = cid;
    }

    public String getNumber() {
        return number;
    }

    public String getPin() {
        return pin;
    }

    public int getCid() {
        return cid;
    }
}
