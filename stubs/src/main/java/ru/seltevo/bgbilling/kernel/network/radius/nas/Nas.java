package ru.seltevo.bgbilling.kernel.network.radius.nas;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.Collection;
import java.util.concurrent.ConcurrentMap;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.common.ParameterMap;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public abstract class Nas<C extends NasConnection<?>, S, P> {
    protected S setup;
    protected ConcurrentMap<String, C> connections;
    protected NasConnectionInspector inspector;
    public Nas(S setup, P processor, int id, Nas<C, S, P> oldNas, InetAddress nasIPAddress, String nasIdentifier, int vendorCode, ParameterMap conf, byte[] secret, ConcurrentMap<String, C> connections, String script, NasConnectionInspector inspector) { }
    public int getId() { return 0; }
    public String getNasIdentifier() { return null; }
    public InetAddress getNasIPAddress() { return null; }
    public int getVendorCode() { return 0; }
    public ParameterMap getConf() { return null; }
    public Collection<C> connections() { return null; }
    public abstract boolean setConnection(C nasCon, RadiusPacket request, Connection con, Connection conSlave);
    public void destroy() { }
}
