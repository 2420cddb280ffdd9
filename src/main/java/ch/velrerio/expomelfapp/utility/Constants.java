/*
 * Collects the fixed numbers for exchanging packets over Wi-Fi: per-band timing and bin widths,
 * the byte map of the calibration block, the framed packet layout with its type IDs and payload
 * layouts, plot dataset labels, and the band enum. ExpoMELFWifiUtility reads the frame offsets
 * when building and parsing packets. It also uses the enum's integer codes, which match the band
 * number decoded from sample packets and the bit positions in the settings payload.
 */
package ch.velrerio.expomelfapp.utility;

public class Constants {
    /* ************************************************** Byte stream decoding Constants */
    public final static float EXPOM_HB_MEASUREMENT_DURATION_MS = 1000.f;
    /**
     * Together with the HB entry above, these are window lengths in milliseconds: HB and LF 1000,
     * MF 100, and HF 13.333333, which is 40/3 rounded to a float.
     */
    public final static float EXPOM_LF_MEASUREMENT_DURATION_MS = 1000.f;
    public final static float EXPOM_MF_MEASUREMENT_DURATION_MS = 100.f;
    public final static float EXPOM_HF_MEASUREMENT_DURATION_MS = 13.333333f;
    /**
     * The product 3 × 4 = 12 is the entry count of every non-FCOR calibration region below.
     */
    public final static int EXPOM_ELF_NUMOF_MEAS_AXES = 3;
    public final static int EXPOM_ELF_NUMOF_MEAS_BANDS = 4;
    public final static String EXPOM_BAND_STRING_SEPARATOR = " | ";
    public final static int EXPOM_SAMPLE_SIZE = 4096;
    public final static int EXPOM_HB_BIN_WIDTH = 1;
    public final static int EXPOM_LF_BIN_WIDTH = 1;
    public final static int EXPOM_MF_BIN_WIDTH = 10;
    public final static int EXPOM_HF_BIN_WIDTH = 100;
    /**
     * getPayloadWRITESETTINGS uses the minimum both as the default stored interval and as the
     * factor it multiplies the stored value by. The maximum of 600 is therefore sent as 2400, well
     * inside a 16-bit short.
     */
    public final static int EXPOM_MIN_SAMPLE_INTERVAL = 4;
    public final static int EXPOM_MAX_SAMPLE_INTERVAL = 600;

    /* **************************** CalibrationDataPacket */
    public static final int CALIB_PACKET_G0_SIZE = 24;
    /**
     * The calibration regions are contiguous and together span 384 bytes. In byte order they are
     * G0 0–23, OS0 24–59, DG 60–83, DOS0 84–107, FCOR_LF 108–167, FCOR_MF 168–227, FCOR_HF
     * 228–287, FCOR_HB 288–347 and ROS0 348–383, so the declaration order here differs from the
     * byte order.
     */
    public static final int CALIB_PACKET_G0_START_OFFSET = 0;
    public static final int CALIB_PACKET_G0_BYTES_PER_INT = 2;
    public static final boolean CALIB_PACKET_G0_SIGNED = false;
    public static final int CALIB_PACKET_G0_UNIT_DIVISOR = 2000;

    public static final int CALIB_PACKET_OS0_SIZE = 36;
    public static final int CALIB_PACKET_OS0_START_OFFSET = 24;
    /**
     * Three-byte signed values: 36 bytes give twelve entries, the same count as the 24-byte
     * regions of two-byte values.
     */
    public static final int CALIB_PACKET_OS0_BYTES_PER_INT = 3;
    public static final boolean CALIB_PACKET_OS0_SIGNED = true;
    public static final int CALIB_PACKET_OS0_UNIT_DIVISOR = 100;

    /**
     * Each FCOR region is 60 bytes of two-byte unsigned values, which gives 30 entries, or three
     * axes times CALIB_FCOR_VALUES_PER_AXIS. The divisor 32768 is 2^15, so a raw 16384 divided by
     * it is 0.5.
     */
    public static final int CALIB_PACKET_FCOR_HB_SIZE = 60;
    public static final int CALIB_PACKET_FCOR_HB_START_OFFSET = 288;
    public static final int CALIB_PACKET_FCOR_HB_BYTES_PER_INT = 2;
    public static final boolean CALIB_PACKET_FCOR_HB_SIGNED = false;
    public static final int CALIB_PACKET_FCOR_HB_UNIT_DIVISOR = 32768;

    public static final int CALIB_PACKET_DG_SIZE = 24;
    public static final int CALIB_PACKET_DG_START_OFFSET = 60;
    public static final int CALIB_PACKET_DG_BYTES_PER_INT = 2;
    public static final boolean CALIB_PACKET_DG_SIGNED = true;
    public static final int CALIB_PACKET_DG_UNIT_DIVISOR = 100000;

