/*
 * Holds plot choices: which bands are available, which of four curves (x, y, z, total) to draw per
 * band, the selected band and a refresh interval. The constructor marks all four bands
 * unavailable, shows every axis, selects LF and sets the interval to 4. resetBandAvailability
 * restores only the availability map. The getters return the live tables, so changes made by
 * callers alter this object.
 */
package ch.velrerio.expomelfapp.data;

import ch.velrerio.expomelfapp.utility.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class PlotSettings implements Serializable {

    private String selectedBand = "";
    private Hashtable<String, Boolean> bandAvailability;
    /**
     * Each value lists the axis flags in x, y, z, total order.
     */
    private Hashtable<String, ArrayList<Boolean>> bandAxisSetting;
    private int plotRefereshInterval;

    public PlotSettings(){
        bandAvailability = new Hashtable<>();
        bandAvailability.put(Constants.MEASUREMENT_BAND_NAMES.LF.toString(), false);
        bandAvailability.put(Constants.MEASUREMENT_BAND_NAMES.MF.toString(), false);
        bandAvailability.put(Constants.MEASUREMENT_BAND_NAMES.HF.toString(), false);
        bandAvailability.put(Constants.MEASUREMENT_BAND_NAMES.HB.toString(), false);

        bandAxisSetting = new Hashtable<>();
        // This one list object is shared by all four bands, so changing an element through one
        // band changes them all until setBandAxisSettings gives that band its own list.
        ArrayList<Boolean> plotAxisSetting = new ArrayList<>();
        plotAxisSetting.add(true);
        plotAxisSetting.add(true);
        plotAxisSetting.add(true);
        plotAxisSetting.add(true);
        bandAxisSetting.put(Constants.MEASUREMENT_BAND_NAMES.LF.toString(), plotAxisSetting);
        bandAxisSetting.put(Constants.MEASUREMENT_BAND_NAMES.MF.toString(), plotAxisSetting);
        bandAxisSetting.put(Constants.MEASUREMENT_BAND_NAMES.HF.toString(), plotAxisSetting);
        bandAxisSetting.put(Constants.MEASUREMENT_BAND_NAMES.HB.toString(), plotAxisSetting);

        setSelectedBand(Constants.MEASUREMENT_BAND_NAMES.LF.toString());
        this.plotRefereshInterval = 4;
    }

    public void setBandAvailability(String bandName, boolean availability){
        bandAvailability.put(bandName, availability);
    }

    /**
     * Builds a fresh list in x, y, z, total order; any name is accepted as a key, including ones
     * the constructor did not add.
     */
    public void setBandAxisSettings(String bandName, boolean XAxis, boolean YAxis, boolean ZAxis, boolean TotAxis){
        ArrayList<Boolean> plotAxisSetting = new ArrayList<>();
        plotAxisSetting.add(XAxis);
        plotAxisSetting.add(YAxis);
        plotAxisSetting.add(ZAxis);
        plotAxisSetting.add(TotAxis);
        bandAxisSetting.put(bandName, plotAxisSetting);
    }

    /**
     * Replaces the map instead of clearing it, so a table obtained earlier from
     * getBandAvailability no longer reflects this object.
     */
    public void resetBandAvailability() {
        bandAvailability = new Hashtable<>();
        bandAvailability.put(Constants.MEASUREMENT_BAND_NAMES.LF.toString(), false);
        bandAvailability.put(Constants.MEASUREMENT_BAND_NAMES.MF.toString(), false);
        bandAvailability.put(Constants.MEASUREMENT_BAND_NAMES.HF.toString(), false);
        bandAvailability.put(Constants.MEASUREMENT_BAND_NAMES.HB.toString(), false);
    }

    /**
     * The stored name must equal the name of a MEASUREMENT_BAND_NAMES constant, or valueOf throws
     * IllegalArgumentException.
     */
    public int getSelectedBandNumber() {
        return Constants.MEASUREMENT_BAND_NAMES.valueOf(selectedBand).toInt();
    }

    public Hashtable<String, Boolean> getBandAvailability() {
        return bandAvailability;
    }

    public Hashtable<String, ArrayList<Boolean>> getBandAxisSetting() {
        return bandAxisSetting;
    }

    public int getPlotRefereshInterval() {
        return plotRefereshInterval;
    }

    public String getSelectedBandName() {
        return selectedBand;
    }

    public void setPlotRefereshInterval(int plotRefereshInterval) {
        this.plotRefereshInterval = plotRefereshInterval;
    }

    public void setSelectedBand(String selectedBandName) {
        this.selectedBand = selectedBandName;
    }
}
