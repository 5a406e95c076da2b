package ru.seltevo.bgbilling.kernel.network.radius.eap;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusSession;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class EAPSession<N, P> extends RadiusSession<N, P> {
    public EAPSession(String userName, RadiusAttribute.RadiusAttributeString userNameAttribute, P sessionParams) { super(null, userName, userNameAttribute, sessionParams); }
}
