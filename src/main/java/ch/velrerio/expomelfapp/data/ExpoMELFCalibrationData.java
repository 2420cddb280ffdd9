/*
 * Parses a calibration packet held in a ByteBuffer into per-band tables keyed by the band enum's
 * string name. The constructor cuts fixed regions out of the buffer with Utility.subByteArray and
 * decodes each region into floats using its own byte width, unit divisor and signedness. The
 * linear and offset parameters are rearranged and then split into three values per band. For each
 * of LF, MF, HF and HB, the FFT correction is split into three rows of ten values and
 * interpolated. Any exception stops parsing and shows a Toast, and calibrationAvailable then stays
 * false, so callers must check isCalibrationAvailable before relying on the tables. The getters
 * return the internal hashtables themselves, so any change a caller makes also changes this
 * object.
 */
package ch.velrerio.expomelfapp.data;

import android.content.Context;
import android.widget.Toast;

import ch.velrerio.expomelfapp.utility.Constants;
import ch.velrerio.expomelfapp.utility.Utility;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Class contains the calibration data of the measurement system.
 */
public class ExpoMELFCalibrationData implements Serializable {
    /**
     * Three floats per band name; ExpoMELFDCSample reads index 0, 1 and 2 as the x, y and z gain
     * at referenceTemperature.
     */
    private Hashtable<String, ArrayList<Float>> linearCalibrationFactor_G0;
    /**
     * Per-axis offset triple that ExpoMELFDCSample subtracts from each raw value before dividing
     * by the gain.
     */
    private Hashtable<String, ArrayList<Float>> zeroFieldDCOffset_OS0;
    /**
     * Per-axis gain slope that is multiplied by (temperature - referenceTemperature) and added to
     * G0.
     */
    private Hashtable<String, ArrayList<Float>> gainTempCoefficient_dG;
    /**
     * Per-axis offset slope that is multiplied by (temperature - referenceTemperature) and added
     * to OS0.
     */
    private Hashtable<String, ArrayList<Float>> zeroFieldDCOffset_dOS0;
    /**
     * For each band name, the rows that interpolateFFTCorrCoefficients returns from three raw rows
     * of ten coefficients.
     */
    private Hashtable<String, ArrayList<ArrayList<Float>>> fftCompensation_Fcor;
    /**
     * Three values per band, split from the rearranged list in the same way as G0.
     */
    private Hashtable<String, ArrayList<Float>> runtimeOffset_ROS0;
    /**
     * Always 25 after construction; it is set in code, not read from the packet, and every
     * temperature correction is measured from it.
     */
    private float referenceTemperature;
    /**
     * Becomes true only after every table has been filled without an exception.
     */
    private boolean calibrationAvailable = false;

