package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/*
 * Stand-in for the billing server's contract parameters: text (contract_parameter_type_1), e-mail
 * (_3) and flag (_5) values of parameter pid of a contract, one row each. The user who sets a
 * value is not kept here.
 */
public class ContractParameterManager {
    private final Connection con;

    public ContractParameterManager(Connection con) {
        this.con = con;
    }

    public void setStringParam(int cid, int pid, String value, int userId) throws SQLException {
        set("contract_parameter_type_1 (cid, pid, val)", cid, pid, value);
    }

    public void setFlagParam(int cid, int pid, boolean value, int userId) throws SQLException {
        set("contract_parameter_type_5 (cid, pid, val)", cid, pid, value ? 1 : 0);
    }

    /** The fourth argument is not used here. */
    public void setEmailParam(int cid, int pid, ContractEmailParamValue value, boolean arg4, int userId) throws SQLException {
        set("contract_parameter_type_3 (cid, pid, email)", cid, pid, value.getEmail());
    }

    private void set(String table, int cid, int pid, Object value) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("REPLACE INTO " + table + " VALUES (?, ?, ?)")) {
            ps.setInt(1, cid);
            ps.setInt(2, pid);
            ps.setObject(3, value);
            ps.executeUpdate();
        }
    }
}
