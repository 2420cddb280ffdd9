/*
 * Stores what the device sends: settings, calibration data, the latest full sample and the latest
 * DC live-view sample. Samples are kept in hashtables keyed by time in milliseconds. addSample and
 * addDCSample place the per-axis raw integer lists into the matching band's raw container, run the
 * sample's processing chain, and then store the sample. Both pass calibData to the sample as it
 * is, including null, so setCalibData must come first for samples to be calibrated. Each container
 * holds at most one timestamp, because a new key, or any DC sample, clears the table.
 */
package ch.velrerio.expomelfapp.data;

import android.util.Log;

import ch.velrerio.expomelfapp.utility.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * The data class stores all data which were received from the measurement device. This
 * means that the class stores samples, DC-Liveview samples, calibration data
 * and settings.
 */
public class ExpoMELFData implements Serializable {
    /**
     * Log tag for the unsupported-band error in addDCSample.
     */
    private static final String TAG = "devlog";

    ////////////////////////////////////////CLASS VARIABLES////////////////////////////////////////

    private ExpoMELFSettings settings = null;
    /**
     * Passed unchanged, even when null, to the calibration step of every sample processed
     * afterwards.
     */
    private ExpoMELFCalibrationData calibData = null;

    /**
     * Holds at most one entry: the sample for the current timestamp, into which later bands with
     * the same key are merged.
     */
    private Hashtable<Long, ExpoMELFSample> sampleContainer = new Hashtable<>();
    private Hashtable<Long, ExpoMELFDCSample> dcSampleContainer = new Hashtable<>();

    /**
     * Calls with the same timestampInMillis merge their bands into one sample, and the temperature
     * from the first call for that key is the one kept. Each call reruns the whole chain on the
     * whole sample after setting this band's raw lists.
     */
    public void addSample(long timestampInMillis, Date timestamp, String measBand, int sampleTemperature, ArrayList<ArrayList<Integer>> rawData){
        //Check if hashtable already contains a sample...
        ExpoMELFSample sample;
        if(sampleContainer.containsKey(timestampInMillis)){
            sample = sampleContainer.get(timestampInMillis);
            sample.addMeasurementBand(measBand);
        }
        else{
            // A new timestamp discards the older sample, which keeps the container at one entry or
            // fewer.
            sampleContainer.clear(); //Clear hashtable...
            sample = new ExpoMELFSample(timestamp, measBand, sampleTemperature);
        }

        // With null rawData the sample is still processed, using whatever raw lists it already
        // holds.
        if(rawData != null){
            if(measBand.equals(Constants.MEASUREMENT_BAND_NAMES.LF.toString())) {
                // The inner lists are stored by reference, not copied; rawData entries 0, 1 and 2
                // are x, y and z.
                sample.getLfRawData().xAxis = rawData.get(0);
                sample.getLfRawData().yAxis = rawData.get(1);
                sample.getLfRawData().zAxis = rawData.get(2);
            }
            else if(measBand.equals(Constants.MEASUREMENT_BAND_NAMES.MF.toString())){
                sample.getMfRawData().xAxis = rawData.get(0);
                sample.getMfRawData().yAxis = rawData.get(1);
                sample.getMfRawData().zAxis = rawData.get(2);
            }
            else if(measBand.equals(Constants.MEASUREMENT_BAND_NAMES.HF.toString())){
                sample.getHfRawData().xAxis = rawData.get(0);
                sample.getHfRawData().yAxis = rawData.get(1);
                sample.getHfRawData().zAxis = rawData.get(2);
            }
            else if(measBand.equals(Constants.MEASUREMENT_BAND_NAMES.HB.toString())){
                sample.getHbRawData().xAxis = rawData.get(0);
                sample.getHbRawData().yAxis = rawData.get(1);
                sample.getHbRawData().zAxis = rawData.get(2);
            }
            else{
                //Default case. Band is always LF!
                sample.getLfRawData().xAxis = rawData.get(0);
                sample.getLfRawData().yAxis = rawData.get(1);
                sample.getLfRawData().zAxis = rawData.get(2);
            }
        }

        //Calibrate Time-Domain data...
        sample.calibrateTimeDomain(calibData);

        //Calculate the FFT for all allocated measurement-bands
        sample.calculateFFT();

        //Calibrate the FFT data...
        sample.calibrateFFT(calibData);

        //Calculate the absolute-magnetic field strength
        sample.calculateAbsoluteFieldStrength();

        //Put sample into container
        sampleContainer.put(timestampInMillis, sample);
    }

    /**
     * The container is always emptied first; rawData is read without a null check for LF and HB,
     * and any other band logs an error and returns with nothing stored.
     */
    public void addDCSample(String actualBand, long timestampInMillis, Date timestamp, int sampleTemperature, ArrayList<ArrayList<Integer>> rawData){
        //Clear all old DC-liveview samples...
        dcSampleContainer.clear();

        //Create new DC-Liveview sample
        ExpoMELFDCSample sample = new ExpoMELFDCSample(timestamp, sampleTemperature);
        sample.actualBand = actualBand;

        //Assign raw data to actual band
        if(actualBand.equals(Constants.MEASUREMENT_BAND_NAMES.LF.toString())){
            sample.getLfRawData().xAxis = rawData.get(0);
            sample.getLfRawData().yAxis = rawData.get(1);
            sample.getLfRawData().zAxis = rawData.get(2);
        }
        else if(actualBand.equals(Constants.MEASUREMENT_BAND_NAMES.HB.toString())){
            sample.getHbRawData().xAxis = rawData.get(0);
            sample.getHbRawData().yAxis = rawData.get(1);
            sample.getHbRawData().zAxis = rawData.get(2);
        }
        else{
            // The container was cleared above, so after this return isDCSampleContainerEmpty
            // reports true.
            Log.e(TAG, "Band " + actualBand + " not available for DC-Liveview!");
            return;
        }

        //Calibrate Time-Domain data...
        sample.calibrateTimeDomain(actualBand, calibData);

        //Calculate DC component of measured magnetic field
        sample.calculateDCComponents(actualBand);

        //Put sample into container
        dcSampleContainer.put(timestampInMillis, sample);
    }

    /**
     * True only when calibration data has been set and its parsing finished without an exception.
     */
    public boolean isCalibDataAvailable(){
        boolean isAvailable = false;
        if(calibData != null) {
            if (calibData.isCalibrationAvailable()) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }

    public boolean isSampleContainerEmpty(){
        return sampleContainer.isEmpty();
    }

    public boolean isDCSampleContainerEmpty(){
        return dcSampleContainer.isEmpty();
    }

    ////////////////////////////////////////CLASS GETTER AND SETTER////////////////////////////////

    public ExpoMELFCalibrationData getCalibData() {
        return calibData;
    }

    /**
     * Returns the live table, not a copy.
     */
    public Hashtable<Long, ExpoMELFDCSample> getDCSampleContainer() {
        return dcSampleContainer;
    }

    /**
     * Returns the live table, not a copy.
     */
    public Hashtable<Long, ExpoMELFSample> getSampleContainer(){
        return sampleContainer;
    }

    public ExpoMELFSettings getSettings() {
        return settings;
    }

    /**
     * Affects only samples processed after this call; samples already stored are not recalibrated.
     */
    public void setCalibData(ExpoMELFCalibrationData calibData){
        this.calibData = calibData;
    }

    public void setSettings(ExpoMELFSettings settings){
        this.settings = settings;
    }
}
