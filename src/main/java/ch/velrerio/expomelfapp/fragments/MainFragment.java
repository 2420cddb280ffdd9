/*
 * Builds the home screen: a spinner of connected devices above a grid of five tiles, each of which
 * sends a tag to the hosting activity. The spinner wraps an ArrayAdapter over
 * availableDevicesArray in CustomSpinnerAdapter with a nothing-selected row. addDeviceToSpinner
 * and removeDeviceFromSpinner edit that list by a label built from the device ID and keep the
 * selection on the same device. The chosen row lives in a field so a recreated view restores it.
 * Tile clicks and device choices reach the host through OnFragmentInteractionListener, which
 * onAttach requires.
 */
package ch.velrerio.expomelfapp.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.adapter.CustomGridViewAdapter;
import ch.velrerio.expomelfapp.adapter.CustomSpinnerAdapter;

import java.util.ArrayList;

public class MainFragment extends Fragment {

    private static final String TAG = MainFragment.class.getSimpleName();

    private OnFragmentInteractionListener mListener;

    private GridView androidGridView;
    private ArrayAdapter<String> mySpinnerAdapter;
    private Spinner spinner;
    /**
     * Backing list of device labels; the ArrayAdapter built in onCreateView shows this list, so
     * edits made here become visible after notifyDataSetChanged.
     */
    private ArrayList<String> availableDevicesArray = new ArrayList<>();
    /**
     * Spinner row index that counts the nothing-selected row, so the first device is at 1.
     */
    private int selectedDeviceSpinnerPosition = 0; //nothing is selected at the beginning

    /**
     * Tile titles; index p in this array, in gridViewImageId and in gridViewFragmentTag describes
     * the same tile.
     */
    private String[] gridViewString = {
            "Measure View",
            "ExpoM Settings",
            "Setup Guide",
            "Troubleshoot",
            "DC Live View"
    };

    //the order of these hardcoded images must correspond with the string names list above
    public static final int[] gridViewImageId = {
            R.drawable.measure_view_launcher_icon,
            R.drawable.settings_view_launcher,
            R.drawable.setup_guide_view_launcher_icon,
            R.drawable.troubleshoot_view_launcher_icon,
            R.drawable.dc_live_view
    };

    /**
     * Tag sent to the host when the tile at the same index is tapped; for example, tapping
     * position 1 sends expom_preference_fragment.
     */
    public static final String[] gridViewFragmentTag = {
            "plot_fragment",
            "expom_preference_fragment",
            "hotspot_setup_guide_activity",
            "troubleshoot_dialog",
            "dc_live_view_fragment"
    };

    public interface OnFragmentInteractionListener {
        void onTileClicked(String fragment_tag);
        void onDeviceSelected(String selectedDeviceName);
    }

    public MainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "OnCreateView MainFragment");
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        spinner = rootView.findViewById(R.id.spinner);
        mySpinnerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, availableDevicesArray);
        mySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(new CustomSpinnerAdapter(mySpinnerAdapter, R.layout.device_spinner_row_nothing_selected, getContext()));
        //set old selected value
        spinner.setSelection(selectedDeviceSpinnerPosition);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A row with a null item is ignored, leaving the stored position and the host
                // untouched.
                if (adapterView.getItemAtPosition(i) != null) {
                    mListener.onDeviceSelected(adapterView.getItemAtPosition(i).toString());
                    selectedDeviceSpinnerPosition = i;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // The host receives the literal device name none, and the position resets to the
                // nothing-selected row.
                mListener.onDeviceSelected("none");
                selectedDeviceSpinnerPosition = 0;
            }
        });


        //new title string and images array is passed to custom adapter
        CustomGridViewAdapter adapterViewAndroid = new CustomGridViewAdapter(getContext(), gridViewString, gridViewImageId);
        androidGridView = rootView.findViewById(R.id.grid_view_image_text);
        // The column count is set below from the orientation: four in landscape, two in portrait,
        // and the layout's own value otherwise.
        androidGridView.setAdapter(adapterViewAndroid);

        //implement on item click listener
        androidGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes straight into the tag array, so the grid must not show more
                // tiles than there are tags.
                mListener.onTileClicked(gridViewFragmentTag[position]);
            }
        });

        //set layout of grid
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape
            androidGridView.setNumColumns(4);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // In portrait
            androidGridView.setNumColumns(2);

        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * An unknown ID gives indexOf -1, so removedPosition is 0 and the selection is left alone.
     * Example: devices A, B and C, with C selected at row 3; removing A gives row 1, which is
     * below 3, so the selection moves to row 2, where C now sits. Removing the selected device
     * itself does not shift the selection. Any exception is caught and printed.
     */
    public void removeDeviceFromSpinner(long oldActDeviceID) {
        try {
            // Spinner row of the device; row 0 is the "nothing selected" row
            int removedPosition = availableDevicesArray.indexOf("ExpoM-ELF: ID " + String.valueOf(oldActDeviceID)) + 1;
            // Removes only the first matching label if the same ID was added twice.
            availableDevicesArray.remove("ExpoM-ELF: ID " + String.valueOf(oldActDeviceID));
            mySpinnerAdapter.notifyDataSetChanged();
            // The spinner keeps its position, so a row removed above the selected one would leave
            // it on the next device; the selected device has moved up one row.
            if (removedPosition > 0 && removedPosition < selectedDeviceSpinnerPosition) {
                selectDeviceSpinnerPosition(selectedDeviceSpinnerPosition - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mySpinnerAdapter, which onCreateView creates; the label is appended without a
     * duplicate check and uses the same format that removeDeviceFromSpinner matches on.
     */
    public void addDeviceToSpinner(long newActDeviceID) {
        availableDevicesArray.add("ExpoM-ELF: ID " + String.valueOf(newActDeviceID));
        mySpinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Before onCreateView the adapter is later built on this list. Once it exists, the list it
     * shows takes the given rows and stays the one that add and remove change.
     */
    public void setAvailableDevicesArray(ArrayList<String> availableDevicesArray) {
        if (mySpinnerAdapter != null) {
            mySpinnerAdapter.clear();
            mySpinnerAdapter.addAll(availableDevicesArray);
        } else {
            this.availableDevicesArray = availableDevicesArray;
        }
    }

    /**
     * Needs the spinner from onCreateView; when the row changes, the spinner's selection listener
     * then reports the device at that row to the host.
     */
    public void selectDeviceSpinnerPosition(int position) {
        selectedDeviceSpinnerPosition = position;
        spinner.setSelection(position);
    }

    public ArrayList<String> getAvailableDevicesArray() {
        return availableDevicesArray;
    }

    public int getSelectedDeviceSpinnerPosition() {
        return selectedDeviceSpinnerPosition;
    }

    /**
     * Only updates the field; the spinner picks it up at the next onCreateView, unlike
     * selectDeviceSpinnerPosition, which also moves the spinner.
     */
    public void setSelectedDeviceSpinnerPosition(int selectedDeviceSpinnerPosition) {
        this.selectedDeviceSpinnerPosition = selectedDeviceSpinnerPosition;
    }
}
