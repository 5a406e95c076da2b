package ru.seltevo.bgbilling.kernel.network.radius;

import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public interface RadiusProcessor<C extends ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection<?>, N extends ru.seltevo.bgbilling.kernel.network.radius.nas.Nas<C, ?, ?>, P> {
    String getStatus();
    String executeCommand(String command, String params);
}
