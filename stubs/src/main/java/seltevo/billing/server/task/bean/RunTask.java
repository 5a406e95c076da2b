package seltevo.billing.server.task.bean;

import org.apache.log4j.Logger;
import ru.seltevo.bgbilling.server.util.Setup;

/*
 * Stand-in for the billing server's one-off task: RunTaskDataManager gives it the setup and a log
 * and runs executeTask on a worker thread.
 */
public abstract class RunTask {
    protected Setup setup;
    protected Logger log;
    public abstract String getDescription();
    public abstract void executeTask();
}
