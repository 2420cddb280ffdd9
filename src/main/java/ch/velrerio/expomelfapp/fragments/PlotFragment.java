/*
 * Shows one measured sample of the selected device as a line chart, either as per-axis time
 * signals or as frequency spectra, and switches between the two without rebuilding the data.
 * onCreateView sets up the chart. addExpoMDataset then turns the first sample of the device into
 * styled datasets per band and axis, and records in the shared plot settings which bands exist.
 * updateView puts the selected band's datasets into the time and FFT lists, adjustPlotLimits
 * scales the y-axis to them, and chooseDomainView draws whichever domain displayedView names. The
 * plot settings, data container and marker flag are read through MainActivity on each update, and
 * in marker mode a tap on the frequency view snaps the highlight to the nearest peak of the Tot
 * curve.
 */
package ch.velrerio.expomelfapp.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.activities.MainActivity;
import ch.velrerio.expomelfapp.data.ExpoMELFMagFieldCalibratedData;
import ch.velrerio.expomelfapp.data.ExpoMELFSample;
import ch.velrerio.expomelfapp.data.PlotSettings;
import ch.velrerio.expomelfapp.utility.Constants;
import ch.velrerio.expomelfapp.utility.Utility;
import ch.velrerio.expomelfapp.views.CustomMarkerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Registers itself with the chart as both gesture and value-selected listener; only the
 * value-selected callback does any work, and the gesture callbacks are empty.
 */
