/*
 * Drives the app's meter server over real sockets on local port 6666, either with MeterStandIn
 * meters from the base class or with raw sockets that send only hand-built frames. frame builds a
 * packet, readRequest reads one the app sends, and waitFor and idle let the socket threads and the
 * main looper catch up before assertions on the spinner, toasts and the data container. Spinner
 * counts include the placeholder row, so one connected meter means a count of 2. The tests cover
 * registration, locked and malformed arrivals, selection requests, timeouts and drops.
 */
package ch.velrerio.expomelfapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.MeterStandIn;

/** Meter connections and selecting a meter, with the timeout and bad-calibration drops. */
public class MeterConnectionTest extends AppTestBase {

    /** A meter that registers over a plain socket and answers only what the test sends. */
    static Socket rawMeter(long id) throws Exception {
        // Writing a type 0 frame with a one-byte payload is all registration takes; the socket
        // then stays open and silent unless the test writes more.
        Socket socket = new Socket("127.0.0.1", 6666);
        socket.getOutputStream().write(frame(id, 0, new byte[]{0}));
        return socket;
    }

    /** A raw meter that registered and that the user then selected. */
    private Socket selectedRawMeter(long id) throws Exception {
        Socket socket = rawMeter(id);
        // Selecting before the row appears would find nothing, so the wait for count 2 comes
        // first.
        waitFor(() -> spinner().getCount() == 2);
        select(id);
        return socket;
    }

    /**
     * Layout: "MM2P", the id as a 4-byte int, the 2-byte type, three fixed bytes, six fixed bytes,
     * the payload length as an int, the payload, a zero int and "P2MM". The fixed part is
     * 4+4+2+3+6+4+4+4 = 31 bytes, so a 13-byte payload gives a 44-byte frame. Ids above the int
     * range are truncated by the cast.
     */
    static byte[] frame(long id, int type, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(31 + payload.length);
        b.put("MM2P".getBytes()).putInt((int) id).putShort((short) type).put(new byte[]{0, 0, 1})
                .put(new byte[]{26, 12, 18, 10, 30, 0}).putInt(payload.length).put(payload).putInt(0).put("P2MM".getBytes());
        return b.array();
    }

    /** Reads one request frame and returns its type. */
    static int readRequest(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // The 23 header bytes run up to and including the length field, which sits at offset 19;
        // the type sits at offset 8.
        byte[] header = new byte[23];
        in.readFully(header);
        // Skips the payload plus the 8 trailing bytes, the zero int and the end marker, so the
        // next call starts on a frame boundary.
        in.readFully(new byte[ByteBuffer.wrap(header).getInt(19) + 8]);
        return ByteBuffer.wrap(header).getShort(8);
    }

    private List<String> rows() {
        // Null when the main fragment is absent, so a failed comparison shows null rather than
        // throwing.
        return activity().getSupportFragmentManager().findFragmentByTag("main_fragment") == null ? null
                : ((ch.velrerio.expomelfapp.fragments.MainFragment) activity().getSupportFragmentManager().findFragmentByTag("main_fragment")).getAvailableDevicesArray();
    }

    @Test
    public void meterRegistersLockedOnlyToastsAndDropRemovesTheRow() throws Exception {
        startMain();
        MeterStandIn meter = connect(42, false);
        waitFor(() -> spinner().getCount() == 2);
        assertEquals("ExpoM-ELF: ID 42", spinner().getItemAtPosition(1));
        assertEquals("Meter 42 connected", lastToast());

        // A locked meter only toasts; the row list still holds just meter 42.
        connect(7, true);
        waitFor(() -> "Meter 7 is locked".equals(lastToast()));
        assertEquals(Arrays.asList("ExpoM-ELF: ID 42"), rows());

        // Closing the meter removes its row, leaving the placeholder alone.
        meter.close();
        waitFor(() -> spinner().getCount() == 1);
    }

    @Test
    public void badConnectionAttemptsRegisterNothing() throws Exception {
        startMain();
        // A connection that is reset on arrival leaves the server listening.
        Socket reset = new Socket("127.0.0.1", 6666);
        // Linger on with a zero timeout makes close send a reset instead of a normal shutdown, so
        // the server sees the connection fail on arrival.
        reset.setSoLinger(true, 0);
        reset.close();
        // The sleep gives the server thread time to meet the reset; the activity must still be
        // running afterwards.
        Thread.sleep(300);
        idle();
        assertFalse(activity().isFinishing());
        byte[] wrong = frame(9, 0, new byte[]{0});
        // Changing the first start-marker byte makes the frame invalid, so no row may appear for
        // id 9; a good meter on the same server then still registers.
        wrong[0] = 'X';
        try (Socket socket = new Socket("127.0.0.1", 6666)) {
            socket.getOutputStream().write(wrong);
            Thread.sleep(300);
            idle();
            assertEquals(1, spinner().getCount());
            connect(42, false);
            waitFor(() -> spinner().getCount() == 2);
        }
    }

    @Test
    public void droppingAMeterListedAboveTheSelectedOneKeepsTheSelection() throws Exception {
        startMain();
        for (long id = 41; id <= 43; id++) {
            MeterStandIn meter = connect(id, false);
            // The placeholder row plus one per meter: id 41 gives 2 rows, 43 gives 4.
            int rows = (int) (id - 39);
            waitFor(() -> spinner().getCount() == rows);
        }
        select(42);
        // Waiting for request 5 on the second meter in the list makes sure the selection of 42
        // took effect before the drop.
        waitFor(() -> meters.get(1).received.contains(5));
        meters.get(0).close();
        // Dropping the first meter takes the count from 4 to 3 and moves 42 up a row, yet the
        // spinner and the activity still point at 42.
        waitFor(() -> spinner().getCount() == 3);
        assertEquals("ExpoM-ELF: ID 42", spinner().getSelectedItem());
        assertEquals(42, activity().getSelectedDeviceId());
    }

