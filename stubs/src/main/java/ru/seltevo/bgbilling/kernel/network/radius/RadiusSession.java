package ru.seltevo.bgbilling.kernel.network.radius;

import seltevo.billing.server.call.bean.Login;

/*
 * Stand-in for the RADIUS server's session of one Access-Request: the user name, the processor's
 * parameters and, once found, the login whose password checkPassword compares.
 */
public class RadiusSession<N, P> {
    public String userName;
    public P sessionParams;
    protected Login login;

    public RadiusSession(byte[] state, String userName, RadiusAttribute.RadiusAttributeString userNameAttribute, P sessionParams) {
        this.userName = userName;
        this.sessionParams = sessionParams;
    }

    /** True when the open password equals the login's password; false with no login. */
    public boolean checkPassword(N nas, RadiusPacket request, RadiusPacket response, String openPassw, byte[] secret) {
        return login != null && openPassw != null && openPassw.equals(login.getPswd());
    }

    /** The RADIUS State of a request that continues an earlier one. */
    public static class State {
        public byte[] state;
    }
}
