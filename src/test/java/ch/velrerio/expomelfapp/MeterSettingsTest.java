/*
 * Tests the meter settings screen, an ExpoMPreferenceFragment opened from its tile with meter 42
 * selected. Each test reads preference summaries, drives preference dialogs or the back
 * dispatcher, and then checks which packet types and payloads the MeterStandIn received. Writes,
 * clock sets and settings requests are sent off the main thread, so their results are awaited with
 * waitFor instead of a single idle().
 */
package ch.velrerio.expomelfapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import ch.velrerio.expomelfapp.fragments.ExpoMPreferenceFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.MeterStandIn;

/** The meter settings screen, its write, clock and back rules. */
public class MeterSettingsTest extends AppTestBase {
    /**
     * Set by openSettings or connectAndSelect; its received types and payloads are what the
     * assertions read.
     */
    private MeterStandIn meter;

    /**
     * Opening the tile connects and selects the meter; the wait covers the fragment being swapped
     * in after that.
     */
    private ExpoMPreferenceFragment openSettings() throws Exception {
        meter = openTileWithMeter("expom_preference_fragment");
        waitFor(() -> shownFragment() instanceof ExpoMPreferenceFragment);
        return (ExpoMPreferenceFragment) shownFragment();
    }

    private String summary(PreferenceFragmentCompat fragment, int key) {
        return String.valueOf(fragment.findPreference(activity().getString(key)).getSummary());
    }

    private DialogFragment preferenceDialog(PreferenceFragmentCompat fragment, int key) {
        fragment.onDisplayPreferenceDialog(fragment.findPreference(activity().getString(key)));
        idle();
        // Calls onDisplayPreferenceDialog directly instead of clicking, then finds the shown
        // dialog fragment by the tag the preference library gives its dialogs.
        return (DialogFragment) activity().getSupportFragmentManager().findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
    }

    @Test
    public void settingsScreenShowsTheMetersSettingsAndState() throws Exception {
        ExpoMPreferenceFragment fragment = openSettings();
        // Opening the screen adds requests 5 and 4 after the selection's 1, 3 and 5; the summaries
        // below are filled from the replies.
        assertReceived(meter, List.of(List.of(1, 3), List.of(5), List.of(5, 4)));
        assertEquals("Meter 42 settings", activity().getSupportActionBar().getTitle().toString());
        assertTrue(((SwitchPreferenceCompat) fragment.findPreference(activity().getString(R.string.pref_gps_switch_key))).isChecked());
        assertEquals("GPS module enabled", summary(fragment, R.string.pref_gps_switch_key));
        assertEquals("IMU disabled", summary(fragment, R.string.pref_imu_switch_key));
        assertEquals("10 seconds", summary(fragment, R.string.pref_sample_interval_key));
        assertEquals("LF | HB", summary(fragment, R.string.pref_band_setting_key));
        assertEquals("76 %", summary(fragment, R.string.pref_batsoc_key));
        assertEquals("3900 mV", summary(fragment, R.string.pref_vbat_key));
        assertEquals("25 °C", summary(fragment, R.string.pref_tempc_key));
        assertEquals("1.4.2.0", summary(fragment, R.string.pref_fw_version_key));
        assertEquals("Nov 2025", summary(fragment, R.string.pref_prod_date_key));
        assertEquals("12 Mar 2026", summary(fragment, R.string.pref_last_caldate_key));
    }

    @Test
    public void setClockSendsPacket1001AndWriteSendsThePreferences() throws Exception {
        ExpoMPreferenceFragment fragment = openSettings();
        fragment.findPreference(activity().getString(R.string.pref_setrtc_key)).performClick();
        // The toast follows the send, which runs on a thread of its own.
        waitFor(() -> meter.received.contains(1001) && ShadowToast.showedToast(activity().getString(R.string.expomelf_rtc_write_success)));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity());
        // commit stores the values at once, and the next idle() lets the summary catch up to 30
        // seconds.
        prefs.edit().putInt(activity().getString(R.string.pref_sample_interval_key), 30)
                .putString(activity().getString(R.string.pref_band_setting_key), "LF | HF").commit();
        idle();
        assertEquals("30 seconds", summary(fragment, R.string.pref_sample_interval_key));
        shadowOf(activity()).clickMenuItem(R.id.main_write_expom_settings);
        waitFor(() -> meter.received.contains(1000) && ShadowToast.showedToast(activity().getString(R.string.expomelf_settings_write_success)));
        // With interval 30 and bands LF | HF the written type 1000 payload is exactly these five
        // bytes.
        assertArrayEquals(new byte[]{1, 0, 0, 120, 0x0A}, meter.payloads.get(meter.received.indexOf(1000)));
        // After the write the meter's settings object matches the shared preferences.
        assertTrue(activity().getExpoMELFDataContainer().get(42L).getSettings()
                .isSharedPreferencesAndExpoMELFSettingsSynchronized(activity(), prefs));

