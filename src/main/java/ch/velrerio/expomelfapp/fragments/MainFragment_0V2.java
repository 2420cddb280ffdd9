package ch.velrerio.expomelfapp.fragments;

import android.content.Context;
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

/**
 * Class for the Main Fragment
 */
public class MainFragment_0V2 extends Fragment{

    private final static String TAG = MainFragment_0V2.class.getSimpleName();
    private OnFragmentInteractionListener mListener;

    private Spinner spinner;
    private GridView androidGridView;
    private ArrayList<String> availableDevicesArray = new ArrayList<>();
    private ArrayAdapter<String> mySpinnerAdapter;
    private int selectedDeviceSpinnerPosition = 0; //Selected Device Spinner position


    /**
     * The three arrays are parallel and indexed by grid position: label, icon and fragment tag for
     * one tile share an index, so they must keep the same length and order.
     */
    private String[] gridViewString = {
            "Measure View",
            "ExpoM Settings"
    } ;

    public static final int[] gridViewImageId = {
            R.drawable.measure_view_launcher_icon,
            R.drawable.settings_view_launcher
    };

    public static final String[] gridViewFragmentTag = {

            "plot_fragment",
            "expom_preference_fragment"

    };

    public MainFragment_0V2() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG,"OnCreateView MainFragment");

        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(R.layout.fragment_main, container, false);

        spinner = rootView.findViewById(R.id.spinner);
        // The plain adapter shows availableDevicesArray as it is at this point, and later add or
        // remove calls change that list and then refresh this adapter.
        mySpinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, availableDevicesArray);
        mySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The spinner gets the CustomSpinnerAdapter wrapper, so positions passed to the listener
        // below are the wrapper's positions, not indexes into availableDevicesArray.
        spinner.setAdapter(new CustomSpinnerAdapter(

                mySpinnerAdapter,
                R.layout.device_spinner_row_nothing_selected,
                getContext()

        ));

        // Restores the position kept in the field, which outlives the view and can be set
        // beforehand with setSelectedDeviceSpinnerPosition.
        spinner.setSelection(selectedDeviceSpinnerPosition);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null item is neither reported to the host nor stored as the selected position.
                if(parent.getItemAtPosition(position) != null){

                    // mListener is set only between onAttach and onDetach.
                    mListener.onDeviceSelected(parent.getItemAtPosition(position).toString());

                    selectedDeviceSpinnerPosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                // The literal "none" tells the host that no device is selected.
                mListener.onDeviceSelected("none");

                //reset position
                selectedDeviceSpinnerPosition = 0;
            }
        });

        CustomGridViewAdapter customGridViewAdapter = new CustomGridViewAdapter(getContext(), gridViewString, gridViewImageId);
        androidGridView=rootView.findViewById(R.id.grid_view_image_text);
        androidGridView.setAdapter(customGridViewAdapter);
        androidGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // position indexes gridViewFragmentTag, so the grid must never show more tiles
                // than there are tags.
                mListener.onChangeUIFragment(gridViewFragmentTag[position]);

            }
        });

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when the fragment is (re)attached
     * */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement the interface, or attaching fails at once with a
        // RuntimeException.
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
        // Releases the activity; callbacks after this point would find mListener null.
        mListener = null;
    }

    /**
     * Interface for communication with the associated activity
     */
    public interface OnFragmentInteractionListener {

        void onChangeUIFragment(String tag);
        void onDeviceSelected(String name);

    }

    /**
     * Remove element from the Spinner
     */
    public void removeDeviceFromSpinner(long deviceID){

        try {

            // Read before the removal, which shifts the rows below the removed one. Without a view
            // the removal below still happens.
            String selectedDeviceString = String.valueOf(spinner != null ? spinner.getSelectedItem() : null);

            // Removal matches the whole label exactly, so it must be built the same way as in
            // addDeviceToSpinner, e.g. ID 42 gives "ExpoM-ELF: ID 42". Only the first equal entry
            // is removed.
            availableDevicesArray.remove("ExpoM-ELF: ID " + String.valueOf(deviceID));
            // mySpinnerAdapter exists only after onCreateView has run.
            mySpinnerAdapter.notifyDataSetChanged();

            // Check if element was selected, then reset Spinner item selection
            // 14 is the length of the "ExpoM-ELF: ID " prefix, so "ExpoM-ELF: ID 42" yields 42. No
            // selection or a label in another format throws and is handled below.
            long selectedDeviceID = Long.valueOf(selectedDeviceString.substring(14));
            if (selectedDeviceID == deviceID) {
                spinner.setSelection(0);

                //reset position
                selectedDeviceSpinnerPosition = 0;
            } else {
                // Keep the selected device selected in its new row
                selectedDeviceSpinnerPosition = availableDevicesArray.indexOf(selectedDeviceString) + 1;
                spinner.setSelection(selectedDeviceSpinnerPosition);
            }

        } catch (Exception e){
            // Any failure is only logged. By then the device has already been removed from the
            // list.
            e.printStackTrace();
        }

    }

    /**
     * Add element to the Spinner
     */
    public void addDeviceToSpinner(long deviceID){

        // The label format must keep the 14-character prefix that removeDeviceFromSpinner strips.
        // Duplicate IDs are not checked and give repeated entries.
        availableDevicesArray.add("ExpoM-ELF: ID " + String.valueOf(deviceID));
        mySpinnerAdapter.notifyDataSetChanged();
    }

    /*
    Getter and Setter
    */
    public void setAvailableDevicesArray(ArrayList<String> availableDevicesArray) {

        // The adapter is null until onCreateView has run. An existing adapter keeps showing the
        // list it was built on, so that list takes the given rows.
        if(mySpinnerAdapter != null) {
            mySpinnerAdapter.clear();
            mySpinnerAdapter.addAll(availableDevicesArray);
        } else {
            this.availableDevicesArray = availableDevicesArray;
        }
    }

    public ArrayList<String> getAvailableDevicesArray() {
        return availableDevicesArray;
    }

    public int getSelectedDeviceSpinnerPosition() {
        return selectedDeviceSpinnerPosition;
    }

    public void setSelectedDeviceSpinnerPosition(int selectedDeviceSpinnerPosition) {
        this.selectedDeviceSpinnerPosition = selectedDeviceSpinnerPosition;
    }
}
