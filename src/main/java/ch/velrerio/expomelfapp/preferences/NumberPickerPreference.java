/*
 * Holds one integer setting behind a dialog built from the number_picker_preference layout.
 * setValue both caches and persists the number, and getValue returns only the cached copy.
 */
package ch.velrerio.expomelfapp.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import ch.velrerio.expomelfapp.R;

public class NumberPickerPreference extends DialogPreference {

    private int value;
    private int mDialogLayoutResId = R.layout.number_picker_preference;

    public NumberPickerPreference(Context context) {
        this(context, null);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, defStyleAttr);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onClick() {
        super.onClick();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

    /**
     * persistInt writes under this preference's key only when the preference is persistent. value
     * reads 0 until the first call here, because nothing in the class loads the stored int back
     * into the field.
     */
    public void setValue(int newValue) {
        value = newValue;
        persistInt(value);
    }

    @Override
    public int getDialogLayoutResource() {
        return mDialogLayoutResId;
    }

    public int getValue() {
        return value;
    }

}
