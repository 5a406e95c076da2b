package ru.seltevo.bgbilling.kernel.network.radius.nas;

import seltevo.billing.server.radius.RadiusSetup;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class NasConnection<S> {
    public enum Status { stopped }
    protected RadiusSetup setup;
    public NasConnection(S session, RadiusSetup setup, NasList<? extends NasConnection<?>, ? extends Nas<? extends NasConnection<?>, ?, ?>> nasList, int nasID) { }
    public S getSession() { return null; }
    public Status getStatus() { return null; }
    public void setStatus(Status status) { }
}
