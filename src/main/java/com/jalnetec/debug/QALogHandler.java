package com.jalnetec.debug;

import com.jalnetec.debug.internal.QALogHandlerImpl;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.client.IClientConfig;

/**
 * <code>QALogHandler</code> is a handler that uploads QA logs from device. 
 */
public abstract class QALogHandler implements NBHandler {
    /**
     * Protected, so instances come only from subclasses; callers use getQALogHandler.
     */
    protected QALogHandler() {
    }

    /** 
     * Get an QALogHandler.
     * 
     * @param config IClientConfig assocaiated with this request  
     * @param listener QALogUploadListener
     * @param context valid instance of navbuilder context
     * @return handler
     * @throws IllegalStateException 
     *              if the context is invalid
     */
    public static QALogHandler getQALogHandler(IClientConfig config, QALogUploadListener listener,
            NBContext context) throws IllegalStateException{
        // The || short-circuits, so isValid() is never called on a null context. A null context
        // and an invalid one raise the same exception.
        if (context == null || context.isValid() == false) {
            throw new IllegalStateException("Invalid Context!");
        }        
        // Only the context is checked, and it is not passed on. config and listener go to the
        // handler as given.
        return new QALogHandlerImpl(config, listener);
    }    
    
    /** 
     * Start Event log upload request
     * 
     * @throws IllegalStateException If this handler has already
     *      started processing a request
     */
    public abstract void startRequest() throws IllegalStateException;
    
    /** 
     * Cancel the current Event log request. when call this method, if 
     * a request is ongoing, the request will be canceled to leave 
     * related resource. 
     *  
     * Important: subscribers of this service SHOULD cancel the 
     * previous request before initiating another request 
     * 
     * @see #isRequestInProgress() 
     */
    @Override
    public abstract void cancelRequest();
    
    /** 
     * Check if this handler is currently in progress
     * 
     * @return true if this handler's startRequest() has
     * 		    been called, but resource are not released yet 
     * 		  false otherwise 
     */
    @Override
    public abstract boolean isRequestInProgress();    
}