    /**
     * The context is used only to show the error Toast when parsing fails.
     */
    public ExpoMELFCalibrationData(ByteBuffer buffer, Context context){

        // The tables are created first, so after a failure later in parsing the getters return
        // empty or partly filled tables rather than null.
        try {
            //The default reference temperature is 25 degrees...
            referenceTemperature = 25;

            //Create empty hashtables for linearCalibrationFactor_G0, zeroFieldDCOffset_OS0, gainTempCoefficient_dG, zeroFieldDCOffset_dOS0, fftCompensation_Fcor and runtimeOffset_ROS0
            linearCalibrationFactor_G0 = new Hashtable<>();
            zeroFieldDCOffset_OS0 = new Hashtable<>();
            gainTempCoefficient_dG = new Hashtable<>();
            zeroFieldDCOffset_dOS0 = new Hashtable<>();

            fftCompensation_Fcor = new Hashtable<>();
            runtimeOffset_ROS0 = new Hashtable<>();

            //Read all calibration parameters from the supplied byte buffer
            byte[] tmp_G0_buf = Utility.subByteArray(buffer, Constants.CALIB_PACKET_G0_START_OFFSET, Constants.CALIB_PACKET_G0_SIZE);
            byte[] tmp_OS0_buf = Utility.subByteArray(buffer, Constants.CALIB_PACKET_OS0_START_OFFSET, Constants.CALIB_PACKET_OS0_SIZE);
            byte[] tmp_dG_buf = Utility.subByteArray(buffer, Constants.CALIB_PACKET_DG_START_OFFSET, Constants.CALIB_PACKET_DG_SIZE);
            byte[] tmp_dOS0_buf = Utility.subByteArray(buffer, Constants.CALIB_PACKET_DOS0_START_OFFSET, Constants.CALIB_PACKET_DOS0_SIZE);
            byte[] tmp_fft_LF_buf = Utility.subByteArray(buffer, Constants.CALIB_PACKET_FCOR_LF_START_OFFSET, Constants.CALIB_PACKET_FCOR_LF_SIZE);
            byte[] tmp_fft_MF_buf = Utility.subByteArray(buffer, Constants.CALIB_PACKET_FCOR_MF_START_OFFSET, Constants.CALIB_PACKET_FCOR_MF_SIZE);
            byte[] tmp_fft_HF_buf = Utility.subByteArray(buffer, Constants.CALIB_PACKET_FCOR_HF_START_OFFSET, Constants.CALIB_PACKET_FCOR_HF_SIZE);
            byte[] tmp_fft_HB_buf = Utility.subByteArray(buffer, Constants.CALIB_PACKET_FCOR_HB_START_OFFSET, Constants.CALIB_PACKET_FCOR_HB_SIZE);
            byte[] tmp_ROS0_buf = Utility.subByteArray(buffer, Constants.CALIB_PACKET_ROS0_START_OFFSET, Constants.CALIB_PACKET_ROS0_SIZE);

            // Each region is decoded with its own constants for bytes per value, unit divisor and
            // signedness, giving one float per encoded value.
            ArrayList<Float> tmp_G0 = Utility.byteArrayToFloatArray(tmp_G0_buf, Constants.CALIB_PACKET_G0_BYTES_PER_INT, Constants.CALIB_PACKET_G0_UNIT_DIVISOR, Constants.CALIB_PACKET_G0_SIGNED);
            ArrayList<Float> tmp_OS0 = Utility.byteArrayToFloatArray(tmp_OS0_buf, Constants.CALIB_PACKET_OS0_BYTES_PER_INT, Constants.CALIB_PACKET_OS0_UNIT_DIVISOR, Constants.CALIB_PACKET_OS0_SIGNED);
            ArrayList<Float> tmp_dG = Utility.byteArrayToFloatArray(tmp_dG_buf, Constants.CALIB_PACKET_DG_BYTES_PER_INT, Constants.CALIB_PACKET_DG_UNIT_DIVISOR, Constants.CALIB_PACKET_DG_SIGNED);
            ArrayList<Float> tmp_dOS0 = Utility.byteArrayToFloatArray(tmp_dOS0_buf, Constants.CALIB_PACKET_DOS0_BYTES_PER_INT, Constants.CALIB_PACKET_DOS0_UNIT_DIVISOR, Constants.CALIB_PACKET_DOS0_SIGNED);
            ArrayList<Float> tmp_fft_LF = Utility.byteArrayToFloatArray(tmp_fft_LF_buf, Constants.CALIB_PACKET_FCOR_LF_BYTES_PER_INT, Constants.CALIB_PACKET_FCOR_LF_UNIT_DIVISOR, Constants.CALIB_PACKET_FCOR_LF_SIGNED);
            ArrayList<Float> tmp_fft_MF = Utility.byteArrayToFloatArray(tmp_fft_MF_buf, Constants.CALIB_PACKET_FCOR_MF_BYTES_PER_INT, Constants.CALIB_PACKET_FCOR_MF_UNIT_DIVISOR, Constants.CALIB_PACKET_FCOR_MF_SIGNED);
            ArrayList<Float> tmp_fft_HF = Utility.byteArrayToFloatArray(tmp_fft_HF_buf, Constants.CALIB_PACKET_FCOR_HF_BYTES_PER_INT, Constants.CALIB_PACKET_FCOR_HF_UNIT_DIVISOR, Constants.CALIB_PACKET_FCOR_HF_SIGNED);
            ArrayList<Float> tmp_fft_HB = Utility.byteArrayToFloatArray(tmp_fft_HB_buf, Constants.CALIB_PACKET_FCOR_HB_BYTES_PER_INT, Constants.CALIB_PACKET_FCOR_HB_UNIT_DIVISOR, Constants.CALIB_PACKET_FCOR_HB_SIGNED);
            ArrayList<Float> tmp_ROS0 = Utility.byteArrayToFloatArray(tmp_ROS0_buf, Constants.CALIB_PACKET_ROS0_BYTES_PER_INT, Constants.CALIB_PACKET_ROS0_UNIT_DIVISOR, Constants.CALIB_PACKET_ROS0_SIGNED);

            //Rearrange all linear and offset calibration elements
            ArrayList<Float> tmp_G0_new = Utility.rearrangeCalibrationArrayList(tmp_G0);
            ArrayList<Float> tmp_OS0_new = Utility.rearrangeCalibrationArrayList(tmp_OS0);
            ArrayList<Float> tmp_dG_new = Utility.rearrangeCalibrationArrayList(tmp_dG);
            ArrayList<Float> tmp_dOS0_new = Utility.rearrangeCalibrationArrayList(tmp_dOS0);
            ArrayList<Float> tmp_ROS0_new = Utility.rearrangeCalibrationArrayList(tmp_ROS0);

            //Fill all linear and offset calibration elements into the hashtable
            for(int i = 0; i < 4; i++){
                // Band i is the i-th enum constant in declaration order, and it receives elements
                // 3i to 3i+2 of the rearranged list as its x, y, z triple; for example, i = 2
                // takes indices 6, 7 and 8. The subList view is copied into a new ArrayList so
                // each stored entry stands alone. A rearranged list shorter than 12 elements
                // throws IndexOutOfBoundsException, which the catch below handles.
                linearCalibrationFactor_G0.put(Constants.MEASUREMENT_BAND_NAMES.values()[i].toString(), new ArrayList<>(tmp_G0_new.subList(i * 3, i * 3 + 3)));
                zeroFieldDCOffset_OS0.put(Constants.MEASUREMENT_BAND_NAMES.values()[i].toString(), new ArrayList<>(tmp_OS0_new.subList(i * 3, i * 3 + 3)));
                gainTempCoefficient_dG.put(Constants.MEASUREMENT_BAND_NAMES.values()[i].toString(), new ArrayList<>(tmp_dG_new.subList(i * 3, i * 3 + 3)));
                zeroFieldDCOffset_dOS0.put(Constants.MEASUREMENT_BAND_NAMES.values()[i].toString(), new ArrayList<>(tmp_dOS0_new.subList(i * 3, i * 3 + 3)));
                runtimeOffset_ROS0.put(Constants.MEASUREMENT_BAND_NAMES.values()[i].toString(), new ArrayList<>(tmp_ROS0_new.subList(i * 3, i * 3 + 3)));
            }

            //Process FFT-correction elements for LF-measurement band
            ArrayList<ArrayList<Float>> tmp_fft_LF_sorted = new ArrayList<>();
            tmp_fft_LF_sorted.clear();
            // Builds three rows from indices 0-9, 10-19 and 20-29; entries past index 29 are
            // ignored, and fewer than 30 entries throws.
            for(int i = 0; i < 30; i = i + 10){
                tmp_fft_LF_sorted.add(new ArrayList<>(tmp_fft_LF.subList(i, i + 10)));
            }

            // The table stores the interpolated rows, not the three raw rows of ten.
            ArrayList<ArrayList<Float>> fft_LF = Utility.interpolateFFTCorrCoefficients(tmp_fft_LF_sorted);
            fftCompensation_Fcor.put(Constants.MEASUREMENT_BAND_NAMES.LF.toString(), fft_LF);

            //Process FFT-correction elements for MF-measurement band
            ArrayList<ArrayList<Float>> tmp_fft_MF_sorted = new ArrayList<>();
            // The MF coefficients are split into rows of ten in the same way as LF.
            for(int i = 0; i < 30; i = i + 10){
                tmp_fft_MF_sorted.add(new ArrayList<>(tmp_fft_MF.subList(i, i + 10)));
            }

            ArrayList<ArrayList<Float>> fft_MF = Utility.interpolateFFTCorrCoefficients(tmp_fft_MF_sorted);
            fftCompensation_Fcor.put(Constants.MEASUREMENT_BAND_NAMES.MF.toString(), fft_MF);

            //Process FFT-correction elements for HF-measurement band
            ArrayList<ArrayList<Float>> tmp_fft_HF_sorted = new ArrayList<>();
            // The HF coefficients are split into rows of ten in the same way as LF.
            for(int i = 0; i < 30; i = i + 10){
                tmp_fft_HF_sorted.add(new ArrayList<>(tmp_fft_HF.subList(i, i + 10)));
            }

            ArrayList<ArrayList<Float>> fft_HF = Utility.interpolateFFTCorrCoefficients(tmp_fft_HF_sorted);
            fftCompensation_Fcor.put(Constants.MEASUREMENT_BAND_NAMES.HF.toString(), fft_HF);

            //Process FFT-correction elements for HB-measurement band
            ArrayList<ArrayList<Float>> tmp_fft_HB_sorted = new ArrayList<>();
            // The HB coefficients are split into rows of ten in the same way as LF.
            for(int i = 0; i < 30; i = i + 10){
                tmp_fft_HB_sorted.add(new ArrayList<>(tmp_fft_HB.subList(i, i + 10)));
            }

            ArrayList<ArrayList<Float>> fft_HB = Utility.interpolateFFTCorrCoefficients(tmp_fft_HB_sorted);
            fftCompensation_Fcor.put(Constants.MEASUREMENT_BAND_NAMES.HB.toString(), fft_HB);

            // Reached only if every slice, decode, split and interpolation above succeeded.
            calibrationAvailable = true;

        }
        catch(Exception ex){
            // Any failure, for example a buffer too short for a region's offset and size, ends up
            // here, leaving calibrationAvailable false and the tables filled only up to the
            // failing step.
            ex.printStackTrace();
            Toast.makeText(context, "Error occured while parsing calibration data!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the live table, not a copy, as do all the table getters below.
     */
    public Hashtable<String, ArrayList<ArrayList<Float>>> getFftCompensation_Fcor() {
        return fftCompensation_Fcor;
    }

    public Hashtable<String, ArrayList<Float>> getGainTempCoefficient_dG() {
        return gainTempCoefficient_dG;
    }

    public Hashtable<String, ArrayList<Float>> getLinearCalibrationFactor_G0() {
        return linearCalibrationFactor_G0;
    }

    public float getReferenceTemperature() {
        return referenceTemperature;
    }

    public Hashtable<String, ArrayList<Float>> getRuntimeOffset_ROS0() {
        return runtimeOffset_ROS0;
    }

    public Hashtable<String, ArrayList<Float>> getZeroFieldDCOffset_OS0() {
        return zeroFieldDCOffset_OS0;
    }

    public Hashtable<String, ArrayList<Float>> getZeroFieldDCOffset_dOS0() {
        return zeroFieldDCOffset_dOS0;
    }

    /**
     * False when parsing threw; the tables may then be empty or only partly filled, and getting a
     * band that was not stored returns null.
     */
    public boolean isCalibrationAvailable(){
        return calibrationAvailable;
    }
}
