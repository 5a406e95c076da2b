/*
 * Serves cached XML documents to clients, tagged with versions, and builds each one on demand with
 * a pluggable loader. A single instance is created lazily. At construction it reads
 * key-to-loader-class mappings from plugin and module extension elements. getXML takes a list of
 * keys and client versions from the request. For each key it returns the cached document, loading
 * it first if it is absent, and embeds the content only when the client's version differs. A
 * version is the load time in milliseconds, so every successful reload issues a new one.
 */
package seltevo.billing.common.cache;

import seltevo.billing.server.module.BGModule;
import seltevo.billing.server.module.BGModuleElement;
import seltevo.billing.server.module.BGModuleManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPluginBase;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPluginManagerBase;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.XMLUtils;

public class CacheManager
{
    /**
     * Created by the first getCacheManager call and reused afterwards.
     */
    private static CacheManager cacheManager = null;
    /**
     * An entry is added only by a successful load and removed only by removeDocument, so documents
     * stay cached until removed explicitly.
     */
    private Map<String,CacheItem> cacheMap;
    /**
     * Filled once in the constructor. Modules are read after plugins, so a module entry with the
     * same key replaces the plugin's class name.
     */
    private Map<String,String> docLoadersMap;
            
    /**
     * Request state written by init at the start of each getXML call and read by loadDocument on a
     * cache miss.
     */
    Setup setup;
    HttpServletRequest request; 
    HttpServletResponse response;
    ServletContext servletContext;
            
    private CacheManager(){
        cacheMap = new HashMap<String,CacheItem>();
        docLoadersMap = new HashMap<String,String>();
        // The loader map is built only here, so extensions registered after the first
        // getCacheManager call are never seen.
        loadDocLoaders();
    }
    
    /**
     * Stores the current request's objects in shared fields. A load on a cache miss uses them;
     * getXML holds the manager's lock while it does, so another request cannot replace them.
     */
    private void init(Setup setup, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext){
        this.setup = setup;
        this.request = request;
        this.response = response;
        this.servletContext = servletContext;
    }
    
    public static synchronized CacheManager getCacheManager(){
        if (cacheManager == null)
            cacheManager = new CacheManager();
        return cacheManager;
    }
    
    /**
     * Удаление из кэша документа с данным ключом
     *
     * @param key ключ документа
     * @return результат
     */
    public synchronized boolean removeDocument(String key) {
        boolean result = false;
        // A null key removes nothing and returns false.
        if (key != null) {
            CacheItem cacheItem = cacheMap.remove(key);
            result = cacheItem != null;
        }
        return result;
    }
    
    private CacheItem getCacheItem( String key, long version ){
        boolean reload = false;
        CacheItem cacheItem = get(key);
        if (cacheItem == null)
            reload = true;
        if (reload == true){
            // On a miss the document is loaded with the request objects stored by init. If the
            // load fails, get still returns null.
            loadDocument(key, setup, request, response, servletContext);
            cacheItem = get(key);
        }
        return cacheItem;
    }
    
    public synchronized void getXML(Setup setup, Element firstElement, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext){
        init(setup, request, response, servletContext);
        // The format is key:version pairs separated by semicolons, e.g. "a:0;b:5" gives two
        // document elements. An entry without a colon, or with a version that is not a number,
        // throws and stops the remaining entries.
        String dirList = request.getParameter("cache_directory");
        if (dirList != null){
            String dirs[] = dirList.split(";");
            Element xml = XMLUtils.newElement(firstElement, "cache_directory");
            for (int i = 0; i < dirs.length; i++) {
                String dir[] = dirs[i].split(":");
                loadXML(xml, dir[0],  new Long(dir[1]));
            }
        }
    }
    
