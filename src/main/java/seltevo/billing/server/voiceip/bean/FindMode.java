package seltevo.billing.server.voiceip.bean;

import ru.seltevo.common.model.ListItem;

/**
 * A login find mode from the settings findmode.<id>.title and findmode.<id>.value. The value is
 * "<RADIUS attribute>=<LOGIN|ALIAS>", e.g. "Calling-Station-Id=LOGIN".
 */
public class FindMode implements ListItem {
    private int id;
    private String title;
    private String value;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
