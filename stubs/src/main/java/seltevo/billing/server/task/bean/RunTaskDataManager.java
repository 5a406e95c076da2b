package seltevo.billing.server.task.bean;

import java.sql.Connection;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.server.util.Setup;

/*
 * Stand-in for the billing server's task queue: a task added is started at once on its own worker
 * thread, with the global setup and a log of its class.
 */
public class RunTaskDataManager {
    public RunTaskDataManager(Connection con) {
    }

    public void addTask(RunTask task) {
        task.setup = Setup.getSetup();
        task.log = Logger.getLogger(task.getClass());
        Thread thread = new Thread(() -> {
            try {
                task.log.info("Task started: " + task.getDescription());
                task.executeTask();
                task.log.info("Task finished: " + task.getClass().getSimpleName());
            } catch (Throwable e) {
                task.log.error(e.getMessage(), e);
            }
        }, "task " + task.getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }
}
