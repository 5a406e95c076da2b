package seltevo.billing.common.cache;

import org.w3c.dom.Document;

/**
 * One cached document: its key, the version the server gave it and the document itself.
 */
public class CacheItem
{
    private String key;
    private long version;
    private Document document;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The server's load time in milliseconds; the client keeps the version the server sent.
     */
    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * The document, whose first child is the "data" root.
     */
    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }
}
