/*
 * Shows live DC readings, a total value and x, y and z axis values, fetched from the device
 * through MainActivity. While the fragment is resumed, a single-thread scheduler asks MainActivity
 * to send a DC live-view request packet at a fixed period, and the button sends a one-off sample
 * request. updateView(ID) reads a sample for that ID from MainActivity's data container and
 * renders it. Values above 999 are divided by 1000 and shown with the mT unit strings instead of
 * uT. The total is shown as out of range past a band-dependent limit. onResume creates the
 * scheduler and onPause shuts it down, so polling runs only between those two calls.
 */
package ch.velrerio.expomelfapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.activities.MainActivity;
import ch.velrerio.expomelfapp.data.ExpoMELFDCSample;
import ch.velrerio.expomelfapp.utility.Constants;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass.
 */
public class DcLiveViewFragment extends Fragment {
    private static final String TAG = DcLiveViewFragment.class.getSimpleName();
    /**
     * Period of the fixed-rate polling in onResume; the first request goes out immediately because
     * the initial delay is 0.
     */
    private static final int DC_LIVEVIEW_SCHEDULER_INTERVAL_MILLI = 400;

    private TextView totalDescription;
    private TextView xDescription;
    private TextView yDescription;
    private TextView zDescription;
    private TextView totalValue;
    private TextView xValue;
    private TextView yValue;
    private TextView zValue;
    private TextView totalUnit;
    private TextView xUnit;
    private TextView yUnit;
    private TextView zUnit;
    private Button button;
    /**
     * Holds the sample last rendered by updateView; each call replaces it.
     */
    private ExpoMELFDCSample currentExpomELFDCSample;
    private ScheduledExecutorService dcLiveViewScheduler;
    private MainActivity mainActivity;

