/*
 * Calls three parts of the app directly, without any activity: the database that stores a map from
 * meter id to ExpoMELFData, the Wi-Fi frame encoder and decoder, and the byte, date and list
 * conversions in Utility. Each test builds its input inline and checks exact outputs.
 */
package ch.velrerio.expomelfapp;

import static org.junit.Assert.*;

import ch.velrerio.expomelfapp.data.ExpoMELFData;
import ch.velrerio.expomelfapp.data.ExpoMELFSettings;
import ch.velrerio.expomelfapp.data.SavedInstanceStateDatabase;
import ch.velrerio.expomelfapp.data.WifiDataContainer;
import ch.velrerio.expomelfapp.utility.ExpoMELFWifiUtility;
import ch.velrerio.expomelfapp.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/** The public calls nothing in the app uses yet. */
@RunWith(AppTestRunner.class)
public class PublicCallsTest {

    @Test
    public void databaseSavesAndReadsBackTheMeterDataMap() {
        SavedInstanceStateDatabase database = new SavedInstanceStateDatabase(RuntimeEnvironment.getApplication());
        // Nothing has been stored yet for this test's application, so reading gives null rather
        // than an empty map.
        assertNull(database.getSavedInstanceStateFromDatabase());
        Hashtable<Long, ExpoMELFData> map = new Hashtable<>();
        ExpoMELFData data = new ExpoMELFData();
        data.setSettings(new ExpoMELFSettings());
        data.getSettings().batSOC = 55;
        data.getSettings().selectedBands = "LF | MF";
        map.put(42L, data);
        database.putSavedInstanceStateToDatabase(map);
        map.remove(42L);
        map.put(43L, new ExpoMELFData());
        // The second save replaces the first one whole: key 42, removed from the map beforehand,
        // does not come back.
        database.putSavedInstanceStateToDatabase(map);
        Hashtable<Long, ExpoMELFData> read = database.getSavedInstanceStateFromDatabase();
        assertEquals(List.of(43L), new ArrayList<>(read.keySet()));

        map.put(42L, data);
        database.putSavedInstanceStateToDatabase(map);
        read = database.getSavedInstanceStateFromDatabase();
        // Field values of the nested settings survive the save and the read.
        assertEquals(55, read.get(42L).getSettings().batSOC);
        assertEquals("LF | MF", read.get(42L).getSettings().selectedBands);
    }

    @Test
    public void encodedPacketDecodesBackAndBadFramesAreRefused() throws Exception {
        byte[] payload = {1, 2, 3};
        byte[] packet = ExpoMELFWifiUtility.encodePacket(7, 10002, payload);
        // Framing adds 31 bytes to the payload.
        assertEquals(31 + 3, packet.length);
        WifiDataContainer wdc = new WifiDataContainer();
        assertTrue(ExpoMELFWifiUtility.decodePacket(ByteBuffer.wrap(packet), wdc));
        assertEquals(7, wdc.deviceId);
        assertEquals(10002, wdc.packetType);
        assertEquals(0, wdc.mSequenceNr);
        assertEquals(3, wdc.payloadSize);
        assertArrayEquals(payload, wdc.payload.array());
        // The decoded timestamp matches the current time to the minute.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()), new SimpleDateFormat("yyyyMMddHHmm").format(wdc.timestamp));

        // Writing 0, 1, 2 into bytes 10 to 12 gives sequence number 1 × 256 + 2 = 258, so these
        // bytes are read big-endian, and the altered frame still decodes.
        packet[10] = 0;
        packet[11] = 1;
        packet[12] = 2;
        assertTrue(ExpoMELFWifiUtility.decodePacket(ByteBuffer.wrap(packet), wdc));
        assertEquals(258, wdc.mSequenceNr);

        // Decoding reports a bad frame by returning false rather than throwing; a changed last
        // byte, or byte 22 set to 4, is enough.
        byte[] badEnd = packet.clone();
        badEnd[badEnd.length - 1] = 'X';
        assertFalse(ExpoMELFWifiUtility.decodePacket(ByteBuffer.wrap(badEnd), new WifiDataContainer()));
        byte[] tooLong = packet.clone();
        tooLong[22] = 4;
        assertFalse(ExpoMELFWifiUtility.decodePacket(ByteBuffer.wrap(tooLong), new WifiDataContainer()));
    }

