package seltevo.billing.server.call.bean.event;

import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.script.bean.event.Event;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class LoginUpdateEvent extends seltevo.billing.server.script.bean.event.Event {
    public LoginUpdateEvent(int userId, int mid, seltevo.billing.server.call.bean.Login login) { }
}
