/*
 * Holds one DC live-view measurement for either the LF or the HB band. The caller fills the raw
 * integer axis lists through getLfRawData or getHbRawData. calibrateTimeDomain turns those lists
 * into calibrated floats using a temperature-corrected gain and offset, and calculateDCComponents
 * averages the calibrated samples into x, y, z and total values. The two calls must run in that
 * order with the same band string, because the averaging reads the lists that calibration fills. A
 * band string other than LF or HB leaves the lists untouched and sets all four DC values to zero.
 */
package ch.velrerio.expomelfapp.data;

import ch.velrerio.expomelfapp.utility.Constants;
import ch.velrerio.expomelfapp.utility.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * The class contains all data for calculation of the DC-Liveview magnetic field strength. Furthermore the
 * DC component of the measured magnetic field is stored in this class.
 */
public class ExpoMELFDCSample implements Serializable {
    private Date timestamp;

    //DC component values
    private float xValue;
    private float yValue;
    private float zValue;
    /**
     * Mean of the per-sample vector magnitudes, which is not the magnitude of the mean vector; for
     * example, samples (1,0,0) and (-1,0,0) give 1 here while the x mean is 0.
     */
    private float totalValue;

    private int temperatureSample;
    /**
     * The integer sample cast to float without scaling, compared directly with the calibration
     * reference temperature.
     */
    private float temperature;

    //LF band data
    private ExpoMELFMagFieldRawData lfRawData;
    /**
     * calibrateTimeDomain appends to these lists, so each call adds another full set of calibrated
     * samples after any earlier ones.
     */
    private ExpoMELFMagFieldCalibratedData lfTimedomainData;

    //HB band data
    private ExpoMELFMagFieldRawData hbRawData;
    private ExpoMELFMagFieldCalibratedData hbTimedomainData;
    /**
     * Public and set by ExpoMELFData.addDCSample; nothing in this class reads it.
     */
    public String actualBand;

    /**
     * The raw and calibrated containers are created empty so callers can assign axis lists into
     * them through the getters.
     */
    public ExpoMELFDCSample(Date timestamp, int temperatureSample){
        this.timestamp = timestamp;
        this.temperatureSample = temperatureSample;
        this.temperature = (float)temperatureSample;

        lfRawData = new ExpoMELFMagFieldRawData();
        lfTimedomainData = new ExpoMELFMagFieldCalibratedData();

        hbRawData = new ExpoMELFMagFieldRawData();
        hbTimedomainData = new ExpoMELFMagFieldCalibratedData();
    }

