// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves:
// it keeps what the app sets and answers what it reads; written from the app's own calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Axis settings shared by the x and y axis. */
public class AxisBase {
    private boolean enabled = true;
    private float textSize = 10f;
    private float axisMaximum = Float.NaN;
    private float axisMinimum = Float.NaN;
    private float yOffset;
    private int labelCount = 6;
    private ValueFormatter valueFormatter;
    private float[] gridDash;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setTextSize(float size) { textSize = size; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public float getAxisMaximum() { return axisMaximum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMinimum() { return axisMinimum; }
    public void setYOffset(float offset) { yOffset = offset; }
    public void setLabelCount(int count) { labelCount = count; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }
}