    public static final int CALIB_PACKET_DOS0_SIZE = 24;
    public static final int CALIB_PACKET_DOS0_START_OFFSET = 84;
    public static final int CALIB_PACKET_DOS0_BYTES_PER_INT = 2;
    public static final boolean CALIB_PACKET_DOS0_SIGNED = true;
    public static final int CALIB_PACKET_DOS0_UNIT_DIVISOR = 100;

    public static final int CALIB_PACKET_FCOR_MF_SIZE = 60;
    public static final int CALIB_PACKET_FCOR_MF_START_OFFSET = 168;
    public static final int CALIB_PACKET_FCOR_MF_BYTES_PER_INT = 2;
    public static final boolean CALIB_PACKET_FCOR_MF_SIGNED = false;
    public static final int CALIB_PACKET_FCOR_MF_UNIT_DIVISOR = 32768;

    public static final int CALIB_PACKET_FCOR_LF_SIZE = 60;
    public static final int CALIB_PACKET_FCOR_LF_START_OFFSET = 108;
    public static final int CALIB_PACKET_FCOR_LF_BYTES_PER_INT = 2;
    public static final boolean CALIB_PACKET_FCOR_LF_SIGNED = false;
    public static final int CALIB_PACKET_FCOR_LF_UNIT_DIVISOR = 32768;

    public static final int CALIB_PACKET_FCOR_HF_SIZE = 60;
    public static final int CALIB_PACKET_FCOR_HF_START_OFFSET = 228;
    public static final int CALIB_PACKET_FCOR_HF_BYTES_PER_INT = 2;
    public static final boolean CALIB_PACKET_FCOR_HF_SIGNED = false;
    public static final int CALIB_PACKET_FCOR_HF_UNIT_DIVISOR = 32768;

    /**
     * The last region ends at 348 + 36 = 384.
     */
    public static final int CALIB_PACKET_ROS0_SIZE = 36;
    public static final int CALIB_PACKET_ROS0_START_OFFSET = 348;
    public static final int CALIB_PACKET_ROS0_BYTES_PER_INT = 3;
    public static final boolean CALIB_PACKET_ROS0_SIGNED = true;
    public static final int CALIB_PACKET_ROS0_UNIT_DIVISOR = 32768;

    public final static int CALIB_FCOR_NUMOF_BINS = 1000;
    public final static int CALIB_FCOR_VALUES_PER_AXIS = 10;

    /* ************************************************** WIFI relate Constants */
    /* **************************** Wifi standard Packet */
    // prefix
    public static final int WIFI_PREFIX_START_OFFSET = 0;
    /**
     * Header fields sit back to back: prefix 0–3, device ID 4–7, packet type 8–9, sequence number
     * 10–12, timestamp 13–18 and payload size 19–22. Together they make up the 23-byte
     * WIFI_HEADER_SIZE, and encodePacket writes every multi-byte field big-endian.
     */
    public static final int WIFI_PREFIX_SIZE = 4;
    // device ID
    public static final int WIFI_DEVICE_ID_START_OFFSET = 4;
    public static final int WIFI_DEVICE_ID_SIZE = 4;
    // packet type
    public static final int WIFI_PACKET_TYPE_START_OFFSET = 8;
    public static final int WIFI_PACKET_TYPE_SIZE = 2;
    // sequence number
    public static final int WIFI_SEQUENCE_NUMBER_START_OFFSET = 10;
    /**
     * The field is only three bytes wide, so decodePacket reads four bytes at offset 10 and shifts
     * right by 8 to drop the first timestamp byte.
     */
    public static final int WIFI_SEQUENCE_NUMBER_SIZE = 3;
    // reseved/none
    public static final int WIFI_RESERVED_START_OFFSET = 23;
    /**
     * The reserved and postfix offsets match the frame only for an empty payload. With n payload
     * bytes, the reserved bytes start at 23 + n and the postfix at 27 + n, which is how
     * decodePacket locates the postfix.
     */
    public static final int WIFI_RESERVED_SIZE = 4;
    // timestamp
    public static final int WIFI_TIMESTAMP_START_OFFSET = 13;
    public static final int WIFI_TIMESTAMP_SIZE = 6;
    /**
     * Added to the one-byte year on decode, so a year byte of 24 becomes 2024; encodePacket writes
     * the year as two digits with the yy pattern.
     */
    public static final int WIFI_TIMESTAMP_YEAR_OFFSET = 2000;
    // payload size
    public static final int WIFI_PAYLOAD_SIZE_START_OFFSET = 19;
    public static final int WIFI_PAYLOAD_SIZE_SIZE = 4;
    // payload
    public static final int WIFI_PAYLOAD_START_OFFSET = 23;
    // postfix
    public static final int WIFI_POSTFIX_START_OFFSET = 27;
    /**
     * The 8-byte footer is four reserved bytes, which encodePacket writes as zero, followed by the
     * four-byte postfix. A frame is therefore 31 bytes plus its payload.
     */
    public static final int WIFI_POSTFIX_SIZE = 4;
    // full header
    public static final int WIFI_HEADER_SIZE = 23;
    // full footer
    public static final int WIFI_FOOTER_SIZE = 8;
    /* **************************** /Wifi standard Packet */
    /* **************************** PACKET TYPES */
    public static final int WIFI_PACKET_TYPE_ID_REGISTER_DEVICE = 0;
    /**
     * Type IDs fall into the ranges 0–7, 1000–1001, 10000–10002 and 20000–20003. All of them fit
     * the unsigned 16-bit field that decodePacket reads, and each is below 32768, so
     * encodePacket's cast to short keeps them unchanged.
     */
    public static final int WIFI_PACKET_TYPE_ID_SET_DEVICE_SELECTED = 1;
    public static final int WIFI_PACKET_TYPE_ID_REQUEST_SAMPLE = 2;
    public static final int WIFI_PACKET_TYPE_ID_REQUEST_CALIBRATION = 3;
    public static final int WIFI_PACKET_TYPE_ID_REQUEST_SETTINGS = 4;
    public static final int WIFI_PACKET_TYPE_ID_REQUEST_STATE = 5;
    public static final int WIFI_PACKET_TYPE_ID_REQUEST_DC_LIVEVIEW = 6;
    public static final int WIFI_PACKET_TYPE_ID_REQUEST_SAMPLE_WHILE_DC_LIVEVIEW = 7;

