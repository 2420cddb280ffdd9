/*
 * Defines a settings entry that opens a dialog built from the legal_dialog_preference layout. The
 * click and bind overrides only call through to DialogPreference, so supplying that layout is the
 * only behaviour it adds.
 */
package ch.velrerio.expomelfapp.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import ch.velrerio.expomelfapp.R;

public class LegalDialogPreference extends DialogPreference {

    private int mDialogLayoutResId = R.layout.legal_dialog_preference;

    public LegalDialogPreference(Context context) {
        this(context, null);
    }

    public LegalDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public LegalDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passes defStyleAttr again as the default style resource. The one- and two-argument forms
        // therefore reach the four-argument super call with dialogPreferenceStyle in both slots.
        this(context, attrs, defStyleAttr, defStyleAttr);
    }

    public LegalDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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

    @Override
    public int getDialogLayoutResource() {
        return mDialogLayoutResId;
    }


}
