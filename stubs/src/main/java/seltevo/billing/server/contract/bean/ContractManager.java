package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import org.apache.log4j.Logger;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import seltevo.billing.common.BGException;
import seltevo.billing.common.TimeUtils;
import seltevo.billing.server.module.BGModule;
import seltevo.billing.server.module.BGModuleManager;
import seltevo.billing.server.script.bean.event.system.ContractCreateEvent;
import seltevo.billing.server.tariff.TariffModuleTree;
import seltevo.billing.server.tariff.TariffTreeBuilder;
import seltevo.billing.server.tariff.TariffTreeSet;

/*
 * Stand-in for the billing server's contract manager: contracts of table contract and their
 * tariff trees (contract_tariff -> module_tariff_tree -> mtree_node).
 */
public class ContractManager {
    private static final Logger logger = Logger.getLogger(ContractManager.class);
    private final Connection con;

    public ContractManager(Connection con) {
        this.con = con;
    }

    /** The contract of table contract, or null when there is none. */
    public Contract getContractByID(int cid) {
        try (PreparedStatement ps = con.prepareStatement("SELECT id, title, balance_mode FROM contract WHERE id=?")) {
            ps.setInt(1, cid);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? new Contract(rs.getInt(1), rs.getString(2), rs.getInt(3)) : null;
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    public Contract getContractById(int cid) { return getContractByID(cid); }

    /** The contract's trees of module mid whose plan has not ended before the day. */
    public TariffTreeSet getTariffTreeSetForDay(int cid, Calendar day, String module, int mid, boolean arg5) {
        return getRealtimeTariffTreeSet(cid, day, module, mid, arg5);
    }

    /**
     * The trees of module mid of the contract's plans (contract_tariff) that have not ended before
     * the time, in plan row and tree order, each with its plan's period; the flag is not used here.
     */
    public TariffTreeSet getRealtimeTariffTreeSet(int cid, Calendar time, String module, int mid, boolean arg5) {
        TariffTreeSet result = new TariffTreeSet();
        String query = "SELECT t.id, ct.date1, ct.date2 FROM contract_tariff ct JOIN module_tariff_tree t ON t.tpid=ct.tpid"
                + " WHERE ct.cid=? AND t.mid=? AND (ct.date2 IS NULL OR ct.date2>=?) ORDER BY ct.id, t.id";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, cid);
            ps.setInt(2, mid);
            ps.setDate(3, TimeUtils.convertCalendarToSqlDate(time));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                TariffModuleTree tree = new TariffModuleTree(module, rs.getInt(1), mid);
                tree.load(new TariffTreeBuilder(con));
                result.add(tree, rs.getDate(2), rs.getDate(3));
            }
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * A contract made on the date from pattern patternId (contract_pattern) with the password,
     * titled with the pattern's title and its id. Each module is handed a ContractCreateEvent of
     * the pattern first in check mode, where a module's error stops the creation, then for the new
     * contract. The second argument is not used here.
     */
    public Contract createFromPattern(int patternId, Object arg2, Calendar date, String password) throws Exception {
        ContractPattern pattern = new ContractPattern(con, patternId);
        for (BGModule module : BGModuleManager.getModules()) {
            ContractCreateEvent check = new ContractCreateEvent(pattern, true, 0, -1);
            module.getModule().moduleAction(con, module.getId(), check);
            if (check.getError() != null)
                throw new BGException(check.getError());
        }
        int id;
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO contract (title, pswd, date1) VALUES ('', ?, ?)",
                Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, password);
            ps.setDate(2, TimeUtils.convertCalendarToSqlDate(date));
            ps.executeUpdate();
            id = ServerUtils.lastInsertId(ps);
        }
        try (PreparedStatement ps = con.prepareStatement("UPDATE contract SET title=? WHERE id=?")) {
            ps.setString(1, pattern.getTitle() + id);
            ps.setInt(2, id);
            ps.executeUpdate();
        }
        for (BGModule module : BGModuleManager.getModules())
            module.getModule().moduleAction(con, module.getId(), new ContractCreateEvent(pattern, false, id, -1));
        return getContractByID(id);
    }
}
