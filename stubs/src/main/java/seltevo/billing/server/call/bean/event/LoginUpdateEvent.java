package seltevo.billing.server.call.bean.event;

import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.script.bean.event.Event;

/*
 * Stand-in for the call module's event of a login that was added or changed: the user who did it,
 * the module and the login.
 */
public class LoginUpdateEvent extends Event {
    private final int userId;
    private final int mid;
    private final Login login;

    public LoginUpdateEvent(int userId, int mid, Login login) {
        this.userId = userId;
        this.mid = mid;
        this.login = login;
    }

    @Override
    public String toString() {
        return "LoginUpdateEvent mid=" + mid + " lid=" + login.getId() + " login=" + login.getLogin() + " user=" + userId;
    }
}
