package seltevo.billing.server.call.action;

import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

/*
 * Stand-in for the call module's admin action that wraps login lid: closes it the day before date
 * (dd.MM.yyyy) and opens a copy for contract cid from date, which takes the sessions from then on.
 * The answer's lid is the copy's id.
 */
public class ActionLoginWrap extends ActionBase {
    @Override
    public void doAction() throws SQLException, BGException {
        int lid = getIntParameter("lid", 0);
        Date date = getDateParameter("date");
        if (lid <= 0 || cid <= 0 || date == null)
            throw new BGIllegalArgumentException();
        rootNode.setAttribute("lid", String.valueOf(getLoginManager().wrapLogin(lid, cid, date)));
    }
}
