package ch.velrerio.expomelfapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.preferences.LegalDialogPreference;

/**
 * Settings screen for the app preferences. The hosting activity must implement
 * OnFragmentInteractionListener or attaching throws, and it is told about setup-guide changes.
 */
public class AppPreferenceFragment extends PreferenceFragmentCompat{
    private static final String TAG = AppPreferenceFragment.class.getSimpleName();

    private OnFragmentInteractionListener mListener;                // Reference to parent activity which can implement this interface for interacting with this Fragment

    private SharedPreferences sharedPref;                          // Preference manager to provide access to saved preferences

    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private SharedPreferences.Editor sharedPrefEditor;
    private int easterEggCounter = 0;
    private Toast easterEggToast;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String s) {
        Log.d(TAG, "OnCreatePreferences AppPreferenceFragment");
        addPreferencesFromResource(R.xml.preferences_app);
        // Obtain the shared Preferences and an editor for them.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPrefEditor = sharedPref.edit();

        Preference website = findPreference(getString(R.string.pref_website_key));
        website.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The hosting activity is finished first, then the chooser is started from this
                // fragment, so leaving the browser does not return to this screen.
                getActivity().finish();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( "http://"+getString(R.string.website)));
                AppPreferenceFragment.this.startActivity(Intent.createChooser(browserIntent, "Chose browser"));
                // Returning false leaves the click unconsumed, so the preference's default
                // handling still runs.
                return false;
            }
        });

        Preference appVersion = findPreference(getString(R.string.pref_app_version_key));
        try {
            // getPackageInfo can throw if the package is not found; any failure shows the
            // not-available text instead of a version.
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            appVersion.setSummary(versionName);
        } catch (Exception e) {
            e.printStackTrace();
            appVersion.setSummary(getString(R.string.not_available));
        }

        appVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Tap counter for the version entry, ranging 0 to 5. Tap 1 shows nothing, taps 2
                // to 4 show how many remain (3, 2, 1), and tap 5 flips the easter-egg flag and
                // resets to 0. The count restarts when the fragment is recreated.
                easterEggCounter++;
                // Cancelling the previous toast keeps rapid taps from queuing up messages.
                if(easterEggToast != null) {easterEggToast.cancel();}
                if(easterEggCounter >= 2 && easterEggCounter <= 5) {
                    if(sharedPref.getBoolean(getString(R.string.pref_easter_egg), false)) {
                        // Easteregg is active
                        if (easterEggCounter == 5) {
                            sharedPrefEditor.putBoolean(getString(R.string.pref_easter_egg), false);
                            // commit() writes synchronously, so the flag is stored before the
                            // toast appears. The change listener ignores this key.
                            sharedPrefEditor.commit();
                            easterEggCounter = 0;
                            easterEggToast =
                                    Toast.makeText(getActivity(), getString(R.string.easter_egg_disabled), Toast.LENGTH_SHORT);
                            easterEggToast.show();
                        } else {
                            easterEggToast =
                                    Toast.makeText(getActivity(), String.format(getString(R.string.easter_egg_notification_disable), 5 - easterEggCounter), Toast.LENGTH_SHORT);
                            easterEggToast.show();
                        }
                    } else {                                                    // Easter Egg is not activated
                        if (easterEggCounter == 5) {
                            sharedPrefEditor.putBoolean(getString(R.string.pref_easter_egg), true);
                            sharedPrefEditor.commit();
                            easterEggCounter = 0;

                            easterEggToast =
                                    Toast.makeText(getActivity(), getString(R.string.easter_egg_enabled), Toast.LENGTH_SHORT);
                            easterEggToast.show();
                        } else {
                            easterEggToast =
                                    Toast.makeText(getActivity(), String.format(getString(R.string.easter_egg_notification_enable), 5 - easterEggCounter), Toast.LENGTH_SHORT);
                            easterEggToast.show();
                        }

                    }
                }
                return false;
            }
        });



        // Sets the initial summary. This also calls mListener, which onAttach has already set
        // because attachment comes before creation.
        updatePreferenceSummary(getString(R.string.pref_setupguide_at_startup_key));
    }


    // Shows the legal dialog for the legal preference, otherwise falls back to the default dialog handling
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;
        // Only a LegalDialogPreference under the legal key gets the custom dialog; every other
        // dialog preference falls through to the default handling.
        if(preference.getKey().equals(getString(R.string.pref_legal_key)) && preference instanceof LegalDialogPreference) {
            dialogFragment = LegalDialogFragment.newInstance(preference.getKey());
        }
        if(dialogFragment != null) {
            dialogFragment.setTargetFragment(AppPreferenceFragment.this, 0);
            dialogFragment.show(getParentFragmentManager(),
                    "android.support.v7.preference.PreferenceFragment.DIALOG"
            );
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up a listener whenever a key changes
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                updatePreferenceSummary(key);
            }
        };
        sharedPref.registerOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        sharedPref.unregisterOnSharedPreferenceChangeListener(prefListener);
    }


    /**
     * Called when a Fragment is first attached to its Context. This method checks if the parent Context implements the Fragment.OnFragmentInteractionListener, makes sure it does and
     * assigns it to the mListener.
     * @param context The Context the Fragment is being attached to.
    */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    /**
     * Called when this Fragment detaches from its Context. Basically used to clean up stuff.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Changes the summary of different preferences to correctly display the current selection
     * @param key Key of the saved Preference
     */
    private void updatePreferenceSummary(String key) {
        // Only the setup-guide key is handled; other keys are ignored. A missing value counts as
        // true, and the listener receives it as the string "true" or "false".
        if(key.equals(getString(R.string.pref_setupguide_at_startup_key))) {
            Preference pref = findPreference(key);
            mListener.onExpoMPreferenceUserInput(key, String.valueOf(sharedPref.getBoolean(key, true)));       // Tells the activity that a value was changed
            if(sharedPref.getBoolean(key, true)) {
                pref.setSummary(getString(R.string.hotspot_setupguide_enabled));
            } else {
                pref.setSummary(getString(R.string.hotspot_setupguide_disabled));
            }
        }



    }


    /**
     * Interface that can be implemented by the parent Context to interact with this Fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called from within the Fragment to interact with the App Information Preference Fragment.
         * @param key The key of the Preference.
         * @param value The user selected value.
         */
        void onExpoMPreferenceUserInput(String key, String value);
    }
}
