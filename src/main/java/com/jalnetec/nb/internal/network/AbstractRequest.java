/*
 * Base class for application requests. It packs the subclass's query inside a "query" wrapper,
 * puts a flags byte and an ID byte in front, and writes the result through a RequestWriter. When
 * the inbound packet completes, it goes to onReply or to one error callback. The pending field
 * holds the time setPending ran; onReply or unsetPending clears it, and pendingTooLong measures
 * against it. setID must run before getBody or matchID can succeed. The writer kept by output is
 * dropped on completion, cancel or timeout, and cancel and timeout are passed on to it first.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.Packer;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.util.stream.StreamException;

import java.util.Vector;

/**
 * Application level request.
 */
public abstract class AbstractRequest extends Request {

    /**
     * This class only stores this queue and returns it; setQueue supplies it.
     */
    private Vector queue;

    /**
     * Millisecond timestamp taken by setPending; 0 means not pending, because isPending tests for
     * a value above zero.
     */
    private long pending;
    private RequestWriter requestWriter;
    protected INetwork net;
    /**
     * -1 marks an unassigned ID, so getIDByte throws and matchID returns false until setID runs.
     */
    protected int qid = -1;

    private IDebug debug = Debug.getDebug(Debug.DEBUG_SOURCE_REQUEST);

    /**
     * Bit QF_DEFLATE is set when deflate is requested; the whole value becomes the first byte of
     * the body.
     */
    private byte qflags;
    public static final int QF_DEFLATE = 0x01;
    public static final int RF_DEFLATE = 0x01;

    public void setRequestDeflate() {
        qflags |= QF_DEFLATE;
    }

    public void unsetRequestDeflate() {
        qflags &= ~QF_DEFLATE;
    }

    public AbstractRequest(INetwork net) {
        this.net = net;
        // Deflate starts on and is cleared below when the network config reports that compression
        // is unsupported.
        setRequestDeflate();
        requestWriter = null;
        if (!net.getNetworkConfig().supportsCompression()){
            unsetRequestDeflate();
        }
    }

    private TPSElement getFullTPSQuery() {
        MutableTPSElement query = new MutableTPSElement("query");
        query.attach(getTPSQuery());
        if (BuildConfig.DEBUG && Debug.isSourceEnabled(Debug.DEBUG_SOURCE_REQUEST)) {
            debug.info(query.toString());
        }
        return query;
    }

    public void doPacketComplete(InboundPacket packet) {
        // The writer is dropped first, so a later cancel or timeout is not passed on to it for a
        // request that has already finished.
        requestWriter = null;
        try {
            if (!packet.isError()) {
                TPSElement reply = packet.getReply();
                onReply(reply);
                // LITENAV builds clean the reply after the handler has used it, and ask for
                // garbage collection below 500 * 1024 = 512,000 free bytes.
                if (BuildConfig.LITENAV) {
                    reply.clean();
                    if (Runtime.getRuntime().freeMemory() < 500 * 1024) {
                        System.gc();
                    }
                }
            } else {
                // The error kinds are checked in this order and only the first match runs; a
                // packet that matches none of them calls nothing.
                if (packet.isTimeout()) {
                    onTimedout();
                } else if (packet.isInternalError()) {
                    onInternalError(packet.getInternalError());
                } else if (packet.isStreamError()) {
                    onStreamError(packet.getStreamError());
                } else if (packet.isServerError()) {
                    onServerError(packet.getServerError());
                }
            }
        } catch (Exception e) {
            // Exceptions from the callbacks are swallowed here and are logged only in debug
            // builds.
            if (BuildConfig.DEBUG) {
              Debug.log(e, Debug.DEBUG_SOURCE_REQUEST, Debug.DEBUG_LEVEL_ERROR);
            }
        }
    }

    public void doPacketProgress(float percent) {
        // do nothing
    }

    /**
     * Packs the query, prefixed with the flags byte and the ID byte.
     */
    protected byte[] getBody() {

        // free memory on low memory devices before packing
        if (BuildConfig.LITENAV) {
            if (Runtime.getRuntime().freeMemory() < 500 * 1024) {
                System.gc();
            }
        }
        // generate the nim header
        Packer p = new Packer(net.getTemplateLibrary());
        try {
            p.start(getFullTPSQuery());
            // Two header bytes plus the packed length; for example, a 30-byte packed value gives a
            // 32-byte array with the value copied in from index 2.
            byte qbuf[] = new byte[2 + p.valuelen()];
            qbuf[0] = getFlagsByte();
            // Throws IllegalStateException if setID never ran; the finally block still closes the
            // packer.
            qbuf[1] = getIDByte();
            p.valueinto(qbuf, 2);
            return qbuf;
        } finally {
            p.close();
        }
    }

    protected byte getFlagsByte() {
        return qflags;
    }

