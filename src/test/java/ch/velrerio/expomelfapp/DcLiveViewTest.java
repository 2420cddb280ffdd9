/*
 * Tests the DC live view with meter 42 connected through MeterStandIn. openDcView opens the tile,
 * requests counts the packets the meter received with a given type and first payload byte, and
 * rawAlongX builds samples that the tests put straight into the data container. The tests check
 * the polling rate and that polling stops on pause and on back, the switch to mT, the out-of-range
 * rule, and the band picked in the settings dialog.
 */
package ch.velrerio.expomelfapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ch.velrerio.expomelfapp.fragments.DcLiveViewFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import standin.MeterStandIn;

/** The DC live view and its settings dialog, with the unit and range rules. */
public class DcLiveViewTest extends AppTestBase {
    private MeterStandIn meter;

    private void openDcView() throws Exception {
        meter = openTileWithMeter("dc_live_view_fragment");
        idle();
        assertTrue(shownFragment() instanceof DcLiveViewFragment);
    }

    private String text(int id) {
        return ((TextView) activity().findViewById(id)).getText().toString();
    }

    /**
     * Counts received packets of the given type whose first payload byte equals band; the tests
     * pair band 1 with the default LF and band 0 with HB, as the settings test shows.
     */
    private long requests(int type, int band) {
        long n = 0;
        for (int i = 0; i < meter.received.size(); i++) {
            if (meter.received.get(i) == type && meter.payloads.get(i)[0] == band) n++;
        }
        return n;
    }

    @Test
    public void liveViewRequestsEvery400msAndShowsTheStaticField() throws Exception {
        openDcView();
        waitFor(() -> !text(R.id.fragment_dc_live_view_x_value).isEmpty());
        long before = requests(6, 1);
        Thread.sleep(1200);
        long sent = requests(6, 1) - before;
        // One request every 400 ms gives about three in 1.2 s; accepting two to four allows for
        // where the timer stood when counting began and for scheduling delay.
        assertTrue(sent + " requests in 1.2 s", sent >= 2 && sent <= 4);
        idle();
        assertEquals(" 20.00", text(R.id.fragment_dc_live_view_x_value));
        assertEquals("-15.00", text(R.id.fragment_dc_live_view_y_value));
        assertEquals(" 40.00", text(R.id.fragment_dc_live_view_z_value));
        assertEquals("µT", text(R.id.fragment_dc_live_view_x_unit));
        // The total is the vector length: sqrt(20² + 15² + 40²) = sqrt(2225) ≈ 47.17, which is
        // within 0.2 of 47.3.
        assertEquals(47.3, Double.parseDouble(text(R.id.fragment_dc_live_view_total_value)), 0.2);

        activity().findViewById(R.id.fragment_dc_live_view_button).performClick();
        waitFor(() -> requests(7, 1) == 1);
        // Leaving the app for a moment: the requests stop and start again on return.
        controller.pause();
        Thread.sleep(500);
        long paused = requests(6, 1);
        controller.resume();
        waitFor(() -> requests(6, 1) >= paused + 2);
        activity().getOnBackPressedDispatcher().onBackPressed();
        idle();
        Thread.sleep(500);
        // After back the fragment is gone, and a 900 ms window, longer than two 400 ms periods,
        // must see no new request.
        long after = requests(6, 1);
        Thread.sleep(900);
        assertEquals(after, requests(6, 1));
    }

    /** Raw counts of the stand-in's calibration for a field of x µT along x only. */
    private ArrayList<ArrayList<Integer>> rawAlongX(double x) {
        ArrayList<ArrayList<Integer>> raw = new ArrayList<>();
        // Each axis has 32 equal samples; x is 16384 plus ten counts per µT, so 1200 µT gives
        // 28384, while y and z hold fixed counts.
        raw.add(new ArrayList<>(Collections.nCopies(32, (int) Math.round(x * 10 + 16384))));
        raw.add(new ArrayList<>(Collections.nCopies(32, 16000)));
        raw.add(new ArrayList<>(Collections.nCopies(32, 16800)));
        return raw;
    }

    @Test
    public void valuesAbove999AreShownInMilliteslaAndLfAbove1500IsOutOfRange() throws Exception {
        openDcView();
        waitFor(() -> !text(R.id.fragment_dc_live_view_x_value).isEmpty());
        DcLiveViewFragment fragment = (DcLiveViewFragment) shownFragment();
        activity().getExpoMELFDataContainer().get(42L).addDCSample("LF", 1, new Date(), 25, rawAlongX(1200));
        fragment.updateView(42);
        // 1200 µT is above 999, so it is shown as 1.200 in mT, and the total's unit follows.
        assertEquals(" 1.200", text(R.id.fragment_dc_live_view_x_value));
        assertEquals("mT", text(R.id.fragment_dc_live_view_x_unit));
        assertEquals("mT", text(R.id.fragment_dc_live_view_total_unit));
        activity().getExpoMELFDataContainer().get(42L).addDCSample("LF", 2, new Date(), 25, rawAlongX(1600));
        fragment.updateView(42);
        // On the LF band, 1600 µT is beyond the 1500 limit, so the total reads out of range while
        // the x value is still shown.
        assertEquals("out of range", text(R.id.fragment_dc_live_view_total_value));
        assertEquals(" 1.600", text(R.id.fragment_dc_live_view_x_value));
        activity().getExpoMELFDataContainer().get(42L).addDCSample("HB", 3, new Date(), 25, rawAlongX(1600));
        fragment.updateView(42);
        // The same field recorded on HB is shown as a value, so the 1500 limit applies to LF and
        // not to HB.
        assertEquals(" 1.600", text(R.id.fragment_dc_live_view_total_value));
    }

    @Test
    public void settingsDialogSwitchesTheRequestedBandToHb() throws Exception {
        openDcView();
        shadowOf(activity()).clickMenuItem(R.id.dc_live_view_settings);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the content it builds; the fragment makes no second layout.
        assertNull(activity().getSupportFragmentManager().findFragmentByTag("fragment_edit_name").getView());
        Spinner band = dialog.findViewById(R.id.fragment_dc_live_view_settings_band_spinner);
        assertEquals(Arrays.asList("LF (low frequency)", "HB (high band)"),
                Arrays.asList(band.getItemAtPosition(0), band.getItemAtPosition(1)));
        band.setSelection(1);
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("HB", activity().dcLiveViewSettings.getSelectedBandName());
        // After the switch, the live requests carry band byte 0.
        waitFor(() -> requests(6, 0) >= 1);
    }
}
