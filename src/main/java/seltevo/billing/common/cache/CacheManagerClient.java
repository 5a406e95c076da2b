/*
 * Keeps the client-side copies of cached documents, each with the version the server assigned.
 * getVersion reports the held version, or 0 if none, for the client to send. getDocument then
 * reads the server reply. For the matching key it replaces the local copy when the reply's version
 * differs, and it returns the local copy.
 */
package seltevo.billing.common.cache;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.common.XMLUtils;

public class CacheManagerClient
{
    /**
     * Created on the first getCacheManager call and reused afterwards.
     */
    private static CacheManagerClient cacheManager = null;
    private Map<String,CacheItem> cacheMap;
            
    private CacheManagerClient(){
        cacheMap = new HashMap<String,CacheItem>();
    }
        
    public static CacheManagerClient getCacheManager(){
        if (cacheManager == null)
            cacheManager = new CacheManagerClient();
        return cacheManager;
    }
    
    public long getVersion( String key ) {
        CacheItem item = get(key);
        if (item != null)
            return item.getVersion();
        // 0 stands for no local copy. The server's versions are load timestamps, so 0 does not
        // match them.
        return 0;
    }
    
    /**
     * Удаление из кэша документа с данным ключом
     *
     * @param key ключ документа
     * @return результат
     */
    public boolean removeDocument(String key) {
        boolean result = false;
        if (key != null) {
            CacheItem cacheItem = cacheMap.remove(key);
            result = cacheItem != null;
        }
        return result;
    }
    
    private CacheItem get(String key){
        CacheItem cacheItem = null;
        if (key != null)
           cacheItem = cacheMap.get(key); 
        return cacheItem;
    }
    
    private void put(CacheItem cacheItem){
        if (cacheItem != null)
            cacheMap.put(cacheItem.getKey(), cacheItem);
    }
    
    public Document getDocument(Document doc, String key){
        // если данные не пришли, берем из кэша
        if (doc == null){
            // With no reply, the cached copy is returned as is.
            return get(key).getDocument();
        }
        
        // пробуем взять данные в кэше и если пришла другая версия, то загоняем в кэш
        long ourVersion = getVersion(key);
        // Reads the document elements that the server's getXML writes under cache_directory.
        NodeList nodeList = XMLUtils.selectNodesFromDocElement(doc, "cache_directory/document");
        for( int i = 0; i < nodeList.getLength(); i++ ) {
            Element item = (Element)nodeList.item(i);
            String itemKey = item.getAttribute("key");
        	if (itemKey.equals(key)){
                    long version = new Long(item.getAttribute("version")).longValue();
                    // If 0 is held and the reply carries version 5 with content, a copy is stored
                    // as version 5. If the versions match, the reply has no content and the local
                    // copy stays.
                    if (ourVersion != version){
                        CacheItem cacheItem = new CacheItem();
                        cacheItem.setKey(key);
                        cacheItem.setVersion(version);
                        // The first child is the server's data element. It is copied into a new
                        // document so the cache does not depend on the reply document.
                        Node docNode = item.getFirstChild();
                        Document clientDoc = XMLUtils.newDocument();
                        clientDoc.appendChild(clientDoc.importNode(docNode, true));
                        cacheItem.setDocument(clientDoc);
                        put(cacheItem);
                    }
                    return get(key).getDocument();
                }
        }
        // Null when the reply has no entry for the key.
        return null;
    }
    
}
