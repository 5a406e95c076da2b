package seltevo.billing.server.task;

import java.util.Calendar;
import org.apache.log4j.Logger;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public abstract class TaskBase {
    protected Setup setup;
    protected ParameterMap taskSetup;
    protected Logger log;
    protected String defaultDescription;
    public abstract String getDescription();
    protected abstract boolean initTask();
    protected abstract void executeTask();
    public void initTask(Setup setup, int id, String config) { }
    public void setExecutingTime(Calendar time) { }
    protected Calendar getOperatingTime() { return null; }
    public void startTask() { }
}
