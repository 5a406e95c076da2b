package ru.seltevo.bgbilling.server.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/*
 * Stand-in for the billing server's global setup, read from a setup file in properties form.
 * The last setup read is the global one.
 */
public class Setup extends DefaultServerSetup {
    private static Setup setup;

    private final Map<Integer, ModuleSetup> moduleSetups = new HashMap<Integer, ModuleSetup>();

    public Setup(String fileName) throws IOException {
        super(new HashMap<String, String>());
        Properties properties = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8)) {
            properties.load(in);
        }
        for (String key : properties.stringPropertyNames())
            values.put(key, properties.getProperty(key).trim());
        setup = this;
    }

    public static Setup getSetup() {
        return setup;
    }

    public synchronized ModuleSetup getModuleSetup(int mid) {
        ModuleSetup result = moduleSetups.get(mid);
        if (result == null)
            moduleSetups.put(mid, result = new ModuleSetup(this, mid));
        return result;
    }
}
