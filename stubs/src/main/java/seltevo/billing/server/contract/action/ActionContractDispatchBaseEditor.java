package seltevo.billing.server.contract.action;

import java.sql.SQLException;

import org.w3c.dom.Element;

import seltevo.billing.common.BGException;
import seltevo.billing.server.ActionBase;
import seltevo.billing.server.mail.bean.UserDispatch;

/*
 * Stand-in for the billing server's editor of a contract's dispatch: a "param" element with the
 * dispatch (id, params) of the request's id and cid, none for a new one (id 0), and what the
 * module's editor adds to it.
 */
public class ActionContractDispatchBaseEditor extends ActionBase {
    @Override
    public void doAction() throws SQLException, BGException {
        int id = getIntParameter("id", 0);
        UserDispatch userDispatch = id > 0 ? UserDispatch.load(con, id, cid) : null;
        if (id > 0 && userDispatch == null)
            throw new BGException("Рассылка " + id + " не найдена");
        Element param = createElement(rootNode, "param");
        if (userDispatch != null) {
            param.setAttribute("id", String.valueOf(id));
            param.setAttribute("params", userDispatch.getParams());
        }
        setExtraParams(param, userDispatch);
    }

    /** The module's own data of the dispatch; none here. */
    protected void setExtraParams(Element param, UserDispatch userDispatch) {
    }
}
