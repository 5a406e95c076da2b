package seltevo.billing.server;

import java.sql.Connection;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import seltevo.billing.server.service.bean.ModuleAndServiceManager;

/*
 * Stand-in for the billing server's traffic limit calculator. No service here is charged by a
 * traffic limit, so the module's services without one are all its services.
 */
public class MaxTrafficCalculator {
    public static String getModuleServicesWithoutMaxTraf(Connection con, int mid, ModuleSetup moduleSetup) {
        return new ModuleAndServiceManager(con).getSids(mid);
    }
}
