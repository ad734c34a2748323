package com.jalnetec.cache.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Serializes CachedData holding a byte array value.
 */
public class Serializer
{
    /**
     * Type tag written first by writeObject and checked by readObject; any other tag reads back as
     * null.
     */
    private static final byte DATA_BYTE_ARRAY = 1;

    private static IDebug    debug            = Debug.getDebug( Debug.DEBUG_SOURCE_CACHE );

    /**
     * Reads a CachedData from its serialized form, or returns null if the
     * type is unknown or the data cannot be read.
     */
    public static CachedData readObject( byte[] dataByteArray )
    {
        CachedData cd = null;
        try
        {
            ByteArrayInputStream bis = new ByteArrayInputStream( dataByteArray );
            DataInputStream dis = new DataInputStream( bis );

            // The tag is read from bis directly, and dis wraps bis unbuffered, so dis continues at
            // the byte after the tag. Empty input gives -1 and returns null.
            switch( bis.read() )
            {
                case DATA_BYTE_ARRAY:
                {
                    String key = dis.readUTF();

                    // A negative length throws, and the catch turns it into a null result.
                    byte[] b = new byte[dis.readInt()];
                    dis.read( b );

                    cd = new CachedData( key, b );
                    // The order tag, key, length, bytes, lastUsed, usageCount must match
                    // writeObject exactly.
                    cd.lastUsed = dis.readLong();
                    cd.usageCount = dis.readInt();
                }
                    ;
                    break;
                default:
                    break;
            }
            dis.close();
        }
        catch( Exception e )
        {
            debug.warn( e );
        }
        return cd;
    }

    /**
     * Serializes a CachedData whose value is a byte array.
     * 
     * @param cd the data to serialize
     * @return the serialized bytes, or null if the value is not a byte array or writing fails
     */
    public static byte[] writeObject( CachedData cd )
    {
        try
        {
            // Any other value type, or a null cd, yields null.
            if( cd.value instanceof byte[] )
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream( bos );

                dos.writeByte( DATA_BYTE_ARRAY );
                // writeUTF throws for a key longer than 65535 encoded bytes, and that also returns
                // null.
                dos.writeUTF( cd.key );

                byte[] b = (byte[]) cd.value;
                dos.writeInt( b.length );
                dos.write( b );

                dos.writeLong( cd.lastUsed );
                dos.writeInt( cd.usageCount );

                dos.flush();
                return bos.toByteArray();
            }
        }
        catch( Exception e )
        {
            debug.warn( e );
        }
        return null;
    }
}