    @Test
    public void packetsSentBackToBackAreEachHandled() throws Exception {
        startMain();
        try (Socket meter = selectedRawMeter(50)) {
            // Two frames with 13-byte payloads are 2 × (31 + 13) = 88 bytes, written in one call
            // so they can arrive together and the reader must split them.
            ByteBuffer both = ByteBuffer.allocate(88);
            for (int battery : new int[]{76, 30}) {
                both.put(frame(50, 10002, new byte[]{(byte) battery, 0x0F, 0x3C, 25, 1, 4, 2, 0, 26, 3, 12, 25, 11}));
            }
            meter.getOutputStream().write(both.array());
            // The first payload byte lands in batSOC; reaching 30, the value in the second frame,
            // shows that frame was handled too.
            waitFor(() -> activity().getExpoMELFDataContainer().get(50L).getSettings() != null
                    && activity().getExpoMELFDataContainer().get(50L).getSettings().batSOC == 30);
        }
    }

    @Test
    public void droppingTheSelectedMeterResetsTheView() throws Exception {
        startMain();
        hotspot(true);
        MeterStandIn meter = connectAndSelect(42);
        assertEquals(1, spinner().getSelectedItemPosition());
        meter.close();
        // Id -1 means no meter is selected; the spinner returns to the placeholder and the meter's
        // data is removed.
        waitFor(() -> activity().getSelectedDeviceId() == -1);
        assertEquals("Meter 42 disconnected", lastToast());
        assertFalse(activity().isDeviceSelected());
        assertEquals(0, spinner().getSelectedItemPosition());
        assertNull(activity().getExpoMELFDataContainer().get(42L));
    }

    @Test
    public void reconnectingMeterReplacesItsSocket() throws Exception {
        startMain();
        MeterStandIn first = connect(42, false);
        waitFor(() -> spinner().getCount() == 2);
        MeterStandIn second = connect(42, false);
        // The pause leaves time for the second connection to replace the first; afterwards only
        // one row may remain.
        Thread.sleep(700);
        waitFor(() -> spinner().getCount() == 2 && "Meter 42 connected".equals(lastToast()));
        select(42);
        waitFor(() -> second.received.contains(5) && activity().getExpoMELFDataContainer().get(42L).getSettings() != null);
        // The selection's requests go to the newer socket, so the first meter never gets request
        // 3.
        assertFalse(first.received.contains(3));
    }

    @Test
    public void selectingSendsSelectCalibrationAndStateAndDeselectsTheOldMeter() throws Exception {
        startMain();
        MeterStandIn a = connectAndSelect(42);
        assertReceived(a, List.of(List.of(1, 3), List.of(5)));
        // On selection the type 1 request carries 1 as its first payload byte; on deselection
        // later in this test it carries 2.
        assertEquals(1, a.payloads.get(a.received.indexOf(1))[0]);
        assertTrue(activity().getExpoMELFDataContainer().get(42L).isCalibDataAvailable());
        // Once the calibration data is in, the progress dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        MeterStandIn b = connect(43, false);
        waitFor(() -> spinner().getCount() == 3);
        select(43);
        // Selecting 43 sends a fourth request, type 1, to meter 42.
        waitFor(() -> a.received.size() == 4 && activity().getExpoMELFDataContainer().get(43L).getSettings() != null);
        assertReceived(a, List.of(List.of(1, 3), List.of(5), List.of(1)));
        assertEquals(2, a.payloads.get(3)[0]);
        assertReceived(b, List.of(List.of(1, 3), List.of(5)));
        assertEquals(43, activity().getSelectedDeviceId());
    }

    @Test
    public void silentMeterIsDroppedAfterFiveSeconds() throws Exception {
        startMain();
        try (Socket silent = selectedRawMeter(50)) {
            // The raw meter never answers, so the app's requests 1 and 3 are read and the progress
            // dialog stays up.
            assertEquals(1, readRequest(silent));
            assertEquals(3, readRequest(silent));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // After 4900 ms of looper time the meter is still listed; 200 ms more passes the
            // five-second limit, so the meter is dropped with a toast and deselected.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
            assertEquals(2, spinner().getCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Meter 50 is not responding"));
            assertEquals(1, spinner().getCount());
            assertFalse(activity().isDeviceSelected());
        }
    }

    @Test
    public void leavingTheAppWhileWaitingClosesTheProgressDialog() throws Exception {
        startMain();
        try (Socket silent = selectedRawMeter(50)) {
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The dialog fragment under this tag has no view of its own while its dialog is shown.
            assertNull(activity().getSupportFragmentManager().findFragmentByTag("fragment_edit_name").getView());
            // Pausing, stopping and saving state while waiting must close the progress dialog.
            controller.pause().stop().saveInstanceState(new Bundle());
            idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            controller.destroy();
            controller = null;
        }
    }

    @Test
    public void calibrationPacketWithoutCalibrationDropsTheMeter() throws Exception {
        startMain();
        try (Socket fake = selectedRawMeter(51)) {
            readRequest(fake);
            assertEquals(3, readRequest(fake));
            OutputStream out = fake.getOutputStream();
            // A type 10000 reply with ten zero bytes as payload arrives in place of calibration
            // data, and the meter is dropped and deselected.
            out.write(frame(51, 10000, new byte[10]));
            waitFor(() -> spinner().getCount() == 1);
            assertFalse(activity().isDeviceSelected());
        }
    }
}
