package ch.velrerio.expomelfapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import ch.velrerio.expomelfapp.activities.MainActivity;
import ch.velrerio.expomelfapp.fragments.MainFragment;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.MeterStandIn;

/**
 * Starts the main screen as the splash does, connects meter stand-ins on this machine and ends
 * both after each test, so that the next test's app can bind port 6666 again.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected final List<MeterStandIn> meters = new ArrayList<>();

    protected MainActivity startMain() {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    protected MainActivity activity() {
        return controller.get();
    }

    /** The phone tells the app that its hotspot is on (13) or off (11). */
    protected void hotspot(boolean on) {
        sendHotspotState(on);
        idle();
    }

    static void sendHotspotState(boolean on) {
        Intent intent = new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED");
        intent.putExtra(WifiManager.EXTRA_WIFI_STATE, on ? 13 : 11);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    protected MeterStandIn connect(long id, boolean locked) throws Exception {
        MeterStandIn meter = new MeterStandIn("127.0.0.1", 6666, id, locked);
        meter.start();
        meters.add(meter);
        return meter;
    }

    /** Connects a meter and selects it in the spinner, as a user does; waits for its state reply. */
    protected MeterStandIn connectAndSelect(long id) throws Exception {
        MeterStandIn meter = connect(id, false);
        waitFor(() -> spinner().getCount() > 1);
        select(id);
        waitFor(() -> meter.received.contains(5) && activity().getExpoMELFDataContainer().get(id) != null
                && activity().getExpoMELFDataContainer().get(id).getSettings() != null);
        return meter;
    }

    /** Main screen with the hotspot on and meter 42 selected; then a tap on a tile. */
    protected MeterStandIn openTileWithMeter(String tag) throws Exception {
        startMain();
        hotspot(true);
        MeterStandIn meter = connectAndSelect(42);
        ((MainFragment.OnFragmentInteractionListener) activity()).onTileClicked(tag);
        idle();
        return meter;
    }

    /**
     * The packets the meter received, in order, with each group of packets that the app sends
     * on separate threads at once compared in any order: [[1, 3], [5]] matches 1, 3, 5 and 3, 1, 5.
     */
    protected static void assertReceived(MeterStandIn meter, List<List<Integer>> groups) {
        int at = 0;
        for (List<Integer> group : groups) {
            assertTrue("received " + meter.received, meter.received.size() >= at + group.size());
            List<Integer> got = new ArrayList<>(meter.received.subList(at, at + group.size()));
            List<Integer> expected = new ArrayList<>(group);
            java.util.Collections.sort(got);
            java.util.Collections.sort(expected);
            assertEquals("received " + meter.received, expected, got);
            at += group.size();
        }
        assertEquals("received " + meter.received, at, meter.received.size());
    }

    protected Spinner spinner() {
        return activity().findViewById(R.id.spinner);
    }

    protected void select(long id) {
        selectRow(spinner(), id);
        idle();
    }

    /** Picks the meter's row, as a user does. */
    static void selectRow(Spinner spinner, long id) {
        for (int i = 1; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals("ExpoM-ELF: ID " + id)) spinner.setSelection(i);
        }
    }

    protected Fragment shownFragment() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container);
    }

    /** Runs the main looper, with its clock, in step with real time until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String lastToast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @After
    public void tearDown() {
        for (MeterStandIn meter : meters) meter.close();
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
    }
}
