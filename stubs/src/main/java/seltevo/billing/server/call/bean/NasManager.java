package seltevo.billing.server.call.bean;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class NasManager {
    public NasManager(Connection con, int mid) { }
    public List<NAS> getNasList(Calendar date) { return null; }
    public void setNasConfig(NAS nas) { }
}
