package seltevo.billing.server.task.bean;

import org.apache.log4j.Logger;
import ru.seltevo.bgbilling.server.util.Setup;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public abstract class RunTask {
    protected Setup setup;
    protected Logger log;
    public abstract String getDescription();
    public abstract void executeTask();
}
