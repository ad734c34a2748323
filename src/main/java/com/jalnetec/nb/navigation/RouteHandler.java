package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.navigation.internal.RouteHandlerImpl;

/**
 * Callers obtain instances through getHandler. The protected constructor leaves room for other
 * subclasses.
 */
public abstract class RouteHandler
        implements NBHandler {
    /**
     * @param listener
     *            the object that the caller wants to receive data from the
     *            returned route.
     * @param context
     *            NBContext.
     * @param preferences
     *            Preferences.
     * @return a new route handler.
     */
    public static RouteHandler getHandler(RouteListener listener,
            NBContext context, Preferences preferences) {
        // Each call builds a new RouteHandlerImpl, so two calls never share a handler.
        return new RouteHandlerImpl(listener, context, preferences);
    }

    /**
     * Constructor.
     */
    protected RouteHandler() {
    }

    /**
     * Cancels the current processing request.
     */
    public abstract void cancelRequest();

    /**
     * @return whether the route handler currently has a reply prepared for the
     *         application.
     */
    public abstract boolean isReplyInProgress();

    /**
     * @return whether the route handler is currently performing a request.
     */
    public abstract boolean isRequestInProgress();

    /**
     * Start the requesting routes.
     *
     * @param params
     *            the parameters required for route request.
     */
    public abstract void startRequest(RouteParameters params);
}
