/*
 * Builds the set of find modes from module setup keys under "findmode.", grouping each id's title
 * and value entries and keeping only complete ones keyed by numeric id.
 */
package seltevo.billing.server.voiceip.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.common.Utils;

public class FindModeManager {
    private Map<Integer, FindMode> modeMap = new TreeMap<Integer, FindMode>();

    public FindModeManager(ModuleSetup setup)  {
        // Grouped by raw id text first, so an id's title and value entries merge into one
        // FindMode; each key must contain a dot, as in "3.title".
        Map<String, FindMode> tmpModeMap = new TreeMap<String, FindMode>();
        Map<String, String> values = setup.getHashValuesWithPrefix("findmode.");
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String[] codeParam = entry.getKey().split("\\.");
            String id = codeParam[0];
            String param = codeParam[1];
            FindMode fm = tmpModeMap.get(id);
            if (fm == null){
                fm = new FindMode();
                fm.setId(Utils.parseInt(id, -1));
                tmpModeMap.put(id, fm);
            }
            if (param.equals("title")){
                fm.setTitle(entry.getValue());
            } else if (param.equals("value")){
                fm.setValue(entry.getValue());
            }

        }
        for (Map.Entry<String, FindMode> entry : tmpModeMap.entrySet()){
            FindMode mode = entry.getValue();
            // Modes lacking a title or value, or whose id parsed to -1, are dropped; "03" and "3"
            // both land on 3, and the text that sorts later wins.
            if (Utils.notBlankString(mode.getTitle()) && Utils.notBlankString(mode.getValue()) && mode.getId() >= 0){
                modeMap.put(mode.getId(), mode);
            }
        }
    }

    public Map<Integer, FindMode> getModeMap() {
        return modeMap;
    }

    /**
     * A fresh list on each call, ordered by id as the TreeMap keeps it.
     */
    public List<FindMode> getModeList(){
        List<FindMode> result = new ArrayList<FindMode>(modeMap.size());
        result.addAll(modeMap.values());
        return result;
    }
}
