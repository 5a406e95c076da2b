package seltevo.billing.server.tariff;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class TariffRequest {
    public TariffRequest() { }
    public void setRequestParam(String key, Object value) { }
    public Object getRequestParam(String key) { return null; }
    public void setResponseParam(String key, Object value) { }
    public Object getResponseParam(String key) { return null; }
    public boolean wasAccepted() { return false; }
    public int getRelevance() { return 0; }
    public void addError(String error) { }
}
