package seltevo.billing.server.radius;

import java.awt.event.ActionListener;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.common.ParameterMap;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class RadiusSetup extends ru.seltevo.bgbilling.server.util.ModuleSetup {
    public int getModuleId() { return 0; }
    public void set(String key, String value) { }
    public void addActionListener(ActionListener l) { }
    public ParameterMap inherit(ParameterMap map) { return null; }
}
