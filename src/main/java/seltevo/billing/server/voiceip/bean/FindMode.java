package seltevo.billing.server.voiceip.bean;

import ru.seltevo.common.model.ListItem;

public class FindMode implements ru.seltevo.common.model.ListItem {
    public int getId() { return 0; }
    public void setId(int id) { }
    public String getTitle() { return null; }
    public void setTitle(String title) { }
    public String getValue() { return null; }
    public void setValue(String value) { }
}
