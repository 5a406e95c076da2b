package ru.seltevo.common.worker;

import java.util.concurrent.ThreadFactory;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class WorkerThreadFactory implements ThreadFactory {
    public WorkerThreadFactory(String name, Object arg2, Object arg3) { }
    public Thread newThread(Runnable r) { return null; }
}