    /**
     * Writes nothing for a key whose load failed. With a cached version of 5, a client sending 0
     * receives version 5 plus the content. A client sending 5 receives only version 5, which tells
     * it its copy is current.
     */
    private void loadXML(Element xml, String key, long version){
        CacheItem item = getCacheItem(key, version);
        if (item != null){
            Element xmlItem = XMLUtils.newElement(xml, "document");
            xmlItem.setAttribute("key", key);
            xmlItem.setAttribute("version", String.valueOf(item.getVersion()));
            // если версия совпадает, обновлять нет смысла
            if (item.getVersion() != version){
                Document doc = item.getDocument();
                if (doc != null){
                    Document document = xmlItem.getOwnerDocument();
                    // Deep-imports the cached root element into the response document, since a
                    // node must belong to the document it is appended to. The cached document is
                    // left unchanged.
                    Node d = document.importNode(doc.getFirstChild(), true);
                    xmlItem.appendChild(d);
                }
            }
        }
    }
    
    private CacheItem loadDocument(String key, Setup setup, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext){
        CacheItem cacheItem = null;
        try {
            // An unknown key gives a null class name, so Class.forName throws and the catch below
            // returns null. The loader class needs a public no-argument constructor.
            String className = docLoadersMap.get(key);
            CacheDocumentLoader loader = (CacheDocumentLoader) Class.forName(className).newInstance();
            
            Document doc = XMLUtils.newDocument();
            
            // Root element that the loader fills; loadXML later copies this element as the first
            // child.
            Element firstElement = doc.createElement("data");
            doc.appendChild(firstElement);
            loader.loadDocument(key, setup, firstElement, request, response, servletContext);
        
            cacheItem = new CacheItem();
            cacheItem.setDocument(doc);
            cacheItem.setKey(key);
            // Load time in milliseconds becomes the version, so it differs from what clients held
            // before the reload.
            cacheItem.setVersion(System.currentTimeMillis());
            put(cacheItem);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return cacheItem;
    }
    
    private void put(CacheItem cacheItem){
        if (cacheItem != null)
            cacheMap.put(cacheItem.getKey(), cacheItem);
    }
    
    private CacheItem get(String key){
        CacheItem cacheItem = null;
        if (key != null)
           cacheItem = cacheMap.get(key); 
        return cacheItem;
    }
    
    private long getVersion( String key ) {
        return getVersion( get(key) );
    }
    
    private long getVersion( CacheItem cacheItem ) {
        // -1 means the key is not cached.
        long version = -1;
        if ( cacheItem != null ) {
            version = cacheItem.getVersion();
        }
        return version;
    }
    
    public synchronized boolean checkVersion( String key, long version )
    {
      // Also returns true when the key is absent and the version passed is -1.
      if( version ==  getVersion( key ) ) return true; 
      return false;  
    }
    
    public boolean checkVersion( CacheItem cacheItem, long version )
    {
      // Compares against the given item only and never touches the map, so this overload needs no
      // lock.
      if( version ==  getVersion( cacheItem ) ) return true; 
      return false;  
    }
    
    private void loadDocLoaders(){
        for( BGPluginBase plugin : BGPluginManagerBase.getManager().getPluginsMap().values() )
        {
            // The extension is looked up under this class's fully qualified name, in plugins first
            // and then in modules.
            BGPlugInElement extension = plugin.getExtensionMap().get( "seltevo.billing.common.cache.CacheManager" );
            if( extension != null )
            {
                loadDocLoader(extension.getElement());
            }
        }

        // получение настроек в модулях
        for( final BGModule module : BGModuleManager.getModules() )
        {
            BGModuleElement extension = module.getExtensionMap().get("seltevo.billing.common.cache.CacheManager");
            if(extension != null)
            {
                loadDocLoader( extension.getElement() );
            }
        }
    }
    
    private void loadDocLoader(Element element ){
        // Each loader child supplies a key attribute and a class attribute; a repeated key keeps
        // the last class name.
        NodeList extensionList =  XMLUtils.selectNodes(element, "loader");
        if( extensionList == null )
            return;

        for( int idx = 0; idx < extensionList.getLength(); idx++ )
        {
            Element loader = (Element)extensionList.item(idx);
            String key = loader.getAttribute("key");
            String className = loader.getAttribute("class");
            if(key != null && className != null){
                docLoadersMap.put(key, className);
            }
        }
    }    
}
