// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves:
// it keeps what the app sets and answers what it reads; written from the app's own calls.
package com.github.mikephil.charting.utils;

/** Holds the zoom limits; the stand-in has no zoom, so they are only kept. */
public class ViewPortHandler {
    private float maxScaleX = Float.MAX_VALUE;
    private float maxScaleY = Float.MAX_VALUE;

    public void setMaximumScaleX(float xScale) { maxScaleX = xScale; }

    public void setMaximumScaleY(float yScale) { maxScaleY = yScale; }
}