    /**
     * NIM wire need a byte type ID, Here we map an int ID to a byte.
     */
    protected byte getIDByte() {
        if (qid == -1) {
            throw new IllegalStateException("ID required before being set");
        }
        // The cast keeps the low 8 bits; for example, a qid of 300 gives 44.
        return (byte) qid;
    }

    public Vector getQueue() {
        return queue;
    }

    protected boolean getSendOnce() {
        return true;
    }

    protected boolean isPending() {
        return pending > 0;
    }

    /*
     * implements Request.matchID(byte)
     */
    protected boolean matchID(byte id) {
        // Both sides are compared as bytes, so any qid with the same low 8 bits as the incoming ID
        // matches.
        return qid != -1 && (byte) qid == id;
    }

    /**
     * Called when requests are canceled
     */
    protected void onCancel() {
        // The cancel goes to the writer that is sending this request, and then the reference is
        // released.
        if (requestWriter != null) {
            requestWriter.cancel();
        }
        requestWriter = null;
        if (BuildConfig.DEBUG) {
            debug.info(this + ".onCancel");
        }
    }

    protected void onConnectionError(NBException error) {
        if (BuildConfig.DEBUG) {
            debug.info(this + ".onConnectionError");
        }
    }

    /**
     * Called when the request is canceled due to an internal error producing body for the request
     *
     * @param error
     */
    protected void onInternalError(NBException error) {
        if (BuildConfig.DEBUG) {
            debug.info(this + ".onInternalError");
            if (BuildConfig.DEBUG) {
                Debug.log(error.getMessage(), Debug.DEBUG_SOURCE_REQUEST,
                        Debug.DEBUG_LEVEL_ERROR);
            }
        }
    }

    public void onPacketComplete(InboundPacket packet) {
        doPacketComplete(packet);
    }

    public void onPacketProgress(InboundPacket packet) {
        doPacketProgress(packet.getProgress());
    }

    /**
     * Called when a reply is received
     *
     * @param reply
     */
    protected void onReply(TPSElement reply) {
        if (BuildConfig.DEBUG
                && Debug.isSourceEnabled(Debug.DEBUG_SOURCE_REQUEST)) {
            debug.info(this + ".onReply");
            debug.info(reply.toString());
        }
        // Clearing the timestamp keeps pendingTooLong from reporting this request once its reply
        // has arrived.
        pending = 0;
    }

    protected void onServerError(NBException error) {
        if (BuildConfig.DEBUG) {
            debug.info(this + ".onServerError");
        }
    }

    protected void onStreamError(NBException error) {
        if (BuildConfig.DEBUG) {
            debug.info(this + ".onStreamError");
        }

    }

    /**
     * Called when the request is canceled due to a timeout
     */
    protected void onTimedout() {
        if (requestWriter != null) {
            // Same pattern as onCancel, but the writer is told the request timed out.
            requestWriter.timeout();
        }
        requestWriter = null;
        if (BuildConfig.DEBUG) {
            debug.info(this + ".onTimedout");
        }
    }

    /**
     * @param writer
     */
    protected void output(RequestWriter writer) throws StreamException {
        // The writer is recorded before writing, so onCancel or onTimedout can reach it even while
        // this output is under way.
        requestWriter = writer;
        // len is the byte count the writer reports, and here it is used only for QA logging;
        // getBody can throw if no ID has been set.
        int len = writer.output(getTarget(), getBody());
        if (BuildConfig.QA_LOGGING) {
            QALogger.logNetQueryExtended(getTarget(), qid, len, 0);
        }
    }

    /**
     * a = endTime == 0 ? System.currentTimeMillis : endTime; b = pending; ts = reqest timeout; pendingTooLong = a-b&gt;ts
     *
     * @param endTime
     * @return
     */
    protected boolean pendingTooLong(long endTime) {
        // Measured from the time setPending ran up to endTime when it is positive, otherwise up to now.
        // Example: pending set at 10,000, now 45,000, wait time 30,000 gives 35,000 > 30,000, so
        // true.
        if (!isPending()) {
            // A request that was never marked pending, or was cleared by onReply or unsetPending,
            // never counts as overdue.
            return false;
        }
        long a = System.currentTimeMillis();
        long ts = getRequestWaitTime();
        return endTime > 0 ? endTime - pending > ts : a - pending > ts;
    }

    /**
     * @param id
     */
    protected void setID(byte id) {
        qid = id;
    }

    protected void setPending() {
        if (isPending()) {
            // Calling setPending twice without onReply or unsetPending in between is rejected.
            throw new IllegalStateException("request already pending");
        }
        pending = System.currentTimeMillis();
    }

    /**
     * @param queue
     */
    public void setQueue(Vector queue) {
        this.queue = queue;
    }

    protected void unsetPending() {
        pending = 0;
    }

}