    /**
     * For each axis, gain = G0 + dG * (T - Tref) and offset = OS0 + dOS0 * (T - Tref), using index
     * 0, 1 or 2 of the band's triples, and each raw value becomes (raw - offset) / gain. For
     * example, G0 2, dG 0.1, T 35 and Tref 25 give a gain of 3, so with an offset of 10 a raw
     * value of 40 becomes 10. With null calibration data, Utility converts the raw integers
     * instead. A gain of exactly zero yields infinity or NaN under float division.
     */
    public void calibrateTimeDomain(String actualBand, ExpoMELFCalibrationData calibData){
        float cal_G_x;
        float cal_G_y;
        float cal_G_z;

        float cal_OS_x;
        float cal_OS_y;
        float cal_OS_z;

        if (actualBand.equals(Constants.MEASUREMENT_BAND_NAMES.LF.toString()))
        {
            if(calibData != null) {
                //Calculate actual gain correction-factor and offset-correction
                cal_G_x = calibData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(0) + calibData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(0) * (temperature - calibData.getReferenceTemperature());
                cal_OS_x = calibData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(0) + calibData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(0) * (temperature - calibData.getReferenceTemperature());

                cal_G_y = calibData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(1) + calibData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(1) * (temperature - calibData.getReferenceTemperature());
                cal_OS_y = calibData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(1) + calibData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(1) * (temperature - calibData.getReferenceTemperature());

                cal_G_z = calibData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(2) + calibData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(2) * (temperature - calibData.getReferenceTemperature());
                cal_OS_z = calibData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(2) + calibData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString()).get(2) * (temperature - calibData.getReferenceTemperature());

                //Calibrate X, Y and Z-axes
                for (int i = 0; i < lfRawData.xAxis.size(); i++) {
                    // The loop is bounded by the x list alone, so the y and z raw lists must be at
                    // least as long.
                    lfTimedomainData.xAxis.add((lfRawData.xAxis.get(i) - cal_OS_x) / cal_G_x);
                    lfTimedomainData.yAxis.add((lfRawData.yAxis.get(i) - cal_OS_y) / cal_G_y);
                    lfTimedomainData.zAxis.add((lfRawData.zAxis.get(i) - cal_OS_z) / cal_G_z);

                    // totAxis gets the Euclidean magnitude of the three calibrated values at index
                    // i, for example 3, 4 and 0 give 5; reading index i assumes the calibrated
                    // lists held no entries before this call.
                    lfTimedomainData.totAxis.add((float)Math.sqrt(Math.pow(lfTimedomainData.xAxis.get(i).floatValue(), 2.0) +
                            (float)Math.pow(lfTimedomainData.yAxis.get(i).floatValue(), 2.0) +
                            (float)Math.pow(lfTimedomainData.zAxis.get(i).floatValue(), 2.0)));
                }
            }
            else{
                //If no calibration data is available, store the raw data...
                lfTimedomainData = Utility.integerMagFieldDataToFloatMagFieldData(lfRawData);
            }
        }
        else if(actualBand.equals(Constants.MEASUREMENT_BAND_NAMES.HB.toString()))
        {
            // Same computation as the LF branch, using the HB triples and the HB containers.
            if(calibData != null) {
                //Calculate actual gain correction-factor and offset-correction
                cal_G_x = calibData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(0) + calibData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(0) * (temperature - calibData.getReferenceTemperature());
                cal_OS_x = calibData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(0) + calibData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(0) * (temperature - calibData.getReferenceTemperature());

                cal_G_y = calibData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(1) + calibData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(1) * (temperature - calibData.getReferenceTemperature());
                cal_OS_y = calibData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(1) + calibData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(1) * (temperature - calibData.getReferenceTemperature());

                cal_G_z = calibData.getLinearCalibrationFactor_G0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(2) + calibData.getGainTempCoefficient_dG().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(2) * (temperature - calibData.getReferenceTemperature());
                cal_OS_z = calibData.getZeroFieldDCOffset_OS0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(2) + calibData.getZeroFieldDCOffset_dOS0().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString()).get(2) * (temperature - calibData.getReferenceTemperature());

                //Calibrate X, Y and Z-axes
                for (int i = 0; i < hbRawData.xAxis.size(); i++) {
                    hbTimedomainData.xAxis.add((hbRawData.xAxis.get(i) - cal_OS_x) / cal_G_x);
                    hbTimedomainData.yAxis.add((hbRawData.yAxis.get(i) - cal_OS_y) / cal_G_y);
                    hbTimedomainData.zAxis.add((hbRawData.zAxis.get(i) - cal_OS_z) / cal_G_z);

                    hbTimedomainData.totAxis.add((float)Math.sqrt(Math.pow(hbTimedomainData.xAxis.get(i).floatValue(), 2.0) +
                            (float)Math.pow(hbTimedomainData.yAxis.get(i).floatValue(), 2.0) +
                            (float)Math.pow(hbTimedomainData.zAxis.get(i).floatValue(), 2.0)));
                }
            }
            else{
                //If no calibration data is available, store the raw data...
                hbTimedomainData = Utility.integerMagFieldDataToFloatMagFieldData(hbRawData);
            }
        }
    }

    /**
     * The sums are accumulated as doubles and cast to float before dividing; totAxis is read at
     * the same indices, so it must be at least as long as the shortest axis list.
     */
    public void calculateDCComponents(String actualBand){
        double xValSum = 0;
        double yValSum = 0;
        double zValSum = 0;
        double totValSum = 0;

        int samplesUsedCounter = 0;

        if(actualBand.equals(Constants.MEASUREMENT_BAND_NAMES.LF.toString())){
            // Only as many samples as the shortest of x, y and z are used; for example, sizes 100,
            // 100 and 98 average over 98 samples.
            for (int i = 0; i < Math.min(lfTimedomainData.xAxis.size(), Math.min(lfTimedomainData.yAxis.size(), lfTimedomainData.zAxis.size())); i++) {
                xValSum = xValSum + (double)lfTimedomainData.xAxis.get(i);
                yValSum = yValSum + (double)lfTimedomainData.yAxis.get(i);
                zValSum = zValSum + (double)lfTimedomainData.zAxis.get(i);
                totValSum = totValSum + (double)lfTimedomainData.totAxis.get(i);

                samplesUsedCounter++;
            }
        }
        else if(actualBand.equals(Constants.MEASUREMENT_BAND_NAMES.HB.toString())){
            for (int i = 0; i < Math.min(hbTimedomainData.xAxis.size(), Math.min(hbTimedomainData.yAxis.size(), hbTimedomainData.zAxis.size())); i++) {
                xValSum = xValSum + (double)hbTimedomainData.xAxis.get(i);
                yValSum = yValSum + (double)hbTimedomainData.yAxis.get(i);
                zValSum = zValSum + (double)hbTimedomainData.zAxis.get(i);
                totValSum = totValSum + (double)hbTimedomainData.totAxis.get(i);

                samplesUsedCounter++;
            }
        }

        //Avoid a division by zero when no samples were used
        float divisor = (float)Math.max(samplesUsedCounter, 1);

        //Calculate the DC component of the x, y, z and tot-axis
        xValue = (float)xValSum / divisor;
        yValue = (float)yValSum / divisor;
        zValue = (float)zValSum / divisor;
        totalValue = (float)totValSum / divisor;
    }

    /**
     * Returns the live container; ExpoMELFData assigns the HB axis lists into it before
     * calibrating.
     */
    public ExpoMELFMagFieldRawData getHbRawData() {
        return hbRawData;
    }

    /**
     * Returns the live container; ExpoMELFData assigns the LF axis lists into it before
     * calibrating.
     */
    public ExpoMELFMagFieldRawData getLfRawData() {
        return lfRawData;
    }

    public float getTotalValue(){
        return totalValue;
    }

    public float getxValue(){
        return xValue;
    }

    public float getyValue(){
        return yValue;
    }

    public float getzValue(){
        return zValue;
    }
}
