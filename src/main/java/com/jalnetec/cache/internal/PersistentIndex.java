/*
 * Tracks which store record holds each cached key, in the order keys were added. A fixed-size
 * CircularBuffer keeps RecordImpl slots from oldest at the head to newest at the tail, and
 * KeyIndex maps each key to its slot number. Adding stops when the buffer is full; recycleRecordID
 * then frees the head slot and hands back its store record ID for reuse, and getRecord checks the
 * slot's key before returning it.
 */
package com.jalnetec.cache.internal;

import java.util.Hashtable;

public class PersistentIndex {

    // Circular Buffer used to store the records and find the head
    CircularBuffer piBuffer;
    KeyIndex piIndex;

    public interface Record {
        int getRecordID();

        String getKey();

        int getIndexID();
    }

    //Inner Class
    class RecordImpl implements Record {

        private final PersistentIndex owner = PersistentIndex.this;

        private int riIndexID;
        private int riRecordID;
        private String riKey;

        RecordImpl(int indexID, int recordID, String key) {
            riIndexID = indexID;
            riRecordID = recordID;
            riKey = key;
        }

        public int getIndexID() {
            return riIndexID;
        }

        public String getKey() {
            return riKey;
        }

        public int getRecordID() {
            return riRecordID;
        }

        void setIndexID(int indexID) {
            riIndexID = indexID;
        }

        void setKey(String key) {
            riKey = key;
        }

        void setRecordID(int recordID) {
            riRecordID = recordID;
        }
    }

    //Inner Class
    class CircularBuffer {

        private final PersistentIndex owner = PersistentIndex.this;

        private RecordImpl[] cbBuffers;
        private int cbCount;
        private int cbHead;
        private int cbTail;

        CircularBuffer(int size) {
            cbBuffers = new RecordImpl[size];
            cbTail = 0;
            cbHead = 0;
            cbCount = 0;
        }

        //Returns the index of the added item
        int addTail(int recordID, String key) {
            // Precondition: the buffer is not full, which add checks; otherwise the write would
            // land on the head slot.
            int index = cbTail;

            RecordImpl record = cbBuffers[cbTail];
            // Slot objects are reused in place once created; clear nulls them, so new ones are
            // built after a clear.
            if (record == null) {
                record = owner.new RecordImpl(cbTail, recordID, key);
                cbBuffers[cbTail] = record;
            } else {
                record.setIndexID(cbTail);
                record.setRecordID(recordID);
                record.setKey(key);
            }

            cbCount++;
            cbTail++;
            // Example with size 3: after slots 0, 1 and 2 are filled, tail wraps to 0, and once
            // recycling has moved head to 1 the next add lands in slot 0.
            cbTail %= cbBuffers.length;

            return index;
        }

        void clear() {
            cbCount = 0;
            cbHead = 0;
            cbTail = 0;

            for (int i = 0; i < cbBuffers.length; i++) {
                cbBuffers[i] = null;
            }
        }

        Record getAt(int index) {
            return cbBuffers[index];
        }

        boolean isEmpty() {
            return (cbCount == 0);
        }

        boolean isFull() {
            return (cbCount == cbBuffers.length);
        }

        Record removeHead() {
            // Precondition: the buffer is not empty, which recycleRecordID checks. The slot's
            // record stays in place until addTail reuses it.
            RecordImpl headRecord = cbBuffers[cbHead];
            cbCount--;
            cbHead++;
            cbHead %= cbBuffers.length;

            return headRecord;
        }

        int size() {
            return cbCount;
        }
    }

    //Inner Class
    class KeyIndex {
        private final PersistentIndex owner = PersistentIndex.this;

        Hashtable kiTable = new Hashtable();

        void add(String key, int indexID) {
            // Adding a key that is already present replaces its slot number with the newer one.
            kiTable.put(key, new Integer(indexID));
        }

        void clear() {
            kiTable.clear();
        }

        int get(String key) {
            Integer index = (Integer) kiTable.get(key);

            // -1 marks an absent key; slot numbers are never negative.
            return (index == null? -1 : index.intValue());
        }

        void remove(String key) {
            kiTable.remove(key);
        }
    }

    public PersistentIndex(int size) {
        piBuffer = new CircularBuffer(size);
        piIndex = new KeyIndex();
    }


    // When the buffer is full nothing is added; the caller recycles a record first
    public boolean add(int recordID, String key) {
        boolean recycled = false;
        if (!piBuffer.isFull()) {
            int indexID = piBuffer.addTail(recordID, key);

            piIndex.add(key, indexID);
        }

        return recycled;
    }

    public void clear() {
        piBuffer.clear();
        piIndex.clear();
    }

    public Record getRecord(String key) {
        int index = piIndex.get(key);
        RecordImpl record = null;
        if (index != -1) {
            record = (RecordImpl) piBuffer.getAt(index);
            // Guards against a slot that now holds a different key, so a lookup never returns
            // another key's record.
            if (!key.equals(record.getKey()))
                record = null;
        }

        return record;
    }

    public boolean isFull() {
        return piBuffer.isFull();
    }

    public int recycleRecordID() {
        int recordID = -1;

        if (!piBuffer.isEmpty()) {
            Record record = piBuffer.removeHead();

            // Removes the mapping only if it still points at this slot; if the same key was added
            // again later, the table points at the newer slot and that mapping is kept.
            if (piIndex.get(record.getKey()) == record.getIndexID())
                piIndex.remove(record.getKey());

            // The store record ID is returned, not the slot number, so the caller can overwrite
            // that stored record.
            recordID = record.getRecordID();
        }

        return recordID;
    }

    public int size() {
        // Counts occupied slots in the buffer, not keys in the table.
        return piBuffer.size();
    }

}
