/*
 * Keeps the device's configuration (GPS and IMU switches, sampling interval, band list) and its
 * reported state (battery, temperature, firmware version, dates). The two parse methods read fixed
 * byte offsets from a received payload and fill these fields. The three SharedPreferences methods
 * copy the settings or state to and from preferences. The sync check compares every field against
 * stored preferences, using the same keys and defaults as the loader. Its string comparisons call
 * equals on the fields, so both a settings source and a state parse must have run before it is
 * called.
 */
package ch.velrerio.expomelfapp.data;

import android.content.Context;
import android.content.SharedPreferences;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.utility.Constants;
import ch.velrerio.expomelfapp.utility.ServerHandler;
import ch.velrerio.expomelfapp.utility.Utility;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExpoMELFSettings implements Serializable {
    public boolean gpsEnabled;
    public boolean imuEnabled;
    public int samplingInterval;
    public String selectedBands;

    public int batSOC;
    public int vBat;
    public int temperature;
    public String firmwareVersion;
    public String productionDate;
    public String lastCalibrationDate;


    public void parseExpoMELFSettings(ServerHandler.DataContainer dataContainer){
        /*
        byte 0: gpsenabled
        byte 1: imuenabled
        byte 2-3: samplinginterval
        byte 4: selectedbandbitmask
            bit 0: HB, bit 1: LF, bit 2: MF, bit 3: HF
        */

        boolean gpsEn;
        boolean imuEn;
        int samplingInterval;
        String selectedBandsStr = "";

        // Any non-zero byte counts as enabled.
        gpsEn = dataContainer.payload.get(0) != 0;
        imuEn = dataContainer.payload.get(1) != 0;
        // Big-endian 16-bit value; masking each byte with 0xFF stops sign extension, so bytes
        // 0x01, 0x2C give 300 rather than a negative sum.
        samplingInterval = ((dataContainer.payload.get(2) & 0xFF) << 8) + (dataContainer.payload.get(3) & 0xFF);
        // Kept as a count of minimum sample intervals; integer division drops any remainder.
        samplingInterval = samplingInterval / Constants.EXPOM_MIN_SAMPLE_INTERVAL;
        byte bandMask = dataContainer.payload.get(4);
        // Names are appended in LF, MF, HF, HB order whatever the bit position, with the separator
        // only between entries; mask 0x0B gives LF, HF and HB, and mask 0 gives an empty string.
        if ((bandMask & 0x02) == 0x02)
            selectedBandsStr += Constants.MEASUREMENT_BAND_NAMES.LF.toString();
        if ((bandMask & 0x04) == 0x04) {
            if (!selectedBandsStr.isEmpty()) selectedBandsStr += Constants.EXPOM_BAND_STRING_SEPARATOR;
            selectedBandsStr += Constants.MEASUREMENT_BAND_NAMES.MF.toString();
        }
        if ((bandMask & 0x08) == 0x08) {
            if (!selectedBandsStr.isEmpty()) selectedBandsStr += Constants.EXPOM_BAND_STRING_SEPARATOR;
            selectedBandsStr += Constants.MEASUREMENT_BAND_NAMES.HF.toString();
        }
        if ((bandMask & 0x01) == 0x01) {
            if (!selectedBandsStr.isEmpty()) selectedBandsStr += Constants.EXPOM_BAND_STRING_SEPARATOR;
            selectedBandsStr += Constants.MEASUREMENT_BAND_NAMES.HB.toString();

        }

        // Values are parsed into locals first and assigned together, so if reading any byte
        // throws, no field changes.
        gpsEnabled = gpsEn;
        imuEnabled = imuEn;
        this.samplingInterval = samplingInterval;
        selectedBands = selectedBandsStr;
    }

    public void parseExpoMELFState(ServerHandler.DataContainer dataContainer){
        /*
        byte 0: batsoc
        byte 1-2: vbatmv
        byte 3: tempc
        byte 4-7: fwversion
        byte 8-10: lastcalibrationdate
        byte 11-12: productiondate
        */

        int batSOC;
        int vBat;
        int tempC;
        String fwVer;
        String prodDate;
        String calDate;
        byte fwVerBytes[] = new byte[4];
        byte tempByteArr[] = new byte[6];  // only the first 3 bytes carry the date, the rest stays 0

        // Battery SOC and temperature are read as unsigned bytes, 0 to 255.
        batSOC = dataContainer.payload.get(0) & 0xFF;
        // Battery voltage is big-endian; bytes 0x0E, 0x74 give 3700.
        vBat = (dataContainer.payload.get(1) & 0xFF) << 8;
        vBat += dataContainer.payload.get(2) & 0xFF;
        tempC = dataContainer.payload.get(3) & 0xFF;
        fwVerBytes[0] = dataContainer.payload.get(4);
        fwVerBytes[1] = dataContainer.payload.get(5);
        fwVerBytes[2] = dataContainer.payload.get(6);
        fwVerBytes[3] = dataContainer.payload.get(7);
        fwVer = Utility.fwVersionByteArrToString(fwVerBytes);
        tempByteArr[0] = dataContainer.payload.get(8);
        tempByteArr[1] = dataContainer.payload.get(9);
        tempByteArr[2] = dataContainer.payload.get(10);
        tempByteArr[3] = 0x00;
        tempByteArr[4] = 0x00;
        tempByteArr[5] = 0x00;
        // The three calibration-date bytes go through Utility.byteArrayToDate and are printed as
        // day, short month name and year in the default locale.
        Date date = Utility.byteArrayToDate(tempByteArr);
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
        calDate = sdf.format(date);

        tempByteArr[0] = dataContainer.payload.get(11);
        tempByteArr[1] = dataContainer.payload.get(12);
        // The production date has only two bytes, so the third date byte is fixed to 0x01 and the
        // format prints only month and year.
        tempByteArr[2] = (byte) 0x01;
        tempByteArr[3] = 0x00;
        tempByteArr[4] = 0x00;
        tempByteArr[5] = 0x00;
        date = Utility.byteArrayToDate(tempByteArr);
        sdf = new SimpleDateFormat("MMM yyyy");
        prodDate = sdf.format(date);

        // As in the settings parser, fields are assigned only after every byte has been read.
        this.batSOC = batSOC;
        this.vBat = vBat;
        temperature = tempC;
        firmwareVersion = fwVer;
        productionDate = prodDate;
        lastCalibrationDate = calDate;
    }

    /**
     * Loads the four settings fields; a missing key yields LF as the band, the minimum sample
     * interval, GPS on and IMU off.
     */
    public void writeSharedPrefsToExpoMELFSettings(Context context,SharedPreferences sharedPref){
        selectedBands = sharedPref.getString(context.getString(R.string.pref_band_setting_key), Constants.MEASUREMENT_BAND_NAMES.LF.toString());
        samplingInterval = sharedPref.getInt(context.getString(R.string.pref_sample_interval_key), Constants.EXPOM_MIN_SAMPLE_INTERVAL);
        gpsEnabled = sharedPref.getBoolean(context.getString(R.string.pref_gps_switch_key), true);
        imuEnabled = sharedPref.getBoolean(context.getString(R.string.pref_imu_switch_key), false);
    }

    /**
     * Stores the four settings fields under the same keys the loader reads; commit writes
     * synchronously before returning.
     */
    public void writeExpoMELFSettingsToSharedPrefs(Context context,SharedPreferences sharedPref){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.pref_band_setting_key), selectedBands);
        editor.putInt(context.getString(R.string.pref_sample_interval_key), samplingInterval);
        editor.putBoolean(context.getString(R.string.pref_gps_switch_key), gpsEnabled);
        editor.putBoolean(context.getString(R.string.pref_imu_switch_key), imuEnabled);
        editor.commit();
    }

    /**
     * State values go under their own keys, apart from the settings keys, so saving state never
     * overwrites user settings.
     */
    public void writeExpoMELFStateToSharedPrefs(Context context,SharedPreferences sharedPref){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(context.getString(R.string.pref_batsoc_key), batSOC);
        editor.putInt(context.getString(R.string.pref_vbat_key), vBat);
        editor.putInt(context.getString(R.string.pref_tempc_key), temperature);
        editor.putString(context.getString(R.string.pref_fw_version_key), firmwareVersion);
        editor.putString(context.getString(R.string.pref_prod_date_key), productionDate);
        editor.putString(context.getString(R.string.pref_last_caldate_key), lastCalibrationDate);
        editor.commit();
    }

    /**
     * Returns false at the first mismatch among the ten fields; the settings defaults match the
     * loader, while the state defaults are 0 for numbers and "-" for strings.
     */
    public boolean isSharedPreferencesAndExpoMELFSettingsSynchronized(Context context,SharedPreferences sharedPref){
        if(!this.selectedBands.equals(sharedPref.getString(context.getString(R.string.pref_band_setting_key), Constants.MEASUREMENT_BAND_NAMES.LF.toString()))) return false;
        if(this.samplingInterval != sharedPref.getInt(context.getString(R.string.pref_sample_interval_key), Constants.EXPOM_MIN_SAMPLE_INTERVAL)) return false;
        if(this.gpsEnabled != sharedPref.getBoolean(context.getString(R.string.pref_gps_switch_key), true)) return false;
        if(this.imuEnabled != sharedPref.getBoolean(context.getString(R.string.pref_imu_switch_key), false)) return false;
        if(this.batSOC != sharedPref.getInt(context.getString(R.string.pref_batsoc_key), 0)) return false;
        if(this.vBat != sharedPref.getInt(context.getString(R.string.pref_vbat_key), 0)) return false;
        if(this.temperature != sharedPref.getInt(context.getString(R.string.pref_tempc_key), 0)) return false;
        if(!this.productionDate.equals(sharedPref.getString(context.getString(R.string.pref_prod_date_key), "-"))) return false;
        if(!this.lastCalibrationDate.equals(sharedPref.getString(context.getString(R.string.pref_last_caldate_key), "-"))) return false;
        if(!this.firmwareVersion.equals(sharedPref.getString(context.getString(R.string.pref_fw_version_key), "-"))) return false;
        return true;
    }

}
