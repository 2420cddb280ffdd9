/*
 * Runs the whole app inside one test as a session someone can watch. run applies system properties
 * to the preferences, starts IntroActivity and then loops until start.seconds run out, moving the
 * main looper forward in step with wall time. On each turn, follow switches to any activity the
 * app started, queued commands run in order unless a wait is pending, and report prints a screen
 * summary only when it differs from the last one. The fields carry the current controller, the
 * command queue, the wait deadline, the toasts already seen and the last printed line from one
 * turn to the next.
 */
package ch.velrerio.expomelfapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import ch.velrerio.expomelfapp.activities.IntroActivity;
import ch.velrerio.expomelfapp.activities.MainActivity;
import ch.velrerio.expomelfapp.fragments.MainFragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

/**
 * The app's start under Robolectric, its host here: the real Application, then the launcher
 * activity, each activity it starts followed, kept running for start.seconds and printing what a
 * person would see change. Settings (system properties):
 * start.seconds (60), start.guide (true: "setup guide at startup" as on a first start),
 * start.hotspot (true: the phone's hotspot is on), start.do (commands separated by ';'),
 * start.commands (a file whose appended lines are run as commands).
 * Commands: wait SECONDS | hotspot on|off | select ID | tile TAG | menu ID_NAME | sample |
 * longpress | back | dialog yes|no | skip.
 */
@RunWith(AppTestRunner.class)
public class AppStart {
    /**
     * follow builds only activities whose component lies in this package, and the same name is
     * used to look up resource ids by name.
     */
    private static final String PACKAGE = "ch.velrerio.expomelfapp";
    private Application app;
    private ActivityController<? extends Activity> current;
    private final Deque<String> commands = new ArrayDeque<>();
    /**
     * Wall-clock milliseconds before which queued commands stay queued; it starts at zero, so
     * commands run at once until a wait sets it.
     */
    private long waitUntil;
    private int toastCount;
    private String shown = "";

    @Test
    public void run() throws Exception {
        long seconds = Long.parseLong(System.getProperty("start.seconds", "60"));
        app = RuntimeEnvironment.getApplication();
        // The setup-guide preference is written before any activity starts, so the intro activity
        // already sees it; commit writes synchronously, unlike apply.
        if (!Boolean.parseBoolean(System.getProperty("start.guide", "true"))) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean(app.getString(R.string.pref_setupguide_at_startup_key), false).commit();
        }
        String script = System.getProperty("start.do", "");
        // Blank pieces are dropped, so a trailing ';' or an empty property adds nothing; for
        // example "wait 2; back" queues "wait 2" and "back".
        for (String c : script.split(";")) if (!c.isBlank()) commands.add(c.trim());
        String commandFile = System.getProperty("start.commands", "");
        int commandLines = 0;
        // If start.hotspot is false the flag starts as true, so the automatic hotspot-on broadcast
        // is never sent.
        boolean hotspotSent = !Boolean.parseBoolean(System.getProperty("start.hotspot", "true"));

