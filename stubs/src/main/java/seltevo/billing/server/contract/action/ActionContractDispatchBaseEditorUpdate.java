package seltevo.billing.server.contract.action;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import seltevo.billing.common.BGException;
import seltevo.billing.server.ActionBase;
import seltevo.billing.server.mail.bean.UserDispatch;
import ru.seltevo.bgbilling.server.util.ServerUtils;

/*
 * Stand-in for the billing server's saving of a contract's dispatch: the params are ";" and the
 * request's "params", with the module's own ones put in front; id 0 adds a dispatch for the
 * contract. The answer's id is the dispatch's.
 */
public class ActionContractDispatchBaseEditorUpdate extends ActionBase {
    @Override
    public void doAction() throws SQLException, BGException {
        int id = getIntParameter("id", 0);
        if (id > 0 && UserDispatch.load(con, id, cid) == null)
            throw new BGException("Рассылка " + id + " не найдена");
        StringBuilder params = new StringBuilder(";").append(getParameter("params", ""));
        getExtraParams(params);
        String query = id > 0 ? "UPDATE user_dispatch SET params=? WHERE id=? AND cid=?"
                : "INSERT INTO user_dispatch (params, cid) VALUES (?, ?)";
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, params.toString());
            if (id > 0) {
                ps.setInt(2, id);
                ps.setInt(3, cid);
            } else {
                ps.setInt(2, cid);
            }
            ps.executeUpdate();
            if (id <= 0)
                id = ServerUtils.lastInsertId(ps);
        }
        rootNode.setAttribute("id", String.valueOf(id));
    }

    /** The module's own params, put in front of params; none here. */
    protected void getExtraParams(StringBuilder params) {
    }
}
