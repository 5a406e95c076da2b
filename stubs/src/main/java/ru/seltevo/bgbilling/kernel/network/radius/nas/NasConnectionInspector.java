package ru.seltevo.bgbilling.kernel.network.radius.nas;

import java.net.InetAddress;
import java.util.Map;
import ru.seltevo.common.ParameterMap;
import seltevo.billing.server.radius.RadiusSetup;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public abstract class NasConnectionInspector {
    public static NasConnectionInspector newInstance(String className, RadiusSetup setup, InetAddress nasIPAddress, byte[] secret, Map<String, ? extends NasConnection<?>> connections, ParameterMap config, NasConnectionInspector oldInspector) throws Exception { return null; }
    public void addListener(NasConnectionListener listener) { }
    public void destroy() { }
    public void init(Nas<?, ?, ?> nas) { }
    public void kill(NasConnection<?> con) { }
    public void modify(NasConnection<?> con) { }
}
