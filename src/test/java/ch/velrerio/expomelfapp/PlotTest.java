/*
 * Tests the plot screen against meter 42: openPlotWithSample opens the plot tile, taps the sample
 * button and waits until the chart holds data sets. The tests then switch between the time view
 * and the frequency view through the radio group in the action bar, read data set labels, entry
 * counts and axis limits, and check what the MeterStandIn was asked for. Other tests cover auto
 * refresh, marker peaks from injected samples, the vertical axis label, the marker view, the plot
 * settings dialog and activity recreation.
 */
package ch.velrerio.expomelfapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import ch.velrerio.expomelfapp.activities.MainActivity;
import ch.velrerio.expomelfapp.data.ExpoMELFData;
import ch.velrerio.expomelfapp.fragments.MainFragment;
import ch.velrerio.expomelfapp.fragments.PlotFragment;
import ch.velrerio.expomelfapp.views.CustomMarkerView;
import ch.velrerio.expomelfapp.views.VerticalTextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.MeterStandIn;

/** The measure view, the plot settings and recreation, with the plot limits. */
public class PlotTest extends AppTestBase {
    /**
     * Set by openPlotWithSample; its received types and payloads show which samples were
     * requested.
     */
    private MeterStandIn meter;

    private void openPlotWithSample() throws Exception {
        meter = openTileWithMeter("plot_fragment");
        idle();
        activity().findViewById(R.id.fragment_plot_sample_fab).performClick();
        idle();
        // While the sample is requested, the progress dialog shows the requesting text.
        assertEquals(activity().getString(R.string.progress_dialog_requesting_sample),
                ShadowDialog.getLatestDialog().<android.widget.TextView>findViewById(R.id.fragment_progress_dialog_info_textview).getText().toString());
        // The wait ends on the first non-empty chart data.
        waitFor(() -> chartData() != null && !chartData().getDataSets().isEmpty());
    }

    private LineChart chart() {
        return activity().findViewById(R.id.fragment_plot_chart);
    }

    private LineData chartData() {
        // Null until both the chart view and its data exist, so waitFor can poll it before the
        // plot is built.
        return chart() == null ? null : chart().getData();
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (ILineDataSet set : chartData().getDataSets()) labels.add(set.getLabel());
        return labels;
    }

    private void showFrequencyView() {
        // The time/frequency switch lives in the action view of a menu item; checking the
        // frequency button and idling redraws the chart.
        RadioGroup group = shadowOf(activity()).getOptionsMenu().findItem(R.id.main_time_fft_switch).getActionView().findViewById(R.id.time_fft_radio_group);
        group.check(R.id.fft_radio_button);
        idle();
    }