        current = Robolectric.buildActivity(IntroActivity.class).setup();
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            // Moving the looper's clock forward 50 ms and then sleeping 50 ms keeps posted delays
            // roughly in step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            follow();
            // The hotspot broadcast goes out only after the main activity is current, and only
            // once.
            if (!hotspotSent && current.get() instanceof MainActivity) {
                run("hotspot on");
                hotspotSent = true;
            }
            if (!commandFile.isEmpty() && new File(commandFile).exists()) {
                List<String> lines = Files.readAllLines(new File(commandFile).toPath());
                // commandLines counts the lines already queued, so each rereading of the file adds
                // only the lines appended since; if the file shrinks, nothing is added until it
                // grows past that count again.
                for (; commandLines < lines.size(); commandLines++) commands.add(lines.get(commandLines).trim());
            }
            while (!commands.isEmpty() && System.currentTimeMillis() >= waitUntil) run(commands.poll());
            report();
        }
        // The last activity is taken down and the looper is drained so that its teardown callbacks
        // run before the test ends.
        current.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the app asked for and ends the one that finished. */
    private void follow() throws ClassNotFoundException {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(PACKAGE)
                && next.getComponent().getClassName().startsWith(PACKAGE)) {
            // The class named in the started intent is loaded and built with that same intent, so
            // the new activity sees the extras the app put in it.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> previous = current;
            current = Robolectric.buildActivity(type, next).setup();
            // The previous activity is destroyed only if it finished itself; otherwise it stays
            // alive but is no longer tracked here.
            if (previous.get().isFinishing()) previous.pause().stop().destroy();
        } else if (next != null) {
            // Intents for other packages, such as choosers, are printed and not started.
            System.out.println("app opens outside itself: " + next);
        }
    }

    private void run(String command) {
        System.out.println("> " + command);
        // Words are split on runs of whitespace: the first picks the command and the second, where
        // one is needed, is its argument.
        String[] words = command.split("\\s+");
        Activity activity = current.get();
        switch (words[0]) {
            case "wait":
                // The main loop runs commands only while the time has reached waitUntil, so "wait
                // 1.5" holds every later command for 1500 ms, across loop turns.
                waitUntil = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                break;
            case "hotspot":
                AppTestBase.sendHotspotState(words[1].equals("on"));
                break;
            case "select":
                AppTestBase.selectRow(activity.findViewById(R.id.spinner), Long.parseLong(words[1]));
                break;
            case "tile": {
                GridView grid = activity.findViewById(R.id.grid_view_image_text);
                // The tag's index in MainFragment.gridViewFragmentTag is used as the grid
                // position, so the tiles are assumed to be in that array's order.
                int position = Arrays.asList(MainFragment.gridViewFragmentTag).indexOf(words[1]);
                grid.performItemClick(grid.getChildAt(position), position, position);
                break;
            }
            case "menu":
                // The argument is a resource id name, such as main_app_settings, looked up in this
                // package.
                shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(words[1], "id", PACKAGE));
                break;
            case "sample":
                activity.findViewById(R.id.fragment_plot_sample_fab).performClick();
                break;
            case "longpress":
                activity.findViewById(R.id.fragment_plot_sample_fab).performLongClick();
                break;
            case "back":
                ((AppCompatActivity) activity).getOnBackPressedDispatcher().onBackPressed();
                break;
            case "dialog": {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).getButton(words[1].equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                }
                break;
            }
            case "skip":
                for (View v : activity.getWindow().getDecorView().getTouchables()) {
                    if (v instanceof TextView && activity.getString(R.string.skip_setup_guide).contentEquals(((TextView) v).getText())) v.performClick();
                }
                break;
            default:
                System.out.println("unknown command: " + command);
        }
    }

    /** Prints what changed on the screen since the last look. */
    private void report() {
        if (ShadowToast.shownToastCount() > toastCount) {
            toastCount = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Activity activity = current.get();
        StringBuilder screen = new StringBuilder("screen: " + activity.getClass().getSimpleName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            screen.append(" | title: ").append(((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        if (activity instanceof MainActivity) {
            // The meter list, the tag of the fragment in the container, the chart's data sets and
            // the DC readings are each added only when present, so the line fits whichever screen
            // is shown.
            MainFragment main = (MainFragment) ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MAIN_FRAGMENT);
            if (main != null) screen.append(" | meters: ").append(main.getAvailableDevicesArray());
            Fragment shownFragment = ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container);
            if (shownFragment != null) screen.append(" | view: ").append(shownFragment.getTag());
            LineChart chart = activity.findViewById(R.id.fragment_plot_chart);
            if (chart != null && chart.getData() != null) {
                screen.append(" | plot:");
                for (ILineDataSet set : chart.getData().getDataSets()) {
                    screen.append(' ').append(set.getLabel()).append(" (").append(set.getEntryCount()).append(" points, max ").append(set.getYMax()).append(')');
                }
            }
            TextView total = activity.findViewById(R.id.fragment_dc_live_view_total_value);
            if (total != null) {
                screen.append(" | DC:");
                for (String axis : new String[]{"x", "y", "z", "total"}) {
                    // Value and unit views are found by composed id names, for example
                    // fragment_dc_live_view_x_value and fragment_dc_live_view_x_unit.
                    TextView value = activity.findViewById(activity.getResources().getIdentifier("fragment_dc_live_view_" + axis + "_value", "id", PACKAGE));
                    TextView unit = activity.findViewById(activity.getResources().getIdentifier("fragment_dc_live_view_" + axis + "_unit", "id", PACKAGE));
                    screen.append(' ').append(axis).append(' ').append(value.getText()).append(unit.getText());
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // A progress dialog is reported by its info text, and any other showing dialog simply
            // as open.
            TextView info = dialog.findViewById(R.id.fragment_progress_dialog_info_textview);
            screen.append(" | dialog: ").append(info != null ? info.getText() : "open");
        }
        // Printing only on change stops the 50 ms loop from repeating the same line.
        if (!Objects.equals(screen.toString(), shown)) {
            shown = screen.toString();
            System.out.println(shown);
        }
    }
}
