package ru.seltevo.bgbilling.kernel.admin.server.errorlog;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class DatabaseCheckTask {
    public DatabaseCheckTask() { }
}