    public DcLiveViewFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "OnCreateView DcLiveViewFragment");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dc_live_view, container, false);

        totalValue = view.findViewById(R.id.fragment_dc_live_view_total_value);
        xValue = view.findViewById(R.id.fragment_dc_live_view_x_value);
        yValue = view.findViewById(R.id.fragment_dc_live_view_y_value);
        zValue = view.findViewById(R.id.fragment_dc_live_view_z_value);

        totalUnit = view.findViewById(R.id.fragment_dc_live_view_total_unit);
        xUnit = view.findViewById(R.id.fragment_dc_live_view_x_unit);
        yUnit = view.findViewById(R.id.fragment_dc_live_view_y_unit);
        zUnit = view.findViewById(R.id.fragment_dc_live_view_z_unit);

        totalDescription = view.findViewById(R.id.fragment_dc_live_view_total_description);
        xDescription = view.findViewById(R.id.fragment_dc_live_view_x_description);
        yDescription = view.findViewById(R.id.fragment_dc_live_view_y_description);
        zDescription = view.findViewById(R.id.fragment_dc_live_view_z_description);

        totalDescription.setText(R.string.total_description);
        xDescription.setText(R.string.x_axis_description);
        yDescription.setText(R.string.y_axis_description);
        zDescription.setText(R.string.z_axis_description);

        button = view.findViewById(R.id.fragment_dc_live_view_button);
        button.setText(R.string.aquire_sample_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.sendPacket(Constants.WIFI_PACKET_TYPE_ID_REQUEST_SAMPLE_WHILE_DC_LIVEVIEW, false);      // Request a single DC sample
            }
        });


        // Assigned after the click listener is set, which is fine because clicks and the scheduler
        // in onResume come after onCreateView. The cast requires a MainActivity host.
        mainActivity = (MainActivity)getActivity();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh executor is created on each resume, since one that was shut down in onPause
        // cannot be restarted.
        dcLiveViewScheduler = Executors.newSingleThreadScheduledExecutor();
        // The task runs on the executor's background thread, so sendPacket is called off the main
        // thread. If a run throws, the executor suppresses all later runs.
        dcLiveViewScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mainActivity.sendPacket(Constants.WIFI_PACKET_TYPE_ID_REQUEST_DC_LIVEVIEW, false);      // Request a DC live view update
            }
        }, 0, DC_LIVEVIEW_SCHEDULER_INTERVAL_MILLI, TimeUnit.MILLISECONDS);
    }


    @Override
    public void onPause() {
        super.onPause();

        // The scheduler is made in onResume. shutdown() lets a running request finish but starts
        // no new ones.
        if(dcLiveViewScheduler != null && !dcLiveViewScheduler.isShutdown()) {
            dcLiveViewScheduler.shutdown();
        }
    }


    /**
     * Uses whichever key the container's keys() enumeration yields first, not a chosen counter.
     * nextElement() throws NoSuchElementException when the DC sample container for this ID is
     * empty. Because it sets view text, this method must run on the main thread.
     */
    public void updateView(long ID) {
        long localCounter = mainActivity.getExpoMELFDataContainer().get(ID).getDCSampleContainer().keys().nextElement();

        currentExpomELFDCSample = mainActivity.getExpoMELFDataContainer().get(ID).getDCSampleContainer().get(localCounter);
        // && binds tighter than ||, so the limit is 1500 for LF and 40000 for HB. Example: a total
        // of 2000 in LF shows "out of range". The same total in HB passes this check and is shown
        // as 2.000 mT.
        if(Math.abs(currentExpomELFDCSample.getTotalValue()) > 1500f && currentExpomELFDCSample.actualBand.equals(Constants.MEASUREMENT_BAND_NAMES.LF.toString())
                || Math.abs(currentExpomELFDCSample.getTotalValue()) > 40000f && currentExpomELFDCSample.actualBand.equals(Constants.MEASUREMENT_BAND_NAMES.HB.toString())) {
            totalValue.setText("out of range");
            totalUnit.setText("");
        } else if(Math.abs(currentExpomELFDCSample.getTotalValue()) > 999f) {
            // "% -5.4g" gives four significant digits, left-justified in at least five characters,
            // with a leading space instead of a plus sign. Example: 2500 / 1000 becomes " 2.500"
            // and -2500 becomes "-2.500". The decimal separator follows the default locale.
            totalValue.setText(String.format(Locale.getDefault(), "% -5.4g", currentExpomELFDCSample.getTotalValue() / 1000));
            totalUnit.setText(R.string.total_unit_mT);
        } else {
            // At 999 or below the raw value is shown in uT. Example: 12.3456 formats as " 12.35".
            totalValue.setText(String.format(Locale.getDefault(), "% -5.4g", currentExpomELFDCSample.getTotalValue()));
            totalUnit.setText(R.string.total_unit_uT);
        }

        // The axes use only the 999 threshold, with no out-of-range check, and the same format as
        // the total.
        if(Math.abs(currentExpomELFDCSample.getxValue()) > 999f) {
            xValue.setText(String.format(Locale.getDefault(), "% -5.4g", currentExpomELFDCSample.getxValue() / 1000));
            xUnit.setText(R.string.x_axis_unit_mT);
        } else {
            xValue.setText(String.format(Locale.getDefault(), "% -5.4g", currentExpomELFDCSample.getxValue()));
            xUnit.setText(R.string.x_axis_unit_uT);
        }

        // Same scaling as x: -1200 becomes "-1.200" with the mT unit.
        if(Math.abs(currentExpomELFDCSample.getyValue()) > 999f) {
            yValue.setText(String.format(Locale.getDefault(), "% -5.4g", currentExpomELFDCSample.getyValue() / 1000));
            yUnit.setText(R.string.y_axis_unit_mT);
        } else {
            yValue.setText(String.format(Locale.getDefault(), "% -5.4g", currentExpomELFDCSample.getyValue()));
            yUnit.setText(R.string.y_axis_unit_uT);
        }

        // Same scaling as x: 999 itself stays in uT because the test is strictly greater than 999.
        if(Math.abs(currentExpomELFDCSample.getzValue()) > 999f) {
            zValue.setText(String.format(Locale.getDefault(), "% -5.4g", currentExpomELFDCSample.getzValue() / 1000));
            zUnit.setText(R.string.z_axis_unit_mT);
        } else {
            zValue.setText(String.format(Locale.getDefault(), "% -5.4g", currentExpomELFDCSample.getzValue()));
            zUnit.setText(R.string.z_axis_unit_uT);
        }
    }
}