    @Test
    public void utilityConversions() {
        assertEquals("1.2.200", Utility.fwVersionByteArrToString(new byte[]{1, 2, (byte) 200}));
        assertEquals("2026-03-12", new SimpleDateFormat("yyyy-MM-dd").format(Utility.byteArrayToDate(new byte[]{26, 3, 12, 0, 0, 0})));
        // With the flag set, 0x8000 reads as zero. Without it, 0x0001 and 0x0004 give 0.5 and 2.
        // Four bytes 0x80000000 with a third argument of 1 read unsigned as 2147483648.
        assertEquals(Arrays.asList(0f), Utility.byteArrayToFloatArray(new byte[]{(byte) 0x80, 0}, 2, 2, true));
        assertEquals(Arrays.asList(0.5f, 2f), Utility.byteArrayToFloatArray(new byte[]{0, 1, 0, 4}, 2, 2, false));
        ArrayList<Float> matrix = new ArrayList<>();
        for (int i = 0; i < 12; i++) matrix.add((float) i);
        // Twelve values taken as three rows of four come back column by column; a list of 11 gives
        // an empty list.
        assertEquals(Arrays.asList(0f, 4f, 8f, 1f, 5f, 9f, 2f, 6f, 10f, 3f, 7f, 11f), Utility.rearrangeCalibrationArrayList(matrix));
        assertTrue(Utility.rearrangeCalibrationArrayList(new ArrayList<>(matrix.subList(0, 11))).isEmpty());
        // Digits are taken two at a time, and the trailing "5", which makes no full pair, is
        // dropped.
        assertArrayEquals(new int[]{12, 34}, Utility.stringToIntArray("12345", 2));
        assertArrayEquals(new int[]{1, -2}, Utility.byteArrayToIntArray(Utility.intArrayToByteArray(new int[]{1, -2}, ByteOrder.LITTLE_ENDIAN), ByteOrder.LITTLE_ENDIAN));
        assertArrayEquals(new byte[]{2, 1}, Utility.shortArrayToByteArray(new short[]{0x0102}, ByteOrder.LITTLE_ENDIAN));
        assertEquals(0x01020304, Utility.bytesToInt(new byte[]{1, 2, 3, 4}, ByteOrder.BIG_ENDIAN));
        // Returns the indices of the two largest values in [0, 3), largest first: 9 at index 2,
        // then 5 at index 0.
        assertEquals(Arrays.asList(2, 0), Utility.getIndicesOfMaximumValuesInArrayList(new ArrayList<>(Arrays.asList(5f, 1f, 9f, 3f)), 0, 3, 2));
        // The upper bound is exclusive, so it may be the list's size.
        assertEquals(Arrays.asList(2, 3), Utility.getIndicesOfMaximumValuesInArrayList(new ArrayList<>(Arrays.asList(5f, 1f, 9f, 7f)), 1, 4, 2));
        assertArrayEquals(new byte[]{4, 3, 2, 1}, Utility.intToByteArray(0x01020304, ByteOrder.LITTLE_ENDIAN));
        assertArrayEquals(new byte[]{2, 1}, Utility.shortToByteArray((short) 0x0102, ByteOrder.LITTLE_ENDIAN));
        assertArrayEquals(new byte[]{1, 2}, Utility.shortToByteArray((short) 0x0102, ByteOrder.BIG_ENDIAN));
        assertEquals(Arrays.asList(2147483648f), Utility.byteArrayToFloatArray(new byte[]{(byte) 0x80, 0, 0, 0}, 4, 1, false));
        ByteBuffer afterHeader = ByteBuffer.allocate(10).putShort((short) 9).putInt(5).putInt(6);
        assertArrayEquals(new Integer[]{5, 6}, Utility.byteBufferToIntegerArrayWithOffset(afterHeader, 4, 2));
    }
}
