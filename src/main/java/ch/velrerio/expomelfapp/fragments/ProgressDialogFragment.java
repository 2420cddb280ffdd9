/*
 * Shows a modal dialog with a loading indicator above an info text supplied by the caller. The
 * text goes into the arguments Bundle in newInstance and is read back in onCreateDialog.
 * onCreateDialog then inflates the layout and adds either an animated GIF or a standard
 * ProgressBar, depending on a boolean in the default shared preferences. When the fragment is
 * shown as a dialog, onCreateView returns null, so the inflated layout handed to the AlertDialog
 * is the only content.
 */
package ch.velrerio.expomelfapp.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.activities.MainActivity;

import pl.droidsonroids.gif.GifImageView;

public class ProgressDialogFragment extends DialogFragment {

    private MainActivity mainActivity;
    private final static String PROGRESS_DIALOG_TAG = "PROGRESS_DIALOG";
    /**
     * Bundle key that newInstance writes the info text under and onCreateDialog reads it from.
     */
    private final static String PROGRESS_DIALOG_INFOTEXT_TAG = "PROGRESS_DIALOG_INFOTEXT";
    private String infoText = "";

    /**
     * The framework re-creates fragments through this no-argument constructor, so anything the
     * dialog needs has to come from the arguments instead.
     */
    public ProgressDialogFragment() { }

    /**
     * Passing the text through setArguments rather than a field keeps it when the framework
     * restores the fragment after re-creation.
     */
    public static ProgressDialogFragment newInstance(String infoText) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(PROGRESS_DIALOG_INFOTEXT_TAG, infoText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Shown as a dialog, the content is the one onCreateDialog builds
        if (getShowsDialog()) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_progress_dialog, container);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mainActivity = (MainActivity)getActivity();
        // Assumes the fragment was built through newInstance, which is the only place that sets
        // the arguments.
        infoText = getArguments().getString(PROGRESS_DIALOG_INFOTEXT_TAG);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog attaches the view itself through
        // setView.
        View view = inflater.inflate(R.layout.fragment_progress_dialog, null);

        // Create the progress circle
        LinearLayout linearLayout = view.findViewById(R.id.fragment_progress_dialog_main_layout);
        // Display animation gif
        SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        // Defaults to false, so a preference that was never set shows the plain ProgressBar.
        boolean easterEggEnabled = sharedPreferences.
                getBoolean(getString(R.string.pref_easter_egg),false);
        if(easterEggEnabled) {
            GifImageView gifImageView = new GifImageView(mainActivity);
            gifImageView.setImageResource(R.drawable.faw_loading_icon);
            int DP = 50;
            float scale = this.getContext().getResources().getDisplayMetrics().density;
            // Converts 50 dp to pixels, and the +0.5f rounds to the nearest pixel; density 1.5
            // gives 75.5, which truncates to 75.
            int pixels = (int) (DP * scale + 0.5f);
            gifImageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    pixels
            ));
            linearLayout.addView(gifImageView);
        }
        // Display normal progress bar
        else {
            ProgressBar progressBar = new ProgressBar(getActivity());
            linearLayout.addView(progressBar);
        }

        // Set the info text
        TextView textView = view.findViewById(R.id.fragment_progress_dialog_info_textview);
        textView.setText(infoText);

        // Setup the dialog view
        builder.setView(view);
        return builder.create();
    }

}
