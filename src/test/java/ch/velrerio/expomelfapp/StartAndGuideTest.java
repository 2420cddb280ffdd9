/*
 * Drives the splash screen and the hotspot setup guide under Robolectric, reading which activity
 * each one starts from the recorded intents. The splash starts its target only after a delay on
 * the main looper, so splashTarget advances the clock. Slide changes in the guide are likewise
 * posted, so slideTitle idles the looper before reading the title. A boolean preference decides
 * whether the splash opens the guide or the main screen, and with nothing set it opens the guide.
 */
package ch.velrerio.expomelfapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import ch.velrerio.expomelfapp.activities.HotspotSetupGuideActivity;
import ch.velrerio.expomelfapp.activities.IntroActivity;
import ch.velrerio.expomelfapp.activities.MainActivity;
import ch.velrerio.expomelfapp.application.ExpomELFApplication;
import ch.velrerio.expomelfapp.application.ExpomELFApplication_HiltComponents;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/** The start and the setup guide. */
public class StartAndGuideTest extends AppTestBase {

    private Intent splashTarget() {
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        // Two seconds of looper time let the splash's delayed start run; the started intent is
        // recorded on the application's shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(intro.get().isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startBuildsTheComponentStartsTheCrashReporterAndOpensTheGuideFirst() {
        ExpomELFApplication application = (ExpomELFApplication) RuntimeEnvironment.getApplication();
        // By the time the application exists, Hilt has built its singleton component and ACRA has
        // installed its real reporter.
        assertTrue(application.generatedComponent() instanceof ExpomELFApplication_HiltComponents.SingletonC);
        assertEquals("org.acra.reporter.ErrorReporterImpl", ACRA.getErrorReporter().getClass().getName());
        assertEquals(HotspotSetupGuideActivity.class.getName(), splashTarget().getComponent().getClassName());
    }

    @Test
    public void startWithoutTheGuideOpensTheMainScreen() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the splash already reads false when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_setupguide_at_startup_key), false).commit();
        assertEquals(MainActivity.class.getName(), splashTarget().getComponent().getClassName());
    }

    private String slideTitle(HotspotSetupGuideActivity guide) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) guide.findViewById(R.id.slide_title)).getText().toString();
    }

    private Button button(HotspotSetupGuideActivity guide, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the search string, ignoring
        // case. The first match is taken, and if nothing matches, get(0) throws.
        guide.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    @Test
    public void guidePagesThroughSixSlidesAndTheLastOneOpensTheMainScreen() {
        HotspotSetupGuideActivity guide = Robolectric.buildActivity(HotspotSetupGuideActivity.class).setup().get();
        assertEquals(guide.getString(R.string.slide1_title), slideTitle(guide));
        for (int slide = 2; slide <= 6; slide++) {
            button(guide, ">").performClick();
            // Titles come from the string resources slide2_title to slide6_title, looked up by
            // name.
            assertEquals(guide.getString(guide.getResources().getIdentifier("slide" + slide + "_title", "string", guide.getPackageName())), slideTitle(guide));
        }
        assertFalse(guide.isFinishing());
        // On the sixth slide, the same button leaves the guide and starts the main screen.
        button(guide, ">").performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipLeavesTheGuideAndOpensMainOnlyWhenNotOpenedFromThere() {
        HotspotSetupGuideActivity guide = Robolectric.buildActivity(HotspotSetupGuideActivity.class).setup().get();
        button(guide, ">").performClick();
        slideTitle(guide);
        button(guide, guide.getString(R.string.skip_setup_guide)).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // With the extra that marks a start from the main screen, skipping only finishes the guide
        // and starts nothing.
        Intent fromMain = new Intent(RuntimeEnvironment.getApplication(), HotspotSetupGuideActivity.class)
                .putExtra(MainActivity.APP_START_HOTSPOTGUIDE_FROM_MAIN_TAG, true);
        HotspotSetupGuideActivity opened = Robolectric.buildActivity(HotspotSetupGuideActivity.class, fromMain).setup().get();
        slideTitle(opened);
        button(opened, opened.getString(R.string.skip_setup_guide)).performClick();
        assertTrue(opened.isFinishing());
        assertNull(shadowOf(opened).getNextStartedActivity());
    }
}
