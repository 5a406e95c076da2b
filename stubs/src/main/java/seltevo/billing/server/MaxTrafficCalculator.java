package seltevo.billing.server;

import java.sql.Connection;
import ru.seltevo.bgbilling.server.util.ModuleSetup;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class MaxTrafficCalculator {
    public static String getModuleServicesWithoutMaxTraf(Connection con, int mid, ModuleSetup moduleSetup) { return null; }
}
