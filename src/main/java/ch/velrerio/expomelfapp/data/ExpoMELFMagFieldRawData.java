/*
 * Holds raw integer samples for the x, y and z axes; with no constructor, the three lists start
 * null until assigned.
 */
package ch.velrerio.expomelfapp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ExpoMELFMagFieldRawData implements Serializable {
    public ArrayList<Integer> xAxis;
    public ArrayList<Integer> yAxis;
    public ArrayList<Integer> zAxis;
}
