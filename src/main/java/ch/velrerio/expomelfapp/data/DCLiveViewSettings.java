/*
 * Stores the DC live-view band as an enum constant name, starting at LF, and maps that name back
 * to a number through the enum's valueOf and toInt.
 */
package ch.velrerio.expomelfapp.data;

import ch.velrerio.expomelfapp.utility.Constants;

import java.io.Serializable;

/**
 * Class contains settings of the DC-Liveview. It contains the selected measurement band.
 */
public class DCLiveViewSettings implements Serializable{
    private String selectedBand = "";

    public DCLiveViewSettings(){
        this.setSelectedBand(Constants.MEASUREMENT_BAND_NAMES.LF.toString());
    }

    public int getSelectedBandNumber(){
        // Enum valueOf throws IllegalArgumentException for any name that is not exactly a
        // constant's name.
        return Constants.MEASUREMENT_BAND_NAMES.valueOf(selectedBand).toInt();
    }

    public String getSelectedBandName(){return this.selectedBand;}

    public void setSelectedBand(String selectedBand){
        this.selectedBand = selectedBand;
    }
}
