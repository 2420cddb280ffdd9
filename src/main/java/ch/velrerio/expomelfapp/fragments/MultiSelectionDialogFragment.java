/*
 * Edits a multi-band preference through four checkboxes in a preference dialog. newInstance packs
 * the preference key and the current value text into the arguments, and onCreate reads them back.
 * onBindDialogView runs after onCreate and ticks the boxes whose band names appear in that text.
 * Each box's listener refuses to let the last ticked box be cleared. On a positive close,
 * onDialogClosed joins the ticked band names in a fixed order and stores the text on the
 * preference if its change listener accepts it.
 */
package ch.velrerio.expomelfapp.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.preferences.MultiSelectionPreference;
import ch.velrerio.expomelfapp.utility.Constants;

/**
 *  Class for a multi selection list preference
 */
public class MultiSelectionDialogFragment extends PreferenceDialogFragmentCompat{

    public static final String MULTI_SELECTION_DIALOG_ARG_VALUE = "MULTI_SELECTION_DIALOG_ARG_VALUE";

    private String key;
    private String currentValue;

    private CheckBox lfCheckBox;
    private CheckBox mfCheckBox;
    private CheckBox hfCheckBox;
    private CheckBox hbCheckBox;


    /**
     * Puts the values in the fragment arguments rather than fields, so they survive the fragment
     * being recreated from its Bundle.
     */
    public static MultiSelectionDialogFragment newInstance(String key, String value) {
        final MultiSelectionDialogFragment
                fragment = new MultiSelectionDialogFragment();
        final Bundle b = new Bundle(1);
        b.putString("key", key);
        b.putString(MULTI_SELECTION_DIALOG_ARG_VALUE, value);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onBindDialogView, which splits currentValue and so needs it set here; a
        // fragment built without arguments gets null from getArguments and fails at this point.
        final Bundle bundle = this.getArguments();
        this.key = bundle.getString("key");
        this.currentValue = bundle.getString(MULTI_SELECTION_DIALOG_ARG_VALUE);
    }

    @Override
    protected void onBindDialogView(View v) {

        super.onBindDialogView(v);

        lfCheckBox = v.findViewById(R.id.multi_selector_preference_lf_checkbox);
        mfCheckBox = v.findViewById(R.id.multi_selector_preference_mf_checkbox);
        hfCheckBox = v.findViewById(R.id.multi_selector_preference_hf_checkbox);
        hbCheckBox = v.findViewById(R.id.multi_selector_preference_hb_checkbox);

        lfCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box has already changed state when this runs, so a count of 0 means this was
                // the last ticked box. It is ticked again, which re-enters this listener with
                // isChecked true and does nothing more. Example: only LF is ticked, the user
                // clears LF, the count is 0, and LF comes back along with the alert.
                if(!isChecked && getCheckedCount() == 0){
                    lfCheckBox.setChecked(true);
                    Toast.makeText(getContext(), getString(R.string.meas_band_no_selection_alert), Toast.LENGTH_LONG).show();
                };
            }
        });

        mfCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked && getCheckedCount() == 0){
                    mfCheckBox.setChecked(true);
                    Toast.makeText(getContext(), getString(R.string.meas_band_no_selection_alert), Toast.LENGTH_LONG).show();
                };
            }
        });

        hfCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked && getCheckedCount() == 0){
                    hfCheckBox.setChecked(true);
                    Toast.makeText(getContext(), getString(R.string.meas_band_no_selection_alert), Toast.LENGTH_LONG).show();
                };
            }
        });

        hbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked && getCheckedCount() == 0){
                    hbCheckBox.setChecked(true);
                    Toast.makeText(getContext(), getString(R.string.meas_band_no_selection_alert), Toast.LENGTH_LONG).show();
                };
            }
        });

        // split takes a regular expression. Every token equal to a band name ticks its box, tokens
        // matching no band name are skipped, and boxes for bands not named keep the state the
        // layout gave them.
        String[] selectedItems = currentValue.split(" | ");
        for (int i = 0; i < selectedItems.length; i++) {
            if (selectedItems[i].equals(Constants.MEASUREMENT_BAND_NAMES.LF.toString())) {
                lfCheckBox.setChecked(true);
            } else if (selectedItems[i].equals(Constants.MEASUREMENT_BAND_NAMES.MF.toString())) {
                mfCheckBox.setChecked(true);
            } else if (selectedItems[i].equals(Constants.MEASUREMENT_BAND_NAMES.HF.toString())) {
                hfCheckBox.setChecked(true);
            }else if (selectedItems[i].equals(Constants.MEASUREMENT_BAND_NAMES.HB.toString())) {
                hbCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Counts how many of the four boxes are ticked; the lookups in onBindDialogView must have run
     * first.
     */
    public int getCheckedCount(){

        int count = 0;

        if(lfCheckBox.isChecked()){
            count++;
        }

        if(mfCheckBox.isChecked()){
            count++;
        }

        if(hfCheckBox.isChecked()){
            count++;
        }

        if(hbCheckBox.isChecked()){
            count++;
        }

        return count;

    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Any close other than the positive button leaves the preference unchanged.
        if (positiveResult) {
            String newPreference = "";

            // Names are appended in the fixed order LF, MF, HF, HB, with the separator only
            // between names and whatever order they were ticked in. With LF and HF ticked, the
            // result is LF's name, the separator, then HF's name.
            if(lfCheckBox.isChecked()){
                newPreference += Constants.MEASUREMENT_BAND_NAMES.LF.toString();
            }

            if(mfCheckBox.isChecked()){
                if(!newPreference.isEmpty()){
                    newPreference += Constants.EXPOM_BAND_STRING_SEPARATOR;
                }

                newPreference += Constants.MEASUREMENT_BAND_NAMES.MF.toString();
            }

            if(hfCheckBox.isChecked()){
                if(!newPreference.isEmpty()){
                    newPreference += Constants.EXPOM_BAND_STRING_SEPARATOR;
                }

                newPreference += Constants.MEASUREMENT_BAND_NAMES.HF.toString();
            }

            if(hbCheckBox.isChecked()){
                if(!newPreference.isEmpty()){
                    newPreference += Constants.EXPOM_BAND_STRING_SEPARATOR;
                }

                newPreference += Constants.MEASUREMENT_BAND_NAMES.HB.toString();
            }

            //At the end check if newPreference is empty, if empty store only the separator
            if(newPreference.isEmpty()){
                // Reached only when no box is ticked. The listeners stop the user clearing the
                // last box, but all four can start clear when the stored value named no band.
                newPreference += Constants.EXPOM_BAND_STRING_SEPARATOR;
            }

            // This allows the client to ignore the user value.
            final DialogPreference preference = getPreference();
            // Any other preference type gets nothing; a MultiSelectionPreference takes the value
            // only when callChangeListener returns true.
            if (preference instanceof MultiSelectionPreference) {
                final MultiSelectionPreference
                        numPref = (MultiSelectionPreference) preference;

                // Save the value
                if (numPref.callChangeListener(newPreference)) {
                    numPref.setValue(newPreference);
                }
            }
        }
    }

}
