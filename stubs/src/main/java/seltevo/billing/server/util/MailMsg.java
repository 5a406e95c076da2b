package seltevo.billing.server.util;

import ru.seltevo.bgbilling.server.util.Setup;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class MailMsg {
    public MailMsg(ru.seltevo.bgbilling.server.util.Setup setup) { }
    public void sendMessage(String to, String subject, String text) { }
}
