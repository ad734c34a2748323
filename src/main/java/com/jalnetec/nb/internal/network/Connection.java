/*
 * Manages one multiplexed connection. The constructor buffers an "iden!" block in memory, sets
 * opening to 1 and starts an output thread. That thread opens the socket through the network's
 * connection handler, starts an input thread, and writes whatever has built up in the buffer each
 * time flush notifies it. The input thread reads packets through a MuxInputStream and hands each
 * one to net.input. The field opening holds the state: 0 closed, 1 socket being opened, 2 open.
 * close(cause) resets it to 0 under the network's lock, closes the streams and socket, wakes the
 * output thread so it exits, and reports the end once; later calls to checkclose do nothing.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBGlobalListener;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.util.ProtectedThread;
import com.jalnetec.util.stream.ProxyUtilityInputStream;
import com.jalnetec.util.stream.StreamEOFException;
import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.StreamIOException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The connection to the internal network.
 */
class Connection implements RequestWriter {

    /**
     * Reads inbound packets until the stream ends or fails, then makes sure the connection gets
     * closed.
     */
    class InputThread extends ProtectedThread {

        public InputThread() {
            super("Input Thread");
        }


        private void runloop() throws Exception {

            InputStream in = null;
            try {
                in = palConnection.openInputStream();
            } catch (IOException e) {
                // If the input stream can't be opened, the connection is closed with code 2006 and
                // the thread ends.
                Debug.log(
                        e.getMessage()+"sock.openOutputStream()\n",
                        Debug.DEBUG_SOURCE_REQUEST, Debug.DEBUG_LEVEL_ERROR
                );
                close(new NBException(2006, e));
                return;
            }

            ProxyUtilityInputStream wrappedInputStream = 
            	new ProxyUtilityInputStream(in);
            // Kept in a field so that close() on another thread can close it through
            // closeMuxInputStream.
            muxInputStream = new MuxInputStream(net, wrappedInputStream);
            try {
                for (;;) {
                    InboundPacket packet;
                    try {
                        packet = muxInputStream.input();
                    } catch (StreamEOFException e) {
                        // An EOF while the connection is still open is logged as severe and
                        // rethrown; runprotected then passes it to checkclose, which closes with
                        // code 2003.
                        if (isOpen()) {
                            Debug.log("InputThread.runloop(): StreamEOFException caught while connection is still openned.",
                             Debug.DEBUG_SOURCE_REQUEST, Debug.DEBUG_LEVEL_SEVERE);
                        }
                        throw e;
                    } catch (StreamIOException e) {
                        // An I/O error while open closes the connection with code 8; if it was
                        // already closed, the loop just stops.
                        if (isOpen()) {
                            Debug.log("InputThread.runloop(): StreamIOException caught.",
                                    Debug.DEBUG_SOURCE_REQUEST, Debug.DEBUG_LEVEL_SEVERE);
                            close(new NBException(8, e));
                        }
                        break;
                    }
                    // Each packet is handed to the network on this input thread, one at a time in
                    // arrival order.
                    net.input(packet);
                }
            } catch (Exception e) {
                if(BuildConfig.DEBUG) {
                Debug.log(e.getMessage(), Debug.DEBUG_SOURCE_REQUEST, Debug.DEBUG_LEVEL_SEVERE);
                }
                throw e;
            } finally {
                // close() may already have closed the stream and set the field to null, so it is
                // checked first.
                if (muxInputStream != null) {
                    muxInputStream.close();
                }
            }
        }


        @Override
        public NBGlobalListener getNBGlobalListener() {
            // Both threads report the listener set through setNBInternalProxy; it stays null if
            // that was never called.
            return nbproxy;
        }


        public void runprotected() {
            if (BuildConfig.DEBUG) {
            debug.info("network input thread starting");
            }
            Exception failure = null;
            try {
                runloop();
            }catch(Exception e){
                failure = e;
                if(BuildConfig.QA_LOGGING){
                    QALogger.logNetEvent("Exception caught : "+e.getMessage(), "InputThread.runprotected()", "Connection.java" , 358);
                }
            } finally {
                // checkclose runs however the loop ended; it does nothing if close already ran.
                checkclose(failure);
            }
            if (BuildConfig.DEBUG) {
            debug.info("network input thread stopped");
            }
        }

    }

    /**
     * Opens the socket, starts the input thread, then writes buffered output until the connection
     * closes.
     */
    class OutputThread extends ProtectedThread {

        public OutputThread() {
            super("Output Thread");
        }

        /**
         * open the output stream or close on error
         *
         * @return the output stream
         */
        private OutputStream openout() {
            OutputStream out = null;
            try {
                out = palConnection.openOutputStream();
            } catch (IOException e) {
                Debug.log(
                        "sock.openOutputStream()\n",
                        Debug.DEBUG_SOURCE_REQUEST, Debug.DEBUG_LEVEL_ERROR
                );
                // A failure here closes the connection with code 2005 and returns null, so runloop
                // skips writing.
                close(new NBException(2005, e));
            }
            return out;
        }

