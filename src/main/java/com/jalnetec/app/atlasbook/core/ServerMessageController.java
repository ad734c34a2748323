/*
 * Bridges server-message requests to the UI layer. checkServerMessageStatus and
 * getNewestServerMessage each record the caller's callback and command, then start a request on a
 * handler obtained for this object from the engine's NB context. The handler's listener callbacks
 * are relayed to that callback as onStatusChanged events tagged with the stored command. Both
 * request kinds share the single listener and command fields, so starting one redirects any
 * earlier request's callbacks to the new caller. Completion, error, timeout and cancellation clear
 * the listener, after which further callbacks are dropped.
 */
package com.jalnetec.app.atlasbook.core;

import com.jalnetec.ab.servermessage.ServerMessageHandler;
import com.jalnetec.ab.servermessage.ServerMessageInformation;
import com.jalnetec.ab.servermessage.ServerMessageListener;
import com.jalnetec.ab.servermessage.ServerMessageParameters;
import com.jalnetec.ab.servermessage.ServerMessageStatusHandler;
import com.jalnetec.ab.servermessage.ServerMessageStatusInformation;
import com.jalnetec.ab.servermessage.ServerMessageStatusParameters;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageRequest;
import com.jalnetec.app.atlasbook.core.sdk.ServerMsgStatusReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;

public class ServerMessageController implements ServerMessageListener{

    /**
     * Command id echoed back in every onStatusChanged call; each new request or cancel call
     * overwrites it.
     */
    private int command;
    /**
     * Target of relayed events; it is null once a request has completed, failed, timed out or been
     * cancelled, and callbacks are then ignored.
     */
    protected UiEngine.UiCallBack listener;
    private UiEngine engine;

    private ServerMessageHandler handler;
    private ServerMessageStatusHandler statusHandler;

    ServerMessageController(UiEngine engine){
        this.engine = engine;
    }

    /**
     * Expects data[0] to be a ServerMessageRequest; its timestamp and message ids, plus the
     * configured locale, form the status request parameters.
     */
    public void checkServerMessageStatus(int cmd, Object[] data, UiEngine.UiCallBack callback){
        ServerMessageRequest req = (ServerMessageRequest)data[0];
        listener = callback;
        command = cmd;
        statusHandler = ServerMessageStatusHandler.getHandler(this, engine.getNBContext());
        statusHandler.startRequest(new ServerMessageStatusParameters(req.getTimeStampe(),
                engine.getConfigEngine().getLocale(), req.getMsgIdsToCheck()));
    }

    /**
     * Same flow as checkServerMessageStatus, but the parameters are built only from the request
     * timestamp and the configured locale.
     */
    public void getNewestServerMessage(int cmd, Object[] data, UiEngine.UiCallBack callback){
        ServerMessageRequest req = (ServerMessageRequest)data[0];
        listener = callback;
        command = cmd;
        handler = ServerMessageHandler.getHandler(this, engine.getNBContext());
        handler.startRequest(new ServerMessageParameters(req.getTimeStampe(), engine.getConfigEngine().getLocale()));
    }

    /**
     * Swaps in the given listener before cancelling so that a cancellation callback is reported to
     * it. Only the newest-message handler is cancelled here, and if that request was never started
     * the listener swap is the only effect.
     */
    public void cancel(UiEngine.UiCallBack listener){
        this.listener = listener;
        if(this.handler != null)
            this.handler.cancelRequest();
    }


    /**
     * Status-check counterpart of cancel, acting on the status handler instead.
     */
    public void cancelCheckStatus(UiEngine.UiCallBack listener){
        this.listener = listener;
        if(statusHandler != null){
            statusHandler.cancelRequest();
        }
    }

    @Override
    public void onMessage(ServerMessageInformation information, ServerMessageHandler messageHandler) {
        // The listener is kept after a response, unlike the terminal callbacks below.
        ServerMessageReply reply = new ServerMessageReply(information);
        if(listener != null){
            listener.onStatusChanged(command, UiEngine.RESULT_REQUEST_RESPONSE, new Object[]{0, reply});
        }
    }

    @Override
    public void onStatusUpdate(ServerMessageStatusInformation information, ServerMessageStatusHandler requestHandler) {
        Nimlog.i(this, "On StatusUpdate");
        ServerMsgStatusReply reply = new ServerMsgStatusReply(information);
        if(listener != null){
            listener.onStatusChanged(command, UiEngine.RESULT_REQUEST_RESPONSE, new Object[]{0, reply});
        }
    }

    @Override
    public void onRequestCancelled(NBHandler nbHandler) {
        Nimlog.i(this, "On Request cancelled");
        if(listener != null){
            // status 0: request cancelled
            listener.onStatusChanged(command, UiEngine.UiCallBack.STATUS_CANCELED,
                    new Object[]{0, null});
        }
        // Cleared even when no listener was set, which ends delivery for this request.
        listener = null;
    }

    @Override
    public void onRequestComplete(NBHandler nbHandler) {
        Nimlog.i(this, "On Req complete");
        if(listener != null){
            // The listener is cleared before notifying, so a new request started from inside the
            // callback keeps its own listener instead of having it wiped afterwards.
            UiEngine.UiCallBack tmpListener = listener;
            listener = null;
            tmpListener.onStatusChanged(command, UiEngine.RESULT_REQUEST_COMPLETE, new Object[]{0, null});
        }
    }

    @Override
    public void onRequestError(NBException exception, NBHandler nbHandler) {
        Nimlog.i(this, "On Req error " + exception.getMessage());
        if(listener != null){
            NimExceptionReply reply = new NimExceptionReply(exception);
            UiEngine.UiCallBack tmpListener = listener;
            listener = null;
            tmpListener.onStatusChanged(command, UiEngine.RESULT_REQUEST_EXCEPTION, new Object[]{0, reply});
        }
        listener = null;
    }

    @Override
    public void onRequestProgress(int percentage, NBHandler nbHandler) {
        Nimlog.i(this, "percentage " + percentage);
        if(listener != null){
            // The percentage goes in the first result slot, where every other event puts 0.
            listener.onStatusChanged(command, UiEngine.RESULT_REQUEST_PROGRESS, new Object[]{percentage, null});
        }
    }

    @Override
    public void onRequestStart(NBHandler nbHandler) {
        Nimlog.i(this, "On Req Start");
        if(listener != null){
            listener.onStatusChanged(command, UiEngine.RESULT_REQUEST_START, new Object[]{0, null});
        }
    }

    @Override
    public void onRequestTimedOut(NBHandler nbHandler) {
        Nimlog.i(this, "On Req time out");
        if(listener != null){
            UiEngine.UiCallBack tmpListener = listener;
            listener = null;
            tmpListener.onStatusChanged(command, UiEngine.RESULT_REQUEST_TIMEOUT, new Object[]{0, null});
        }
    }
}
