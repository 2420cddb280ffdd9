/*
 * Holds calibrated magnetic-field samples in four float lists (x, y, z and total), all created
 * empty by the constructor so values can be appended at once; Serializable so it can go into an
 * object stream.
 */
package ch.velrerio.expomelfapp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ExpoMELFMagFieldCalibratedData implements Serializable {
    public ArrayList<Float> xAxis;
    public ArrayList<Float> yAxis;
    public ArrayList<Float> zAxis;
    public ArrayList<Float> totAxis;

    public ExpoMELFMagFieldCalibratedData() {
        xAxis = new ArrayList<>();
        yAxis = new ArrayList<>();
        zAxis = new ArrayList<>();
        totAxis = new ArrayList<>();
    }
}
