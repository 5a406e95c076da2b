package seltevo.billing.server.radius;

import java.awt.event.ActionListener;
import java.util.HashMap;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;

/*
 * Stand-in for the RADIUS server's setup of one module: the module's settings, with the module id.
 */
public class RadiusSetup extends ModuleSetup {
    public RadiusSetup(Setup setup, int mid) {
        super(setup, mid);
    }

    public int getModuleId() {
        return mid;
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    /** For a settings reload, which this stand-in never does. */
    public void addActionListener(ActionListener l) {
    }

    /** The NAS's own settings first, then this setup's. */
    public ParameterMap inherit(ParameterMap map) {
        HashMap<String, String> merged = new HashMap<String, String>(values);
        merged.putAll(map.getHashValuesWithPrefix(""));
        return new ParameterMap(merged);
    }
}
