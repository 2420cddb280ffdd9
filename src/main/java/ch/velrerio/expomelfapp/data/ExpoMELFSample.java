/*
 * Holds one timestamped magnetic-field measurement for up to four frequency bands. It turns each
 * band's raw x, y and z samples into calibrated time-domain values, and then into a spectrum with
 * one value per bin. Which bands take part is decided by substring tests on the shared
 * measurementBands string, and every processing method repeats the same block for LF, MF, HF and
 * HB. The calls are meant to run in the order calibrateTimeDomain, calculateFFT, calibrateFFT,
 * calculateAbsoluteFieldStrength, because each step reads the lists the step before it filled.
 * Calibration reads the float temperature kept alongside the integer temperature sample.
 */
package ch.velrerio.expomelfapp.data;

import ch.velrerio.expomelfapp.utility.Complex;
import ch.velrerio.expomelfapp.utility.Constants;
import ch.velrerio.expomelfapp.utility.FFT;
import ch.velrerio.expomelfapp.utility.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each band owns three objects: raw samples, calibrated time-domain samples and a spectrum. The
 * getters return these objects by reference. Nothing in this class adds raw samples;
 * calibrateTimeDomain only reads them.
 */
public class ExpoMELFSample implements Serializable {

    private Date timestamp;
    /**
     * Band names are joined by the separator used in addMeasurementBand. A band is processed only
     * when its name occurs anywhere in this string, so the test is a substring match rather than
     * an exact lookup in a list.
     */
    private String measurementBands;
    private int temperatureSample;
    private float temperature;

    /**
     * The LF trio: raw input, calibrated time-domain output of calibrateTimeDomain, and the
     * spectrum built by calculateFFT; the other three bands repeat this layout.
     */
    private ExpoMELFMagFieldRawData lfRawData;
    private ExpoMELFMagFieldCalibratedData lfTimedomainData;
    /**
     * Unlike the time-domain object, the spectrum's four axis lists are created in the
     * constructor, because calculateFFT, calibrateFFT and calculateAbsoluteFieldStrength read or
     * append to them directly.
     */
    private ExpoMELFMagFieldCalibratedData lfFrequencydomainData;

    private ExpoMELFMagFieldRawData mfRawData;
    private ExpoMELFMagFieldCalibratedData mfTimedomainData;
    private ExpoMELFMagFieldCalibratedData mfFrequencydomainData;

    private ExpoMELFMagFieldRawData hfRawData;
    private ExpoMELFMagFieldCalibratedData hfTimedomainData;
    private ExpoMELFMagFieldCalibratedData hfFrequencydomainData;

    private ExpoMELFMagFieldRawData hbRawData;
    private ExpoMELFMagFieldCalibratedData hbTimedomainData;
    private ExpoMELFMagFieldCalibratedData hbFrequencydomainData;

