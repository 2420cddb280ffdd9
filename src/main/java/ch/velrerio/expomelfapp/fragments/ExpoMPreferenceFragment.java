/*
 * Shows the device settings screen from the preferences_expom resource and keeps each known
 * preference's summary in step with the default shared preferences. onCreatePreferences loads the
 * screen and the store. onResume refreshes the ten listed summaries and registers a change
 * listener that sends every changed key through updatePreferenceSummary; onPause unregisters it,
 * so summaries follow writes only while the fragment is resumed. The sample-interval and band
 * preferences open this package's own dialog fragments in place of the library dialog. A click on
 * the set-RTC entry is passed to the hosting activity through OnFragmentInteractionListener, which
 * onAttach requires the host to implement.
 */
package ch.velrerio.expomelfapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.preferences.MultiSelectionPreference;
import ch.velrerio.expomelfapp.preferences.NumberPickerPreference;
import ch.velrerio.expomelfapp.utility.Constants;

public class ExpoMPreferenceFragment extends PreferenceFragmentCompat {

    private static final String TAG = "expom_debug";
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor sharedPrefEditor;
    /**
     * Host activity, set in onAttach and cleared to null in onDetach; it receives the set-RTC
     * request.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Held in a field so onPause can unregister the same object that onResume registered; a fresh
     * listener is built on every resume.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    public interface OnFragmentInteractionListener {
        /**
         * Called with a preference key and a value; for the set-RTC entry the value is an empty
         * string, because the key alone carries the request.
         */
        void onExpoMPreferenceUserInput(String prefKey, String userInput);
    }

    public ExpoMPreferenceFragment() {
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.d(TAG, "OnCreatePreferences ExpoMPreferenceFragment");
        addPreferencesFromResource(R.xml.preferences_expom);

        // The default shared preferences; every summary below is read from here, and the listener
        // registered in onResume fires on writes to this store.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPrefEditor = sharedPref.edit();

        // set on preference click listener for setRTC
        Preference setrtc_preference = (Preference) findPreference(getString(R.string.pref_setrtc_key));
        // Returning false leaves the click unhandled as far as the preference library is
        // concerned, so any default click behaviour of the preference still runs after the host is
        // told.
        setrtc_preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // tell the listener that the device RTC should be set
                mListener.onExpoMPreferenceUserInput(getString(R.string.pref_setrtc_key), "");
                return false;
            }
        });
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        Log.d(TAG, "onDisplayPreferenceDialog ExpomPreferenceFragment");

        // Each custom dialog is built only when both the key and the preference class match;
        // otherwise its variable stays null and the chain at the end falls through.
        DialogFragment numberPickerDialogFragment = null;
        // check if preference is number picker
        if (preference.getKey().equals(getString(R.string.pref_sample_interval_key))) {
            if (preference instanceof NumberPickerPreference) {
                // The picker opens at the stored interval, falling back to the minimum when
                // nothing is stored, and gets the minimum and maximum as its bounds.
                numberPickerDialogFragment = NumberPickerDialogFragment.newInstance(preference.getKey(), sharedPref.getInt(preference.getKey(), Constants.EXPOM_MIN_SAMPLE_INTERVAL), Constants.EXPOM_MIN_SAMPLE_INTERVAL, Constants.EXPOM_MAX_SAMPLE_INTERVAL);
            }
        }

        DialogFragment multiSelectionDialogFragment = null;
        if (preference.getKey().equals(getString(R.string.pref_band_setting_key))) {
            if (preference instanceof MultiSelectionPreference) {
                // The current band selection is read as a string, defaulting to the short
                // low-frequency label resource.
                multiSelectionDialogFragment = MultiSelectionDialogFragment.newInstance(preference.getKey(), sharedPref.getString(preference.getKey(), getString(R.string.meas_band_lf_short)));
            }
        }

        if (numberPickerDialogFragment != null) {
            // The dialog gets this fragment as its target so it can reach back to the screen that
            // opened it; the band dialog below is set up the same way.
            numberPickerDialogFragment.setTargetFragment(this, 0);
            numberPickerDialogFragment.show(getParentFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else if (multiSelectionDialogFragment != null) {
            multiSelectionDialogFragment.setTargetFragment(this, 0);
            multiSelectionDialogFragment.show(getParentFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            // Any other dialog preference gets the library's default dialog handling.
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Summaries are refreshed on every resume because values may have changed while the
        // listener was unregistered; each call handles one key, so the order here has no effect.
        updatePreferenceSummary(getString(R.string.pref_gps_switch_key));
        updatePreferenceSummary(getString(R.string.pref_imu_switch_key));
        updatePreferenceSummary(getString(R.string.pref_sample_interval_key));
        updatePreferenceSummary(getString(R.string.pref_band_setting_key));
        updatePreferenceSummary(getString(R.string.pref_batsoc_key));
        updatePreferenceSummary(getString(R.string.pref_vbat_key));
        updatePreferenceSummary(getString(R.string.pref_tempc_key));
        updatePreferenceSummary(getString(R.string.pref_fw_version_key));
        updatePreferenceSummary(getString(R.string.pref_prod_date_key));
        updatePreferenceSummary(getString(R.string.pref_last_caldate_key));

        // update summaries of changed values
        Log.d(TAG, "onResume ExpomPreferenceFragment");
        // set on shared preference changed listener
        prefListener =  new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                updatePreferenceSummary(key);
            }
        };
        // Registered after the initial refresh, so writes from now until onPause update the
        // matching summary as they happen.
        sharedPref.registerOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public void onPause() {
        //die Listenerobjecte müüend immer manuell unregister werde
        Log.d(TAG, "onPause ExpomPreferenceFragment");
        super.onPause();
        sharedPref.unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException if the host cannot receive preference input, so
        // mListener never holds an unrelated type.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Maps one key to its summary text by comparing it against each preference key resource in
     * turn; a key not listed here changes nothing. Values are read with fallbacks: switches
     * default to on, the sample interval to its minimum, battery, voltage and temperature to 0,
     * and the version and date entries to a dash.
     */
    private void updatePreferenceSummary(String key) {
        Log.d(TAG, "updatePreferenceSummaries ExpomPreferenceFragment");
        if (key.equals(getString(R.string.pref_gps_switch_key))) {
            SwitchPreferenceCompat prefSwitch = (SwitchPreferenceCompat) findPreference(key);
            // The switch state is also set from the stored value, so the toggle matches a value
            // written elsewhere and not just the summary text.
            if (sharedPref.getBoolean(key, true)) {
                prefSwitch.setSummary(getString(R.string.gps_module_enabled));
                prefSwitch.setChecked(true);
            } else {
                prefSwitch.setSummary(getString(R.string.gps_module_disabled));
                prefSwitch.setChecked(false);
            }
        } else if (key.equals(getString(R.string.pref_sample_interval_key))) {
            Preference prefSummary = findPreference(key);
            // For a stored interval of 10, the summary becomes 10, a space, then the seconds
            // string.
            prefSummary.setSummary(String.valueOf(sharedPref.getInt(key, Constants.EXPOM_MIN_SAMPLE_INTERVAL)) + " " + getString(R.string.seconds));
        } else if (key.equals(getString(R.string.pref_band_setting_key))) {
            Preference prefSummary = findPreference(key);
            prefSummary.setSummary(sharedPref.getString(key, getString(R.string.meas_band_lf_short)));
        } else if (key.equals(getString(R.string.pref_imu_switch_key))) {
            SwitchPreferenceCompat prefSwitch = (SwitchPreferenceCompat) findPreference(key);
            if (sharedPref.getBoolean(key, true)) {
                prefSwitch.setSummary(getString(R.string.imu_enabled));
                prefSwitch.setChecked(true);
            } else {
                prefSwitch.setSummary(getString(R.string.imu_disabled));
                prefSwitch.setChecked(false);
            }
        } else if (key.equals(getString(R.string.pref_batsoc_key))) {
            Preference prefSummary = findPreference(key);
            // The integer is placed into the summary format resource with String.format, so that
            // resource must hold a matching integer placeholder; voltage and temperature below
            // work the same way.
            prefSummary.setSummary(String.format(getString(R.string.pref_batsoc_summary), sharedPref.getInt(key, 0)));
        } else if (key.equals(getString(R.string.pref_vbat_key))) {
            Preference prefSummary = findPreference(key);
            prefSummary.setSummary(String.format(getString(R.string.pref_vbat_summary), sharedPref.getInt(key, 0)));
        } else if (key.equals(getString(R.string.pref_tempc_key))) {
            Preference prefSummary = findPreference(key);
            prefSummary.setSummary(String.format(getString(R.string.pref_tempc_summary), sharedPref.getInt(key, 0)));
        } else if (key.equals(getString(R.string.pref_fw_version_key))) {
            Preference prefSummary = findPreference(key);
            prefSummary.setSummary(sharedPref.getString(key, "-"));
        } else if (key.equals(getString(R.string.pref_prod_date_key))) {
            Preference prefSummary = findPreference(key);
            prefSummary.setSummary(sharedPref.getString(key, "-"));
        } else if (key.equals(getString(R.string.pref_last_caldate_key))) {
            Preference prefSummary = findPreference(key);
            prefSummary.setSummary(sharedPref.getString(key, "-"));
        }
    }



}