    @Test
    public void sampleIsPlottedInTimeAndFrequencyWithTitleAndLimits() throws Exception {
        openPlotWithSample();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // While LF is the band, the last request is type 2 with 1 as its first payload byte.
        assertEquals(2, meter.received.get(meter.received.size() - 1).intValue());
        assertEquals(1, meter.payloads.get(meter.payloads.size() - 1)[0]);
        // Title pattern: the id, the band and a time of day.
        assertTrue(activity().getSupportActionBar().getTitle().toString().matches("ID 42 \\| LF \\| \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(List.of("LF-X", "LF-Y", "LF-Z"), labels());
        ILineDataSet x = chartData().getDataSets().get(0);
        // 4096 points per axis in the time view.
        assertEquals(4096, x.getEntryCount());
        // The offset is taken off the time view: the 5 uT sine of x remains, the limits add 10 %.
        assertEquals(5.0, x.getYMax(), 0.05);
        // ±5.5 is the 5.0 peak plus the 10 % margin.
        assertEquals(5.5, chart().getAxisLeft().getAxisMaximum(), 0.06);
        assertEquals(-5.5, chart().getAxisLeft().getAxisMinimum(), 0.06);

        showFrequencyView();
        // The frequency view adds a total data set after the three axes.
        assertEquals(List.of("LF-X", "LF-Y", "LF-Z", "LF-Tot"), labels());
        ILineDataSet fftX = chartData().getDataSets().get(0);
        assertEquals(1000, fftX.getEntryCount());
        // 50 Hz in bin 50 with the RMS value of the sine: 5 / sqrt(2).
        assertEquals(5 / Math.sqrt(2), fftX.getEntryForIndex(50).getY(), 0.01);
        assertEquals(0, fftX.getEntryForIndex(49).getY(), 0.01);
        // The y axis ends 10 % above sqrt(19), about 4.36, so near 4.79.
        assertEquals(Math.sqrt(19) * 1.1, chart().getAxisLeft().getAxisMaximum(), 0.02);
    }

    @Test
    public void longPressTogglesAutoRefreshAndLeavingStopsIt() throws Exception {
        openPlotWithSample();
        // Interval 1 makes refresh requests follow quickly enough for the waits below.
        activity().plotSettings.setPlotRefereshInterval(1);
        int before = meter.received.size();
        activity().findViewById(R.id.fragment_plot_sample_fab).performLongClick();
        assertEquals(activity().getString(R.string.message_sample_auto_refresh_enabled), lastToast());
        waitFor(() -> meter.received.size() >= before + 2);
        // Switching to another app and back keeps auto refresh going.
        controller.pause().stop();
        Thread.sleep(500);
        int stopped = meter.received.size();
        controller.start().resume();
        waitFor(() -> meter.received.size() >= stopped + 2);
        // Back does end it, with a toast and the flag cleared.
        activity().getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(activity().getString(R.string.message_sample_auto_refresh_disabled), lastToast());
        assertFalse(activity().sampleAutoRefreshOn);
        // Two equal 1300 ms windows: the count read after the first must not grow during the
        // second.
        Thread.sleep(1300);
        int after = meter.received.size();
        Thread.sleep(1300);
        assertEquals(after, meter.received.size());
    }

    /** 1024 raw counts per axis of a sine with the given number of periods, around the stand-in's offsets. */
    private static ArrayList<ArrayList<Integer>> sines(int periods) {
        ArrayList<ArrayList<Integer>> raw = new ArrayList<>();
        for (int offset : new int[]{16384, 16000, 16800}) {
            ArrayList<Integer> axis = new ArrayList<>();
            // Sine amplitude 1000 counts; the number of periods over 1024 samples decides which
            // frequency bin holds the peak.
            for (int i = 0; i < 1024; i++) axis.add(offset + (int) Math.round(1000 * Math.sin(2 * Math.PI * periods * i / 1024)));
            raw.add(axis);
        }
        return raw;
    }

    @Test
    public void markerPeaksComeFromTheSelectedBand() throws Exception {
        openPlotWithSample();
        ExpoMELFData data = activity().getExpoMELFDataContainer().get(42L);
        data.addSample(9, new Date(), "LF", 25, sines(30));
        // LF gets 30 periods and HB 70, so a first peak at 70 shows the peaks come from the
        // selected band; taken from LF it would be 30.
        data.addSample(9, new Date(), "HB", 25, sines(70));
        activity().plotSettings.setSelectedBand("HB");
        PlotFragment plot = (PlotFragment) shownFragment();
        // Adding the data set again after the band change rebuilds the chart from the HB sample.
        plot.addExpoMDataset(42);
        showFrequencyView();
        assertEquals(List.of("HB-X", "HB-Y", "HB-Z", "HB-Tot"), labels());
        assertEquals(70, (int) plot.fftFindPeaks().get(0));
    }

    @Test
    public void axisLabelStandsUpAndTheMarkerFitsItsValues() throws Exception {
        openPlotWithSample();
        VerticalTextView label = activity().findViewById(R.id.fragment_plot_yaxis_textview);
        label.setText("Magnetic flux density of the x, y and z axes and their total, in microtesla");
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        label.measure(unspecified, unspecified);
        // A vertical label measures taller than wide; the message gives the size on failure.
        assertTrue(label.getMeasuredWidth() + "x" + label.getMeasuredHeight(), label.getMeasuredHeight() > label.getMeasuredWidth());

        CustomMarkerView marker = new CustomMarkerView(activity(), R.layout.custom_marker_view_layout);
        // x 50.2 shows as a whole 50, and y to four decimals as 3.5355.
        marker.refreshContent(new Entry(50.2f, 3.535534f), null);
        assertEquals("50", ((TextView) marker.findViewById(R.id.custom_marker_view_x_textview)).getText().toString());
        assertEquals("3.5355", ((TextView) marker.findViewById(R.id.custom_marker_view_y_textview)).getText().toString());
        // The marker has a non-zero size without a layout pass of its own.
        assertTrue(marker.getWidth() > 0 && marker.getHeight() > 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        marker.draw(canvas, 10, 20);
        marker.draw(canvas, 10, 20);
        // Drawing twice leaves the save count at 1, so each draw restores the canvas state it
        // saved.
        assertEquals(1, canvas.getSaveCount());
    }

    @Test
    public void plotSettingsChooseAxesBandAndInterval() throws Exception {
        openPlotWithSample();
        shadowOf(activity()).clickMenuItem(R.id.main_plot_settings);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the content it builds; the fragment makes no second layout.
        assertNull(activity().getSupportFragmentManager().findFragmentByTag("fragment_edit_name").getView());
        NumberPicker interval = dialog.findViewById(R.id.fragment_plot_settings_numberpicker);
        assertEquals(4, interval.getMinValue());
        assertEquals(600, interval.getMaxValue());
        ((CheckBox) dialog.findViewById(R.id.fragment_plot_settings_x_checkbox)).setChecked(false);
        interval.setValue(20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Unchecking X and picking 20 drops LF-X from the chart and stores the interval.
        assertEquals(20, activity().plotSettings.getPlotRefereshInterval());
        assertEquals(List.of("LF-Y", "LF-Z"), labels());

        shadowOf(activity()).clickMenuItem(R.id.main_plot_settings);
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner band = dialog.findViewById(R.id.fragment_plot_settings_band_spinner);
        // Spinner position 3 is the HB band in this dialog.
        band.setSelection(3);
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("HB", activity().plotSettings.getSelectedBandName());
        activity().findViewById(R.id.fragment_plot_sample_fab).performClick();
        waitFor(() -> chartData() != null && labels().contains("HB-X"));
        // A sample in HB is requested with 0 as the first payload byte, against 1 for LF.
        assertEquals(0, meter.payloads.get(meter.payloads.size() - 1)[0]);
    }

    @Test
    public void recreationKeepsViewSelectionSettingsAndData() throws Exception {
        openPlotWithSample();
        showFrequencyView();
        activity().plotSettings.setPlotRefereshInterval(30);
        // Recreation must keep the shown fragment, the frequency view and its data, the selection,
        // the hotspot state, the interval and the main fragment's device list and position.
        controller.recreate();
        idle();
        MainActivity recreated = activity();
        assertEquals("plot_fragment", shownFragment().getTag());
        assertTrue(shownFragment() instanceof PlotFragment);
        assertEquals(R.id.fft_radio_button, recreated.plotViewCurrentlyShowing);
        assertEquals(List.of("LF-X", "LF-Y", "LF-Z", "LF-Tot"), labels());
        assertEquals(42, recreated.getSelectedDeviceId());
        assertTrue(recreated.isDeviceSelected());
        assertTrue(recreated.isApEnabled());
        assertEquals(30, recreated.plotSettings.getPlotRefereshInterval());
        MainFragment main = (MainFragment) recreated.getSupportFragmentManager().findFragmentByTag("main_fragment");
        assertEquals(List.of("ExpoM-ELF: ID 42"), main.getAvailableDevicesArray());
        assertEquals(1, main.getSelectedDeviceSpinnerPosition());
        // Back to the main view before the meter drops: the restored main fragment's spinner
        // exists only once its view was made.
        recreated.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // The restored spinner shows meter 42 at position 1.
        assertEquals(1, spinner().getSelectedItemPosition());
    }
}
