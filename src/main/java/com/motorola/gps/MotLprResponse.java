/*
 * Holds the fields of a fixed-size 19-byte response message and converts them to and from bytes.
 * encode writes the fields big-endian into one reusable 128-byte buffer and returns that buffer's
 * whole array, while decode reads the same order from a byte array into the fields. Setters and
 * getters exchange values directly, and timestamp is passed by reference.
 */
package com.motorola.gps;

import java.nio.ByteBuffer;

public class MotLprResponse {

    byte version;
    byte messageType;
    short length;
    byte correlationId;
    byte positioningStatusIndicator;
    byte authorization;
    int pdeIP;
    short pdePort;
    byte positionIncluded;
    byte[] timestamp;
    /**
     * Reused by every encode; the array encode returns is this buffer's backing array.
     */
    ByteBuffer out_message;

    public MotLprResponse() {
        this.version = 1;
        this.messageType = 1;
        this.length = 0;
        this.correlationId = 0;
        this.positioningStatusIndicator = 0;
        this.authorization = 0;
        this.pdeIP = 0;
        this.pdePort = 0;
        this.positionIncluded = 0;
        this.timestamp = new byte[5];
        this.out_message = ByteBuffer.allocate(128);
    }

    public byte[] encode() {
        // 19 is the 4-byte header (version, type, length) plus 15 body bytes: three single bytes,
        // a 4-byte address, a 2-byte port, one byte and a 5-byte timestamp. Only the 15 goes on
        // the wire.
        this.length = 19;
        out_message.clear();
        out_message.put(version);
        out_message.put(messageType);
        out_message.putShort((short) (length - 4));
        out_message.put(correlationId);
        out_message.put(positioningStatusIndicator);
        out_message.put(authorization);
        out_message.putInt(pdeIP);
        out_message.putShort(pdePort);
        out_message.put(positionIncluded);
        // Always copies exactly 5 bytes, so a timestamp shorter than 5 bytes set through
        // setTimestamp throws IndexOutOfBoundsException here, and any extra bytes are ignored.
        out_message.put(timestamp, 0, 5);
        // Bytes past the first 19 are unused, and a later encode overwrites the array already
        // handed out.
        return out_message.array();
    }

    /**
     * After decode, length holds the wire value (15 for a message from encode) rather than 19.
     * Input shorter than 19 bytes throws BufferUnderflowException, with the fields read before
     * that point already replaced.
     */
    public void decode(byte[] mesg) {
        ByteBuffer bb = ByteBuffer.wrap(mesg);
        version = bb.get();
        messageType = bb.get();
        length = bb.getShort();
        correlationId = bb.get();
        positioningStatusIndicator = bb.get();
        authorization = bb.get();
        pdeIP = bb.getInt();
        pdePort = bb.getShort();
        positionIncluded = bb.get();

        timestamp = new byte[5];
        bb.get(timestamp, 0, 5);
    }

    public byte getVersion() {
        return this.version;
    }

    public byte getMessageType() {
        return this.messageType;
    }

    public short getLength() {
        return this.length;
    }

    public byte getCorrelationId() {
        return this.correlationId;
    }

    public byte getPositioningStatusIndicator() {
        return this.positioningStatusIndicator;
    }

    public byte getAuthorization() {
        return this.authorization;
    }

    public int getPdeIP() {
        return this.pdeIP;
    }

    public short getPdePort() {
        return this.pdePort;
    }

    public byte getPositionIncluded() {
        return this.positionIncluded;
    }

    public byte[] getTimestamp() {
        return this.timestamp;
    }

    public void setCorrelationId(byte correlationId) {
        this.correlationId = correlationId;
    }

    public void setPositioningStatusIndicator(byte positioningStatusIndicator) {
        this.positioningStatusIndicator = positioningStatusIndicator;
    }

    public void setAuthorization(byte authorization) {
        this.authorization = authorization;
    }

    public void setPdeIP(int pdeIP) {
        this.pdeIP = pdeIP;
    }

    public void setPdePort(short pdePort) {
        this.pdePort = pdePort;
    }

    public void setPositionIncluded(byte positionIncluded) {
        this.positionIncluded = positionIncluded;
    }

    /**
     * Stores the array itself; encode reads its first 5 bytes.
     */
    public void setTimestamp(byte[] timestamp) {
        this.timestamp = timestamp;
    }
}
