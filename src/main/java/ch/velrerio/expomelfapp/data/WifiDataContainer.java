/*
 * Holds one packet's header values and its payload buffer; with no constructor, the object fields
 * start null.
 */
package ch.velrerio.expomelfapp.data;

import java.nio.ByteBuffer;
import java.util.Date;

public class WifiDataContainer {
    public Date timestamp;
    public int packetType;
    public int payloadSize;
    public long mSequenceNr;
    public long deviceId;
    public ByteBuffer payload;
}
