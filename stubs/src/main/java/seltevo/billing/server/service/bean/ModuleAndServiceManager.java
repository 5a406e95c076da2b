package seltevo.billing.server.service.bean;

import java.sql.Connection;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ModuleAndServiceManager {
    public ModuleAndServiceManager(Connection con) { }
    public String getSids(int mid) { return null; }
}
