package ru.seltevo.bgbilling.kernel.network.radius;

/*
 * Stand-in for the RADIUS server's session of a request with digest attributes (RFC 5090). The
 * stand-in checks the open password as a plain session does.
 */
public class Digest5090RadiusSession<N, P> extends RadiusSession<N, P> {
    public Digest5090RadiusSession(byte[] state, String userName, RadiusAttribute.RadiusAttributeString userNameAttribute, P sessionParams) {
        super(state, userName, userNameAttribute, sessionParams);
    }
}
