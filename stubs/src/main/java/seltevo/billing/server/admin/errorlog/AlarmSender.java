package seltevo.billing.server.admin.errorlog;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.kernel.admin.server.errorlog.DatabaseCheckTask;
import seltevo.billing.server.radius.RadiusSetup;

/*
 * Stand-in for the billing server's alarm sender. No mail or admin client is here, so an alarm
 * is written to the log; a registered task is run once, at registration.
 */
public class AlarmSender {
    private static final Logger logger = Logger.getLogger(AlarmSender.class);
    private static RadiusSetup setup;

    public static void initSender(RadiusSetup setup) {
        AlarmSender.setup = setup;
    }

    public static void registerAlarmTask(DatabaseCheckTask task) {
        String alarm = task.check(setup);
        if (alarm != null)
            logger.error("ALARM: " + alarm);
    }
}
