/*
 * Holds the fields of a binary request message and converts them to and from bytes. Callers fill
 * the fields through the setters and then call encode, which writes them big-endian in a fixed
 * order into one reusable 128-byte buffer. decode reads the same order from a received byte array
 * back into the fields. Fixed-width fields are written at full size. Each variable part is
 * preceded by a count, held either in the low four bits of a record header byte or in a separate
 * length byte. The getters return the stored arrays themselves, so changing a returned array
 * changes the object.
 */
package com.motorola.gps;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class MotLprRequest {

    byte   version;
    byte   messageType;
    short  length;
    byte   msPositioningCapability;
    byte   appTypeIndicator;
    byte   pQoS;
    int    duration;
    byte   correlationId;
    /**
     * Record header for msIdMin: setMsIdMin puts 5 in the high nibble and the byte count in the
     * low nibble, and decode uses that count to size msIdMin.
     */
    byte   msIdMinRecHdr;
    byte[] msIdMin;
    byte   msIdMdnRecHdr;
    byte[] msIdMdn;
    short  sId;
    short  nId;
    short  baseId;
    byte[] baseLat;
    byte[] baseLong;
    byte[] timestamp;
    int    appClientId;
    byte[] clientPassword;
    int    brewAppId;
    short  wapJavaAppIdRecHdr;
    byte[] wapJavaAppId;
    byte[] msType;
    byte   msOs;
    byte   lbsClient;
    byte[] lbsClientRelease;
    /**
     * Output buffer reused by every encode call; its 128-byte capacity limits the encoded size.
     */
    ByteBuffer message;
    public static final byte LPR_APP_TYPE_INDICATOR_ANDROID = 0x06;

    /**
     * Starts with version and message type 1, zero scalars, empty variable arrays, and zero-filled
     * 3-, 3- and 5-byte arrays for the fixed-width fields, so encode works before any setter is
     * called.
     */
    public MotLprRequest() {
        this.version = 1;
        this.messageType = 1;
        this.length = 0;
        this.msPositioningCapability = 0;
        this.appTypeIndicator = 0;
        this.pQoS = 0;
        this.duration = 0;
        this.correlationId = 0;
        this.msIdMinRecHdr = 0;
        this.msIdMin = new byte[0];
        this.msIdMdnRecHdr = 0;
        this.msIdMdn = new byte[0];
        this.sId = 0;
        this.nId = 0;
        this.baseId = 0;
        this.baseLat = new byte[3];
        this.baseLong = new byte[3];
        this.timestamp = new byte[5];
        this.appClientId = 0;
        this.clientPassword = new byte[0];
        this.brewAppId = 0;
        this.wapJavaAppIdRecHdr = 0;
        this.wapJavaAppId = new byte[0];
        this.msType = new byte[0];
        this.msOs = 0;
        this.lbsClient = 0;
        this.lbsClientRelease = new byte[0];
        this.message = ByteBuffer.allocate(128);
    }

    public byte[] encode() {
        // 46 bytes of fixed-size fields plus the variable-length parts
        length = (short) (46 + msIdMin.length + msIdMdn.length
                + clientPassword.length + wapJavaAppId.length + msType.length + lbsClientRelease.length);
        // clear resets position and limit so each call writes from offset 0; bytes left from a
        // longer earlier message stay in the array past the new end.
        message.clear();
        message.put(version);
        message.put(messageType);
        // The wire length excludes the four bytes of version, type and this field; with all
        // variable arrays empty, length is 46 and 42 is written.
        message.putShort((short) (this.length - 4));
        message.put(msPositioningCapability);
        message.put(appTypeIndicator);
        message.put(pQoS);
        message.putInt(duration);
        message.put(correlationId);
        message.put(msIdMinRecHdr);
        // Only the bytes are written here; their count travels in msIdMinRecHdr, which setMsIdMin
        // keeps in step with the array.
        message.put(this.msIdMin, 0, this.msIdMin.length);
        message.put(msIdMdnRecHdr);
        message.put(this.msIdMdn, 0, this.msIdMdn.length);
        message.putShort(sId);
        message.putShort(nId);
        message.putShort(baseId);
        message.put(this.baseLat, 0, this.baseLat.length);
        message.put(this.baseLong, 0, this.baseLong.length);
        message.put(this.timestamp, 0, this.timestamp.length);
        message.putInt(appClientId);
        // Password, msType and lbsClientRelease each get a one-byte count before their bytes,
        // which decode reads back as 0 to 255.
        message.put((byte) clientPassword.length);
        message.put(clientPassword, 0, clientPassword.length);
        message.putInt(brewAppId);
        message.putShort(wapJavaAppIdRecHdr);
        message.put((byte) msType.length);
        message.put(msType, 0, msType.length);
        message.put(msOs);
        message.put(lbsClient);
        message.put((byte) lbsClientRelease.length);
        message.put(lbsClientRelease, 0, lbsClientRelease.length);
        // Returns the whole backing array, including unused tail bytes, and the same array on
        // every call, so a later encode overwrites what an earlier caller holds; writing more than
        // 128 bytes throws BufferOverflowException.
        return message.array();
    }

    /**
     * Parses mesg in the order encode writes it and replaces every message field except
     * wapJavaAppId. Input shorter than the layout needs throws BufferUnderflowException from the
     * buffer reads or from readBytes, and any fields read before that point are already changed.
     */
    public void decode(byte[] mesg) {
        int len;
        ByteBuffer bb = ByteBuffer.wrap(mesg);
        version = bb.get();
        messageType = bb.get();
        // Stores the wire value, which is the size after the four-byte header, not the total size
        // that encode computes.
        length = bb.getShort();
        msPositioningCapability = bb.get();
        appTypeIndicator = bb.get();
        pQoS = bb.get();
        duration = bb.getInt();
        correlationId = bb.get();

        msIdMinRecHdr = bb.get();
        // The low nibble of the header is the byte count, so at most 15 bytes are read; for
        // example, header 0x55 reads 5 bytes.
        msIdMin = readBytes(bb, msIdMinRecHdr & 0x0F);

        msIdMdnRecHdr = bb.get();
        msIdMdn = readBytes(bb, msIdMdnRecHdr & 0x0F);

        sId = bb.getShort();
        nId = bb.getShort();
        baseId = bb.getShort();
        baseLat = new byte[3];
        bb.get(baseLat, 0, 3);

        baseLong = new byte[3];
        bb.get(baseLong, 0, 3);

        timestamp = new byte[5];
        bb.get(timestamp, 0, 5);

        appClientId = bb.getInt();

        // Masking with 0xFF makes a count byte of 0xC8 mean 200 rather than -56.
        len = bb.get() & 0xFF;
        clientPassword = readBytes(bb, len);

        brewAppId = bb.getInt();
        wapJavaAppIdRecHdr = bb.getShort();
        len = bb.get() & 0xFF;
        msType = readBytes(bb, len);

        msOs = bb.get();
        lbsClient = bb.get();

        len = bb.get() & 0xFF;
        lbsClientRelease = readBytes(bb, len);

    }

    /**
     * Copies the next len bytes. The explicit check throws BufferUnderflowException before
     * allocating when fewer than len bytes remain, and len 0 yields an empty array.
     */
    private static byte[] readBytes(ByteBuffer bb, int len) {
        if (len > bb.remaining())
            throw new BufferUnderflowException();
        byte[] b = new byte[len];
        bb.get(b, 0, len);
        return b;
    }

    public void setAppTypeIndicator(byte indicator) {
        this.appTypeIndicator = indicator;
    }

    /**
     * A single fix gives duration 0; otherwise duration is the product, so 10 fixes at frequency
     * 30 gives 300.
     */
    public void setDuration(int numberOfFixes, int fixFrequency) {
        if (numberOfFixes == 1) {
            this.duration = 0;
        } else {
            this.duration = numberOfFixes * fixFrequency;
        }
    }

    public void setCorrelationId(byte correlationId) {
        this.correlationId = correlationId;
    }

    /**
     * Returns false and changes nothing for more than 15 bytes, since the count must fit the
     * header's low nibble. Otherwise it sets the header to 0x50 plus the count (8 bytes gives
     * 0x58) and keeps the array itself.
     */
    public boolean setMsIdMin(byte[] msIdMin) {
        if (msIdMin.length > 0x0F)
            return false;

        this.msIdMinRecHdr = (byte) (0x50 | (msIdMin.length & 0x000F));
        this.msIdMin = msIdMin;
        return true;
    }

    /**
     * Works like setMsIdMin but with high nibble 6, so a 10-byte value gives header 0x6A.
     */
    public boolean setMsIdMdn(byte[] msIdMdn) {
        if (msIdMdn.length > 0x0F)
            return false;

        this.msIdMdnRecHdr = (byte) (0x60 | (msIdMdn.length & 0x000F));
        this.msIdMdn = msIdMdn;
        return true;
    }

    public void setSId(short id) {
        this.sId = id;
    }

    public void setNId(short id) {
        this.nId = id;
    }

    public void setBaseId(short id) {
        this.baseId = id;
    }

    /**
     * Keeps the low 24 bits of lat, most significant first: 0x123456 becomes 12 34 56, higher bits
     * are dropped, and -1 becomes FF FF FF.
     */
    public void setBaseLat(int lat) {
        baseLat = new byte[3];
        baseLat[0] = (byte) ((lat >> 16) & 0xFF);
        baseLat[1] = (byte) ((lat >> 8) & 0xFF);
        baseLat[2] = (byte) (lat & 0xFF);
    }

    /**
     * Uses the same 24-bit big-endian packing as setBaseLat.
     */
    public void setBaseLong(int lon) {
        baseLong = new byte[3];
        baseLong[0] = (byte) ((lon >> 16) & 0xFF);
        baseLong[1] = (byte) ((lon >> 8) & 0xFF);
        baseLong[2] = (byte) (lon & 0xFF);
    }

    public void setAppClientId(int id) {
        this.appClientId = id;
    }

    public void setClientPassword(byte[] passwd) {
        this.clientPassword = passwd;
    }

    /**
     * getBytes uses the platform default charset, and encode writes the byte count, not the
     * character count, into the length byte.
     */
    public void setMsType(String type) {
        this.msType = type.getBytes();
    }

    public void setMsOs(byte os) {
        this.msOs = os;
    }

    public void setLbsClient(byte client) {
        this.lbsClient = client;
    }

    /**
     * Encoded with the platform default charset, like setMsType.
     */
    public void setLbsClientRelease(String release) {
        this.lbsClientRelease = release.getBytes();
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

    public byte getAppTypeIndicator() {
        return this.appTypeIndicator;
    }

    public int getDuration() {
        return this.duration;
    }

    public byte getCorrelationId() {
        return this.correlationId;
    }

    public byte[] getMsIdMin() {
        return this.msIdMin;
    }

    public byte[] getMsIdMdn() {
        return this.msIdMdn;
    }

    public short getSId() {
        return this.sId;
    }

    public short getNId() {
        return this.nId;
    }

    public short getBaseId() {
        return this.baseId;
    }

    public byte[] getBaseLat() {
        return this.baseLat;
    }

    public byte[] getBaseLong() {
        return this.baseLong;
    }

    public byte[] getTimestamp() {
        return this.timestamp;
    }

    public int getAppClientId() {
        return this.appClientId;
    }

    public byte[] getClientPassword() {
        return this.clientPassword;
    }

    public byte[] getMsType() {
        return this.msType;
    }

    public byte getMsOs() {
        return this.msOs;
    }

    public byte getLbsClient() {
        return this.lbsClient;
    }

    public byte[] getLbsClientRelease() {
        return this.lbsClientRelease;
    }

}
