// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves:
// it keeps what the app sets and answers what it reads; written from the app's own calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** One labelled line: its entries, their extremes, and how it is drawn. */
public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private final String label;
    private float yMax = -Float.MAX_VALUE;
    private float yMin = Float.MAX_VALUE;
    private float xMax = -Float.MAX_VALUE;
    private float xMin = Float.MAX_VALUE;
    /**
     * Black here, and the line width below is 1; the library's data sets start with a light blue
     * colour and a line width of 2.5.
     */
    private int color = 0xFF000000;
    private int highLightColor = 0xFF000000;
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private boolean drawHighlightIndicators = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        for (Entry e : this.entries) {
            yMax = Math.max(yMax, e.getY());
            yMin = Math.min(yMin, e.getY());
            xMax = Math.max(xMax, e.getX());
            xMin = Math.min(xMin, e.getX());
        }
    }

    @Override public float getYMax() { return yMax; }
    @Override public float getYMin() { return yMin; }
    @Override public float getXMax() { return xMax; }
    @Override public float getXMin() { return xMin; }
    @Override public int getEntryCount() { return entries.size(); }
    @Override public Entry getEntryForIndex(int index) { return entries.get(index); }
    @Override public String getLabel() { return label; }
    @Override public int getColor() { return color; }
    @Override public float getLineWidth() { return lineWidth; }

    public void setColor(int color) { this.color = color; }
    public void setHighLightColor(int color) { this.highLightColor = color; }
    public void setLineWidth(float width) { this.lineWidth = width; }
    public void setDrawCircles(boolean enabled) { this.drawCircles = enabled; }
    public void setDrawHighlightIndicators(boolean enabled) { this.drawHighlightIndicators = enabled; }
}
