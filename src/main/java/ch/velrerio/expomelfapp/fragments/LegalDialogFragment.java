/*
 * Shows a dialog of credits and legal links whose content view comes from the preference dialog
 * base class; five text views are each underlined and made to open a web page through a browser
 * chooser. newInstance stores the preference key in the arguments and onCreate reads it back.
 * onCreateDialog builds the AlertDialog itself, calling onCreateDialogView, then onBindDialogView
 * to wire the links, then onPrepareDialogBuilder. Closing the dialog stores nothing.
 */
package ch.velrerio.expomelfapp.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceDialogFragmentCompat;

import ch.velrerio.expomelfapp.R;

public class LegalDialogFragment extends PreferenceDialogFragmentCompat {
    private TextView mpAndroidChartTextView;
    private TextView fabTextView;
    private TextView introScreenTextView;
    private TextView acraTextView;
    private TextView termsAndServicesTextView;
    /**
     * Preference key passed through the arguments bundle and copied here in onCreate.
     */
    private String key;

    public static LegalDialogFragment newInstance(String preferenceKey) {
        LegalDialogFragment legalDialogFragment = new LegalDialogFragment();
        // A capacity of one matches the single key entry stored.
        Bundle args = new Bundle(1);
        args.putString("key", preferenceKey);
        legalDialogFragment.setArguments(args);
        return legalDialogFragment;
    }

    public LegalDialogFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; with the bare constructor and no arguments,
        // getArguments returns null and this line throws.
        this.key = this.getArguments().getString("key");
    }

    @Override
    protected void onBindDialogView(final View view) {
        super.onBindDialogView(view);
        // Views are looked up in the content view that onCreateDialogView returned, so these ids
        // must exist in that layout.
        mpAndroidChartTextView = view.findViewById(R.id.legal_dialog_preference_mpandroidchart_textview);
        fabTextView = view.findViewById(R.id.legal_dialog_preference_fab_textview);
        introScreenTextView = view.findViewById(R.id.legal_dialog_preference_materialintroscreen_textview);
        acraTextView = view.findViewById(R.id.legal_dialog_preference_acra_textview);
        termsAndServicesTextView = view.findViewById(R.id.legal_dialog_preference_termsandservices_textview);

        // MPAndroidChart text view
        SpannableString mpAndroidSpannableString = new SpannableString(mpAndroidChartTextView.getText().toString());
        mpAndroidSpannableString.setSpan(new UnderlineSpan(), 0, mpAndroidSpannableString.length(), 0);
        mpAndroidChartTextView.setText(mpAndroidSpannableString);
        mpAndroidChartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start intent
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.mpandroidchart_website)));
                // createChooser lets the user pick which app opens the page each time, with the
                // given text as the chooser title.
                getActivity().startActivity(Intent.createChooser(intent, "Chose browser"));
            }
        });
        // FloatingActionButton text view
        SpannableString fabSpannableString = new SpannableString(fabTextView.getText().toString());
        // Each following label repeats this underline-and-open pattern, differing only in its view
        // and its URL resource.
        fabSpannableString.setSpan(new UnderlineSpan(), 0, fabSpannableString.length(), 0);
        fabTextView.setText(fabSpannableString);
        fabTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start intent
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.floatingactionbutton_website)));
                getActivity().startActivity(Intent.createChooser(intent, "Chose browser"));
            }
        });
        // MaterialIntroScreen text view
        SpannableString introSpannableString = new SpannableString(introScreenTextView.getText().toString());
        introSpannableString.setSpan(new UnderlineSpan(), 0, introSpannableString.length(), 0);
        introScreenTextView.setText(introSpannableString);
        introScreenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start intent
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.materialintroscreen_website)));
                getActivity().startActivity(Intent.createChooser(intent, "Chose browser"));
            }
        });
        // ACRA text view
        SpannableString acraSpannableString = new SpannableString(acraTextView.getText().toString());
        acraSpannableString.setSpan(new UnderlineSpan(), 0, acraSpannableString.length(), 0);
        acraTextView.setText(acraSpannableString);
        acraTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start intent
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.acra_website)));
                getActivity().startActivity(Intent.createChooser(intent, "Chose browser"));
            }
        });
        // terms and services
        SpannableString termsAndServicesSpannableString = new SpannableString(termsAndServicesTextView.getText().toString());
        termsAndServicesSpannableString.setSpan(new UnderlineSpan(), 0, termsAndServicesSpannableString.length(), 0);
        termsAndServicesTextView.setText(termsAndServicesSpannableString);
        termsAndServicesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start intent
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.app_terms_and_services_website)));
                getActivity().startActivity(Intent.createChooser(intent, "Chose browser"));
            }
        });
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Only forwards to the base class; onCreateDialog calls it after the content view is set.
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setPositiveButton(getString(R.string.ok), this);
        View contentView = this.onCreateDialogView(context);
        // A null content view leaves the dialog with only its button, and onBindDialogView is
        // skipped because it would look up views that do not exist.
        if (contentView != null) {
            this.onBindDialogView(contentView);
            builder.setView(contentView);
        }

        this.onPrepareDialogBuilder(builder);
        AlertDialog dialog = builder.create();
        return dialog;
    }
}
