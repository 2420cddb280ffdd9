/*
 * Runs the troubleshoot dialog against the main screen in different states and reads the console
 * lines it writes. The checks run while troubleshootRunning is set and fill the console
 * asynchronously, so each test polls with waitFor instead of asserting at once. Results sit at
 * console indices 1, 3, 5 and 7, and a full pass adds a closing line at index 8. In the runs
 * shown, a failing check ends the run.
 */
package ch.velrerio.expomelfapp;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import ch.velrerio.expomelfapp.fragments.MainFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;

/** The troubleshoot dialog. */
public class TroubleshootTest extends AppTestBase {

    private AlertDialog openTroubleshoot() {
        ((MainFragment.OnFragmentInteractionListener) activity()).onTileClicked("troubleshoot_dialog");
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private LinearLayout console(AlertDialog dialog) {
        return dialog.findViewById(R.id.fragment_troubleshoot_dialog_console_layout);
    }

    private String line(AlertDialog dialog, int i) {
        return ((TextView) console(dialog).getChildAt(i)).getText().toString();
    }

    /**
     * Wraps the checked IOException so the call can sit inside the lambda given to waitFor.
     */
    private static int available(Socket socket) {
        try {
            return socket.getInputStream().available();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void allChecksPassWithAnAnsweringMeter() throws Exception {
        startMain();
        hotspot(true);
        connectAndSelect(42);
        AlertDialog dialog = openTroubleshoot();
        waitFor(() -> console(dialog).getChildCount() == 9);
        assertEquals("> Hotspot is on", line(dialog, 1));
        assertEquals("> 1 meter(s) connected", line(dialog, 3));
        assertEquals("> Meter 42 selected", line(dialog, 5));
        assertEquals("> The meter answered", line(dialog, 7));
        TextView last = (TextView) console(dialog).getChildAt(8);
        assertEquals("> Everything works", last.getText().toString());
        // A pass ends in the app's green; a failure, as below, uses colorPrimary.
        assertEquals(ContextCompat.getColor(activity(), R.color.color_expomelf_green), last.getCurrentTextColor());
        waitFor(() -> !activity().troubleshootRunning);
    }

    @Test
    public void hotspotOffFailsAtTheFirstCheckInRed() throws Exception {
        startMain();
        AlertDialog dialog = openTroubleshoot();
        waitFor(() -> !activity().troubleshootRunning && console(dialog).getChildCount() == 2);
        TextView fail = (TextView) console(dialog).getChildAt(1);
        assertEquals("> Hotspot is off", fail.getText().toString());
        assertEquals(ContextCompat.getColor(activity(), R.color.colorPrimary), fail.getCurrentTextColor());
    }

    @Test
    public void missingReplyDropsTheMeter() throws Exception {
        startMain();
        hotspot(true);
        try (Socket quiet = MeterConnectionTest.rawMeter(60)) {
            // The spinner grows from one entry to two once the raw meter connects, and drops back
            // to one when the meter is removed.
            waitFor(() -> spinner().getCount() == 2);
            select(60);
            // The two requests after selection are read and ignored. A 384-byte type 10000 frame
            // answers with the calibration size. The next request, code 5, gets a 13-byte type
            // 10002 frame, the state payload length, after which the meter's settings exist.
            MeterConnectionTest.readRequest(quiet);
            MeterConnectionTest.readRequest(quiet);
            quiet.getOutputStream().write(MeterConnectionTest.frame(60, 10000, new byte[384]));
            waitFor(() -> available(quiet) > 0);
            assertEquals(5, MeterConnectionTest.readRequest(quiet));
            quiet.getOutputStream().write(MeterConnectionTest.frame(60, 10002, new byte[13]));
            waitFor(() -> activity().getExpoMELFDataContainer().get(60L).getSettings() != null);
            // From here on the meter stays silent, so the answer check fails, the selection is
            // cleared and the meter leaves the spinner.
            AlertDialog dialog = openTroubleshoot();
            waitFor(() -> !activity().troubleshootRunning);
            assertEquals("> The meter did not answer", line(dialog, 7));
            assertFalse(activity().isDeviceSelected());
            assertEquals(1, spinner().getCount());
        }
    }

    @Test
    public void cancelStopsTheTroubleshoot() throws Exception {
        startMain();
        AlertDialog dialog = openTroubleshoot();
        waitFor(() -> activity().troubleshootRunning);
        // The negative button cancels the run: the flag drops and the dialog closes straight away.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity().troubleshootRunning);
        assertFalse(dialog.isShowing());
        // The check under way ends without writing to the closed dialog.
        Thread.sleep(1800);
        idle();
        assertEquals(1, console(dialog).getChildCount());
    }
}
