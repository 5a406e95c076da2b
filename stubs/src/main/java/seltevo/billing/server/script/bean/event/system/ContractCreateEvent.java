package seltevo.billing.server.script.bean.event.system;

import org.w3c.dom.Document;
import seltevo.billing.server.script.bean.event.Event;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ContractCreateEvent extends seltevo.billing.server.script.bean.event.Event {
    public PatternPlaceholder getPattern() { return null; }
    public boolean isCheck() { return false; }
    public void setError(String error) { }
    public int getContractID() { return 0; }
    public int getUserId() { return 0; }
    public static class PatternPlaceholder {
        public Document getData() { return null; }
    }
}
