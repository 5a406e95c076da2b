package seltevo.billing.server.call.bean;

import java.sql.Connection;
import seltevo.billing.server.card.bean.Card;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class CardCallUtils {
    public CardCallUtils(Connection con, int mid) { }
    public int createLogin(int cid, Card card, int arg3) { return 0; }
}
