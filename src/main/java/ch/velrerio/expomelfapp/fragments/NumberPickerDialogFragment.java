/*
 * Lets the user pick an integer preference within a range in a preference dialog. newInstance
 * stores the key, value, minimum and maximum as arguments, and onCreate reads them back.
 * onBindDialogView loads them into the picker, and a positive close hands the picked number to the
 * preference.
 */
package ch.velrerio.expomelfapp.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.preferences.NumberPickerPreference;

/**
 *  Class for a Number Picker Dialog
 */
public class NumberPickerDialogFragment extends PreferenceDialogFragmentCompat {

    public static final String NUMBER_PICKER_DIALOG_ARG_VALUE = "NUMBER_PICKER_DIALOG_ARG_VALUE";
    public static final String NUMBER_PICKER_DIALOG_ARG_MIN = "NUMBER_PICKER_DIALOG_ARG_MIN";
    public static final String NUMBER_PICKER_DIALOG_ARG_MAX = "NUMBER_PICKER_DIALOG_ARG_MAX";

    private String key;
    private String dialogTitle;
    private int currentValue;
    private int minValue;
    private int maxValue;

    private NumberPicker numberPicker;


    public static NumberPickerDialogFragment newInstance(String key, int value, int min, int max) {
        final NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();
        final Bundle b = new Bundle(1);
        b.putString("key", key);
        b.putInt(NUMBER_PICKER_DIALOG_ARG_VALUE, value);
        b.putInt(NUMBER_PICKER_DIALOG_ARG_MIN, min);
        b.putInt(NUMBER_PICKER_DIALOG_ARG_MAX, max);

        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Integer entries missing from the arguments read as 0.
        final Bundle bundle = this.getArguments();
        this.key = bundle.getString("key");
        this.currentValue = bundle.getInt(NUMBER_PICKER_DIALOG_ARG_VALUE);
        this.minValue = bundle.getInt(NUMBER_PICKER_DIALOG_ARG_MIN);
        this.maxValue = bundle.getInt(NUMBER_PICKER_DIALOG_ARG_MAX);

    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        numberPicker = v.findViewById(R.id.number_picker_preference);

        if (numberPicker == null) {
            throw new IllegalStateException("Dialog view must contain a TimePicker with id 'edit'");
        }

        // The range is set before the value because the picker clamps a value outside its current
        // range. With min 4, max 600 and a stored 700, the picker shows 600.
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setValue(currentValue);


    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Read only on a positive close, so the number is already within the range the picker
            // enforces.
            final int newPreference = numberPicker.getValue();

            // This allows the client to ignore the user value.
            final DialogPreference preference = getPreference();
            // Only a NumberPickerPreference receives the number, and only when its change listener
            // returns true.
            if (preference instanceof NumberPickerPreference) {
                final NumberPickerPreference numPref = (NumberPickerPreference) preference;

                // Save the value
                if (numPref.callChangeListener(newPreference)) {
                    numPref.setValue(newPreference);
                }
            }
        }
    }

}
