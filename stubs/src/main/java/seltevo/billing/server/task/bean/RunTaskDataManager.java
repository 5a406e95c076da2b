package seltevo.billing.server.task.bean;

import java.sql.Connection;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class RunTaskDataManager {
    public RunTaskDataManager(Connection con) { }
    public void addTask(RunTask task) { }
}