    public static final int WIFI_PACKET_TYPE_ID_WRITE_SETTINGS = 1000;
    public static final int WIFI_PACKET_TYPE_ID_SET_RTC = 1001;

    public static final int WIFI_PACKET_TYPE_ID_CAL_DATA = 10000;
    public static final int WIFI_PACKET_TYPE_ID_SETTINGS = 10001;
    public static final int WIFI_PACKET_TYPE_ID_STATE = 10002;

    public static final int WIFI_PACKET_TYPE_ID_MF_DATA = 20000;
    public static final int WIFI_PACKET_TYPE_ID_IMU_DATA = 20002;
    public static final int WIFI_PACKET_TYPE_ID_DC_LIVEVIEW_DATA = 20003;
    /* **************************** /PACKET TYPES */
    /* **************************** WRITE_SETTINGS payload*/
    public static final int WIFI_PACKET_WRITE_SETTINGS_SIZE = 5;
    /**
     * The five-byte settings payload holds the GPS flag at 0, the IMU flag at 1, the two-byte
     * interval at 2–3 and the band bitmask at 4, as filled by getPayloadWRITESETTINGS.
     */
    public static final int WIFI_PACKET_WRITE_SETTINGS_GPS_OFFSET = 0;
    public static final int WIFI_PACKET_WRITE_SETTINGS_GPS_SIZE = 1;
    public static final int WIFI_PACKET_WRITE_SETTINGS_IMU_OFFSET = 1;
    public static final int WIFI_PACKET_WRITE_SETTINGS_IMU_SIZE = 1;
    public static final int WIFI_PACKET_WRITE_SETTINGS_INTERVAL_OFFSET = 2;
    public static final int WIFI_PACKET_WRITE_SETTINGS_INTERVAL_SIZE = 2;
    public static final int WIFI_PACKET_WRITE_SETTINGS_BANDS_OFFSET = 4;
    public static final int WIFI_PACKET_WRITE_SETTINGS_BANDS_SIZE = 1;
    /* **************************** /WRITE_SETTINGS payload*/
    /* **************************** SettingsState payload*/
    public static final int WIFI_PACKET_WRITE_STATE_SIZE = 13;
    /**
     * The thirteen bytes are packed without gaps: one byte at 0, two at 1–2, one at 3, four at
     * 4–7, three at 8–10 and two at 11–12.
     */
    public static final int WIFI_PACKET_WRITE_STATE_BATSOC_OFFSET = 0;
    public static final int WIFI_PACKET_WRITE_STATE_BATSOC_SIZE = 1;
    public static final int WIFI_PACKET_WRITE_STATE_VBAT_OFFSET = 1;
    public static final int WIFI_PACKET_WRITE_STATE_VBAT_SIZE = 2;
    public static final int WIFI_PACKET_WRITE_STATE_TEMPC_OFFSET = 3;
    public static final int WIFI_PACKET_WRITE_STATE_TEMPC_SIZE = 1;
    public static final int WIFI_PACKET_WRITE_STATE_FWVERS_OFFSET = 4;
    public static final int WIFI_PACKET_WRITE_STATE_FWVERS_SIZE = 4;
    public static final int WIFI_PACKET_WRITE_STATE_CALDATE_OFFSET = 8;
    public static final int WIFI_PACKET_WRITE_STATE_CALDATE_SIZE = 3;
    public static final int WIFI_PACKET_WRITE_STATE_PRODUCTIONDATE_OFFSET = 11;
    public static final int WIFI_PACKET_WRITE_STATE_PRODUCTIONDATE_SIZE = 2;