public class PlotFragment extends Fragment implements
        OnChartGestureListener, OnChartValueSelectedListener
{
    /**
     * Values passed to switchView and compared in chooseDomainView; any other string is drawn as
     * the time view.
     */
    public static final String TAG_TIME_DOMAIN_VIEW = "time_domain_view";
    public static final String TAG_FREQUENCY_DOMAIN_VIEW = "frequency_domain_view";
    private static final String TAG = PlotFragment.class.getSimpleName();
    /**
     * Fallback y-limits of the frequency view, used when adjustPlotLimits fails; the minimum is
     * also the FFT lower bound, which adjustPlotLimits never recomputes, so that bound stays at
     * this value.
     */
    public static final float PLOT_FREQUENCY_DOMAIN_ABSOLUTE_MAX = 30000;
    public static final float PLOT_FREQUENCY_DOMAIN_ABSOLUTE_MIN = 0;
    /**
     * Initial y-limits of the time view before any data is loaded, and the fallback when
     * adjustPlotLimits throws.
     */
    public static final float PLOT_TIME_DOMAIN_ABSOLUTE_MAX = 32766;
    public static final float PLOT_TIME_DOMAIN_ABSOLUTE_MIN = -32769;
    public static final float PLOT_LABEL_TEXT_SIZE = 12;
    /**
     * Both widths are applied to every dataset in addExpoMDataset; the highlight width is set
     * second, so it is the width the lines are finally drawn with.
     */
    public static final int HIGHLIGHT_LINE_WIDTH = 2;
    public static final float PLOT_LINE_WIDTH = 0.5f;

    /**
     * Set in onCreateView by casting getActivity(); the plot settings, the data container, the
     * selected device id and the marker flag are all read through it, so every method here except
     * the constructor and lifecycle stubs needs onCreateView to have run first.
     */
    private MainActivity mainActivity;
    /**
     * Which domain chooseDomainView draws; it is kept across data updates, so a refresh stays in
     * the view the user chose.
     */
    private String displayedView = TAG_TIME_DOMAIN_VIEW;
    private LineChart mChart;
    private YAxis leftAxis;
    /**
     * The LineData last handed to the chart; each setup method replaces it with a new one built
     * from the matching list whenever that list is not empty.
     */
    private LineData lineData;
    private TextView xAxisTextView;
    private TextView yAxisTextView;
    /**
     * Datasets of the selected band currently shown, refilled by updateView. The FFT list may also
     * hold the Tot curve, which has no time counterpart, and its order becomes the dataset index
     * the chart uses, which onValueSelected relies on.
     */
    private ArrayList<ILineDataSet> timeDataSets;
    private ArrayList<ILineDataSet> fftDataSets;
    /**
     * The sample last loaded by addExpoMDataset; fftFindPeaks reads it, so it is null until data
     * has been loaded for a device.
     */
    private ExpoMELFSample currentExpomELFSample;

    /**
     * Current y-axis limits read by the setup methods; adjustPlotLimits recomputes them from the
     * datasets in the lists.
     */
    private float TimeDomainMax = PLOT_TIME_DOMAIN_ABSOLUTE_MAX;
    private float TimeDomainMin = PLOT_TIME_DOMAIN_ABSOLUTE_MIN;
    private float FFTDomainMax = PLOT_FREQUENCY_DOMAIN_ABSOLUTE_MAX;
    private float FFTDomainMin = PLOT_FREQUENCY_DOMAIN_ABSOLUTE_MIN;

    private long currentSequenceNumber = 0;

    // Declare the LineDataSets for each band and axis
    // Frequency Domain
    private LineDataSet hbFFTX, hbFFTY, hbFFTZ, hbFFTTot;
    private LineDataSet hfFFTX, hfFFTY, hfFFTZ, hfFFTTot;
    private LineDataSet mfFFTX, mfFFTY, mfFFTZ, mfFFTTot;
    private LineDataSet lfFFTX, lfFFTY, lfFFTZ, lfFFTTot;
    // Time Domain
    private LineDataSet hbTimeX, hbTimeY, hbTimeZ;
    /**
     * These and the FFT fields above are rebuilt in addExpoMDataset only when the sample contains
     * that band; fields of absent bands keep whatever instance they held before, but updateView
     * only reads them when the band is marked available.
     */
    private LineDataSet hfTimeX, hfTimeY, hfTimeZ;
    private LineDataSet mfTimeX, mfTimeY, mfTimeZ;
    private LineDataSet lfTimeX, lfTimeY, lfTimeZ;

    /**
     * Maximum number of peak indices fftFindPeaks asks for within the visible range.
     */
    private int numberOfPeaksPerAxis = 20;

    /**
     * Duration in milliseconds of the x-animation that runs each time a domain view is set up.
     */
    private static final int xAnimateTime = 300;

    public PlotFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);                             //calls onCreate() of superclass
    }

    /**
     * Order matters here: initializeChart must run before addExpoMDataset, because that ends in
     * updateView, which uses the lists, lineData and leftAxis created by initializeChart. Band
     * availability is reset before any data is loaded, and addExpoMDataset then sets each of the
     * four bands to true or false.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.d(TAG, "OnCreateView TimeDomainPlotFragment");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_plot, container, false);

        // find the xy chart for the data plotting
        mChart = view.findViewById(R.id.fragment_plot_chart);
        xAxisTextView = view.findViewById(R.id.fragment_plot_xaxis_textview);
        yAxisTextView = view.findViewById(R.id.fragment_plot_yaxis_textview);

        // Retrieve relevant data from MainActivity
        mainActivity = (MainActivity) getActivity();

        // Reset the band availability
        mainActivity.plotSettings.resetBandAvailability();

        // Initialize the plot
        initializeChart();

        // Here the dataset is added to the dataSetContainer
        if (mainActivity.getExpoMELFDataContainer() != null &&
                mainActivity.getSelectedDeviceId() != -1 &&
                mainActivity.getExpoMELFDataContainer().get(mainActivity.getSelectedDeviceId()) != null &&
                !Objects.requireNonNull(mainActivity.getExpoMELFDataContainer().get(mainActivity.getSelectedDeviceId())).isSampleContainerEmpty())
        {
            // Only reached when the device has at least one sample, which addExpoMDataset needs
            // because it takes the first key of the sample container without checking.
            addExpoMDataset(mainActivity.getSelectedDeviceId());
        }
        else
        {
            // With no data both lists are still empty, so only the chosen domain's axes, limits
            // and titles are set up and no data is attached.
            chooseDomainView();
        }

        return view;
    }

    /**
     * Applies the settings shared by both domains and creates the two dataset lists. Tap
     * highlighting starts from MainActivity's marker flag, the same flag enableDisableMarkerMode
     * is driven by later.
     */
    public void initializeChart()
    {
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);

        mChart.setDrawGridBackground(false);
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setScaleXEnabled(true);
        mChart.setScaleYEnabled(true);
        mChart.setPinchZoom(true);

        CustomMarkerView mv = new CustomMarkerView(getContext(), R.layout.custom_marker_view_layout);
        mv.setChartView(mChart);
        mChart.setMarker(mv);
        mChart.setHighlightPerTapEnabled(mainActivity.markerOn);

        // Place the x-axis labels at the bottom of the chart
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // get the left y-axis of the chart
        leftAxis = mChart.getAxisLeft();
        leftAxis.setTextSize(PLOT_LABEL_TEXT_SIZE);

        // Change the label size of the x-axis
        mChart.getXAxis().setTextSize(PLOT_LABEL_TEXT_SIZE);
        mChart.getXAxis().setLabelCount(10);

        // Add some offset to the graph to be able to see emerging lines
        mChart.setExtraOffsets(3f, 0f, 0f, 3f);

        // Create the ArrayList to be able to add or remove data
        timeDataSets = new ArrayList<>();
        fftDataSets = new ArrayList<>();
        // The initial LineData wraps the empty time list so that updateView can call clearValues
        // on it before any data has been loaded.
        lineData = new LineData(timeDataSets);
    }

    /**
     * Draws the time view: y-limits from TimeDomainMax and TimeDomainMin, axis titles for time and
     * field strength, and the time datasets if there are any. Zoom is capped at 10x on both axes,
     * and fitScreen drops any zoom left over from the other view.
     */
    public void setupTimeDomainChart()
    {
        // These limits come from the last adjustPlotLimits run, or from the absolute constants if
        // it has not run yet.
        leftAxis.setAxisMaximum(TimeDomainMax);
        leftAxis.setAxisMinimum(TimeDomainMin);
        leftAxis.setYOffset(0);

        // Aligns the gridLine with the zeroAxis
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(true);

        // Long-click is turned off in the time view and on in the frequency view.
        mChart.setLongClickable(false);

        // Disables the second y-axis
        mChart.getAxisRight().setEnabled(false);

        // Limits the zoom in and out of the graph
        mChart.getViewPortHandler().setMaximumScaleY(10f);
        mChart.getViewPortHandler().setMaximumScaleX(10f);

        // X-animation
        mChart.animateX(xAnimateTime);

        // Add data
        if(!timeDataSets.isEmpty())
        {
            // A fresh LineData is built so the chart shows exactly the datasets updateView
            // selected. When the list is empty no data is set, and the chart stays empty after the
            // clear done in updateView.
            lineData = new LineData(timeDataSets);
            lineData.setHighlightEnabled(true);
            mChart.setData(lineData);
        }

        // Change the legend form
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);

        // The axis titles are separate TextViews outside the chart, so each setup method rewrites
        // them when the domain changes.
        xAxisTextView.setText(getString(R.string.time_ms));
        yAxisTextView.setText(getString(R.string.field_strength_micro_tesla));

        // Resets the chart scale
        mChart.fitScreen();

        // Updates the plot
        mChart.invalidate();
    }

    /**
     * Follows the same steps as the time view, but uses the FFT limits, the frequency title and
     * the FFT list, which can also include the Tot curve; unlike the time view, it does not call
     * setHighlightEnabled on the LineData.
     */
    public void setupFrequencyDomainChart()
    {
        leftAxis.setAxisMaximum(FFTDomainMax);
        leftAxis.setAxisMinimum(FFTDomainMin);
        leftAxis.setYOffset(0);

        // Aligns the gridLine with the zeroAxis
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(true);

        mChart.setLongClickable(true);

        // Disables the second y-axis
        mChart.getAxisRight().setEnabled(false);

        // Limits the zoom in and out of the graph
        mChart.getViewPortHandler().setMaximumScaleY(10f);
        mChart.getViewPortHandler().setMaximumScaleX(10f);

        // X-animation
        mChart.animateX(xAnimateTime);

        // add data
        if(!fftDataSets.isEmpty())
        {
            // The chart's dataset index of each curve is its position in fftDataSets, which
            // onValueSelected uses when it builds the Tot highlight.
            lineData = new LineData(fftDataSets);
            mChart.setData(lineData);
        }

        // Change the legend form
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);

        xAxisTextView.setText(getString(R.string.frequency_hz));
        yAxisTextView.setText(getString(R.string.field_strength_micro_tesla));

        // Resets the chart scale
        mChart.fitScreen();

        // Updates the plot
        mChart.invalidate();
    }

    /**
     * Stores the requested view and redraws only when the chart exists and the fragment is added;
     * otherwise the stored value takes effect at the next chooseDomainView, called from
     * onCreateView or updateView.
     */
    public void switchView(String plotView)
    {
        displayedView = plotView;

        if(mChart != null && isAdded())
        {
            chooseDomainView();
        }
    }

    /**
     * This function switches between the time and frequency domain view,
     * according to the user selection.
     */
    public void chooseDomainView()
    {
        Log.d(TAG, "PlotFragment chooseView()");

        // The switch compares string content, so any value other than the two tags is drawn as the
        // time view.
        switch (displayedView)
        {
            case TAG_FREQUENCY_DOMAIN_VIEW:
                setupFrequencyDomainChart();
                break;

            case TAG_TIME_DOMAIN_VIEW:
                setupTimeDomainChart();
                break;

            default:
                setupTimeDomainChart();
                break;
        }
    }

    /**
     * Refills the shown dataset lists from the plot settings and redraws. Only the selected band
     * contributes, and only if addExpoMDataset marked it available; its axis list is read at
     * indices 0 to 3 as X, Y, Z and Tot. If that band is unavailable, both lists stay empty,
     * adjustPlotLimits sets every computed limit to 0, and nothing is drawn.
     */
    public void updateView()
    {
        // Get the selected measurement band
        PlotSettings plotSettings = mainActivity.plotSettings;

        // Clear the elements
        timeDataSets.clear();
        // The lists, the LineData values, the highlight and the chart are all cleared first, so no
        // marker or curve from an earlier band or sample survives the refill.
        fftDataSets.clear();
        lineData.clearValues();
        mChart.highlightValue(null);
        mChart.clear();

        // Fill the time and fft domain data arrays with relevant values
        // This shows the selected measurement band according the user selection
        // and which axes the user wants to be shown
        if (plotSettings.getSelectedBandName().equals(Constants.MEASUREMENT_BAND_NAMES.LF.toString()))
        {
            // requireNonNull throws if the settings hold no availability or axis entry for this
            // band, so PlotSettings needs entries under all four band names.
            if(Objects.requireNonNull(plotSettings.getBandAvailability().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString())))
            {
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString())).get(0))
                {
                    timeDataSets.add(lfTimeX);
                    fftDataSets.add(lfFFTX);
                }
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString())).get(1))
                {
                    timeDataSets.add(lfTimeY);
                    fftDataSets.add(lfFFTY);
                }
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString())).get(2))
                {
                    timeDataSets.add(lfTimeZ);
                    fftDataSets.add(lfFFTZ);
                }
                // The Tot flag adds a curve to the FFT list only; the time view has no total
                // curve.
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.LF.toString())).get(3))
                {
                    fftDataSets.add(lfFFTTot);
                }

                // LF and HB go back to the chart's default x labels, while MF and HF use
                // LargeValueFormatter; the formatter is changed only when the selected band is
                // available, so otherwise the previous one stays in place.
                mChart.getXAxis().setValueFormatter(null);
            }
        }

        if (plotSettings.getSelectedBandName().equals(Constants.MEASUREMENT_BAND_NAMES.MF.toString()))
        {
            if(Objects.requireNonNull(plotSettings.getBandAvailability().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString())))
            {
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString())).get(0))
                {
                    timeDataSets.add(mfTimeX);
                    fftDataSets.add(mfFFTX);
                }
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString())).get(1))
                {
                    timeDataSets.add(mfTimeY);
                    fftDataSets.add(mfFFTY);
                }
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString())).get(2))
                {
                    timeDataSets.add(mfTimeZ);
                    fftDataSets.add(mfFFTZ);
                }
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.MF.toString())).get(3))
                {
                    fftDataSets.add(mfFFTTot);
                }
                // LargeValueFormatter shortens large labels with a suffix, so for example 5000 is
                // shown as 5k.
                mChart.getXAxis().setValueFormatter(new LargeValueFormatter());
            }
        }

        if (plotSettings.getSelectedBandName().equals(Constants.MEASUREMENT_BAND_NAMES.HF.toString()))
        {
            if(Objects.requireNonNull(plotSettings.getBandAvailability().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString())))
            {
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString())).get(0))
                {
                    timeDataSets.add(hfTimeX);
                    fftDataSets.add(hfFFTX);
                }
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString())).get(1))
                {
                    timeDataSets.add(hfTimeY);
                    fftDataSets.add(hfFFTY);
                }
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString())).get(2))
                {
                    timeDataSets.add(hfTimeZ);
                    fftDataSets.add(hfFFTZ);
                }
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.HF.toString())).get(3))
                {
                    fftDataSets.add(hfFFTTot);
                }
                mChart.getXAxis().setValueFormatter(new LargeValueFormatter());
            }
        }

        if (plotSettings.getSelectedBandName().equals(Constants.MEASUREMENT_BAND_NAMES.HB.toString()))
        {
            if(Objects.requireNonNull(plotSettings.getBandAvailability().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString())))
            {
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString())).get(0))
                {
                    timeDataSets.add(hbTimeX);
                    fftDataSets.add(hbFFTX);
                }
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString())).get(1))
                {
                    timeDataSets.add(hbTimeY);
                    fftDataSets.add(hbFFTY);
                }
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString())).get(2))
                {
                    timeDataSets.add(hbTimeZ);
                    fftDataSets.add(hbFFTZ);
                }
                if (Objects.requireNonNull(plotSettings.getBandAxisSetting().get(Constants.MEASUREMENT_BAND_NAMES.HB.toString())).get(3))
                {
                    fftDataSets.add(hbFFTTot);
                }
                mChart.getXAxis().setValueFormatter(null);
            }
        }

        // Adjust the plot limits according to the data
        adjustPlotLimits();

        // Update the chart
        chooseDomainView();
    }

    /**
     * Recomputes the y-limits from the datasets now in the lists. Time limits start at 0, so the
     * range always contains 0: a curve from 50 to 200 gives 0 to 220, and one from -300 to 200
     * gives -330 to 220. Any exception, for example from a null dataset in a list, resets all four
     * limits to the absolute constants.
     */
    public void adjustPlotLimits()
    {
        try
        {
            // Time Domain Limits
            this.TimeDomainMax = 0;
            this.TimeDomainMin = 0;

            // Iterate through the datasets and find the maximum and minimum values
            for (int i = 0; i < timeDataSets.size(); i++)
            {
                TimeDomainMax = Math.max(timeDataSets.get(i).getYMax(), TimeDomainMax);
                TimeDomainMin = Math.min(timeDataSets.get(i).getYMin(), TimeDomainMin);
            }
            // add 10 % to scope to ensure nice plots
            this.TimeDomainMax = this.TimeDomainMax * 1.1f;
            this.TimeDomainMin = this.TimeDomainMin * 1.1f;

            // Frequency Domain Limits
            this.FFTDomainMax = 0;

            // Iterate through the datasets and find the maximum value
            for (int i = 0; i < fftDataSets.size(); i++)
            {
                // +1 to start at index 1 instead of zero to remove the DC peak
                for (int h = 1; h < fftDataSets.get(i).getEntryCount(); h++)
                {
                    // For example, entries 900, 40 and 75 give a maximum of 75 and then a limit of
                    // 82.5; a curve with one entry adds nothing, and with no curves the limit ends
                    // at 0.
                    FFTDomainMax = Math.max(fftDataSets.get(i).getEntryForIndex(h).getY(), FFTDomainMax);
                }
            }

            // add 10 % to scope to ensure nice plots
            this.FFTDomainMax = FFTDomainMax * 1.1f;
        }
        catch (Exception e)
        {
            // Fallback solution if an exception occurs
            this.TimeDomainMax = PLOT_TIME_DOMAIN_ABSOLUTE_MAX;
            this.TimeDomainMin = PLOT_TIME_DOMAIN_ABSOLUTE_MIN;
            this.FFTDomainMax = PLOT_FREQUENCY_DOMAIN_ABSOLUTE_MAX;
            this.FFTDomainMin = PLOT_FREQUENCY_DOMAIN_ABSOLUTE_MIN;
            e.printStackTrace();
        }
    }

    /**
     * Finds the peaks of the total axis within the visible x range.
     * Returns null if no frequency domain data is available or the total axis is not selected.
     */
    public ArrayList<Integer> fftFindPeaks()
    {
        // Frequency domain data is looked for in the order LF, MF, HF, HB; the peaks are then taken
        // from the selected band's data. currentExpomELFSample must have been set by
        // addExpoMDataset before this runs.
        ExpoMELFMagFieldCalibratedData expoMELFMagFieldCalibratedData = null;

        // Get the frequency domain data
        if (currentExpomELFSample.getMeasurementBands().contains(Constants.MEASUREMENT_BAND_NAMES.LF.toString()))
        {
            expoMELFMagFieldCalibratedData = currentExpomELFSample.getLfFrequencydomainData();
        }
        else if (currentExpomELFSample.getMeasurementBands().contains(Constants.MEASUREMENT_BAND_NAMES.MF.toString()))
        {
            expoMELFMagFieldCalibratedData = currentExpomELFSample.getMfFrequencydomainData();
        }
        else if (currentExpomELFSample.getMeasurementBands().contains(Constants.MEASUREMENT_BAND_NAMES.HF.toString()))
        {
            expoMELFMagFieldCalibratedData = currentExpomELFSample.getHfFrequencydomainData();
        }
        else if (currentExpomELFSample.getMeasurementBands().contains(Constants.MEASUREMENT_BAND_NAMES.HB.toString()))
        {
            expoMELFMagFieldCalibratedData = currentExpomELFSample.getHbFrequencydomainData();
        }

        // If the sample holds none of the four bands, or the chosen band's data is null, no peaks
        // are searched and null is returned. The selected band's axis list must exist here, or
        // get(3) throws.
        if (expoMELFMagFieldCalibratedData != null)
        {
            // Create a axisSettings list which holds the X, Y, Z and Tot settings of the currently selected band
            ArrayList<Boolean> axisSettings = mainActivity.plotSettings.getBandAxisSetting().get(mainActivity.plotSettings.getSelectedBandName());

            // Holds the indices of the found peaks
            ArrayList<Integer> peakArray = new ArrayList<>();

            // Get the selected measurement band
            PlotSettings plotSettings = mainActivity.plotSettings;

            // Check if the user has the Total-axis ticked for the selected band
            if(axisSettings.get(3))
            {
                // Find the peaks of the totAxis within the visible range
                if (plotSettings.getSelectedBandName().equals(Constants.MEASUREMENT_BAND_NAMES.LF.toString()))
                {
                    // The visible x range is truncated to int before it is passed, so a view from
                    // 12.7 to 480.3 hands over 12 and 480.
                    peakArray = Utility.getIndicesOfMaximumValuesInArrayList(currentExpomELFSample.getLfFrequencydomainData().totAxis, (int) mChart.getLowestVisibleX(), (int) mChart.getHighestVisibleX(), numberOfPeaksPerAxis);
                }
                else if (plotSettings.getSelectedBandName().equals(Constants.MEASUREMENT_BAND_NAMES.MF.toString()))
                {
                    peakArray = Utility.getIndicesOfMaximumValuesInArrayList(currentExpomELFSample.getMfFrequencydomainData().totAxis, (int) mChart.getLowestVisibleX(), (int) mChart.getHighestVisibleX(), numberOfPeaksPerAxis);
                }
                else if (plotSettings.getSelectedBandName().equals(Constants.MEASUREMENT_BAND_NAMES.HF.toString()))
                {
                    peakArray = Utility.getIndicesOfMaximumValuesInArrayList(currentExpomELFSample.getHfFrequencydomainData().totAxis, (int) mChart.getLowestVisibleX(), (int) mChart.getHighestVisibleX(), numberOfPeaksPerAxis);
                }
                else if (plotSettings.getSelectedBandName().equals(Constants.MEASUREMENT_BAND_NAMES.HB.toString()))
                {
                    peakArray = Utility.getIndicesOfMaximumValuesInArrayList(currentExpomELFSample.getHbFrequencydomainData().totAxis, (int) mChart.getLowestVisibleX(), (int) mChart.getHighestVisibleX(), numberOfPeaksPerAxis);
                }
                // If the selected band name matches none of the four, this returns an empty list
                // rather than null.
                return peakArray;
            }
        }
        // Null is also returned when the Tot flag of the selected band is off; onValueSelected
        // then treats it as having no peaks to snap to.
        return null;
    }

    /**
     * Builds chart datasets for every band present in the device's first sample, styles them,
     * records each band's availability in the plot settings and ends with updateView. It needs a
     * non-empty sample container and an attached fragment, because requireContext is used to look
     * up the colours.
     */
    public void addExpoMDataset(long deviceId)
    {
        // Get the first sequence number of the sample container
        long sequenceNumber;
        // keys().nextElement() returns whichever key the container's enumeration yields first, and
        // throws NoSuchElementException if there is none; onCreateView checks for that before
        // calling here.
        sequenceNumber = Objects.requireNonNull(mainActivity.getExpoMELFDataContainer().get(deviceId)).getSampleContainer().keys().nextElement();

        // Get the ExpoM sample for this sequence number
        currentExpomELFSample = Objects.requireNonNull(mainActivity.getExpoMELFDataContainer().get(deviceId)).getSampleContainer().get(sequenceNumber);

        // Convert data: the time axis spans the band's measurement duration in ms, the frequency
        // axis steps by the band's bin width in Hz

        // LF Band
        if (currentExpomELFSample.getMeasurementBands().contains(Constants.MEASUREMENT_BAND_NAMES.LF.toString()))
        {
            // Time Domain
            lfTimeX = new LineDataSet(Utility.expomELFTimeDomainArrayToChartArray(currentExpomELFSample.getLfTimedomainData().xAxis, true, Constants.EXPOM_LF_MEASUREMENT_DURATION_MS), Constants.PLOT_LF_TIME_X_DATASET_NAME);
            lfTimeY = new LineDataSet(Utility.expomELFTimeDomainArrayToChartArray(currentExpomELFSample.getLfTimedomainData().yAxis, true, Constants.EXPOM_LF_MEASUREMENT_DURATION_MS), Constants.PLOT_LF_TIME_Y_DATASET_NAME);
            lfTimeZ = new LineDataSet(Utility.expomELFTimeDomainArrayToChartArray(currentExpomELFSample.getLfTimedomainData().zAxis, true, Constants.EXPOM_LF_MEASUREMENT_DURATION_MS), Constants.PLOT_LF_TIME_Z_DATASET_NAME);

            // Frequency Domain
            lfFFTX = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getLfFrequencydomainData().xAxis, Constants.EXPOM_LF_BIN_WIDTH), Constants.PLOT_LF_FFT_X_DATASET_NAME);
            lfFFTY = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getLfFrequencydomainData().yAxis, Constants.EXPOM_LF_BIN_WIDTH), Constants.PLOT_LF_FFT_Y_DATASET_NAME);
            lfFFTZ = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getLfFrequencydomainData().zAxis, Constants.EXPOM_LF_BIN_WIDTH), Constants.PLOT_LF_FFT_Z_DATASET_NAME);
            lfFFTTot = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getLfFrequencydomainData().totAxis, Constants.EXPOM_LF_BIN_WIDTH), Constants.PLOT_LF_FFT_TOT_DATASET_NAME);

            // Time Domain
            // X axis
            lfTimeX.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_x));
            // Every dataset below gets the same styling: point circles off, highlight indicator
            // lines on in the accent green, and the line width set twice, so HIGHLIGHT_LINE_WIDTH
            // is the width that remains.
            lfTimeX.setDrawCircles(false);
            lfTimeX.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            lfTimeX.setDrawHighlightIndicators(true);
            lfTimeX.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            lfTimeX.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Y axis
            lfTimeY.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_y));
            lfTimeY.setDrawCircles(false);
            lfTimeY.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            lfTimeY.setDrawHighlightIndicators(true);
            lfTimeY.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            lfTimeY.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Z axis
            lfTimeZ.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_z));
            lfTimeZ.setDrawCircles(false);
            lfTimeZ.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            lfTimeZ.setDrawHighlightIndicators(true);
            lfTimeZ.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            lfTimeZ.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Frequency Domain
            // X Axis
            lfFFTX.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_x));
            lfFFTX.setDrawCircles(false);
            lfFFTX.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            lfFFTX.setDrawHighlightIndicators(true);
            lfFFTX.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            lfFFTX.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Y Axis
            lfFFTY.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_y));
            lfFFTY.setDrawCircles(false);
            lfFFTY.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            lfFFTY.setDrawHighlightIndicators(true);
            lfFFTY.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            lfFFTY.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Z Axis
            lfFFTZ.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_z));
            lfFFTZ.setDrawCircles(false);
            lfFFTZ.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            lfFFTZ.setDrawHighlightIndicators(true);
            lfFFTZ.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            lfFFTZ.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Tot Axis
            lfFFTTot.setColor(Color.BLACK);
            // Tot curves are black, while X, Y and Z take their axis colour resources, so the same
            // axis has the same colour in every band.
            lfFFTTot.setDrawCircles(false);
            lfFFTTot.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            lfFFTTot.setDrawHighlightIndicators(true);
            lfFFTTot.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            // After styling, the band is marked available, while the else branch marks absent
            // bands unavailable, so updateView does not read datasets left over from an earlier
            // sample.
            lfFFTTot.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Tell the plot settings to activate the LF band
            mainActivity.plotSettings.setBandAvailability(Constants.MEASUREMENT_BAND_NAMES.LF.toString(),true);
        }
        else
        {
            // Tell the plot settings to deactivate the LF band
            mainActivity.plotSettings.setBandAvailability(Constants.MEASUREMENT_BAND_NAMES.LF.toString(),false);
        }

        // MF Band
        if (currentExpomELFSample.getMeasurementBands().contains(Constants.MEASUREMENT_BAND_NAMES.MF.toString()))
        {
            // Time Domain
            mfTimeX = new LineDataSet(Utility.expomELFTimeDomainArrayToChartArray(currentExpomELFSample.getMfTimedomainData().xAxis, true, Constants.EXPOM_MF_MEASUREMENT_DURATION_MS), Constants.PLOT_MF_TIME_X_DATASET_NAME);
            // The MF, HF and HB blocks follow the LF block step by step, differing only in their
            // data getters, duration, bin width and dataset name constants.
            mfTimeY = new LineDataSet(Utility.expomELFTimeDomainArrayToChartArray(currentExpomELFSample.getMfTimedomainData().yAxis, true, Constants.EXPOM_MF_MEASUREMENT_DURATION_MS), Constants.PLOT_MF_TIME_Y_DATASET_NAME);
            mfTimeZ = new LineDataSet(Utility.expomELFTimeDomainArrayToChartArray(currentExpomELFSample.getMfTimedomainData().zAxis, true, Constants.EXPOM_MF_MEASUREMENT_DURATION_MS), Constants.PLOT_MF_TIME_Z_DATASET_NAME);

            // Frequency Domain
            mfFFTX = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getMfFrequencydomainData().xAxis, Constants.EXPOM_MF_BIN_WIDTH), Constants.PLOT_MF_FFT_X_DATASET_NAME);
            mfFFTY = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getMfFrequencydomainData().yAxis, Constants.EXPOM_MF_BIN_WIDTH), Constants.PLOT_MF_FFT_Y_DATASET_NAME);
            mfFFTZ = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getMfFrequencydomainData().zAxis, Constants.EXPOM_MF_BIN_WIDTH), Constants.PLOT_MF_FFT_Z_DATASET_NAME);
            mfFFTTot = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getMfFrequencydomainData().totAxis, Constants.EXPOM_MF_BIN_WIDTH), Constants.PLOT_MF_FFT_TOT_DATASET_NAME);

            // Time Domain
            // X axis
            mfTimeX.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_x));
            mfTimeX.setDrawCircles(false);
            mfTimeX.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            mfTimeX.setDrawHighlightIndicators(true);
            mfTimeX.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            mfTimeX.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Y axis
            mfTimeY.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_y));
            mfTimeY.setDrawCircles(false);
            mfTimeY.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            mfTimeY.setDrawHighlightIndicators(true);
            mfTimeY.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            mfTimeY.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Z axis
            mfTimeZ.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_z));
            mfTimeZ.setDrawCircles(false);
            mfTimeZ.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            mfTimeZ.setDrawHighlightIndicators(true);
            mfTimeZ.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            mfTimeZ.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Frequency Domain
            // X Axis
            mfFFTX.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_x));
            mfFFTX.setDrawCircles(false);
            mfFFTX.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            mfFFTX.setDrawHighlightIndicators(true);
            mfFFTX.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            mfFFTX.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Y Axis
            mfFFTY.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_y));
            mfFFTY.setDrawCircles(false);
            mfFFTY.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            mfFFTY.setDrawHighlightIndicators(true);
            mfFFTY.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            mfFFTY.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Z Axis
            mfFFTZ.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_z));
            mfFFTZ.setDrawCircles(false);
            mfFFTZ.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            mfFFTZ.setDrawHighlightIndicators(true);
            mfFFTZ.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            mfFFTZ.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Tot Axis
            mfFFTTot.setColor(Color.BLACK);
            mfFFTTot.setDrawCircles(false);
            mfFFTTot.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            mfFFTTot.setDrawHighlightIndicators(true);
            mfFFTTot.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            mfFFTTot.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Tell the plot settings to activate the MF band
            mainActivity.plotSettings.setBandAvailability(Constants.MEASUREMENT_BAND_NAMES.MF.toString(),true);
        }
        else
        {
            // Tell the plot settings to deactivate the MF band
            mainActivity.plotSettings.setBandAvailability(Constants.MEASUREMENT_BAND_NAMES.MF.toString(),false);
        }

        // HF Band
        // Check if HF-Data is actually available
        if (currentExpomELFSample.getMeasurementBands().contains(Constants.MEASUREMENT_BAND_NAMES.HF.toString()))
        {
            // Time Domain
            hfTimeX = new LineDataSet(Utility.expomELFTimeDomainArrayToChartArray(currentExpomELFSample.getHfTimedomainData().xAxis, true, Constants.EXPOM_HF_MEASUREMENT_DURATION_MS), Constants.PLOT_HF_TIME_X_DATASET_NAME);
            hfTimeY = new LineDataSet(Utility.expomELFTimeDomainArrayToChartArray(currentExpomELFSample.getHfTimedomainData().yAxis, true, Constants.EXPOM_HF_MEASUREMENT_DURATION_MS), Constants.PLOT_HF_TIME_Y_DATASET_NAME);
            hfTimeZ = new LineDataSet(Utility.expomELFTimeDomainArrayToChartArray(currentExpomELFSample.getHfTimedomainData().zAxis, true, Constants.EXPOM_HF_MEASUREMENT_DURATION_MS), Constants.PLOT_HF_TIME_Z_DATASET_NAME);

            // Frequency Domain
            hfFFTX = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getHfFrequencydomainData().xAxis, Constants.EXPOM_HF_BIN_WIDTH), Constants.PLOT_HF_FFT_X_DATASET_NAME);
            hfFFTY = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getHfFrequencydomainData().yAxis, Constants.EXPOM_HF_BIN_WIDTH), Constants.PLOT_HF_FFT_Y_DATASET_NAME);
            hfFFTZ = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getHfFrequencydomainData().zAxis, Constants.EXPOM_HF_BIN_WIDTH), Constants.PLOT_HF_FFT_Z_DATASET_NAME);
            hfFFTTot = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getHfFrequencydomainData().totAxis, Constants.EXPOM_HF_BIN_WIDTH), Constants.PLOT_HF_FFT_TOT_DATASET_NAME);

            // Time Domain
            // X axis
            hfTimeX.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_x));
            hfTimeX.setDrawCircles(false);
            hfTimeX.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hfTimeX.setDrawHighlightIndicators(true);
            hfTimeX.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hfTimeX.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Y axis
            hfTimeY.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_y));
            hfTimeY.setDrawCircles(false);
            hfTimeY.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hfTimeY.setDrawHighlightIndicators(true);
            hfTimeY.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hfTimeY.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Z axis
            hfTimeZ.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_z));
            hfTimeZ.setDrawCircles(false);
            hfTimeZ.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hfTimeZ.setDrawHighlightIndicators(true);
            hfTimeZ.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hfTimeZ.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Frequency Domain
            // X Axis
            hfFFTX.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_x));
            hfFFTX.setDrawCircles(false);
            hfFFTX.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hfFFTX.setDrawHighlightIndicators(true);
            hfFFTX.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hfFFTX.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Y Axis
            hfFFTY.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_y));
            hfFFTY.setDrawCircles(false);
            hfFFTY.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hfFFTY.setDrawHighlightIndicators(true);
            hfFFTY.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hfFFTY.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Z Axis
            hfFFTZ.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_z));
            hfFFTZ.setDrawCircles(false);
            hfFFTZ.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hfFFTZ.setDrawHighlightIndicators(true);
            hfFFTZ.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hfFFTZ.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Tot Axis
            hfFFTTot.setColor(Color.BLACK);
            hfFFTTot.setDrawCircles(false);
            hfFFTTot.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hfFFTTot.setDrawHighlightIndicators(true);
            hfFFTTot.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hfFFTTot.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Tell the plot settings to activate the HF band
            mainActivity.plotSettings.setBandAvailability(Constants.MEASUREMENT_BAND_NAMES.HF.toString(),true);
        }
        else
        {
            // Tell the plot settings to deactivate the HF band
            mainActivity.plotSettings.setBandAvailability(Constants.MEASUREMENT_BAND_NAMES.HF.toString(),false);
        }

        // HB Band
        if (currentExpomELFSample.getMeasurementBands().contains(Constants.MEASUREMENT_BAND_NAMES.HB.toString()))
        {
            // Time Domain
            // X, Y, Z
            hbTimeX = new LineDataSet(Utility.expomELFTimeDomainArrayToChartArray(currentExpomELFSample.getHbTimedomainData().xAxis, true, Constants.EXPOM_HB_MEASUREMENT_DURATION_MS), Constants.PLOT_HB_TIME_X_DATASET_NAME);
            hbTimeY = new LineDataSet(Utility.expomELFTimeDomainArrayToChartArray(currentExpomELFSample.getHbTimedomainData().yAxis, true, Constants.EXPOM_HB_MEASUREMENT_DURATION_MS), Constants.PLOT_HB_TIME_Y_DATASET_NAME);
            hbTimeZ = new LineDataSet(Utility.expomELFTimeDomainArrayToChartArray(currentExpomELFSample.getHbTimedomainData().zAxis, true, Constants.EXPOM_HB_MEASUREMENT_DURATION_MS), Constants.PLOT_HB_TIME_Z_DATASET_NAME);

            // Frequency Domain
            hbFFTX = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getHbFrequencydomainData().xAxis, Constants.EXPOM_HB_BIN_WIDTH), Constants.PLOT_HB_FFT_X_DATASET_NAME);
            hbFFTY = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getHbFrequencydomainData().yAxis, Constants.EXPOM_HB_BIN_WIDTH), Constants.PLOT_HB_FFT_Y_DATASET_NAME);
            hbFFTZ = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getHbFrequencydomainData().zAxis, Constants.EXPOM_HB_BIN_WIDTH), Constants.PLOT_HB_FFT_Z_DATASET_NAME);
            hbFFTTot = new LineDataSet(Utility.expomELFFreqDomainArrayToChartArray(currentExpomELFSample.getHbFrequencydomainData().totAxis, Constants.EXPOM_HB_BIN_WIDTH), Constants.PLOT_HB_FFT_TOT_DATASET_NAME);

            // Time Domain
            // X axis
            hbTimeX.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_x));
            hbTimeX.setDrawCircles(false);
            hbTimeX.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hbTimeX.setDrawHighlightIndicators(true);
            hbTimeX.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hbTimeX.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Y axis
            hbTimeY.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_y));
            hbTimeY.setDrawCircles(false);
            hbTimeY.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hbTimeY.setDrawHighlightIndicators(true);
            hbTimeY.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hbTimeY.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Z axis
            hbTimeZ.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_z));
            hbTimeZ.setDrawCircles(false);
            hbTimeZ.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hbTimeZ.setDrawHighlightIndicators(true);
            hbTimeZ.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hbTimeZ.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Frequency Domain
            // X Axis
            hbFFTX.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_x));
            hbFFTX.setDrawCircles(false);
            hbFFTX.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hbFFTX.setDrawHighlightIndicators(true);
            hbFFTX.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hbFFTX.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Y Axis
            hbFFTY.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_y));
            hbFFTY.setDrawCircles(false);
            hbFFTY.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hbFFTY.setDrawHighlightIndicators(true);
            hbFFTY.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hbFFTY.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Z Axis
            hbFFTZ.setColor(ContextCompat.getColor(requireContext(), R.color.color_plot_z));
            hbFFTZ.setDrawCircles(false);
            hbFFTZ.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hbFFTZ.setDrawHighlightIndicators(true);
            hbFFTZ.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hbFFTZ.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Tot Axis
            hbFFTTot.setColor(Color.BLACK);
            hbFFTTot.setDrawCircles(false);
            hbFFTTot.setLineWidth(PlotFragment.PLOT_LINE_WIDTH);
            hbFFTTot.setDrawHighlightIndicators(true);
            hbFFTTot.setLineWidth(PlotFragment.HIGHLIGHT_LINE_WIDTH);
            hbFFTTot.setHighLightColor(ContextCompat.getColor(requireContext(), R.color.colorAccentGreen));

            // Tell the plot settings to activate the HB band
            mainActivity.plotSettings.setBandAvailability(Constants.MEASUREMENT_BAND_NAMES.HB.toString(),true);
        }
        else
        {
            // Tell the plot settings to deactivate the HB band
            mainActivity.plotSettings.setBandAvailability(Constants.MEASUREMENT_BAND_NAMES.HB.toString(),false);
        }

        // Call updateView to update the chart
        updateView();
    }

    /**
     * Switches touch handling. In marker mode, dragging, scaling and pinch zoom are off, markers
     * are drawn, and taps or drags highlight entries, which onValueSelected then snaps. Leaving
     * marker mode turns zoom and drag back on and removes any highlight. Does nothing while mChart
     * is null, that is before onCreateView.
     */
    public void enableDisableMarkerMode(boolean markerMode)
    {
        if (mChart != null)
        {
            mChart.setDragEnabled(!markerMode);
            mChart.setScaleEnabled(!markerMode);
            mChart.setScaleXEnabled(!markerMode);
            mChart.setScaleYEnabled(!markerMode);
            mChart.setPinchZoom(!markerMode);
            mChart.setDrawMarkers(markerMode);
            mChart.setHighlightPerDragEnabled(markerMode);
            mChart.setHighlightPerTapEnabled(markerMode);

            if (!markerMode)
            {
                mChart.highlightValues(null);
            }
        }
    }

    /**
     * Both lifecycle overrides only call the superclass; mainActivity is taken in onCreateView
     * instead.
     */
    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * These callbacks are required by OnChartGestureListener and do nothing; drag and zoom are
     * handled by the chart itself according to the flags set in initializeChart and
     * enableDisableMarkerMode.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {}

    @Override
    public void onChartLongPressed(MotionEvent me) {}

    @Override
    public void onChartDoubleTapped(MotionEvent me) {}

    @Override
    public void onChartSingleTapped(MotionEvent me) {}

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {}

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {}

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {}


    /**
     * Called by the chart when the user highlights an entry. With marker mode off, any highlight
     * is removed. With it on, in the frequency view and with Tot peaks available, the highlight
     * moves from the touched entry to the nearest Tot peak. In other marker-mode cases it is
     * cleared, except that an empty peak list or a nearest peak at 0 leaves it unchanged.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h)
    {
        // Only snap to peaks if markerMode is on and if fft is seen
        if (mainActivity.markerOn)
        {
            // fftFindPeaks runs before the view check, so it is also called in the time view, and
            // it needs currentExpomELFSample to be set.
            ArrayList<Integer> peakArray = fftFindPeaks();
            if(peakArray != null && displayedView.equals(TAG_FREQUENCY_DOMAIN_VIEW))
            {
                // Find the closest peak to the selected point
                float xEntity = e.getX();                       // xEntity is the closest point to the touched point on the datapoint
                // -100 lies left of every non-negative peak, so the first peak always replaces it.
                // Touching x 50 with peaks 10, 48 and 60 picks 10, then 48, and 60 is farther
                // away, so 48 is chosen; on a tie the earlier peak in the list is kept.
                float dXEntity=-100;  // dXEntity is the closest peak

                // Iterate over all the peaks to find the peak which is closest to xEntity
                for (int k = 0; k < peakArray.size(); k++)
                {
                    int peakArrayEntryK = peakArray.get(k);
                    float peakArrayEntryKFloat = (float) peakArrayEntryK;

                    // Check which peak is closest to xEntity
                    if (Math.abs(xEntity - peakArrayEntryKFloat) < Math.abs(xEntity - dXEntity))
                    {
                        dXEntity = peakArrayEntryKFloat;
                    }
                }

                // dXEntity stays at -100 when the peak list is empty, and becomes 0 when the
                // nearest peak is index 0; both cases return without changing the current
                // highlight.
                if (dXEntity <= 0)
                {
                    return;
                }

                // Remove all highlights
                mChart.highlightValue(null);

                // Stays null when no FFT dataset label contains Tot, and then highlightValue(null)
                // below simply clears the highlight.
                Highlight dHighlightTot = null;

                // Search for the dataset label and add a highlight to that dataSet.
                for (int k = 0; k < fftDataSets.size(); k++)
                {
                    // If label contains "Tot" create a highlight
                    if (fftDataSets.get(k).getLabel().contains("Tot"))
                    {
                        // The peak value is used both as the highlight's x and as the entry index
                        // for its y. k is the dataset index, and it matches the chart's LineData
                        // because setupFrequencyDomainChart built that LineData from fftDataSets
                        // in the same order.
                        dHighlightTot = new Highlight(dXEntity, fftDataSets.get(k).getEntryForIndex((int) dXEntity).getY(), k);
                        break;
                    }
                }
                // The single-argument highlightValue does not call the value-selected listener, so
                // setting the snapped highlight does not re-enter this method.
                mChart.highlightValue(dHighlightTot);
                return;
            }
            // Reached in marker mode when there are no Tot peaks or when the time view is shown.
            mChart.highlightValue(null);
        }
        else
        {
            mChart.highlightValue(null);
        }
    }

    @Override
    public void onNothingSelected()
    {
        // Deselection is only logged; the chart itself has already dropped its highlight.
        Log.i("Nothing selected", "Nothing selected.");
    }
}