    /**
     * Builds containers for all four bands whatever measurementBands holds at this point. A band
     * added later with addMeasurementBand therefore already has its objects in place.
     */
    public ExpoMELFSample(Date timestamp, String measurementBands, int temperatureSample) {
        this.timestamp = timestamp;
        this.measurementBands = measurementBands;
        this.temperatureSample = temperatureSample;
        // Calibration reads this float copy, not temperatureSample; setTemperatureSample keeps
        // it in step.
        this.temperature = (float)temperatureSample;

        lfRawData = new ExpoMELFMagFieldRawData();
        lfTimedomainData = new ExpoMELFMagFieldCalibratedData();
        lfFrequencydomainData = new ExpoMELFMagFieldCalibratedData();
        // An empty x list is what lets calculateFFT run for this band; once the list is filled,
        // later calculateFFT calls skip the band.
        lfFrequencydomainData.xAxis = new ArrayList<Float>();
        lfFrequencydomainData.yAxis = new ArrayList<Float>();
        lfFrequencydomainData.zAxis = new ArrayList<Float>();
        lfFrequencydomainData.totAxis = new ArrayList<Float>();

        mfRawData = new ExpoMELFMagFieldRawData();
        mfTimedomainData = new ExpoMELFMagFieldCalibratedData();
        mfFrequencydomainData = new ExpoMELFMagFieldCalibratedData();
        mfFrequencydomainData.xAxis = new ArrayList<Float>();
        mfFrequencydomainData.yAxis = new ArrayList<Float>();
        mfFrequencydomainData.zAxis = new ArrayList<Float>();
        mfFrequencydomainData.totAxis = new ArrayList<Float>();

        hfRawData = new ExpoMELFMagFieldRawData();
        hfTimedomainData = new ExpoMELFMagFieldCalibratedData();
        hfFrequencydomainData = new ExpoMELFMagFieldCalibratedData();
        hfFrequencydomainData.xAxis = new ArrayList<Float>();
        hfFrequencydomainData.yAxis = new ArrayList<Float>();
        hfFrequencydomainData.zAxis = new ArrayList<Float>();
        hfFrequencydomainData.totAxis = new ArrayList<Float>();

        hbRawData = new ExpoMELFMagFieldRawData();
        hbTimedomainData = new ExpoMELFMagFieldCalibratedData();
        hbFrequencydomainData = new ExpoMELFMagFieldCalibratedData();
        hbFrequencydomainData.xAxis = new ArrayList<Float>();
        hbFrequencydomainData.yAxis = new ArrayList<Float>();
        hbFrequencydomainData.zAxis = new ArrayList<Float>();
        hbFrequencydomainData.totAxis = new ArrayList<Float>();

    }

    /**
     * Converts raw samples to calibrated values for each axis as (raw - offset) / gain. Gain and
     * offset are first corrected linearly for the difference between the sample temperature and
     * the calibration's reference temperature. With null calibration data, each listed band only
     * gets a float copy of its raw samples. Results are appended to the time-domain lists, so
     * those lists must start empty for the index-based reads below to pick up the new values.
     */
    public void calibrateTimeDomain(ExpoMELFCalibrationData calibrationData){
        // These six locals are shared by all four band blocks. Each block sets all six before its
        // loop, so no value carries over from one band to the next.
        float xGain = 0.0f;
        float xOffset = 0.0f;
        float yGain = 0.0f;
        float yOffset = 0.0f;
        float zGain = 0.0f;
        float zOffset = 0.0f;

        // When LF is not named in measurementBands this whole block is skipped, and the LF
        // time-domain object stays as the constructor left it.
        if(measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.LF.toString())){
            if(calibrationData != null){
                // Gain is G0 + dG * (temperature - reference). Example: G0 = 2, dG = 0.1,
                // temperature 30 and reference 20 give 2 + 0.1 * 10 = 3. Each of the four tables
                // read here needs an LF entry with at least three values: index 0, 1 and 2 for x,
                // y and z.
                xGain = calibrationData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(0) + calibrationData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(0) * (temperature - calibrationData.getReferenceTemperature());
                // Offset follows the same linear rule using OS0 and dOS0. With OS0 = 10 and dOS0 =
                // 0, a raw value of 19 and the gain of 3 above calibrate to (19 - 10) / 3 = 3.
                xOffset = calibrationData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(0) + calibrationData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(0) * (temperature - calibrationData.getReferenceTemperature());
                yGain = calibrationData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(1) + calibrationData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(1) * (temperature - calibrationData.getReferenceTemperature());
                yOffset = calibrationData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(1) + calibrationData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(1) * (temperature - calibrationData.getReferenceTemperature());
                zGain = calibrationData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(2) + calibrationData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(2) * (temperature - calibrationData.getReferenceTemperature());
                zOffset = calibrationData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(2) + calibrationData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(2) * (temperature - calibrationData.getReferenceTemperature());
                // The loop stops at the shortest of the three raw axes, so surplus samples on a
                // longer axis are dropped. The calibrated axes therefore come out equal in length,
                // which calculateFFT relies on when it sizes all three inputs from x alone.
                for(int i = 0; i < Math.min(lfRawData.xAxis.size(), Math.min(lfRawData.yAxis.size(), lfRawData.zAxis.size())); i++){
                    //calculate timedomain calibrated data
                    lfTimedomainData.xAxis.add((lfRawData.xAxis.get(i)-xOffset)/xGain);
                    lfTimedomainData.yAxis.add((lfRawData.yAxis.get(i)-yOffset)/yGain);
                    lfTimedomainData.zAxis.add((lfRawData.zAxis.get(i)-zOffset)/zGain);
                    // get(i) reads back the three values appended just above, which holds only
                    // when the lists were empty before the loop. The total is the vector
                    // magnitude: calibrated values 3, 4 and 0 give sqrt(9 + 16 + 0) = 5.
                    lfTimedomainData.totAxis.add((float)Math.sqrt(Math.pow(lfTimedomainData.xAxis.get(i), 2) + (float)Math.pow(lfTimedomainData.yAxis.get(i), 2) + (float)Math.pow(lfTimedomainData.zAxis.get(i), 2)));
                }
            } else {
                // without calibration data the raw values are only converted to float
                lfTimedomainData = Utility.integerMagFieldDataToFloatMagFieldData(lfRawData);
            }
        }