        /**
         * open the socket or close on error
         *
         * @return true on success
         */
        private boolean opensock() {

            String host = net.getConectionConfig().getHostName();
            try {
                if (BuildConfig.DEBUG) {
                    Debug.log("Open connection to: " + host, Debug.DEBUG_SOURCE_REQUEST,
                        Debug.DEBUG_LEVEL_INFO);
                }
                IConnectionHandler ch = net.getConnectionHandler();
                
                // The idle timeout is the sum of three values; for example, 60,000 + 5,000 +
                // 20,000 gives 85,000, stored as "idle_timeout" before the socket is opened.
                int timeout = net.getConnectionIdleTimeout()
                + net.getTriagePeriod() + getInputPacketTimout();
            
            net.getNetworkConfig().setProperty("idle_timeout", String.valueOf(timeout));
                palConnection = ch.openConnection(net.getConectionConfig());

                
            } catch (IOException e) {
                Debug
                        .log(
                                e.getMessage()+"Connector.open(" + host + ", Connector.READ_WRITE, false)\n",
                                Debug.DEBUG_SOURCE_REQUEST, Debug.DEBUG_LEVEL_ERROR
                        );
                // Both failure paths close with their own code (2004 for I/O, 24 for security) and
                // return false, so no input thread is started.
                close(new NBException(2004, e));
                return false;
            } catch(SecurityException e) {
                Debug.log(e.getMessage()+"Connector.open(" + host + ", Connector.READ_WRITE, false)\n",
                        Debug.DEBUG_SOURCE_REQUEST, Debug.DEBUG_LEVEL_ERROR
                );
                
                close(new NBException(24, e));
                return false;
            }
            // opening back at 0 means close() ran while the socket was being opened. That close
            // already reported the end, so only the new socket is shut here.
            if (opening == 0 && palConnection != null) {
                closeSocket();
                return false;
            } else if (opening == 1) {
                // Moving from 1 to 2 marks the socket as open.
                opening = 2;

                if (BuildConfig.QA_LOGGING) {
                    QALogger.logNetEvent("open", "opensock", "Connection.java",
                            297);
                }
            } else {
                // Reaching this point in any other state throws; runprotected catches the
                // exception and checkclose follows.
                throw new IllegalStateException("opened non-opening conn");
            }

            return true;

        }

        /**
         * open the output stream, run the output loop and close the stream
         */
        private void runloop() {
            OutputStream out = openout();
            if (out != null) {
                try {
                    runloop(out);
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // ignore this
                    }
                }
            }
        }

        /**
         * write the buffered output each time flush() wakes this thread, until the connection closes
         */
        private void runloop(OutputStream out) {
            try {
                synchronized (outputBuffer) {
                    // The first pass skips the wait, so the iden block that the constructor
                    // buffered before this thread existed is written at once instead of waiting
                    // for the next flush.
                    boolean initial = true;
                    for (;;) {

                        if (initial) {
                            initial = false;
                        } else {
                            try {
                                // wait releases the lock on outputBuffer, so output() and flush()
                                // on other threads can append data and notify.
                                outputBuffer.wait();
                            } catch (InterruptedException e) {
                                // continue after InterruptedException
                            }
                        }

                        // close sets opening to 0 before calling flush, so the notified thread
                        // sees the closed state here and exits.
                        if (!isOpen()) {
                            break;
                        }

                        // The buffer is copied and reset under the same lock that output() holds,
                        // so each appended block is written exactly once.
                        byte[] buf = outputBuffer.toByteArray();
                        outputBuffer.reset();
                        if (buf.length > 0) {
                            out.write(buf);
                            out.flush();
                        }
                    }
                }
            } catch (IOException e) {
                // A write failure closes the connection with code 2005.
                close(new NBException(2005, e));
            }
        }


        @Override
        public NBGlobalListener getNBGlobalListener() {
            return nbproxy;
        }


