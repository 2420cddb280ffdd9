/*
 * Hands an exception straight to ACRA's error reporter and follows the path it takes. next polls
 * until the app has started an activity, and the test builds the crash dialog activity from that
 * intent. It checks the dialog's title, text, icon and theme against the app's resources, confirms
 * it, and then waits for the mail intent that the confirmation starts.
 */
package ch.velrerio.expomelfapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.dialog.CrashReportDialog;
import org.acra.sender.JobSenderService;
import org.acra.sender.LegacySenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A crash report goes through the reporter's dialog and then out by mail. */
@RunWith(AppTestRunner.class)
public class CrashReportTest {

    /**
     * Tries up to 500 times, idling the main looper and sleeping 10 ms between tries, so it gives
     * the app at least five seconds before it fails.
     */
    private static Intent next(java.util.function.Supplier<Intent> started) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = started.get();
            if (intent != null) return intent;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void crashShowsTheDialogThenMailsTheReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ACRA.getErrorReporter().handleException(new RuntimeException("boom"));
        Intent dialogIntent = next(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(CrashReportDialog.class.getName(), dialogIntent.getComponent().getClassName());

        CrashReportDialog activity = Robolectric.buildActivity(CrashReportDialog.class, dialogIntent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.crash_dialog_title), shadowOf(dialog).getTitle().toString());
        ArrayList<View> text = new ArrayList<>();
        // Exactly one view in the dialog must show the configured crash text.
        dialog.getWindow().getDecorView().findViewsWithText(text, app.getString(R.string.crash_dialog_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, text.size());
        ImageView icon = dialog.findViewById(android.R.id.icon);
        assertEquals(R.drawable.faw, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // callGetThemeResId reads the theme the activity was given, which shows the dialog
        // activity uses the app's alert-dialog style.
        assertEquals(R.style.AppAlertDialog, (int) shadowOf(activity).callGetThemeResId());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent mail = next(() -> shadowOf(app).getNextStartedActivity());
        assertArrayEquals(new String[]{"crash.reports@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The recipients are an extra on the outer intent, while its selector carries the SENDTO
        // action.
        assertEquals(Intent.ACTION_SENDTO, mail.getSelector().getAction());
    }
}