        // The meter keeps what was written: its next settings reply carries it.
        prefs.edit().putInt(activity().getString(R.string.pref_sample_interval_key), 4).commit();
        // Counting type 4 requests first makes the wait pass only on a new request, whose reply
        // sets the interval back from 4 to the 30 the meter kept.
        int settingsRequests = java.util.Collections.frequency(meter.received, 4);
        activity().sendPacket(4, false);
        waitFor(() -> java.util.Collections.frequency(meter.received, 4) > settingsRequests
                && prefs.getInt(activity().getString(R.string.pref_sample_interval_key), 0) == 30);
        assertEquals("LF | HF", prefs.getString(activity().getString(R.string.pref_band_setting_key), ""));
    }

    @Test
    public void otherActionBarItemsSendNoWrite() throws Exception {
        startMain();
        hotspot(true);
        meter = connectAndSelect(42);
        // Hotspot, app settings and battery are clicked in turn; the 300 ms sleep gives any send
        // thread time to run before checking that no type 1000 write went out.
        int[] items = {R.id.main_hotspot, R.id.main_app_settings, R.id.main_battery};
        for (int item : items) shadowOf(activity()).clickMenuItem(item);
        Thread.sleep(300);
        idle();
        assertFalse(meter.received.contains(1000));
    }

    @Test
    public void backWithUnsentEditsAsksAndWritesOnYes() throws Exception {
        ExpoMPreferenceFragment fragment = openSettings();
        ((SwitchPreferenceCompat) fragment.findPreference(activity().getString(R.string.pref_imu_switch_key))).performClick();
        idle();
        assertEquals("IMU enabled", summary(fragment, R.string.pref_imu_switch_key));
        // The IMU switch was flipped, so back asks first; confirming writes the settings and then
        // shows the main fragment.
        activity().getOnBackPressedDispatcher().onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> meter.received.contains(1000));
        // The second payload byte follows the IMU switch: 1 here, 0 in the earlier write where the
        // IMU stayed disabled.
        assertEquals(1, meter.payloads.get(meter.received.indexOf(1000))[1]);
        waitFor(() -> "main_fragment".equals(shownFragment().getTag()));
    }

    @Test
    public void backWithoutEditsLeavesAtOnce() throws Exception {
        openSettings();
        // Back without edits must open no dialog, so the shown-dialog count stays the same.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity().getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("main_fragment", shownFragment().getTag());
    }

    @Test
    public void intervalPickerIsBoundedAndAtLeastOneBandStays() throws Exception {
        ExpoMPreferenceFragment fragment = openSettings();
        DialogFragment picker = preferenceDialog(fragment, R.string.pref_sample_interval_key);
        NumberPicker numberPicker = picker.getDialog().findViewById(R.id.number_picker_preference);
        // The picker is bounded to 4..600 and opens on the meter's 10.
        assertEquals(4, numberPicker.getMinValue());
        assertEquals(600, numberPicker.getMaxValue());
        assertEquals(10, numberPicker.getValue());
        numberPicker.setValue(45);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("45 seconds", summary(fragment, R.string.pref_sample_interval_key));

        DialogFragment bands = preferenceDialog(fragment, R.string.pref_band_setting_key);
        CheckBox lf = bands.getDialog().findViewById(R.id.multi_selector_preference_lf_checkbox);
        CheckBox hb = bands.getDialog().findViewById(R.id.multi_selector_preference_hb_checkbox);
        assertTrue(lf.isChecked());
        assertTrue(hb.isChecked());
        lf.setChecked(false);
        hb.setChecked(false);
        // Unchecking the last checked band is undone with an alert toast, so HB stays checked
        // while LF is off.
        assertTrue(hb.isChecked());
        assertEquals(activity().getString(R.string.meas_band_no_selection_alert), ShadowToast.getTextOfLatestToast());
        ((CheckBox) bands.getDialog().findViewById(R.id.multi_selector_preference_mf_checkbox)).setChecked(true);
        ((AlertDialog) bands.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Adding MF gives MF | HB once confirmed.
        assertEquals("MF | HB", summary(fragment, R.string.pref_band_setting_key));
    }
}