        public void runprotected() {
            if (BuildConfig.DEBUG) {
            debug.info("network output thread starting");
            }
            try {
                // The input thread starts only once the socket is open, and the write loop runs on
                // this thread.
                if (opensock()) {
                    (new InputThread()).start();
                    runloop();
                }
            }catch(Exception e){
                if(BuildConfig.QA_LOGGING){
                    QALogger.logNetEvent("Exception caught : "+e.getMessage(), "OutputThread.runprotected()", "Connection.java" , 214);
                }
            }
            finally {
                // When the output side ends for any reason, the connection is closed with code
                // 2003 unless it is closed already.
                checkclose(null);
            }
            if (BuildConfig.DEBUG) {
            debug.info("network output thread stopped");
            }
        }

    }

    private IConnection palConnection;

    // initial error handling for when the connection dies but
    // close isn't called. we don't need to do much but make sure
    // we call close one way or another
    private void checkclose(Exception e) {
        // close acts only while opening is above 0, so this does nothing after an earlier close.
        close(new NBException(2003,
                "connection dead but not closed", e));
    }

    private void closeMuxInputStream() {
        if (muxInputStream != null) {
            muxInputStream.close();
            muxInputStream = null;
        }
    }

    private void closeSocket() {
        if (palConnection != null) {
            try {
                if (BuildConfig.DEBUG) {
                    Debug.log("Connection.closeSocket()", Debug.DEBUG_SOURCE_REQUEST, Debug.DEBUG_LEVEL_INFO);
                }
                palConnection.close();
            } catch (IOException e) {
                Debug.log("IOException thrown in Connection.closeSocket()", Debug.DEBUG_SOURCE_REQUEST, Debug.DEBUG_LEVEL_SEVERE);
            }
            // Setting the field to null makes a repeated closeSocket skip the socket.
            palConnection = null;
        }
    }

    private void consout() {
        // The buffer must exist before output or flush runs, because both synchronize on it.
        outputBuffer = new ByteArrayOutputStream();
        muxOutputStream = new MuxOutputStream(outputBuffer);
    }

    private IDebug debug = Debug.getDebug(Debug.DEBUG_SOURCE_NETWORK);

    private INetwork net;

    private MuxInputStream muxInputStream;

    private MuxOutputStream muxOutputStream;

    /**
     * Connection state: 0 closed, 1 socket being opened (set by the constructor), 2 open (set by
     * opensock).
     */
    private int opening = 0;

    private void open() {
        // Only valid after the constructor has set opening to 1.
        if (opening != 1) {
            throw new IllegalStateException("open not started");
        }
        OutputThread proxythread = new OutputThread();
        proxythread.start();
    }

    private ByteArrayOutputStream outputBuffer;

    private NBGlobalListener nbproxy = null;
    private void outputIden() throws StreamException {
        muxOutputStream.output("iden!", net.getIdenInfo());
        // At this point no output thread exists yet, so the notify wakes nobody; the write loop's
        // first pass sends this block.
        flush();
    }

    /**
     * called when requests are canceled
     */
    public void cancel() {
        // nothing to do
    }

    /**
     * close the connection
     */
    protected void close() {
        close(null);
    }

    /**
     * close the connection
     *
     * @param cause -
     *            the cause of the close
     */
    protected void close(NBException cause) {
        // Locking on the network makes concurrent closes from both threads and from callers run
        // one at a time; the first resets opening and the rest do nothing.
        synchronized (net) {
        	try{
        	if (opening > 0) {
                	if (BuildConfig.DEBUG) {
                		Debug.log("Connection is open and about to be closed.  Connection.close("
                                + (null != cause ? cause.getMessage() : "null")+ ")",
                		Debug.DEBUG_SOURCE_REQUEST, Debug.DEBUG_LEVEL_INFO);
                	}
                try {
                    closeMuxInputStream();
                    if (palConnection != null) {
                        closeSocket();
                    }
                } finally {
                    // These steps sit in finally, so the state is reset, the output thread woken
                    // and the network told even if closing the stream or socket throws.
                    opening = 0;
                    flush();
                    net.onConnectionEnd(cause);
                }
            }
       }catch(Exception e){
                 // Any exception during close is swallowed and is logged only when QA logging is
                 // on.
                 if(BuildConfig.QA_LOGGING){
                 QALogger.logNetEvent(
                 "Exception caught : "+e.getMessage(), "close(NimException)",
                 "Connection.java" , 125);
                 }
        }
        }
    }

    /**
     * flush all the output
     */
    protected void flush() {
        synchronized (outputBuffer) {
            outputBuffer.notify();
        }
    }

    public int getInputPacketTimout() {
      // 20,000, used as one part of the idle timeout sum in opensock.
      return  20*1000;
    }

    protected boolean isOpen() {
        return opening > 0;
    }

    /**
     * output a block of data
     *
     * @param target
     * @param buf
     * @return returns the number of bytes that was written to the output buffer.
     * @throws StreamException
     */
    public int output(String target, byte[] buf) throws StreamException {
        // State 1 counts as open, so output can be buffered before the socket exists; the write
        // loop sends it later.
        if (!isOpen()) {
            throw new IllegalStateException("output on non-open connection");
        }
        synchronized (outputBuffer) {
            // The mux stream writes into the shared buffer under its lock, and the byte count goes
            // back to the caller, such as AbstractRequest.output.
            int bytes = muxOutputStream.output(target, buf);
            flush();
            return bytes;
        }
    }

    public void setNBInternalProxy(NBGlobalListener nbInternalProxy){
        nbproxy = nbInternalProxy;
    }

    
    /**
     * called when requests are timeout
     */
    public void timeout() {
        // nothing to do
    }

    /**
     * constructor for a new connection
     *
     * @param net
     */
    Connection(INetwork net) {
        if (BuildConfig.DEBUG){
        debug.info("opening new network connection");
        }
        this.net = net;
        // The buffer and mux stream must exist before the iden block is written into them.
        consout();
        try {
            outputIden();
        } catch (StreamException e) {
            close(new NBException(98, e));
        }
        // open() checks for state 1, and opensock later moves it to 2.
        opening = 1;
        open();
    }
}
