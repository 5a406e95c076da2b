package ru.seltevo.common.worker;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Stand-in for the billing server's worker thread factory: daemon threads named name-1, name-2...
 */
public class WorkerThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    /** The last two arguments are not used by the stand-in. */
    public WorkerThreadFactory(String name, Object arg2, Object arg3) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
        t.setDaemon(true);
        return t;
    }
}
