/*
 * Shows a six-slide intro pager that walks the user through hotspot setup, each slide built from a
 * title string, a description string and a drawable. Every slide carries a message button that
 * skips the guide, and finishing the pager takes the same exit path. The only state is whether the
 * launching intent flagged the start as coming from the main screen. When it did, exiting just
 * closes the guide; otherwise exiting also opens MainActivity.
 */
package ch.velrerio.expomelfapp.activities;

import android.content.Intent;
import android.os.Bundle;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.fragments.HotspotSetupGuideSlideFragment;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;
import io.github.dreierf.materialintroscreen.MessageButtonBehaviour;

public class HotspotSetupGuideActivity extends MaterialIntroActivity {
    /**
     * Stays false when the intent has no extras or lacks the flag, and false makes an exit open
     * MainActivity.
     */
    private boolean startedFromMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableLastSlideAlphaExitTransition(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getBoolean returns false for a missing key, so only an explicit true keeps
            // the exit from starting MainActivity.
            startedFromMain = extras.getBoolean("APP_START_HOTSPOTGUIDE_FROM_MAIN");
        }

        // The back button fades in as it enters, with its alpha tracking the enter percentage the
        // library passes in.
        getBackButtonTranslationWrapper().setEnterTranslation((view, percentage) -> view.setAlpha(percentage));

        // Slides appear in the order added, and all six use the same skip behaviour, so skipping
        // from any slide exits exactly as finishing does.
        addSlide(
                HotspotSetupGuideSlideFragment.newInstance(
                        getString(R.string.slide1_title),
                        getString(R.string.slide1_description),
                        R.drawable.faw_whitebg),
                new MessageButtonBehaviour(v -> exitHotspotSetupGuide(), getString(R.string.skip_setup_guide)));

        addSlide(
                HotspotSetupGuideSlideFragment.newInstance(
                        getString(R.string.slide2_title),
                        getString(R.string.slide2_description),
                        R.drawable.app_hotspot_icon),
                new MessageButtonBehaviour(v -> exitHotspotSetupGuide(), getString(R.string.skip_setup_guide)));

        addSlide(
                HotspotSetupGuideSlideFragment.newInstance(
                        getString(R.string.slide3_title),
                        getString(R.string.slide3_description),
                        R.drawable.app_hotspot_setup),
                new MessageButtonBehaviour(v -> exitHotspotSetupGuide(), getString(R.string.skip_setup_guide)));

        addSlide(
                HotspotSetupGuideSlideFragment.newInstance(
                        getString(R.string.slide4_title),
                        getString(R.string.slide4_description),
                        R.drawable.app_select_device),
                new MessageButtonBehaviour(v -> exitHotspotSetupGuide(), getString(R.string.skip_setup_guide)));

        addSlide(
                HotspotSetupGuideSlideFragment.newInstance(
                        getString(R.string.slide5_title),
                        getString(R.string.slide5_description),
                        R.drawable.app_device_selected),
                new MessageButtonBehaviour(v -> exitHotspotSetupGuide(), getString(R.string.skip_setup_guide)));

        addSlide(
                HotspotSetupGuideSlideFragment.newInstance(
                        getString(R.string.slide6_title),
                        getString(R.string.slide6_description),
                        R.drawable.tick),
                new MessageButtonBehaviour(v -> exitHotspotSetupGuide(), getString(R.string.skip_setup_guide)));
    }

    /**
     * finish() only schedules this activity to close, so starting MainActivity afterwards still
     * works. When startedFromMain is true nothing new is started and the user returns to whatever
     * launched the guide.
     */
    public void exitHotspotSetupGuide() {
        finish();
        if (!startedFromMain) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
        }
    }

    /**
     * Called by the intro library when the pager completes; delegating makes completing the guide
     * behave the same as skipping it.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        exitHotspotSetupGuide();
    }
}
