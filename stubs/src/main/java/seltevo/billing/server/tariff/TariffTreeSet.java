package seltevo.billing.server.tariff;

import java.util.Calendar;
import java.util.List;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class TariffTreeSet {
    public List<TariffModuleTree> getTreeList(Calendar time) { return null; }
    public Object getTree(Calendar time) { return null; }
}
