package seltevo.billing.common.cache;

import org.w3c.dom.Document;

public class CacheItem {
    public String getKey() { return null; }
    public void setKey(String key) { }
    public long getVersion() { return 0; }
    public void setVersion(long version) { }
    public Document getDocument() { return null; }
    public void setDocument(Document doc) { }
}
