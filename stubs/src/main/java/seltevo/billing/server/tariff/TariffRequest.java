package seltevo.billing.server.tariff;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the billing server's tariff request: the parameters a tree reads, the answers its
 * nodes give, whether a node accepted it, and how well (relevance, -1 for none).
 */
public class TariffRequest {
    private final Map<String, Object> requestParams = new HashMap<String, Object>();
    private final Map<String, Object> responseParams = new HashMap<String, Object>();
    private boolean accepted;
    private int relevance = -1;

    public void setRequestParam(String key, Object value) { requestParams.put(key, value); }
    public Object getRequestParam(String key) { return requestParams.get(key); }
    public void setResponseParam(String key, Object value) { responseParams.put(key, value); }
    public Object getResponseParam(String key) { return responseParams.get(key); }
    public boolean wasAccepted() { return accepted; }
    public void setAccepted(boolean accepted) { this.accepted = accepted; }
    public int getRelevance() { return relevance; }
    public void setRelevance(int relevance) { this.relevance = relevance; }
    /** Not kept: nothing reads the errors. */
    public void addError(String error) { }
}
