package seltevo.billing.server.contract.bean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import ru.seltevo.common.Utils;
import seltevo.billing.common.TimeUtils;

/*
 * Stand-in for the billing server's accounts and balances. A month's charge of a contract and
 * service is a row of contract_account; the balance is the payments (contract_payment) less the
 * charges; contract_balance keeps, for each month, the balance carried in (summa1), the payments
 * (summa2) and the charges (summa3).
 */
public class BalanceUtils {
    private final Connection con;

    public BalanceUtils(Connection con) {
        this.con = con;
    }

    /** Sets the charge of contract cid for service sid in the month of date. */
    public void setContractAccount(int cid, Date date, int sid, float sum) {
        setContractAccount(cid, TimeUtils.convertDateToCalendar(date), sid, new BigDecimal(Float.toString(sum)));
    }

    private void setContractAccount(int cid, Calendar month, int sid, BigDecimal sum) {
        try (PreparedStatement ps = con.prepareStatement(
                "REPLACE INTO contract_account (cid, yy, mm, sid, summa) VALUES (?, ?, ?, ?, ?)")) {
            ps.setInt(1, cid);
            ps.setInt(2, month.get(Calendar.YEAR));
            ps.setInt(3, month.get(Calendar.MONTH) + 1);
            ps.setInt(4, sid);
            ps.setBigDecimal(5, sum);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setBalanceFromAccount(Contract contract, Calendar date) {
        setBalanceFromAccount(contract.getId(), date);
    }

    /** Rebuilds the contract's balance rows from the month of date through this month. */
    public void setBalanceFromAccount(int cid, Calendar date) {
        Calendar now = new GregorianCalendar();
        for (Calendar month = TimeUtils.getStartMonth(date); TimeUtils.monthsDelta(month, now) >= 0; month.add(Calendar.MONTH, 1)) {
            Calendar end = TimeUtils.getEndMonth(month);
            Calendar before = (Calendar) month.clone();
            before.add(Calendar.MILLISECOND, -1);
            BigDecimal incoming = getBalance(before.getTime(), cid);
            BigDecimal payments = payments(cid, month, end);
            BigDecimal charges = charges(cid, month, end);
            try (PreparedStatement ps = con.prepareStatement(
                    "REPLACE INTO contract_balance (cid, yy, mm, summa1, summa2, summa3) VALUES (?, ?, ?, ?, ?, ?)")) {
                ps.setInt(1, cid);
                ps.setInt(2, month.get(Calendar.YEAR));
                ps.setInt(3, month.get(Calendar.MONTH) + 1);
                ps.setBigDecimal(4, incoming);
                ps.setBigDecimal(5, payments);
                ps.setBigDecimal(6, charges);
                ps.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /** The payments up to date less the charges of the months up to the month of date. */
    public BigDecimal getBalance(Date date, int cid) {
        Calendar end = TimeUtils.convertDateToCalendar(date);
        Calendar start = new GregorianCalendar(1900, Calendar.JANUARY, 1);
        return payments(cid, start, end).subtract(charges(cid, start, end));
    }

    /**
     * Writes the month's charges of the services sids from the collected amounts, replacing those
     * of the month, then rebuilds the balances of the contracts charged before or now.
     */
    public void setAccount(Connection con, Logger log, Calendar month, ServiceCostCache costCache, String sids, Object user, long time) {
        Set<Integer> cids = new TreeSet<Integer>();
        try {
            if (Utils.notBlankString(sids)) {
                String[] sidList = sids.trim().split("\\s*,\\s*");
                String in = String.join(", ", Collections.nCopies(sidList.length, "?"));
                PreparedStatement ps = con.prepareStatement("SELECT DISTINCT cid FROM contract_account WHERE yy=? AND mm=? AND sid IN (" + in + ")");
                setMonthAndSids(ps, month, sidList);
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                    cids.add(rs.getInt(1));
                ps = con.prepareStatement("DELETE FROM contract_account WHERE yy=? AND mm=? AND sid IN (" + in + ")");
                setMonthAndSids(ps, month, sidList);
                ps.executeUpdate();
            }
            for (CostSum sum : costCache.getSums()) {
                setContractAccount(sum.getCid(), month, sum.getSid(), sum.getSum());
                cids.add(sum.getCid());
            }
            for (int cid : cids)
                setBalanceFromAccount(cid, month);
            log.info("Charges set for " + cids.size() + " contracts, " + TimeUtils.format(month, "MM.yyyy"));
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
    }

    private static void setMonthAndSids(PreparedStatement ps, Calendar month, String[] sids) throws SQLException {
        ps.setInt(1, month.get(Calendar.YEAR));
        ps.setInt(2, month.get(Calendar.MONTH) + 1);
        for (int i = 0; i < sids.length; i++)
            ps.setInt(i + 3, Integer.parseInt(sids[i]));
    }

    private BigDecimal payments(int cid, Calendar from, Calendar to) {
        return sum("SELECT SUM(summa) FROM contract_payment WHERE cid=? AND dt BETWEEN ? AND ?", cid,
                TimeUtils.convertCalendarToSqlDate(from), TimeUtils.convertCalendarToSqlDate(to));
    }

    /** The charges of the months from the month of from through the month of to. */
    private BigDecimal charges(int cid, Calendar from, Calendar to) {
        return sum("SELECT SUM(summa) FROM contract_account WHERE cid=? AND yy*12+mm-1 BETWEEN ? AND ?", cid,
                from.get(Calendar.YEAR) * 12 + from.get(Calendar.MONTH), to.get(Calendar.YEAR) * 12 + to.get(Calendar.MONTH));
    }

    /** The sum the query gives for cid and the two bounds; 0 for none. */
    private BigDecimal sum(String query, int cid, Object from, Object to) {
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, cid);
            ps.setObject(2, from);
            ps.setObject(3, to);
            ResultSet rs = ps.executeQuery();
            BigDecimal result = rs.next() ? rs.getBigDecimal(1) : null;
            return result == null ? BigDecimal.ZERO : result;
        } catch (SQLException e) {
            e.printStackTrace();
            return BigDecimal.ZERO;
        }
    }
}
