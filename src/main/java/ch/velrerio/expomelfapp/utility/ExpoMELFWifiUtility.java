/*
 * Frames and parses the Wi-Fi packets laid out in Constants and builds the small payload for each
 * request type. decodePacket checks the payload size and the MM2P/P2MM markers, then copies the
 * header fields and the payload into a WifiDataContainer. encodePacket writes the same layout,
 * stamped with the current time. The getPayload methods each return one request's payload bytes,
 * and parseSampleWifiPacket splits a sample payload into three axis lists and a band name.
 */
package ch.velrerio.expomelfapp.utility;

import android.content.Context;
import android.content.SharedPreferences;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.data.WifiDataContainer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static ch.velrerio.expomelfapp.utility.Constants.*;

public class ExpoMELFWifiUtility {

    /**
     * Inside the try, it returns false for a payload size outside 0 to (array length − 31), for
     * wrong markers or for any thrown exception. For a 40-byte array the largest accepted payload
     * is 9 bytes.
     */
    public static boolean decodePacket(ByteBuffer packetBuffer, WifiDataContainer wdc) {

        int payload_size = packetBuffer.getInt(WIFI_PAYLOAD_SIZE_START_OFFSET);
        try {
            if (payload_size < 0 || payload_size > packetBuffer.array().length - WIFI_HEADER_SIZE - WIFI_FOOTER_SIZE) {
                return false;
            }
            String pre = new String(packetBuffer.array(), WIFI_PREFIX_START_OFFSET, WIFI_PREFIX_SIZE);
            // The postfix follows the payload and the four reserved bytes, and the added
            // WIFI_PREFIX_SIZE supplies that 4. A 5-byte payload therefore puts P2MM at 0 + 5 + 23
            // + 4 = 32.
            String post = new String(packetBuffer.array(), WIFI_PREFIX_START_OFFSET + payload_size + WIFI_HEADER_SIZE + WIFI_PREFIX_SIZE, WIFI_POSTFIX_SIZE);

            if (!(pre.equals("MM2P") && (post.equals("P2MM")))) {
                return false;
            }

            // The masks turn signed reads into unsigned values: a device ID of 0xFFFFFFFF becomes
            // 4294967295 rather than −1, and a type of 0xFFFF becomes 65535.
            wdc.deviceId = 0xFFFFFFFFL & packetBuffer.getInt(WIFI_DEVICE_ID_START_OFFSET);
            wdc.packetType = 0xFFFF & packetBuffer.getShort(WIFI_PACKET_TYPE_START_OFFSET);
            // Reads bytes 10–13 and shifts out byte 13, which belongs to the timestamp, leaving
            // the 24-bit sequence number; >>> keeps the top bits zero.
            wdc.mSequenceNr = 0xFFFFFFFFL & (packetBuffer.getInt(WIFI_SEQUENCE_NUMBER_START_OFFSET) >>> 8);

            byte[] dateBytes = Arrays.copyOfRange(packetBuffer.array(), WIFI_TIMESTAMP_START_OFFSET, WIFI_TIMESTAMP_START_OFFSET + WIFI_TIMESTAMP_SIZE);
            // The bytes are day, month, two-digit year, hour, minute and second, the order
            // encodePacket writes. Java bytes are signed, so each value lands in −128..127.
            int[] daten = new int[dateBytes.length];
            for (int i = 0; i < dateBytes.length; i++) {
                daten[i] = dateBytes[i];
            }
            daten[2] += WIFI_TIMESTAMP_YEAR_OFFSET;

            try {
                // Arrays.toString yields text such as [15, 6, 2024, 10, 30, 0], whose bracketed,
                // comma-separated shape the pattern mirrors. A parse failure is only printed and
                // leaves wdc.timestamp unchanged.
                String dateString = Arrays.toString(daten);
                SimpleDateFormat simpleDateFormat;
                simpleDateFormat = new SimpleDateFormat("[dd,MM,yyyy,HH,mm,ss]");
                wdc.timestamp = simpleDateFormat.parse(dateString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            wdc.payloadSize = payload_size;
            // The copy is a new buffer whose position ends at payload_size after the put, so
            // readers need absolute gets or a rewind first.
            wdc.payload = ByteBuffer.allocate(payload_size);
            wdc.payload.order(ByteOrder.BIG_ENDIAN);
            wdc.payload.put(packetBuffer.array(), WIFI_PAYLOAD_START_OFFSET, payload_size);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The int cast keeps the low 32 bits of sequenceNr, which land in bytes 4–7, the slot
     * decodePacket reads as the device ID. The three-byte sequence field is sent as zeros.
     */
    public static byte[] encodePacket(long sequenceNr, int packetTypeID, byte[] payload) {
        byte[] prefix = "MM2P".getBytes(Charset.forName("UTF-8"));
        byte[] postfix = "P2MM".getBytes(Charset.forName("UTF-8"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyHHmmss");
        String dateString = simpleDateFormat.format(new Date());
        // The ddMMyyHHmmss pattern gives 12 digits, for example 150624103000, which are split into
        // the six bytes 15, 6, 24, 10, 30, 0 that decodePacket expects.
        byte[] dateBytes = new byte[dateString.length() / 2];
        for (int i = 0; i < dateString.length() / 2; i++) {
            dateBytes[i] = (byte) Integer.parseInt(dateString.substring(2 * i, 2 * i + 2));
        }
        ByteBuffer bb = ByteBuffer.allocate(WIFI_HEADER_SIZE + WIFI_FOOTER_SIZE + payload.length);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put(prefix);
        bb.putInt((int) sequenceNr);
        bb.putShort((short) packetTypeID);
        // sequence number field, left empty
        bb.put(new byte[WIFI_SEQUENCE_NUMBER_SIZE]);
        bb.put(dateBytes);
        bb.putInt(payload.length);
        bb.put(payload);
        // Four zero bytes fill the reserved slot that decodePacket skips when locating P2MM.
        bb.putInt(0);
        bb.put(postfix);
        return bb.array();
    }

    /* ************************************************** Packet specific payload decodings */
    /* **************************** SAMPLE */
    public static void parseSampleWifiPacket(ServerHandler.DataContainer container) {
        Integer[] dataArray = Utility.byteBufferToIntegerArray(container.payload, 2);
        // Element 0 is a packet word and the rest are three equal blocks, one per axis. With 13
        // elements numberOfValues is 4 and the blocks span 1–4, 5–8 and 9–12. Leftover elements
        // are ignored, so 12 elements give 3 values and drop elements 10 and 11.
        int numberOfValues = (dataArray.length - 1) / 3;

        ArrayList<ArrayList<Integer>> axisMatrix = new ArrayList<>();
        axisMatrix.add(new ArrayList<>(Arrays.asList(Arrays.copyOfRange(dataArray, 1, numberOfValues + 1))));
        axisMatrix.add(new ArrayList<>(Arrays.asList(Arrays.copyOfRange(dataArray, numberOfValues + 1, 2 * numberOfValues + 1))));
        axisMatrix.add(new ArrayList<>(Arrays.asList(Arrays.copyOfRange(dataArray, 2 * numberOfValues + 1, 3 * numberOfValues + 1))));

        int packetData = dataArray[0];
        // The band number is bits 8–15 of the first element, so 0x0200 gives 2 (MF). The cases
        // follow MEASUREMENT_BAND_NAMES.toInt, and any value outside 0–3 falls back to LF.
        int bandNr = (packetData >> 8) & 0xff;
        String bandName;
        switch (bandNr) {
            case 0:
                bandName = Constants.MEASUREMENT_BAND_NAMES.HB.toString();
                break;
            case 1:
                bandName = Constants.MEASUREMENT_BAND_NAMES.LF.toString();
                break;
            case 2:
                bandName = Constants.MEASUREMENT_BAND_NAMES.MF.toString();
                break;
            case 3:
                bandName = Constants.MEASUREMENT_BAND_NAMES.HF.toString();
                break;
            default:
                bandName = Constants.MEASUREMENT_BAND_NAMES.LF.toString();
                break;
        }

        // Get the addition information from packet
        long sampleNr = container.mSequenceNr;
    }
    /* **************************** SAMPLE */

    /* **************************** REQUEST_STATE */
    public static byte[] getPayloadREQUESTSTATE() {
        // One zero byte, the same body as REQUEST_CALIBRATION and REQUEST_SETTINGS, so their
        // frames differ only in the type field and timestamp.
        byte[] payload = new byte[1];
        payload[0] = (byte) 0;
        return payload;
    }
    /* **************************** REQUEST_STATE */

    /* **************************** SET_DEVICE_SELECTED */
    public static byte[] getPayloadSETDEVICESELECTED(boolean switchedOn) {
        byte[] payload = new byte[1];
        if (switchedOn) {
            payload[0] = (byte) 0x1;
        } else {
            payload[0] = (byte) 0x2;
        }
        return payload;
    }
    /* **************************** SET_DEVICE_SELECTED */

    /* **************************** REQUEST_CALIBRATION */
    public static byte[] getPayloadREQUESTCALIBRATION() {
        byte[] payload = new byte[1];
        payload[0] = (byte) 0;
        return payload;
    }
    /* **************************** REQUEST_CALIBRATION */

    /* **************************** REQUEST_SETTINGS */
    public static byte[] getPayloadREQUESTSETTINGS() {
        byte[] payload = new byte[1];
        payload[0] = (byte) 0;
        return payload;
    }
    /* **************************** REQUEST_SETTINGS */

    /* **************************** SET_RTC */
    public static byte[] getPayloadSETRTC() {
        // The empty body gives a 31-byte frame whose only time data is the header timestamp that
        // encodePacket fills in.
        byte[] payload = new byte[0];
        return payload;
    }
    /* **************************** SET_RTC */

    /* **************************** REQUEST_SAMPLE */
    public static byte[] getPayloadREQUESTSAMPLE(int triggerIt) {
        // Only the low 8 bits of triggerIt survive the cast, so 300 is sent as 44; bytes 1–3 stay
        // zero.
        byte[] payload = new byte[4];
        payload[0] = (byte) triggerIt;
        payload[1] = (byte) 0;
        payload[2] = (byte) 0;
        payload[3] = (byte) 0;
        return payload;
    }
    /* **************************** REQUEST_SAMPLE */

    /* **************************** REQUEST_DC_LIVEVIEW */
    public static byte[] getPayloadREQUESTDCLIVEVIEW(int timeDurationSec, int sampleInterval) {
        // Each argument is cut to its low byte, so 256 becomes 0.
        byte[] payload = new byte[2];
        payload[0] = (byte) timeDurationSec;
        payload[1] = (byte) sampleInterval;
        return payload;
    }
    /* **************************** REQUEST_DC_LIVEVIEW */

    /* **************************** WRITE_SETTINGS */
    public static byte[] getPayloadWRITESETTINGS(Context context, SharedPreferences sp) {
        byte[] payload = new byte[WIFI_PACKET_WRITE_SETTINGS_SIZE];
        // GPS defaults to on and IMU to off when the keys were never stored.
        payload[WIFI_PACKET_WRITE_SETTINGS_GPS_OFFSET] = sp.getBoolean(context.getString(R.string.pref_gps_switch_key), true) ? (byte) (0x1) : (byte) (0x0);
        payload[WIFI_PACKET_WRITE_SETTINGS_IMU_OFFSET] = sp.getBoolean(context.getString(R.string.pref_imu_switch_key), false) ? (byte) (0x1) : (byte) (0x0);
        // The stored interval is multiplied by 4 and cast to short, so stored 10 gives 40, sent as
        // bytes 0x00 0x28. With nothing stored the result is 4 × 4 = 16, and stored values above
        // 8191 wrap past the short range.
        byte[] interval = Utility.shortToByteArray((short) (sp.getInt(context.getString(R.string.pref_sample_interval_key), Constants.EXPOM_MIN_SAMPLE_INTERVAL) * Constants.EXPOM_MIN_SAMPLE_INTERVAL), ByteOrder.BIG_ENDIAN);
        payload[WIFI_PACKET_WRITE_SETTINGS_INTERVAL_OFFSET + 0] = interval[0];
        payload[WIFI_PACKET_WRITE_SETTINGS_INTERVAL_OFFSET + 1] = interval[1];

        String bandSettingString = sp.getString(context.getString(R.string.pref_band_setting_key), Constants.MEASUREMENT_BAND_NAMES.LF.toString());
        // Bit n is set for the band whose toInt is n, found by substring search. "LF | HF" gives
        // 0x02 | 0x08 = 0x0A, and the default "LF" gives 0x02.
        payload[WIFI_PACKET_WRITE_SETTINGS_BANDS_OFFSET] = 0;
        if (bandSettingString.contains(Constants.MEASUREMENT_BAND_NAMES.LF.toString())) {
            payload[WIFI_PACKET_WRITE_SETTINGS_BANDS_OFFSET] |= 0x1 << 1;
        }
        if (bandSettingString.contains(Constants.MEASUREMENT_BAND_NAMES.MF.toString())) {
            payload[WIFI_PACKET_WRITE_SETTINGS_BANDS_OFFSET] |= 0x1 << 2;
        }
        if (bandSettingString.contains(Constants.MEASUREMENT_BAND_NAMES.HF.toString())) {
            payload[WIFI_PACKET_WRITE_SETTINGS_BANDS_OFFSET] |= 0x1 << 3;
        }
        if (bandSettingString.contains(Constants.MEASUREMENT_BAND_NAMES.HB.toString())) {
            payload[WIFI_PACKET_WRITE_SETTINGS_BANDS_OFFSET] |= 0x1 << 0;
        }
        return payload;
    }
    /* **************************** WRITE_SETTINGS */


}
