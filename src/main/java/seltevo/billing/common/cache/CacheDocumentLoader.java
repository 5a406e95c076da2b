package seltevo.billing.common.cache;

import seltevo.billing.server.ActionBase;

import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.Setup;

public abstract class CacheDocumentLoader extends ActionBase
{
    /**
     * Left empty because loaders do their work through loadDocument, not doAction.
     */
    @Override
    public void doAction() {      
    }
        
    /**
     * Binds setup and request state through init before doDocument fills firstElement, then frees
     * the connection once doDocument returns or throws.
     */
    public void loadDocument(String key, Setup setup, Element firstElement, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws SQLException {
        super.init(setup, firstElement, request, response, servletContext);
        try {
            doDocument(key);
        } finally {
            super.freeConnection();
        }
    }
        
    protected abstract void doDocument(String key)throws SQLException;

}
