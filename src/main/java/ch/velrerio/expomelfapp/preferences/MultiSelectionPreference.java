/*
 * Holds one string setting behind a dialog built from the multi_selection_preference layout.
 * setValue both caches and persists a selection, and getValue reads back only the cached copy.
 */
package ch.velrerio.expomelfapp.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import ch.velrerio.expomelfapp.R;

public class MultiSelectionPreference extends DialogPreference {

    private String value;
    private int mDialogLayoutResId = R.layout.multi_selection_preference;

    public MultiSelectionPreference(Context context) {
        this(context, null);
    }

    public MultiSelectionPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public MultiSelectionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, defStyleAttr);
    }

    public MultiSelectionPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * persistString writes under this preference's key only when the preference is persistent.
     * value stays null until the first call here, because nothing in the class loads the stored
     * string back into the field.
     */
    public void setValue(String newValue) {
        value = newValue;
        persistString(value);
    }

    @Override
    public int getDialogLayoutResource() {
        return mDialogLayoutResId;
    }

    public String getValue() {
        return value;
    }

}
