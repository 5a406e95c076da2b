package seltevo.billing.server.call.action;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

/*
 * Stand-in for the call module's admin action that moves login lid, with its sessions, to
 * contract cid; both contracts are recalculated for the login's months.
 */
public class ActionLoginMove extends ActionBase {
    @Override
    public void doAction() throws SQLException, BGException {
        int lid = getIntParameter("lid", 0);
        if (lid <= 0 || cid <= 0)
            throw new BGIllegalArgumentException();
        getLoginManager().moveLogin(lid, cid);
    }
}
