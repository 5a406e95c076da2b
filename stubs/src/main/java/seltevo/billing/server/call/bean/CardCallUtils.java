package seltevo.billing.server.call.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import seltevo.billing.server.card.bean.Card;

/*
 * Stand-in for the call module's card helper: makes a card a login of a contract.
 */
public class CardCallUtils {
    private static final Logger logger = Logger.getLogger(CardCallUtils.class);
    private final Connection con;
    private final int mid;

    public CardCallUtils(Connection con, int mid) {
        this.con = con;
        this.mid = mid;
    }

    /**
     * Creates a login of contract cid whose number is the card number and whose password is the
     * pin, open from today, of the default type. Its id; -1 when the number is no login number.
     * The last argument is not used by the stand-in.
     */
    public int createLogin(int cid, Card card, int arg3) {
        long number = Utils.parseLong(card.getNumber(), -1);
        if (number < 0 || number > Integer.MAX_VALUE)
            return -1;
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO user_login_" + mid
                + " (cid, login, pswd, date1) VALUES (?, ?, ?, CURDATE())", Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, cid);
            ps.setInt(2, (int) number);
            ps.setString(3, card.getPin());
            ps.executeUpdate();
            return ServerUtils.lastInsertId(ps);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            return -1;
        }
    }
}
