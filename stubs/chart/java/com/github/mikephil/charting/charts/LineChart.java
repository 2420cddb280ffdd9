// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves:
// it keeps what the app sets and answers what it reads; written from the app's own calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A line chart that draws each data set as a plain line between the left axis limits. It has no
 * gestures, zoom, animation or label layout: the visible x range is the whole data.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The marker, highlights, listeners and the touch, zoom, grid and marker flags are only
     * stored. Nothing here draws a marker, grid or highlight or calls a listener, whereas the
     * library uses them when drawing and handling touches.
     */
    private LineData data;
    private MarkerView marker;
    private Highlight[] highlights;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean drawGridBackground = true;
    private boolean drawMarkers = true;
    private boolean highlightPerTap = true;
    private boolean highlightPerDrag = true;
    private final float[] extraOffsets = new float[4];

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() { return data; }

    public void clear() {
        data = null;
        highlights = null;
        invalidate();
    }

    public void highlightValue(Highlight highlight) {
        highlights = highlight == null ? null : new Highlight[]{highlight};
        invalidate();
    }

    public void highlightValues(Highlight[] values) {
        highlights = values;
        invalidate();
    }

    public float getLowestVisibleX() {
        float min = Float.MAX_VALUE;
        if (data != null) for (ILineDataSet set : data.getDataSets()) min = Math.min(min, set.getXMin());
        return min == Float.MAX_VALUE ? 0 : min;
    }

    public float getHighestVisibleX() {
        float max = -Float.MAX_VALUE;
        if (data != null) for (ILineDataSet set : data.getDataSets()) max = Math.max(max, set.getXMax());
        return max == -Float.MAX_VALUE ? 0 : max;
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }
    public void setMarker(MarkerView marker) { this.marker = marker; }
    public void setOnChartGestureListener(OnChartGestureListener listener) { gestureListener = listener; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { selectionListener = listener; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleXEnabled = enabled; scaleYEnabled = enabled; }
    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setDrawMarkers(boolean enabled) { drawMarkers = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDrag = enabled; }
    /**
     * The extra offsets are kept but never shrink the drawing area, unlike the library, which adds
     * them around the content.
     */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left; extraOffsets[1] = top; extraOffsets[2] = right; extraOffsets[3] = bottom;
    }

    /** No animation: the data is shown at once. */
    public void animateX(int durationMillis) { invalidate(); }

    /** No zoom, so the scale is always the full view. */
    public void fitScreen() { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || getWidth() == 0 || getHeight() == 0) return;
        float xMin = getLowestVisibleX();
        float xRange = Math.max(getHighestVisibleX() - xMin, Float.MIN_NORMAL);
        float yMin = axisLeft.getAxisMinimum();
        // Every set is scaled by the left axis alone, even one the library would tie to the right
        // axis.
        float yRange = axisLeft.getAxisMaximum() - yMin;
        if (Float.isNaN(yRange) || yRange <= 0) return;
        paint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            for (int i = 1; i < set.getEntryCount(); i++) {
                canvas.drawLine(
                        (set.getEntryForIndex(i - 1).getX() - xMin) / xRange * getWidth(),
                        getHeight() - (set.getEntryForIndex(i - 1).getY() - yMin) / yRange * getHeight(),
                        (set.getEntryForIndex(i).getX() - xMin) / xRange * getWidth(),
                        getHeight() - (set.getEntryForIndex(i).getY() - yMin) / yRange * getHeight(),
                        paint);
            }
        }
    }
}
