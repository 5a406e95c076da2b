package seltevo.billing.server.call.action;

import java.sql.SQLException;
import java.util.Collections;

import seltevo.billing.common.BGException;
import seltevo.billing.server.call.action.base.ActionBase;

/*
 * Stand-in for the call module's base of the action that adds a RADIUS attribute to a login.
 */
public abstract class ActionUpdateRadiusInfo extends ActionBase {
    protected void updateAttributes(int lid, String attribute, String value, String realm) throws SQLException, BGException {
        getLoginManager().updateAttributes(lid, Collections.singletonList(new String[] { attribute, value, realm }));
    }
}
