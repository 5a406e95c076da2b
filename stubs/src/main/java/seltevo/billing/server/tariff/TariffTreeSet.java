package seltevo.billing.server.tariff;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * Stand-in for the billing server's tariff tree set of a contract: trees with the period of their
 * plan (open ends allowed).
 */
public class TariffTreeSet {
    private final List<Object[]> entries = new ArrayList<Object[]>();

    public void add(TariffModuleTree tree, Date date1, Date date2) {
        entries.add(new Object[] { tree, date1, date2 });
    }

    /** The trees whose period holds the day of the time, in the order added. */
    public List<TariffModuleTree> getTreeList(Calendar time) {
        Calendar midnight = (Calendar) time.clone();
        for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND })
            midnight.set(field, 0);
        Date day = midnight.getTime();
        List<TariffModuleTree> result = new ArrayList<TariffModuleTree>();
        for (Object[] e : entries) {
            if ((e[1] == null || !((Date) e[1]).after(day)) && (e[2] == null || !((Date) e[2]).before(day)))
                result.add((TariffModuleTree) e[0]);
        }
        return result;
    }

    /** The first tree of getTreeList, or null. */
    public TariffModuleTree getTree(Calendar time) {
        List<TariffModuleTree> list = getTreeList(time);
        return list.isEmpty() ? null : list.get(0);
    }
}