        // Same steps as LF using MF's table entries; the gain and offset locals are overwritten
        // here before use.
        if(measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.MF.toString())){
            if(calibrationData != null){
                xGain = calibrationData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(0) + calibrationData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(0) * (temperature - calibrationData.getReferenceTemperature());
                xOffset = calibrationData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(0) + calibrationData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(0) * (temperature - calibrationData.getReferenceTemperature());
                yGain = calibrationData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(1) + calibrationData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(1) * (temperature - calibrationData.getReferenceTemperature());
                yOffset = calibrationData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(1) + calibrationData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(1) * (temperature - calibrationData.getReferenceTemperature());
                zGain = calibrationData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(2) + calibrationData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(2) * (temperature - calibrationData.getReferenceTemperature());
                zOffset = calibrationData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(2) + calibrationData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(2) * (temperature - calibrationData.getReferenceTemperature());
                for(int i = 0; i < Math.min(mfRawData.xAxis.size(), Math.min(mfRawData.yAxis.size(), mfRawData.zAxis.size())); i++){
                    //calculate timedomain calibrated data
                    mfTimedomainData.xAxis.add((mfRawData.xAxis.get(i)-xOffset)/xGain);
                    mfTimedomainData.yAxis.add((mfRawData.yAxis.get(i)-yOffset)/yGain);
                    mfTimedomainData.zAxis.add((mfRawData.zAxis.get(i)-zOffset)/zGain);
                    mfTimedomainData.totAxis.add((float)Math.sqrt(Math.pow(mfTimedomainData.xAxis.get(i), 2) + (float)Math.pow(mfTimedomainData.yAxis.get(i), 2) + (float)Math.pow(mfTimedomainData.zAxis.get(i), 2)));
                }
            } else {
                // Here, and in the matching branches of the other bands, the object is replaced
                // rather than filled. A reference taken earlier from getMfTimedomainData therefore
                // no longer reflects this band's data.
                mfTimedomainData = Utility.integerMagFieldDataToFloatMagFieldData(mfRawData);
            }
        }

        if(measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.HF.toString())){
            if(calibrationData != null){
                xGain = calibrationData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(0) + calibrationData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(0) * (temperature - calibrationData.getReferenceTemperature());
                xOffset = calibrationData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(0) + calibrationData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(0) * (temperature - calibrationData.getReferenceTemperature());
                yGain = calibrationData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(1) + calibrationData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(1) * (temperature - calibrationData.getReferenceTemperature());
                yOffset = calibrationData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(1) + calibrationData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(1) * (temperature - calibrationData.getReferenceTemperature());
                zGain = calibrationData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(2) + calibrationData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(2) * (temperature - calibrationData.getReferenceTemperature());
                zOffset = calibrationData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(2) + calibrationData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(2) * (temperature - calibrationData.getReferenceTemperature());
                for(int i = 0; i < Math.min(hfRawData.xAxis.size(), Math.min(hfRawData.yAxis.size(), hfRawData.zAxis.size())); i++){
                    //calculate timedomain calibrated data
                    hfTimedomainData.xAxis.add((hfRawData.xAxis.get(i)-xOffset)/xGain);
                    hfTimedomainData.yAxis.add((hfRawData.yAxis.get(i)-yOffset)/yGain);
                    hfTimedomainData.zAxis.add((hfRawData.zAxis.get(i)-zOffset)/zGain);
                    hfTimedomainData.totAxis.add((float)Math.sqrt(Math.pow(hfTimedomainData.xAxis.get(i), 2) + (float)Math.pow(hfTimedomainData.yAxis.get(i), 2) + (float)Math.pow(hfTimedomainData.zAxis.get(i), 2)));
                }
            } else {
                hfTimedomainData = Utility.integerMagFieldDataToFloatMagFieldData(hfRawData);
            }
        }

        // Same steps again for HB, needing HB entries with three values in each calibration table.
        if(measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.HB.toString())){
            if(calibrationData != null){
                xGain = calibrationData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(0) + calibrationData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(0) * (temperature - calibrationData.getReferenceTemperature());
                xOffset = calibrationData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(0) + calibrationData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(0) * (temperature - calibrationData.getReferenceTemperature());
                yGain = calibrationData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(1) + calibrationData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(1) * (temperature - calibrationData.getReferenceTemperature());
                yOffset = calibrationData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(1) + calibrationData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(1) * (temperature - calibrationData.getReferenceTemperature());
                zGain = calibrationData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(2) + calibrationData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(2) * (temperature - calibrationData.getReferenceTemperature());
                zOffset = calibrationData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(2) + calibrationData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(2) * (temperature - calibrationData.getReferenceTemperature());

                // Same truncation to the shortest raw axis as in the other bands.
                for(int i = 0; i < Math.min(hbRawData.xAxis.size(), Math.min(hbRawData.yAxis.size(), hbRawData.zAxis.size())); i++){
                    //calculate timedomain calibrated data
                    hbTimedomainData.xAxis.add((hbRawData.xAxis.get(i)-xOffset)/xGain);
                    hbTimedomainData.yAxis.add((hbRawData.yAxis.get(i)-yOffset)/yGain);
                    hbTimedomainData.zAxis.add((hbRawData.zAxis.get(i)-zOffset)/zGain);
                    hbTimedomainData.totAxis.add((float)Math.sqrt(Math.pow(hbTimedomainData.xAxis.get(i), 2) + (float)Math.pow(hbTimedomainData.yAxis.get(i), 2) + (float)Math.pow(hbTimedomainData.zAxis.get(i), 2)));
                }
            } else {
                hbTimedomainData = Utility.integerMagFieldDataToFloatMagFieldData(hbRawData);
            }
        }

    }

    /**
     * Fills each listed band's spectrum from its calibrated time-domain samples, transforming x, y
     * and z separately. A band is transformed only while its spectrum x list is empty, so repeated
     * calls leave existing spectra as they are. totAxis is not touched here;
     * calculateAbsoluteFieldStrength fills it.
     */
    public void calculateFFT()
    {
        if(measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.LF.toString()) && lfFrequencydomainData.xAxis.isEmpty()) {

            // The sample count comes from x alone, so y and z need at least as many entries. The
            // calibrated path of calibrateTimeDomain gives all three axes the same length.
            int numSamples = lfTimedomainData.xAxis.size();
            Complex[] input_x = new Complex[numSamples];
            Complex[] input_y = new Complex[numSamples];
            Complex[] input_z = new Complex[numSamples];
            for(int i = 0; i < numSamples; i++){
                // Each real sample becomes a complex input with a zero imaginary part.
                input_x[i] = new Complex(lfTimedomainData.xAxis.get(i), 0f);
                input_y[i] = new Complex(lfTimedomainData.yAxis.get(i), 0f);
                input_z[i] = new Complex(lfTimedomainData.zAxis.get(i), 0f);
            }

            // The bin loop below reads output indices from 0 up to the smaller of the bin limit
            // and the sample count, so each output must be at least that long.
            Complex[] output_x = FFT.fft(input_x);
            Complex[] output_y = FFT.fft(input_y);
            Complex[] output_z = FFT.fft(input_z);

            // The guard only checked x; clearing y and z as well keeps the three axes aligned by
            // bin index.
            lfFrequencydomainData.xAxis.clear();
            lfFrequencydomainData.yAxis.clear();
            lfFrequencydomainData.zAxis.clear();

            // Only the first 1000 bins are kept, or all of them for an input of fewer samples.
            for(int i = 0; i < Math.min(Constants.CALIB_FCOR_NUMOF_BINS, numSamples); i++){
                // Each bin is sqrt(2) times the magnitude divided by the sample count. Example: 8
                // samples and a magnitude of 8 in bin 1 give sqrt(2) * 8 / 8 ≈ 1.414. Because the
                // lists were just cleared, add(i, ...) appends the bins in order.
                lfFrequencydomainData.xAxis.add(i, (float)(Math.sqrt(2) * (output_x[i].abs()/numSamples)));
                lfFrequencydomainData.yAxis.add(i, (float)(Math.sqrt(2) * (output_y[i].abs()/numSamples)));
                lfFrequencydomainData.zAxis.add(i, (float)(Math.sqrt(2) * (output_z[i].abs()/numSamples)));
            }

        }

        // Same steps as LF using MF's time-domain and spectrum objects.
        if(measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.MF.toString()) && mfFrequencydomainData.xAxis.isEmpty()) {

            int numSamples = mfTimedomainData.xAxis.size();
            Complex[] input_x = new Complex[numSamples];
            Complex[] input_y = new Complex[numSamples];
            Complex[] input_z = new Complex[numSamples];
            for(int i = 0; i < numSamples; i++){
                input_x[i] = new Complex(mfTimedomainData.xAxis.get(i), 0f);
                input_y[i] = new Complex(mfTimedomainData.yAxis.get(i), 0f);
                input_z[i] = new Complex(mfTimedomainData.zAxis.get(i), 0f);
            }

            Complex[] output_x = FFT.fft(input_x);
            Complex[] output_y = FFT.fft(input_y);
            Complex[] output_z = FFT.fft(input_z);

            mfFrequencydomainData.xAxis.clear();
            mfFrequencydomainData.yAxis.clear();
            mfFrequencydomainData.zAxis.clear();

            // As for LF, an input shorter than the bin limit keeps every bin, so the spectrum
            // length is the smaller of the two.
            for(int i = 0; i < Math.min(Constants.CALIB_FCOR_NUMOF_BINS, numSamples); i++){
                mfFrequencydomainData.xAxis.add(i, (float)(Math.sqrt(2) * (output_x[i].abs()/numSamples)));
                mfFrequencydomainData.yAxis.add(i, (float)(Math.sqrt(2) * (output_y[i].abs()/numSamples)));
                mfFrequencydomainData.zAxis.add(i, (float)(Math.sqrt(2) * (output_z[i].abs()/numSamples)));
            }

        }

        // Same steps for HF.
        if(measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.HF.toString()) && hfFrequencydomainData.xAxis.isEmpty()) {

            int numSamples = hfTimedomainData.xAxis.size();
            Complex[] input_x = new Complex[numSamples];
            Complex[] input_y = new Complex[numSamples];
            Complex[] input_z = new Complex[numSamples];
            for(int i = 0; i < numSamples; i++){
                input_x[i] = new Complex(hfTimedomainData.xAxis.get(i), 0f);
                input_y[i] = new Complex(hfTimedomainData.yAxis.get(i), 0f);
                input_z[i] = new Complex(hfTimedomainData.zAxis.get(i), 0f);
            }

            Complex[] output_x = FFT.fft(input_x);
            Complex[] output_y = FFT.fft(input_y);
            Complex[] output_z = FFT.fft(input_z);

            hfFrequencydomainData.xAxis.clear();
            hfFrequencydomainData.yAxis.clear();
            hfFrequencydomainData.zAxis.clear();

            for(int i = 0; i < Math.min(Constants.CALIB_FCOR_NUMOF_BINS, numSamples); i++){
                hfFrequencydomainData.xAxis.add(i, (float)(Math.sqrt(2) * (output_x[i].abs()/numSamples)));
                hfFrequencydomainData.yAxis.add(i, (float)(Math.sqrt(2) * (output_y[i].abs()/numSamples)));
                hfFrequencydomainData.zAxis.add(i, (float)(Math.sqrt(2) * (output_z[i].abs()/numSamples)));
            }

        }

        // Same steps for HB.
        if(measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.HB.toString()) && hbFrequencydomainData.xAxis.isEmpty()) {

            int numSamples = hbTimedomainData.xAxis.size();
            Complex[] input_x = new Complex[numSamples];
            Complex[] input_y = new Complex[numSamples];
            Complex[] input_z = new Complex[numSamples];
            for(int i = 0; i < numSamples; i++){
                input_x[i] = new Complex(hbTimedomainData.xAxis.get(i), 0f);
                input_y[i] = new Complex(hbTimedomainData.yAxis.get(i), 0f);
                input_z[i] = new Complex(hbTimedomainData.zAxis.get(i), 0f);
            }

            Complex[] output_x = FFT.fft(input_x);
            Complex[] output_y = FFT.fft(input_y);
            Complex[] output_z = FFT.fft(input_z);

            hbFrequencydomainData.xAxis.clear();
            hbFrequencydomainData.yAxis.clear();
            hbFrequencydomainData.zAxis.clear();

            for(int i = 0; i < Math.min(Constants.CALIB_FCOR_NUMOF_BINS, numSamples); i++){
                hbFrequencydomainData.xAxis.add(i, (float)(Math.sqrt(2) * (output_x[i].abs()/numSamples)));
                hbFrequencydomainData.yAxis.add(i, (float)(Math.sqrt(2) * (output_y[i].abs()/numSamples)));
                hbFrequencydomainData.zAxis.add(i, (float)(Math.sqrt(2) * (output_z[i].abs()/numSamples)));
            }

        }
    }

    /**
     * Multiplies every existing spectrum bin of each listed band by the matching factor for that
     * axis and bin from the calibration's FFT compensation table. With null calibration data
     * nothing changes. Values are updated in place, so a second call applies the factors again. It
     * belongs after calculateFFT and before calculateAbsoluteFieldStrength, which otherwise builds
     * totals from uncompensated axes.
     */
    public void calibrateFFT(ExpoMELFCalibrationData calibrationData){

        // Calibrate the FFT data
        if(measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.LF.toString()) && calibrationData != null) {
            // The loop runs over x's length and indexes y, z and the three correction curves with
            // the same i. Example: a bin of 0.5 with a factor of 1.2 becomes 0.6.
            for(int i = 0; i < lfFrequencydomainData.xAxis.size(); i++){
                // The correction table is indexed by band name, then axis (0 = x, 1 = y, 2 = z),
                // then bin. Each axis curve needs at least as many entries as there are bins,
                // which is at most 1000 after calculateFFT.
                lfFrequencydomainData.xAxis.set(i, lfFrequencydomainData.xAxis.get(i) * calibrationData.getFftCompensation_Fcor().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(0).get(i));
                lfFrequencydomainData.yAxis.set(i, lfFrequencydomainData.yAxis.get(i) * calibrationData.getFftCompensation_Fcor().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(1).get(i));
                lfFrequencydomainData.zAxis.set(i, lfFrequencydomainData.zAxis.get(i) * calibrationData.getFftCompensation_Fcor().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(2).get(i));
            }
        }

        // MF, HF and HB follow the same pattern, each reading its own entry in the compensation
        // table.
        if(measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.MF.toString()) && calibrationData != null) {
            for(int i = 0; i < mfFrequencydomainData.xAxis.size(); i++){
                mfFrequencydomainData.xAxis.set(i, mfFrequencydomainData.xAxis.get(i) * calibrationData.getFftCompensation_Fcor().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(0).get(i));
                mfFrequencydomainData.yAxis.set(i, mfFrequencydomainData.yAxis.get(i) * calibrationData.getFftCompensation_Fcor().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(1).get(i));
                mfFrequencydomainData.zAxis.set(i, mfFrequencydomainData.zAxis.get(i) * calibrationData.getFftCompensation_Fcor().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString()).get(2).get(i));            }
        }

        if(measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.HF.toString()) && calibrationData != null) {
            for(int i = 0; i < hfFrequencydomainData.xAxis.size(); i++){
                hfFrequencydomainData.xAxis.set(i, hfFrequencydomainData.xAxis.get(i) * calibrationData.getFftCompensation_Fcor().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(0).get(i));
                hfFrequencydomainData.yAxis.set(i, hfFrequencydomainData.yAxis.get(i) * calibrationData.getFftCompensation_Fcor().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(1).get(i));
                hfFrequencydomainData.zAxis.set(i, hfFrequencydomainData.zAxis.get(i) * calibrationData.getFftCompensation_Fcor().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString()).get(2).get(i));
            }
        }

        if(measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.HB.toString()) && calibrationData != null) {
            for(int i = 0; i < hbFrequencydomainData.xAxis.size(); i++){
                hbFrequencydomainData.xAxis.set(i, hbFrequencydomainData.xAxis.get(i) * calibrationData.getFftCompensation_Fcor().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(0).get(i));
                hbFrequencydomainData.yAxis.set(i, hbFrequencydomainData.yAxis.get(i) * calibrationData.getFftCompensation_Fcor().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(1).get(i));
                hbFrequencydomainData.zAxis.set(i, hbFrequencydomainData.zAxis.get(i) * calibrationData.getFftCompensation_Fcor().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(2).get(i));
            }
        }
    }

    /**
     * For every spectrum bin of each listed band, appends the vector magnitude of the x, y and z
     * values to totAxis. The list is not cleared first, so each call adds another full run of
     * totals after any already present. It reads the axes as they are at call time, so
     * compensation has to happen before it.
     */
    public void calculateAbsoluteFieldStrength() {
        // Calculate the absolute field strengths
        if (measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.LF.toString())) {
            for (int i = 0; i < lfFrequencydomainData.xAxis.size(); i++) {
                // Example: bin values 0.6, 0.8 and 0 give sqrt(0.36 + 0.64 + 0) = 1.0. Only x's
                // length bounds the loop, so y and z need at least as many bins.
                lfFrequencydomainData.totAxis.add((float)Math.sqrt(Math.pow(lfFrequencydomainData.xAxis.get(i), 2) + Math.pow(lfFrequencydomainData.yAxis.get(i), 2) + Math.pow(lfFrequencydomainData.zAxis.get(i), 2)));
            }
        }

        if (measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.MF.toString())) {
            for (int i = 0; i < mfFrequencydomainData.xAxis.size(); i++) {
                mfFrequencydomainData.totAxis.add((float) Math.sqrt(Math.pow(mfFrequencydomainData.xAxis.get(i), 2) + Math.pow(mfFrequencydomainData.yAxis.get(i), 2) + Math.pow(mfFrequencydomainData.zAxis.get(i), 2)));
            }
        }

        if (measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.HF.toString())) {
            for (int i = 0; i < hfFrequencydomainData.xAxis.size(); i++) {
                hfFrequencydomainData.totAxis.add((float) Math.sqrt(Math.pow(hfFrequencydomainData.xAxis.get(i), 2) + Math.pow(hfFrequencydomainData.yAxis.get(i), 2) + Math.pow(hfFrequencydomainData.zAxis.get(i), 2)));
            }
        }

        if (measurementBands.contains(Constants.MEASUREMENT_BAND_NAMES.HB.toString())) {
            for (int i = 0; i < hbFrequencydomainData.xAxis.size(); i++) {
                hbFrequencydomainData.totAxis.add((float) Math.sqrt(Math.pow(hbFrequencydomainData.xAxis.get(i), 2) + Math.pow(hbFrequencydomainData.yAxis.get(i), 2) + Math.pow(hbFrequencydomainData.zAxis.get(i), 2)));
            }
        }
    }

    /**
     * Appends a band name after the separator without checking for duplicates. A repeated name
     * changes nothing in processing, because bands are found by substring tests. Later processing
     * calls include the new band, using the containers the constructor created.
     */
    public void addMeasurementBand(String measurementBand){
        measurementBands += Constants.EXPOM_BAND_STRING_SEPARATOR + measurementBand;
    }

    /***
     * Getters and Setters
     */
    public ExpoMELFMagFieldCalibratedData getHbFrequencydomainData() {
        // Every getter returns the live object, so changes made through it alter this sample's
        // state directly.
        return hbFrequencydomainData;
    }

    public ExpoMELFMagFieldRawData getHbRawData() {
        return hbRawData;
    }

    public ExpoMELFMagFieldCalibratedData getHbTimedomainData() {
        return hbTimedomainData;
    }

    public ExpoMELFMagFieldCalibratedData getHfFrequencydomainData() {
        return hfFrequencydomainData;
    }

    public ExpoMELFMagFieldRawData getHfRawData() {
        return hfRawData;
    }

    public ExpoMELFMagFieldCalibratedData getHfTimedomainData() {
        return hfTimedomainData;
    }

    public ExpoMELFMagFieldCalibratedData getLfFrequencydomainData() {
        return lfFrequencydomainData;
    }

    public ExpoMELFMagFieldRawData getLfRawData() {
        return lfRawData;
    }

    public ExpoMELFMagFieldCalibratedData getLfTimedomainData() {
        return lfTimedomainData;
    }

    /**
     * Returns the joined band string that all processing methods test with contains.
     */
    public String getMeasurementBands() {
        return measurementBands;
    }

    public ExpoMELFMagFieldCalibratedData getMfFrequencydomainData() {
        return mfFrequencydomainData;
    }

    public ExpoMELFMagFieldRawData getMfRawData() {
        return mfRawData;
    }

    public ExpoMELFMagFieldCalibratedData getMfTimedomainData() {
        return mfTimedomainData;
    }

    public int getTemperatureSample() {
        return temperatureSample;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Replaces the band list as a whole. Data already computed stays in place, and later
     * processing calls act only on bands named in the new string.
     */
    public void setMeasurementBands(String measurementBands) {
        this.measurementBands = measurementBands;
    }

    /**
     * Keeps both temperature fields in step. Results that calibrateTimeDomain has already produced
     * are not recalculated.
     */
    public void setTemperatureSample(int temperatureSample) {
        this.temperatureSample = temperatureSample;
        // Calibration reads the float copy.
        this.temperature = (float)temperatureSample;
    }

    public void setTimestamp(Date timestamp){
        this.timestamp = timestamp;
    }
}
