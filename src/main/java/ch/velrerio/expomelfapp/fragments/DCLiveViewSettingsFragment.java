/*
 * Shows a dialog for choosing the measurement band stored in a DCLiveViewSettings object that
 * newInstance places in the fragment arguments. onCreateDialog reads the settings back, builds an
 * AlertDialog around a spinner of long band names, and preselects the band already saved in the
 * settings. Each spinner selection stores the first two characters of the chosen entry in
 * selectedBand. Save passes that value to the settings through saveSettings, and Cancel only
 * dismisses the dialog.
 */
package ch.velrerio.expomelfapp.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.activities.MainActivity;
import ch.velrerio.expomelfapp.data.DCLiveViewSettings;
import ch.velrerio.expomelfapp.utility.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 *  Dialog for selecting the measurement band of the DC live view.
 */
public class DCLiveViewSettingsFragment extends DialogFragment  {
    private static final String DC_LIVE_VIEW_SETTINGS_TAG = "DC_LIVE_VIEW_SETTINGS";
    private CheckBox totAxisCheckBox;
    private CheckBox xAxisCheckBox;
    private CheckBox yAxisCheckBox;
    private CheckBox zAxisCheckBox;
    private NumberPicker refreshIntervalNumberPicker;
    private Spinner bandSelectionSpinner;

    private MainActivity mainActivity;
    private DCLiveViewSettings settings;

    /**
     * Starts as LF, but onCreateDialog overwrites it with the saved band before the dialog is
     * shown.
     */
    private String selectedBand = Constants.MEASUREMENT_BAND_NAMES.LF.toString();
    private List<String> availableBands = new ArrayList<>();

    /**
     * Passing the settings in the argument bundle lets the framework rebuild the fragment with
     * them; they must be serializable, since putSerializable is used.
     */
    public static DCLiveViewSettingsFragment newInstance(@NonNull DCLiveViewSettings settings) {
        DCLiveViewSettingsFragment fragment = new DCLiveViewSettingsFragment();
        final Bundle args = new Bundle();
        args.putSerializable(DC_LIVE_VIEW_SETTINGS_TAG, settings);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shown as a dialog, the content is the one onCreateDialog builds
        if (getShowsDialog()) {
            return null;
        }
        // Only reached when the fragment is embedded instead of shown as a dialog; with a non-null
        // container this two-argument inflate attaches the layout and returns the container.
        View v = inflater.inflate(R.layout.fragment_dc_live_view_settings, container);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        long startime = System.nanoTime();
        // The cast requires the host activity to be a MainActivity, otherwise a ClassCastException
        // is thrown here.
        mainActivity = (MainActivity)getActivity();
        // getArguments() is only non-null when the fragment was created through newInstance.
        settings = (DCLiveViewSettings)getArguments().getSerializable(DC_LIVE_VIEW_SETTINGS_TAG);

        // AlertDialog with custom layout and a title and custom positive and negative elements
        AlertDialog.Builder builderAlert = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dc_live_view_settings_dialog_title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSettings();
                    }
                });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the AlertDialog becomes its host through setView below.
        View contentLayout = inflater.inflate(R.layout.fragment_dc_live_view_settings, null);

        bandSelectionSpinner = contentLayout.findViewById(R.id.fragment_dc_live_view_settings_band_spinner);
        // Setup the selectable measurement bands
        availableBands.add(getString(R.string.dc_meas_band_lf_long));
        availableBands.add(getString(R.string.dc_meas_band_hb_long));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item, availableBands);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bandSelectionSpinner.setAdapter(dataAdapter);
        bandSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The preselection loop below matches on the same two-character prefix, so both
                // depend on every long band name starting with its band code.
                selectedBand = availableBands.get(position).substring(0, 2);     // Keep only the two-letter band abbreviation
                updateView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Guards against an empty adapter, where selecting position 0 would be invalid.
                if(!dataAdapter.isEmpty()) {
                    bandSelectionSpinner.setSelection(0);
                }
            }
        });

        // Select the previously saved band
        selectedBand = settings.getSelectedBandName();
        // An empty saved name selects the first entry. Otherwise the first entry whose two-letter
        // prefix equals the saved name is chosen. If nothing matches, the spinner keeps its
        // default first entry. The spinner then reports the selection to the listener, which sets
        // selectedBand from that entry.
        if(selectedBand.equals("") && !availableBands.isEmpty()) {
            bandSelectionSpinner.setSelection(0);
        } else {
            for(int i=0; i<availableBands.size(); i++) {
                if(availableBands.get(i).substring(0, 2).equals(selectedBand)) {
                    bandSelectionSpinner.setSelection(i);
                    break;
                }
            }
        }
        builderAlert.setView(contentLayout);
        // A custom title view takes precedence over the title set with setTitle on the builder.
        builderAlert.setCustomTitle(inflater.inflate(R.layout.fragment_dc_live_view_settings_title, null));
        Log.v("jdoe", System.nanoTime() - startime+"");
        return builderAlert.create();
    }

    /**
     * Runs from the Save button and stores the two-letter band code last taken from the spinner.
     */
    public void saveSettings() {
        settings.setSelectedBand(selectedBand);
    }


    public void updateView() {
    }
}
