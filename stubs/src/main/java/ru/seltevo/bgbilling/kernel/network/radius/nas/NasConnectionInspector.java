package ru.seltevo.bgbilling.kernel.network.radius.nas;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.seltevo.common.ParameterMap;
import seltevo.billing.server.radius.RadiusSetup;

/*
 * Stand-in for the RADIUS server's connection inspector: a class a NAS config names with
 * nas.inspector.class, which can kill or modify the NAS's live connections. This base class
 * cannot reach a NAS, so it hands every kill or modification to its listeners as not done.
 */
public abstract class NasConnectionInspector {
    private final List<NasConnectionListener> listeners = new CopyOnWriteArrayList<NasConnectionListener>();

    /** An instance of className (a subclass with a no-argument constructor) for the NAS. */
    public static NasConnectionInspector newInstance(String className, RadiusSetup setup, InetAddress nasIPAddress, byte[] secret,
            Map<String, ? extends NasConnection<?>> connections, ParameterMap config, NasConnectionInspector oldInspector) throws Exception {
        return (NasConnectionInspector) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    public void addListener(NasConnectionListener listener) {
        listeners.add(listener);
    }

    public void destroy() {
        listeners.clear();
    }

    public void init(Nas<?, ?, ?> nas) {
    }

    public void kill(NasConnection<?> con) {
        for (NasConnectionListener l : listeners)
            l.notKilled(con);
    }

    public void modify(NasConnection<?> con) {
        for (NasConnectionListener l : listeners)
            l.notModified(con);
    }
}
