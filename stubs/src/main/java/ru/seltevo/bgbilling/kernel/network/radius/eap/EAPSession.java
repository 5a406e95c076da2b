package ru.seltevo.bgbilling.kernel.network.radius.eap;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusSession;

/*
 * Stand-in for the RADIUS server's session of a request with EAP-Message. The stand-in checks
 * the open password as a plain session does.
 */
public class EAPSession<N, P> extends RadiusSession<N, P> {
    public EAPSession(String userName, RadiusAttribute.RadiusAttributeString userNameAttribute, P sessionParams) {
        super(null, userName, userNameAttribute, sessionParams);
    }
}
