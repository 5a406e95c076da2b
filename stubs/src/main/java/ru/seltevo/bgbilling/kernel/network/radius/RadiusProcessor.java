package ru.seltevo.bgbilling.kernel.network.radius;

import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;

/*
 * Stand-in for the RADIUS server's processor of one module: it answers the requests of the NASes
 * of its NAS list, reports its status and runs commands.
 */
public interface RadiusProcessor<C extends NasConnection<?>, N extends Nas<C, ?, ?>, P> {
    /** The reply to the request; null when the request is ignored (no NAS of the list sent it). */
    RadiusPacket process(RadiusPacket request);

    String getStatus();

    String executeCommand(String command, String params);
}
