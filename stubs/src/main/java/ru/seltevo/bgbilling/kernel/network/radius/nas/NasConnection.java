package ru.seltevo.bgbilling.kernel.network.radius.nas;

import seltevo.billing.server.radius.RadiusSetup;

/*
 * Stand-in for the RADIUS server's connection: one live call of a NAS, with its session and its
 * status.
 */
public class NasConnection<S> {
    public enum Status { started, stopped }

    protected RadiusSetup setup;
    private final S session;
    private volatile Status status = Status.started;

    /** The stand-in keeps no link back to the NAS list or the NAS (nasID). */
    public NasConnection(S session, RadiusSetup setup, NasList<? extends NasConnection<?>, ? extends Nas<? extends NasConnection<?>, ?, ?>> nasList, int nasID) {
        this.session = session;
        this.setup = setup;
    }

    public S getSession() {
        return session;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
