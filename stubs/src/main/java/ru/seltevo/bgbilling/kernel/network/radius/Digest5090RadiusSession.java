package ru.seltevo.bgbilling.kernel.network.radius;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class Digest5090RadiusSession<N, P> extends RadiusSession<N, P> {
    public Digest5090RadiusSession(byte[] state, String userName, RadiusAttribute.RadiusAttributeString userNameAttribute, P sessionParams) { super(state, userName, userNameAttribute, sessionParams); }
}
