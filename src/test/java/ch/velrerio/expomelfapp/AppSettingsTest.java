/*
 * Drives the app-settings screen through the main activity's options menu. Each test opens the
 * preference fragment with open(), clicks preferences, and then checks their summaries, the toasts
 * they show, the default shared preferences they write and the browser choosers they start. pref
 * finds each preference by its key string resource, so the tests use the same key the fragment
 * uses.
 */
package ch.velrerio.expomelfapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import ch.velrerio.expomelfapp.fragments.AppPreferenceFragment;
import ch.velrerio.expomelfapp.fragments.LegalDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** App settings, the easter-egg count and the legal dialog. */
public class AppSettingsTest extends AppTestBase {

    /**
     * Starts the main activity and picks the settings entry from its menu; idle() lets the
     * fragment transaction finish before the title and the shown fragment are read.
     */
    private AppPreferenceFragment open() {
        startMain();
        shadowOf(activity()).clickMenuItem(R.id.main_app_settings);
        idle();
        assertEquals("App settings", activity().getSupportActionBar().getTitle().toString());
        return (AppPreferenceFragment) shownFragment();
    }

    private Preference pref(AppPreferenceFragment fragment, int key) {
        return fragment.findPreference(activity().getString(key));
    }

    @Test
    public void setupGuideSwitchSummaryAndVersion() {
        AppPreferenceFragment fragment = open();
        Preference guide = pref(fragment, R.string.pref_setupguide_at_startup_key);
        assertEquals("The setup guide is shown at startup", guide.getSummary().toString());
        ((SwitchPreferenceCompat) guide).performClick();
        idle();
        // The click turns the switch off from its initial on state, so the summary changes and the
        // stored value becomes false; the default of true passed to getBoolean makes a missing key
        // fail the check.
        assertEquals("The setup guide is not shown at startup", guide.getSummary().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity())
                .getBoolean(activity().getString(R.string.pref_setupguide_at_startup_key), true));
        assertEquals("1.0", pref(fragment, R.string.pref_app_version_key).getSummary().toString());
    }

    @Test
    public void fiveTapsOnTheVersionToggleTheEasterEgg() {
        AppPreferenceFragment fragment = open();
        Preference version = pref(fragment, R.string.pref_app_version_key);
        int toasts = ShadowToast.shownToastCount();
        // The first tap shows no toast, and taps two to five count down 3, 2 and 1 and then enable
        // the easter egg, so five taps in all flip the setting.
        version.performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        String[] expected = {"3 more taps to enable the easter egg", "2 more taps to enable the easter egg",
                "1 more taps to enable the easter egg", "Easter egg enabled"};
        for (String text : expected) {
            version.performClick();
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
        String key = activity().getString(R.string.pref_easter_egg);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity()).getBoolean(key, false));
        // Once the easter egg is enabled, four more taps reach the last countdown toast for
        // disabling and the fifth turns it off, so the count starts over after each toggle.
        for (int i = 0; i < 4; i++) version.performClick();
        assertEquals("1 more taps to disable the easter egg", ShadowToast.getTextOfLatestToast());
        version.performClick();
        assertEquals("Easter egg disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity()).getBoolean(key, false));
    }

    @Test
    public void websiteAndLegalLinksOpenABrowserChooser() {
        AppPreferenceFragment fragment = open();
        pref(fragment, R.string.pref_legal_key).performClick();
        idle();
        // The legal preference shows its dialog as a fragment under the preference library's
        // dialog tag, which is why the lookup uses that string.
        LegalDialogFragment legal = (LegalDialogFragment) activity().getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        // links and urls are parallel arrays: the text view at index i must start a chooser whose
        // wrapped view intent points at the website string at the same index.
        int[] links = {R.id.legal_dialog_preference_mpandroidchart_textview, R.id.legal_dialog_preference_fab_textview,
                R.id.legal_dialog_preference_materialintroscreen_textview, R.id.legal_dialog_preference_acra_textview,
                R.id.legal_dialog_preference_termsandservices_textview};
        int[] urls = {R.string.mpandroidchart_website, R.string.floatingactionbutton_website, R.string.materialintroscreen_website,
                R.string.acra_website, R.string.app_terms_and_services_website};
        for (int i = 0; i < links.length; i++) {
            ((TextView) legal.getDialog().findViewById(links[i])).performClick();
            Intent chooser = shadowOf(activity()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(activity().getString(urls[i]), view.getDataString());
        }
        // Dismissing the dialog and idling remove it before the website preference is clicked.
        legal.getDialog().dismiss();
        idle();

        pref(fragment, R.string.pref_website_key).performClick();
        // The website preference also finishes the activity; the test checks this along with the
        // address that the chooser wraps.
        assertTrue(activity().isFinishing());
        Intent chooser = shadowOf(activity()).getNextStartedActivity();
        assertEquals("http://www.company.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}