    /* ************************************************** Plot releate Constants */
    public static final String PLOT_HB_TIME_X_DATASET_NAME = "HB-X";
    /**
     * Time and FFT dataset names are identical for each band and axis, for example HB-X for both
     * HB X sets, so a name alone does not tell the two plot kinds apart.
     */
    public static final String PLOT_HB_TIME_Y_DATASET_NAME = "HB-Y";
    public static final String PLOT_HB_TIME_Z_DATASET_NAME = "HB-Z";
    public static final String PLOT_HB_TIME_TOT_DATASET_NAME = "HB-Tot";
    public static final String PLOT_HB_FFT_X_DATASET_NAME = "HB-X";
    public static final String PLOT_HB_FFT_Y_DATASET_NAME = "HB-Y";
    public static final String PLOT_HB_FFT_Z_DATASET_NAME = "HB-Z";
    public static final String PLOT_HB_FFT_TOT_DATASET_NAME = "HB-Tot";

    public static final String PLOT_LF_TIME_X_DATASET_NAME = "LF-X";
    public static final String PLOT_LF_TIME_Y_DATASET_NAME = "LF-Y";
    public static final String PLOT_LF_TIME_Z_DATASET_NAME = "LF-Z";
    public static final String PLOT_LF_TIME_TOT_DATASET_NAME = "LF-Tot";
    public static final String PLOT_LF_FFT_X_DATASET_NAME = "LF-X";
    public static final String PLOT_LF_FFT_Y_DATASET_NAME = "LF-Y";
    public static final String PLOT_LF_FFT_Z_DATASET_NAME = "LF-Z";
    public static final String PLOT_LF_FFT_TOT_DATASET_NAME = "LF-Tot";

    public static final String PLOT_MF_TIME_X_DATASET_NAME = "MF-X";
    public static final String PLOT_MF_TIME_Y_DATASET_NAME = "MF-Y";
    public static final String PLOT_MF_TIME_Z_DATASET_NAME = "MF-Z";
    public static final String PLOT_MF_TIME_TOT_DATASET_NAME = "MF-Tot";
    public static final String PLOT_MF_FFT_X_DATASET_NAME = "MF-X";
    public static final String PLOT_MF_FFT_Y_DATASET_NAME = "MF-Y";
    public static final String PLOT_MF_FFT_Z_DATASET_NAME = "MF-Z";
    public static final String PLOT_MF_FFT_TOT_DATASET_NAME = "MF-Tot";

    public static final String PLOT_HF_TIME_X_DATASET_NAME = "HF-X";
    public static final String PLOT_HF_TIME_Y_DATASET_NAME = "HF-Y";
    public static final String PLOT_HF_TIME_Z_DATASET_NAME = "HF-Z";
    public static final String PLOT_HF_TIME_TOT_DATASET_NAME = "HF-Tot";
    public static final String PLOT_HF_FFT_X_DATASET_NAME = "HF-X";
    public static final String PLOT_HF_FFT_Y_DATASET_NAME = "HF-Y";
    public static final String PLOT_HF_FFT_Z_DATASET_NAME = "HF-Z";
    public static final String PLOT_HF_FFT_TOT_DATASET_NAME = "HF-Tot";

    /**
     * toInt gives HB 0, LF 1, MF 2 and HF 3, which match the band number decoded in
     * parseSampleWifiPacket and the bit index set in getPayloadWRITESETTINGS. The declaration
     * order is different, so ordinal() gives LF 0 and HB 3 and cannot stand in for toInt.
     */
    public enum MEASUREMENT_BAND_NAMES {
        LF("LF", 1), MF("MF", 2), HF("HF", 3), HB("HB", 0);

        private String stringValue;
        private int intValue;

        MEASUREMENT_BAND_NAMES(String toString, int value) {
            this.stringValue = toString;
            this.intValue = value;
        }

        public int toInt() {
            return intValue;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }
}
