/*
 * Shows a dialog for editing plot settings: which of x, y, z and total are drawn for each
 * measurement band, the band shown, and a refresh interval. newInstance puts a serialized
 * PlotSettings in the arguments. onCreateDialog reads it, builds the checkboxes, band spinner and
 * number picker, and selects the stored band. The spinner callback for that band loads its four
 * flags into the checkboxes through updateView. The save button runs saveSettings, which writes
 * the shown band's flags, the band and the interval back into the settings object and passes it to
 * the host activity.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.activities.MainActivity;
import ch.velrerio.expomelfapp.data.PlotSettings;
import ch.velrerio.expomelfapp.utility.Constants;

import java.util.ArrayList;
import java.util.List;

public class PlotSettingsFragment extends DialogFragment{

    /**
     * Set by a cast in onCreateDialog, so a host of any other activity type throws
     * ClassCastException there.
     */
    private MainActivity mainActivity;
    private CheckBox xAxisCheckBox;
    private CheckBox yAxisCheckBox;
    private CheckBox zAxisCheckBox;
    private CheckBox totAxisCheckBox;
    private Spinner bandSelectionSpinner;
    private NumberPicker refreshIntervalNumberPicker;

    /**
     * Two-character band key, replaced from settings in onCreateDialog and from the spinner on
     * each selection.
     */
    private String selectedBand = Constants.MEASUREMENT_BAND_NAMES.LF.toString();
    private PlotSettings settings;
    /**
     * Long band labels in spinner order; their first two characters serve as band keys.
     */
    private List<String> availableBands = new ArrayList<>();

    private static final String PLOT_SETTINGS_TAG = "PLOT_SETTINGS";

    public PlotSettingsFragment() {
        // Required empty public constructor
    }

    public static PlotSettingsFragment newInstance(PlotSettings settings) {
        PlotSettingsFragment fragment = new PlotSettingsFragment();
        Bundle args = new Bundle();
        args.putSerializable(PLOT_SETTINGS_TAG, settings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shown as a dialog, the content is the one onCreateDialog builds
        if (getShowsDialog()) {
            return null;
        }

        View rootView =  inflater.inflate(R.layout.fragment_plot_settings, container);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        long start = System.nanoTime();
        mainActivity = (MainActivity) getActivity();
        settings = (PlotSettings) getArguments().getSerializable(PLOT_SETTINGS_TAG);

        //instantiate a dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.plot_settings_dialog_title)
                        //cancel dialog;
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //cancel dialog
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //save settings
                        saveSettings();
                    }
                });

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        //Inflate the dialog view
        View rootView =  inflater.inflate(R.layout.fragment_plot_settings, null);

        xAxisCheckBox = rootView.findViewById(R.id.fragment_plot_settings_x_checkbox);
        yAxisCheckBox = rootView.findViewById(R.id.fragment_plot_settings_y_checkbox);
        zAxisCheckBox = rootView.findViewById(R.id.fragment_plot_settings_z_checkbox);
        totAxisCheckBox = rootView.findViewById(R.id.fragment_plot_settings_tot_checkbox);
        bandSelectionSpinner = rootView.findViewById(R.id.fragment_plot_settings_band_spinner);
        refreshIntervalNumberPicker = rootView.findViewById(R.id.fragment_plot_settings_numberpicker);

        // The stored interval is set after the 4 to 600 range, so a stored value outside it is
        // clamped; for example, a stored 2 shows as 4.
        refreshIntervalNumberPicker.setMinValue(4);
        refreshIntervalNumberPicker.setMaxValue(600);
        refreshIntervalNumberPicker.setValue(settings.getPlotRefereshInterval());

        //Add all measurement bands
        availableBands.add(getString(R.string.meas_band_lf_long));
        availableBands.add(getString(R.string.meas_band_mf_long));
        availableBands.add(getString(R.string.meas_band_hf_long));
        availableBands.add(getString(R.string.meas_band_hb_long));


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, availableBands);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bandSelectionSpinner.setAdapter(dataAdapter);

        bandSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View item, int selectedItemPosition, long selectedID) {
                //set selected band to selected value
                selectedBand = availableBands.get(selectedItemPosition).substring(0,2);
                // updateView uses the two-character prefix just stored in selectedBand as its key
                // into the band axis settings, so each label has to begin with a key present
                // there.
                updateView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                //select the first band
                if(!dataAdapter.isEmpty()){
                    // Returns the spinner to the first band whenever the list has entries.
                    bandSelectionSpinner.setSelection(0);
                }

            }
        });

        //get currently selected band
        selectedBand = settings.getSelectedBandName();

        // An empty stored band selects the first entry. Otherwise the first label whose prefix
        // matches is selected, and if none matches the spinner keeps its current position. The
        // checkboxes get their values only when the selection callback runs, as no direct
        // updateView call is made here.
        if(selectedBand.equals("") && !availableBands.isEmpty()){

            bandSelectionSpinner.setSelection(0);

        } else {
            for (int i = 0; i < availableBands.size(); i++) {
                if(availableBands.get(i).substring(0,2).equals(selectedBand)){
                    bandSelectionSpinner.setSelection(i);
                    break;
                }
            }

        }

        //set view to dialog
        builder.setView(rootView);

        //set title
        builder.setCustomTitle(inflater.inflate(R.layout.fragment_plot_settings_title, null));


        // Elapsed nanoseconds from the start of this method to this point, logged at verbose
        // level; builder.create() is not included.
        long end = System.nanoTime();
        long diff = end - start;

        Log.v("devuser", String.valueOf(diff));

        //return built dialog;
        Dialog dialog = builder.create();

        return dialog;

    }

    /**
     * Reads indices 0 to 3 of the selected band's list as x, y, z and total; onCreateDialog must
     * have set the views and settings first.
     */
    public void updateView(){

        xAxisCheckBox.setChecked(settings.getBandAxisSetting().get(selectedBand).get(0));
        yAxisCheckBox.setChecked(settings.getBandAxisSetting().get(selectedBand).get(1));
        zAxisCheckBox.setChecked(settings.getBandAxisSetting().get(selectedBand).get(2));
        totAxisCheckBox.setChecked(settings.getBandAxisSetting().get(selectedBand).get(3));

    }

    /**
     * Writes only the band shown at save time. Switching bands reloads the boxes from settings, so
     * edits made for an earlier band before switching are replaced. The settings object read in
     * onCreateDialog is modified in place and then handed to the activity.
     */
    public void saveSettings(){
        settings.setBandAxisSettings(selectedBand,
                xAxisCheckBox.isChecked(),
                yAxisCheckBox.isChecked(),
                zAxisCheckBox.isChecked(),
                totAxisCheckBox.isChecked());

        settings.setSelectedBand(selectedBand);
        settings.setPlotRefereshInterval(refreshIntervalNumberPicker.getValue());
        mainActivity.updatePlotView(settings);
    }
}
