package seltevo.billing.server.module;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import seltevo.billing.server.call.Module;

/*
 * Stand-in for the billing server's module list, read from the setup:
 * module.<mid>.class (the Module class), module.<mid>.name, and
 * module.<mid>.extension.<point>=<XML of the extension element>.
 */
public class BGModuleManager {
    private static final List<BGModule> modules = new ArrayList<BGModule>();

    public static List<BGModule> getModules() {
        return modules;
    }

    /** The module with this id, or else with this name; null when none. */
    public static BGModule getModule(int mid, String name) {
        for (BGModule module : modules) {
            if (module.getId() == mid || (mid <= 0 && module.getName().equals(name)))
                return module;
        }
        return null;
    }

    public static synchronized void load(Setup setup) throws Exception {
        modules.clear();
        for (Map.Entry<String, String> e : setup.getHashValuesWithPrefix("module.").entrySet()) {
            if (!e.getKey().endsWith(".class"))
                continue;
            int mid = Utils.parseInt(e.getKey().substring(0, e.getKey().indexOf('.')), -1);
            String prefix = "module." + mid + ".";
            Map<String, BGModuleElement> extensions = new HashMap<String, BGModuleElement>();
            for (Map.Entry<String, String> x : setup.getHashValuesWithPrefix(prefix + "extension.").entrySet())
                extensions.put(x.getKey(), new BGModuleElement(parseElement(x.getValue())));
            Module module = (Module) Class.forName(e.getValue()).getDeclaredConstructor().newInstance();
            modules.add(new BGModule(mid, setup.get(prefix + "name", ""), module, extensions));
        }
    }

    public static Element parseElement(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }
}
