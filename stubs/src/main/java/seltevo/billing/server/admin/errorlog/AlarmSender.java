package seltevo.billing.server.admin.errorlog;

import ru.seltevo.bgbilling.kernel.admin.server.errorlog.DatabaseCheckTask;
import seltevo.billing.server.radius.RadiusSetup;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class AlarmSender {
    public static void initSender(seltevo.billing.server.radius.RadiusSetup setup) { }
    public static void registerAlarmTask(ru.seltevo.bgbilling.kernel.admin.server.errorlog.DatabaseCheckTask task) { }
}
