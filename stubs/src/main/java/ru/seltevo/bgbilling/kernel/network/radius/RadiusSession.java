package ru.seltevo.bgbilling.kernel.network.radius;

import seltevo.billing.server.call.bean.Login;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class RadiusSession<N, P> {
    public String userName;
    public P sessionParams;
    protected Login login;
    public RadiusSession(byte[] state, String userName, RadiusAttribute.RadiusAttributeString userNameAttribute, P sessionParams) { }
    public boolean checkPassword(N nas, RadiusPacket request, RadiusPacket response, String openPassw, byte[] secret) { return false; }
    public static class State {
        public byte[] state;
    }
}
