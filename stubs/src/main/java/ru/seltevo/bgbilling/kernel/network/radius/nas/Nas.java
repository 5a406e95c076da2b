package ru.seltevo.bgbilling.kernel.network.radius.nas;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.Collection;
import java.util.concurrent.ConcurrentMap;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.common.ParameterMap;

/*
 * Stand-in for the RADIUS server's NAS: one access server of the NAS list with its address,
 * identifier, vendor, config, secret and the live connections (calls) it keeps.
 */
public abstract class Nas<C extends NasConnection<?>, S, P> {
    protected final S setup;
    protected final ConcurrentMap<String, C> connections;
    protected final NasConnectionInspector inspector;
    private final int id;
    private final InetAddress nasIPAddress;
    private final String nasIdentifier;
    private final int vendorCode;
    private final ParameterMap conf;
    private final byte[] secret;
    private final String script;

    /** oldNas is the NAS this one replaces, or null; its connections come in as connections. */
    public Nas(S setup, P processor, int id, Nas<C, S, P> oldNas, InetAddress nasIPAddress, String nasIdentifier, int vendorCode,
            ParameterMap conf, byte[] secret, ConcurrentMap<String, C> connections, String script, NasConnectionInspector inspector) {
        this.setup = setup;
        this.id = id;
        this.nasIPAddress = nasIPAddress;
        this.nasIdentifier = nasIdentifier;
        this.vendorCode = vendorCode;
        this.conf = conf;
        this.secret = secret;
        this.connections = connections;
        this.script = script;
        this.inspector = inspector;
    }

    public int getId() {
        return id;
    }

    public String getNasIdentifier() {
        return nasIdentifier;
    }

    public InetAddress getNasIPAddress() {
        return nasIPAddress;
    }

    public int getVendorCode() {
        return vendorCode;
    }

    public ParameterMap getConf() {
        return conf;
    }

    public byte[] getSecret() {
        return secret;
    }

    /** The live connections; removing through the iterator drops them from the NAS. */
    public Collection<C> connections() {
        return connections.values();
    }

    /** Keeps nasCon for the request; true when it was kept. */
    public abstract boolean setConnection(C nasCon, RadiusPacket request, Connection con, Connection conSlave);

    /** Called once a newer NAS has replaced this one; the stand-in holds nothing to release. */
    public void destroy() {
    }

    @Override
    public String toString() {
        return id + " " + nasIPAddress.getHostAddress() + " " + nasIdentifier + (script != null && script.length() > 0 ? " (script)" : "");
    }
}
