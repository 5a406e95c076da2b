package seltevo.billing.server.task;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.common.DefaultSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;

/*
 * Stand-in for the billing server's scheduled task: initialised with a setup, an id and its
 * "key=value" config lines, and run for an executing time (now when none is set).
 */
public abstract class TaskBase {
    protected Setup setup;
    protected ParameterMap taskSetup;
    protected Logger log = Logger.getLogger(getClass());
    protected String defaultDescription = "";
    private Calendar executingTime;

    public abstract String getDescription();

    protected abstract boolean initTask();

    protected abstract void executeTask();

    public void initTask(Setup setup, int id, String config) {
        this.setup = setup;
        this.taskSetup = new DefaultSetup(config, "\n");
        this.defaultDescription = "Задача " + id + ". ";
        if (!initTask())
            log.error("Task not initialised: " + getDescription());
    }

    public void setExecutingTime(Calendar time) {
        this.executingTime = time;
    }

    protected Calendar getOperatingTime() {
        return executingTime != null ? executingTime : new GregorianCalendar();
    }

    public void startTask() {
        log.info("Start: " + getDescription());
        executeTask();
        log.info("End: " + getDescription());
    }
}
