package seltevo.billing.server;

import ru.seltevo.bgbilling.server.util.Setup;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class Server {
    public static ru.seltevo.bgbilling.server.util.Setup getSetupData() { return null; }
}
