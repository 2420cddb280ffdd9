package ch.velrerio.expomelfapp.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.data.DCLiveViewSettings;
import ch.velrerio.expomelfapp.data.ExpoMELFCalibrationData;
import ch.velrerio.expomelfapp.data.ExpoMELFData;
import ch.velrerio.expomelfapp.data.ExpoMELFSettings;
import ch.velrerio.expomelfapp.data.PlotSettings;
import ch.velrerio.expomelfapp.data.SavedInstanceStateDatabase;
import ch.velrerio.expomelfapp.fragments.AppPreferenceFragment;
import ch.velrerio.expomelfapp.fragments.DCLiveViewSettingsFragment;
import ch.velrerio.expomelfapp.fragments.DcLiveViewFragment;
import ch.velrerio.expomelfapp.fragments.ExpoMPreferenceFragment;
import ch.velrerio.expomelfapp.fragments.MainFragment;
import ch.velrerio.expomelfapp.fragments.PlotFragment;
import ch.velrerio.expomelfapp.fragments.PlotSettingsFragment;
import ch.velrerio.expomelfapp.fragments.ProgressDialogFragment;
import ch.velrerio.expomelfapp.fragments.TroubleshootDialogFragment;
import ch.velrerio.expomelfapp.utility.Constants;
import ch.velrerio.expomelfapp.utility.ExpoMELFWifiUtility;
import ch.velrerio.expomelfapp.utility.ServerHandler;
import ch.velrerio.expomelfapp.utility.Utility;
import ch.velrerio.expomelfapp.viewmodel.DataContainerModel;
import ch.velrerio.expomelfapp.viewmodel.ServerModel;

import com.github.clans.fab.FloatingActionButton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Hosts every view as a fragment in one container and routes device events (connect, lock,
 * disconnect, packets) to connectionManager and onPacketReceived. All requests to the selected
 * device go out through sendPacket, and the Bundle keys below have to match between
 * onSaveInstanceState and onCreate.
 */
public class MainActivity extends AppCompatActivity implements MainFragment.OnFragmentInteractionListener, ExpoMPreferenceFragment.OnFragmentInteractionListener, AppPreferenceFragment.OnFragmentInteractionListener {

    private static final String TAG = "devlog";

    public static final String DISPLAYED_FRAGMENT_TAG = "DISPLAYED_FRAGMENT";
    public static final String EXPOMELF_AVAILABLE_DEVICES_ARRAY_TAG = "EXPOMELF_AVAILABLE_DEVICES_ARRAY";
    public static final String EXPOMELF_SPINNER_SELECTION_POSITION_TAG = "EXPOMELF_SPINNER_SELECTION_POSITION";
    public static final String EXPOMELF_SELECTED_DEVICE_ID_TAG = "EXPOMELF_SELECTED_DEVICE_ID";
    public static final String EXPOMELF_DEVICE_SELECTED_TAG = "EXPOMELF_DEVICE_SELECTED";
    public static final String EXPOMELF_AP_ENABLED = "EXPOMELF_AP_ENABLED";
    public static final String EXPOMELF_CURRENT_SEQUENCE_NUMBER_TAG = "EXPOMELF_CURRENT_SEQUENCE_NUMBER";
    public static final String EXPOMELF_TIME_DOMAIN_PLOT_SETTINGS_TAG = "EXPOMELF_TIME_DOMAIN_PLOT_SETTINGS";
    public static final String EXPOMELF_PLOT_VIEW_TAG = "EXPOMELF_PLOT_VIEW";
    public static final String EXPOMELF_DATACONTAINER_TAG = "EXPOMELF_DATACONTAINER";
    public static final String EXPOMELF_SAMPLE_AUTO_REFRESH_ON_TAG = "EXPOMELF_SAMPLE_AUTO_REFRESH_ON";

    public static final String TAG_MAIN_FRAGMENT = "main_fragment";
    public static final String TAG_EXPOM_PREFERENCE_FRAGMENT = "expom_preference_fragment";
    public static final String TAG_APP_PREFERENCE_FRAGMENT = "app_preference_fragment";
    public static final String TAG_PLOT_FRAGMENT = "plot_fragment";
    public static final String TAG_DC_LIVE_VIEW_FRAGMENT = "dc_live_view_fragment";
    public static final String TAG_HOTSPOT_SETUP_GUIDE_ACTIVITY = "hotspot_setup_guide_activity";
    public static final String TAG_TROUBLESHOOT_DIALOG = "troubleshoot_dialog";
    public static final String TAG_PROGRESS_DIALOG = "progress_dialog";
    public static final String TAG_DATA_CONTAINER_FRAGMENT = "data_container_fragment";

    /**
     * Timeout in milliseconds for a device reply, used as both duration and interval of
     * wifiTimeoutTimer.
     */
    public static final int wifiTimeoutTimerDuration = 5000;
    private static final String DEVICE_SELECTED = "device_selected";
    private static final String DEVICE_CONNECTED = "device_connected";
    private static final String DEVICE_DISCONNECTED = "device_disconnected";
    private static final String DEVICE_LOCKED = "device_locked";
    public static final String AP_STATE_CHANGED = "AP_STATE_CHANGED";
    public static final String NEW_SAMPLE_DATA_AVAILABLE = "new_sample_data_available";
    public static final String NEW_DC_LIVEVIEW_DATA_AVAILABLE = "new_dc_liveview_data_available";
    public static final String VIEW_RESET   = "VIEW_RESET";
    public static final String FRAGMENT_EXCHANGED   = "FRAGMENT_EXCHANGED";
    public static final String APP_START_HOTSPOTGUIDE_FROM_MAIN_TAG = "APP_START_HOTSPOTGUIDE_FROM_MAIN";


    /**
     * Drives menu visibility in updateView, back handling and which view receives new data. It
     * must be one of the TAG_ fragment values.
     */
    private String displayedFragment = TAG_MAIN_FRAGMENT;
    private boolean apEnabled;
    /**
     * Keyed by device id. It is kept across recreation through dataContainerModel, not through the
     * Bundle.
     */
    private Hashtable<Long, ExpoMELFData> expoMELFDataContainer = new Hashtable<>();

    private boolean deviceSelected = false;
    /**
     * -1 means no device is selected. It is kept together with deviceSelected.
     */
    private long selectedDeviceId = -1;
    private long currentSequenceNumber = 0;

    public PlotSettings plotSettings = new PlotSettings();
    public DCLiveViewSettings dcLiveViewSettings = new DCLiveViewSettings();
    public int plotViewCurrentlyShowing = R.id.time_radio_button;
    /**
     * The scheduler is shut down in onStop but this flag stays as it is, so a recreated activity
     * restarts auto refresh from it in onCreate.
     */
    public boolean sampleAutoRefreshOn = false;
    public boolean troubleshootRunning = false;
    public boolean troubleshootWifiLinkOk = false;
    public boolean markerOn = false;

    private MainFragment mainFragment;
    private ExpoMPreferenceFragment expoMPreferenceFragment;
    private AppPreferenceFragment appPreferenceFragment;
    private PlotFragment plotFragment;
    private TroubleshootDialogFragment troubleshootDialogFragment;

    private DcLiveViewFragment dcLiveViewFragment;

    private PlotSettingsFragment plotSettingsFragment;
    private DCLiveViewSettingsFragment dcLiveViewSettingsFragment;
    private ProgressDialogFragment progressDialogFragment;

    private ActionBar actionBar;
    private Menu menu;
    private RadioGroup timeFFTSwitchGroup;
    private MenuItem timeFFTSwitchMenuItem;
    private MenuItem batteryStateMenuItem;
    private FrameLayout frameLayout;
    private FloatingActionButton sampleFAB;


    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor sharedPrefsEditor;


    private ScheduledExecutorService sampleAutoRefreshScheduler;

    // Views and view models
    private ServerModel serverModel; // ViewModel containing the ServerHandler
    private DataContainerModel dataContainerModel;

    private SavedInstanceStateDatabase savedInstanceStateDatabase;

    /**
     * On first start, adds the main fragment and reads the hotspot state from WifiManager. On
     * recreation, restores state from the Bundle and the data map from the view model.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        Log.d(TAG, "Main Activity onCreate()");

        setContentView(R.layout.activity_main);

        savedInstanceStateDatabase = new SavedInstanceStateDatabase(this);


        /**********************************************************************************************
         Initalize Views
         **********************************************************************************************/
        frameLayout = findViewById(R.id.main_activity_fragment_container);

        // Register for broadcasts on WiFi AP state change
        registerReceiver(wifiAPReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));

        // Setup Actionbar
        actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.ic_faw_icon);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle("  " + getString(R.string.app_name));

        sampleFAB = findViewById(R.id.fragment_plot_sample_fab);
        // A tap is ignored while auto refresh is on, because the scheduler already sends the
        // requests.
        sampleFAB.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request a sample if sample auto refresh is turned off
                if (!sampleAutoRefreshOn) sendPacket(Constants.WIFI_PACKET_TYPE_ID_REQUEST_SAMPLE, false);
            }
        });
        // A long press toggles auto refresh.
        sampleFAB.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                enableSampleAutoRefresh(sampleAutoRefreshOn, false);
                return true;
            }
        });


        /**********************************************************************************************
         Initialize Fragments
         **********************************************************************************************/
        // Get shared preferences
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPrefsEditor = sharedPrefs.edit();

        // Start view model for server communication
        serverModel = new ViewModelProvider(this).get(ServerModel.class);
        serverModel.setActivity(this);
        // Both view models are scoped to this activity, so the same instances are returned after a
        // configuration change.
        dataContainerModel = new ViewModelProvider(this).get(DataContainerModel.class);

        // Check if there are fragments with same tags existing.
        // If they exist use them, if they do not exist create new
        if ((mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAIN_FRAGMENT)) == null) {
            // A fragment that the FragmentManager restored under this tag is reused, so a
            // recreated activity doesn't put a second copy in the container.
            mainFragment = new MainFragment();
        }
        if ((expoMPreferenceFragment = (ExpoMPreferenceFragment) getSupportFragmentManager().findFragmentByTag(TAG_EXPOM_PREFERENCE_FRAGMENT)) == null) {
            expoMPreferenceFragment = new ExpoMPreferenceFragment();
        }
        if ((appPreferenceFragment = (AppPreferenceFragment) getSupportFragmentManager().findFragmentByTag(TAG_APP_PREFERENCE_FRAGMENT)) == null) {
            appPreferenceFragment = new AppPreferenceFragment();
        }
        if ((plotFragment = (PlotFragment) getSupportFragmentManager().findFragmentByTag(TAG_PLOT_FRAGMENT)) == null) {
            plotFragment = new PlotFragment();
        }
        if ((dcLiveViewFragment = (DcLiveViewFragment) getSupportFragmentManager().findFragmentByTag(TAG_DC_LIVE_VIEW_FRAGMENT)) == null) {
            dcLiveViewFragment = new DcLiveViewFragment();
        }


        /**********************************************************************************************
         Restore saved instance state
         **********************************************************************************************/
        if (savedInstanceState == null) {
            // Only on first start is the main fragment added. After recreation the FragmentManager
            // restores the displayed fragment itself.
            Log.d(TAG, "Main Activity SavedInstances==null");

            // Add fragment
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_activity_fragment_container, mainFragment, TAG_MAIN_FRAGMENT)
                    .commit();
            displayedFragment = TAG_MAIN_FRAGMENT;

            // Get AP status
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            Method method;

            try {
                // getWifiApState is not public, so it is looked up and called by reflection.
                method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
                method.setAccessible(true);
                int actualWifiApState = (Integer) method.invoke(wifiManager);
                // 13 is the value this code counts as hotspot on. The broadcast check in
                // wifiAPReceiver also accepts it, because 13 % 10 == 3.
                apEnabled = (actualWifiApState == 13);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                // Any reflection failure is rethrown unchecked, which aborts onCreate.
                throw new RuntimeException(e);
            }

        } else {
            Log.d(TAG, "Main Activity SavedInstances!=null");

            // Restore object data
            displayedFragment                   = savedInstanceState.getString(DISPLAYED_FRAGMENT_TAG);
            // The device data map comes from the view model, because it isn't stored in the
            // Bundle.
            expoMELFDataContainer               = dataContainerModel.getData();
            mainFragment.setAvailableDevicesArray(savedInstanceState.getStringArrayList(EXPOMELF_AVAILABLE_DEVICES_ARRAY_TAG));
            mainFragment.setSelectedDeviceSpinnerPosition(savedInstanceState.getInt(EXPOMELF_SPINNER_SELECTION_POSITION_TAG));
            selectedDeviceId                    = savedInstanceState.getLong(EXPOMELF_SELECTED_DEVICE_ID_TAG);
            deviceSelected                      = savedInstanceState.getBoolean(EXPOMELF_DEVICE_SELECTED_TAG);
            apEnabled                           = savedInstanceState.getBoolean(EXPOMELF_AP_ENABLED);
            currentSequenceNumber               = savedInstanceState.getLong(EXPOMELF_CURRENT_SEQUENCE_NUMBER_TAG);
            // dcLiveViewSettings isn't saved, so it starts from its defaults after recreation.
            plotSettings                        = (PlotSettings) savedInstanceState.getSerializable(EXPOMELF_TIME_DOMAIN_PLOT_SETTINGS_TAG);
            plotViewCurrentlyShowing            = savedInstanceState.getInt(EXPOMELF_PLOT_VIEW_TAG);
            sampleAutoRefreshOn                 = savedInstanceState.getBoolean(EXPOMELF_SAMPLE_AUTO_REFRESH_ON_TAG);
        }
        // Applies the saved flag without toggling it. A scheduler is started only when the flag is
        // on.
        enableSampleAutoRefresh(sampleAutoRefreshOn, true);

        // Control back button behaviour
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back on the main view leaves the app
                if (displayedFragment.equals(TAG_MAIN_FRAGMENT)) {
                    finish();
                    return;
                }
                // Leaving the plot view with auto refresh on turns it off. Passing the current
                // state with applyOnly false toggles it.
                if ((displayedFragment.equals(TAG_PLOT_FRAGMENT)) && sampleAutoRefreshOn) enableSampleAutoRefresh(sampleAutoRefreshOn, false);
                // Leaving the preference view asks before dropping local edits. This happens only
                // when the prefs differ from the settings the device reported.
                if ((displayedFragment.equals(TAG_EXPOM_PREFERENCE_FRAGMENT)) && (expoMELFDataContainer.get(selectedDeviceId) != null)) {

                    // Open dialog to ask if changes should be send to expo M
                    if (!(expoMELFDataContainer.get(selectedDeviceId).getSettings().isSharedPreferencesAndExpoMELFSettingsSynchronized(MainActivity.this,sharedPrefs))) {
                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                        dialogBuilder.setTitle(getString(R.string.attention));
                        dialogBuilder.setMessage(getString(R.string.question_write_changes_to_expom_elf))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.positive_answer), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The write is queued before switching views because it
                                        // reads the values from sharedPrefs, not from the view.
                                        sendPacket(Constants.WIFI_PACKET_TYPE_ID_WRITE_SETTINGS, false);
                                        exchangeFragment(TAG_MAIN_FRAGMENT);
                                    }
                                })
                                .setNegativeButton(getString(R.string.negative_answer), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        exchangeFragment(TAG_MAIN_FRAGMENT);
                                    }
                                });
                        AlertDialog alert = dialogBuilder.create();
                        alert.show();

                    } else exchangeFragment(TAG_MAIN_FRAGMENT);
                } else exchangeFragment(TAG_MAIN_FRAGMENT);

            }
        };
        // The callback is always enabled, so back and the home button (which calls onBackPressed)
        // return to the main view instead of popping the back stack, and leave the app from there.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }



    /**********************************************************************************************
     App state handling
     **********************************************************************************************/
    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wifiAPReceiver);
        super.onDestroy();
        Log.d(TAG, "Main Activity onDestroy()");
    }

    /**
     * The timer is cancelled and the progress dialog dismissed first, so neither fires or stays
     * open across recreation. The data map goes to the view model because it isn't put in the
     * Bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Dismiss troubleshoot timer + dialog
        wifiTimeoutTimer.cancel();
        showProgressDialog("", false);

        Log.d(TAG, "Main Activity onSavedInstances()");

        // Save object data
        outState.putString(DISPLAYED_FRAGMENT_TAG, displayedFragment);

        // The spinner contents and position are kept here and handed back to the fragment in
        // onCreate.
        outState.putStringArrayList(EXPOMELF_AVAILABLE_DEVICES_ARRAY_TAG, mainFragment.getAvailableDevicesArray());
        outState.putInt(EXPOMELF_SPINNER_SELECTION_POSITION_TAG, mainFragment.getSelectedDeviceSpinnerPosition());

        outState.putLong(EXPOMELF_SELECTED_DEVICE_ID_TAG, selectedDeviceId);
        outState.putBoolean(EXPOMELF_DEVICE_SELECTED_TAG, deviceSelected);
        outState.putLong(EXPOMELF_CURRENT_SEQUENCE_NUMBER_TAG, currentSequenceNumber);
        outState.putSerializable(EXPOMELF_TIME_DOMAIN_PLOT_SETTINGS_TAG, plotSettings);
        outState.putInt(EXPOMELF_PLOT_VIEW_TAG, plotViewCurrentlyShowing);
        outState.putBoolean(EXPOMELF_SAMPLE_AUTO_REFRESH_ON_TAG, sampleAutoRefreshOn);
        outState.putBoolean(EXPOMELF_AP_ENABLED, apEnabled);

        Log.d(TAG, "Main Activity save InstanceState to database");
        // This is the only place the map is stored for recreation.
        dataContainerModel.setData(expoMELFDataContainer);

        //Finally send the saved states to super class
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop running troubleshoot if app is moved to background
        if (troubleshootRunning == true) {
            // This relies on troubleshootDialogFragment being set whenever troubleshootRunning is
            // true.
            troubleshootDialogFragment.stopTroubleshoot();
        }

        // Dismiss troubleshoot dialog if app is moved to background
        if ((troubleshootDialogFragment != null) && (troubleshootDialogFragment.getDialog() != null) && (troubleshootDialogFragment.getDialog().isShowing())) {
            // The dialogs are closed on pause and are not reopened on return.
            troubleshootDialogFragment.dismiss();
        }

        // Dismiss plot settings when app is moved to background
        if ((plotSettingsFragment != null) && (plotSettingsFragment.getDialog() != null) && (plotSettingsFragment.getDialog().isShowing())) {
            plotSettingsFragment.dismiss();
        }

        // Dismiss live view settings when app is moved to background
        if ((dcLiveViewSettingsFragment != null) && (dcLiveViewSettingsFragment.getDialog() != null) && (dcLiveViewSettingsFragment.getDialog().isShowing())) {
            dcLiveViewSettingsFragment.dismiss();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "Main Activity onStart()");

        // Restarts the scheduled requests that onStop shut down while auto refresh stayed on and a
        // device is still selected.
        if (sampleAutoRefreshOn && deviceSelected && (sampleAutoRefreshScheduler != null) && sampleAutoRefreshScheduler.isShutdown()) enableSampleAutoRefresh(true, true);
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.d(TAG, "Main Activity onStop()");

        // Stops the scheduled requests while the activity isn't visible. sampleAutoRefreshOn is
        // left unchanged, so onStart starts them again.
        if ((sampleAutoRefreshScheduler != null) && !sampleAutoRefreshScheduler.isShutdown()) sampleAutoRefreshScheduler.shutdown();
    }









    /**********************************************************************************************
     Handle communication events
     **********************************************************************************************/
    // User selects device from list
    @Override
    public void onDeviceSelected(String selection) {
        // The device id follows the 14 character SSID prefix
        long selectedDevice = Long.valueOf(selection.substring(14));
        // Both the substring and the parse throw if the selection is shorter than 14 characters or
        // isn't numeric after them. Picking the already selected device sends nothing.
        if (selectedDevice != selectedDeviceId) {
            connectionManager(DEVICE_SELECTED, selectedDevice);
        }
    }

    // User clicked a tile in the main fragment
    @Override
    public void onTileClicked(String tile) {
        switch (tile) {

            // The state request (5) opens the progress dialog and the timer, and the settings
            // request (4) follows. The view is exchanged only when the settings packet arrives.
            case TAG_EXPOM_PREFERENCE_FRAGMENT:
                // Request state and settings, the preference fragment is shown once the settings arrived
                if (apEnabled && deviceSelected) {
                    sendPacket(Constants.WIFI_PACKET_TYPE_ID_REQUEST_STATE, false);
                    sendPacket(Constants.WIFI_PACKET_TYPE_ID_REQUEST_SETTINGS, false);
                }
                break;

            // Both views need a reachable, selected device and are opened directly.
            case TAG_DC_LIVE_VIEW_FRAGMENT:
            case TAG_PLOT_FRAGMENT:
                if (apEnabled && deviceSelected) {
                    exchangeFragment(tile);
                }
                break;

            case TAG_TROUBLESHOOT_DIALOG:
                showTroubleshootDialog();
                break;

            case TAG_HOTSPOT_SETUP_GUIDE_ACTIVITY:
                // Start hotspot setup guide and tell it that it was started from the main view
                Bundle bundle = new Bundle();
                bundle.putBoolean(APP_START_HOTSPOTGUIDE_FROM_MAIN_TAG, true);
                Intent intent = new Intent(this, HotspotSetupGuideActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            // Any other tile is passed on as a fragment tag; unknown tags are only logged by
            // exchangeFragment.
            default:
                exchangeFragment(tile);
                break;
        }

        // Tell the user why a device view could not be opened
        if (tile.equals(TAG_EXPOM_PREFERENCE_FRAGMENT) || tile.equals(TAG_PLOT_FRAGMENT) || tile.equals(TAG_DC_LIVE_VIEW_FRAGMENT)) {
            // This runs after the switch, so a blocked tile still gets a reason. The hotspot
            // message takes precedence over the selection message.
            if (!apEnabled) {
                Toast.makeText(this, getString(R.string.message_hotspot_setup), Toast.LENGTH_SHORT).show();
            } else if (!deviceSelected) {
                Toast.makeText(this, getString(R.string.message_no_device_selected), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Device connected to AP
    public void onDeviceConnected(long deviceID, boolean locked) {
        if (locked) {
            connectionManager(DEVICE_LOCKED, deviceID);
        } else {
            connectionManager(DEVICE_CONNECTED, deviceID);
        }
    }

    // Device disconnected from AP
    public void onDeviceDisconnected(long deviceID) {
        connectionManager(DEVICE_DISCONNECTED, deviceID);
    }

    // Handle connected/lockedConnected/disconnected/selected events
    public void connectionManager(String connectionState, long deviceID) {

        // Here all the connection relevant events are evaluated and actions executed
        switch (connectionState) {

            // New devices are only listed here. Selection happens separately through
            // onDeviceSelected.
            case DEVICE_CONNECTED:

                // Add connecting device to selection spinner
                mainFragment.addDeviceToSpinner(deviceID);

                // Inform user a new device connected
                CharSequence deviceConnectedMessage = String.format(getString(R.string.message_device_connected), deviceID);
                Toast.makeText(this, deviceConnectedMessage, Toast.LENGTH_SHORT).show();

                break;

            // A locked device is reported to the user but never added to the spinner.
            case DEVICE_LOCKED:

                // Inform user that an already or older connected device locked connection
                CharSequence deviceLockedMessage = String.format(getString(R.string.message_device_locked), deviceID);
                Toast.makeText(this, deviceLockedMessage, Toast.LENGTH_SHORT).show();

                break;

            case DEVICE_DISCONNECTED:

                // Remove lost device from spinner
                mainFragment.removeDeviceFromSpinner(deviceID);

                // Stop sample auto refresh
                if (sampleAutoRefreshScheduler != null && !sampleAutoRefreshScheduler.isShutdown()) {
                    // Auto refresh stops on any disconnect, including that of a device that isn't
                    // selected.
                    sampleAutoRefreshScheduler.shutdown();
                }

                // The view, the selection and the stored data are only cleared when the lost
                // device is the selected one.
                if (selectedDeviceId == deviceID) {

                    // Inform user about disconnected device
                    CharSequence deviceDisconnectedMessage = String.format(getString(R.string.message_device_disconnected), deviceID);
                    Toast.makeText(getApplicationContext(), deviceDisconnectedMessage, Toast.LENGTH_SHORT).show();

                    // Wipe current view
                    updateView(VIEW_RESET);
                    // -1 is the "no device" value checked in DEVICE_SELECTED.
                    selectedDeviceId = -1;
                    deviceSelected = false;
                    // The data entry is removed, so reselecting this device starts from an empty
                    // ExpoMELFData.
                    expoMELFDataContainer.remove(deviceID);

                    // Select N/A in device spinner
                    mainFragment.selectDeviceSpinnerPosition(0);
                }
                break;

            case DEVICE_SELECTED:

                // Disconnect the, until now, "selected" device
                if ((deviceSelected == true) && (selectedDeviceId != -1)) {
                    // The order matters because sendPacket always addresses selectedDeviceId. The
                    // deselect must go out while the field still holds the old id, and the select
                    // only after the new id is stored. The deselect is skipped when nothing was
                    // selected before (id -1).
                    sendPacket(Constants.WIFI_PACKET_TYPE_ID_SET_DEVICE_SELECTED, false);
                }

                // Keep selected ID and signal that a device was selected
                selectedDeviceId    = deviceID;
                deviceSelected      = true;

                // Inform the expo M that it was selected
                sendPacket(Constants.WIFI_PACKET_TYPE_ID_SET_DEVICE_SELECTED, true);

                // Create new ExpoMESF data object if needed
                if (!expoMELFDataContainer.containsKey(deviceID)) {
                    // Data collected earlier for this device is kept when it is reselected. Every
                    // packet handler below depends on this entry existing for the selected id.
                    expoMELFDataContainer.put(deviceID, new ExpoMELFData());
                }

                // Request expoMELF calibration
                sendPacket(Constants.WIFI_PACKET_TYPE_ID_REQUEST_CALIBRATION, false);
                // Sending the calibration request opens the progress dialog and starts the
                // timeout. The calibration reply cancels both and then asks for the device state.
                break;

            default:
                break;
        }
    }

    // Data packet arrived
    public void onPacketReceived(ServerHandler.DataContainer data) {

        // Check if packet arrived for selected device
        if (data.deviceId == selectedDeviceId) {

            // Get packet payload
            ByteBuffer buffer = data.payload;

            // Identify the packet and do whatever is needed
            switch (data.packetType) {

                // Packets from any device other than the selected one are ignored by the
                // surrounding check. Every case assumes a data entry exists for the selected id,
                // which DEVICE_SELECTED creates.
                case Constants.WIFI_PACKET_TYPE_ID_CAL_DATA: // Calibration packet

                    ExpoMELFCalibrationData calibDataContainer = new ExpoMELFCalibrationData(buffer, this);

                    // Keep calibration data if available (valid expoMELF data)
                    if (calibDataContainer.isCalibrationAvailable()) {
                        expoMELFDataContainer.get(data.deviceId).setCalibData(calibDataContainer);
                    } else {
                        // A calibration packet that carries no calibration marks the peer as
                        // something other than a supported expo M, so it is treated as
                        // disconnected.
                        onDeviceDisconnected(selectedDeviceId); // Connected device is not supported as a valid expo M connection
                    }

                    // Dismiss troubleshoot timer & dialog + update view when necessary
                    wifiTimeoutTimer.cancel();
                    showProgressDialog("", false);

                    // Request expoMELF state, unless the device was just dropped above
                    if (deviceSelected) sendPacket(Constants.WIFI_PACKET_TYPE_ID_REQUEST_STATE, false);



                    break;

                case Constants.WIFI_PACKET_TYPE_ID_SETTINGS: // Settings packet

                    // Create ExpoMELFSettings data set if necessary
                    if (expoMELFDataContainer.get(selectedDeviceId).getSettings() == null) {
                        // Settings and state packets can arrive in either order, so whichever
                        // comes first creates the settings object.
                        expoMELFDataContainer.get(selectedDeviceId).setSettings(new ExpoMELFSettings());
                    }

                    // Parse settings and write to SharedPreferences
                    expoMELFDataContainer.get(selectedDeviceId).getSettings().parseExpoMELFSettings(data);
                    // The values are written to the shared preferences before the fragment
                    // exchange below, so the preference view shows what the device reported.
                    expoMELFDataContainer.get(selectedDeviceId).getSettings().writeExpoMELFSettingsToSharedPrefs(this, sharedPrefs);

                    // Dismiss troubleshoot timer & dialog + update view when necessary
                    wifiTimeoutTimer.cancel();
                    showProgressDialog("", false);

                    // Show the expo M preferences
                    if (!TAG_EXPOM_PREFERENCE_FRAGMENT.equals(displayedFragment)) {
                        // This is the point where the preference tile finally opens its view;
                        // onTileClicked only sends the requests.
                        exchangeFragment(TAG_EXPOM_PREFERENCE_FRAGMENT);
                    }

                    break;

                // Settings and state are parsed into the same settings object, which also holds
                // batSOC for the battery icon.
                case Constants.WIFI_PACKET_TYPE_ID_STATE: // State packet

                    // Create ExpoMELFSettings data set if necessary
                    if (expoMELFDataContainer.get(selectedDeviceId).getSettings() == null) {
                        expoMELFDataContainer.get(selectedDeviceId).setSettings(new ExpoMELFSettings());
                    }

                    // Parse settings and write to SharedPreferences
                    expoMELFDataContainer.get(selectedDeviceId).getSettings().parseExpoMELFState(data);
                    expoMELFDataContainer.get(selectedDeviceId).getSettings().writeExpoMELFStateToSharedPrefs(this, sharedPrefs);

                    // Only dismissal troubleshoot timer if there is no running troubleshoot
                    if (troubleshootRunning == true) {
                        // During a troubleshoot, a state reply only records that the link works.
                        // The timer and dialog are left for the troubleshoot to handle.
                        troubleshootWifiLinkOk = true;
                    } else {
                        // Dismiss troubleshoot timer & dialog + update view when necessary
                        wifiTimeoutTimer.cancel();
                        showProgressDialog("", false);
                    }

                    // Update view (menu)
                    updateView(FRAGMENT_EXCHANGED);


                    break;

                case Constants.WIFI_PACKET_TYPE_ID_MF_DATA: // Sample packet

                    // Parse a new sample
                    Integer[] data32bitints = Utility.byteBufferToIntegerArray(buffer, 2);

                    // Separate sample value from header data
                    int numSamples = (data32bitints.length - 1) / 3;
                    // Sample packet layout: word 0 is a header, followed by three equal runs of
                    // values, one per list. With 97 words, numSamples is (97 - 1) / 3 = 32, so the
                    // lists take words 1–32, 33–64 and 65–96. If the count after the header isn't
                    // a multiple of 3, the last one or two words are dropped.
                    ArrayList<ArrayList<Integer>> sampleData = new ArrayList<ArrayList<Integer>>();

                    sampleData.add(new ArrayList<Integer>(Arrays.asList(Arrays.copyOfRange(data32bitints, 1, numSamples + 1))));
                    sampleData.add(new ArrayList<Integer>(Arrays.asList(Arrays.copyOfRange(data32bitints, numSamples + 1, numSamples * 2 + 1))));
                    sampleData.add(new ArrayList<Integer>(Arrays.asList(Arrays.copyOfRange(data32bitints, numSamples * 2 + 1, numSamples * 3 + 1))));

                    // Parse channel and band
                    int channel = data32bitints[0] & 0xFF;

                    String band;
                    // The header's low byte is the channel and the next byte is the band code. For
                    // example, a header of 0x0203 gives channel 3 and band code 2, which is MF.
                    // Any code outside 0–3 is shown as LF.
                    switch ((data32bitints[0] >> 8) & 0xFF) {
                        case 0:
                            band = Constants.MEASUREMENT_BAND_NAMES.HB.toString(); // High Band
                            break;
                        case 1:
                            band = Constants.MEASUREMENT_BAND_NAMES.LF.toString(); // Low Frequency
                            break;
                        case 2:
                            band = Constants.MEASUREMENT_BAND_NAMES.MF.toString(); // Mid Frequency
                            break;
                        case 3:
                            band = Constants.MEASUREMENT_BAND_NAMES.HF.toString(); // High Frequency
                            break;
                        default:
                            band = Constants.MEASUREMENT_BAND_NAMES.LF.toString(); // Low Frequency
                            break;
                    }

                    // Update current sequentce number of selected device
                    currentSequenceNumber = data.mSequenceNr;

                    // Add new sample
                    expoMELFDataContainer.get(data.deviceId).addSample(data.mSequenceNr, data.timestamp, band, channel, sampleData);

                    // Dismiss troubleshoot timer & dialog when necessary
                    wifiTimeoutTimer.cancel();
                    showProgressDialog("", false);

                    // Update current plot view
                    updateView(NEW_SAMPLE_DATA_AVAILABLE);
                    break;
                case Constants.WIFI_PACKET_TYPE_ID_DC_LIVEVIEW_DATA: // DC live view packet

                    // Parse a new sample
                    Integer[] data16bitints = Utility.byteBufferToIntegerArray(buffer, 2);
                    Integer[] dcLiveviewInts = Utility.byteBufferToIntegerArrayWithOffset(buffer, 2, 2);

                    // Separate sample value from header data
                    int numSamplesDCLiveview = 32; // 32 samples per channel
                    // A DC live view packet is read as three fixed runs of 32 values from the
                    // offset conversion of the payload. If that array has fewer than 96 entries,
                    // Arrays.copyOfRange pads the missing slots with null. If it has fewer than
                    // 64, the third copy throws.
                    ArrayList<ArrayList<Integer>> sampleDataDCLiveview = new ArrayList<ArrayList<Integer>>();

                    sampleDataDCLiveview.add(new ArrayList<Integer>(Arrays.asList(Arrays.copyOfRange(dcLiveviewInts, 0, numSamplesDCLiveview))));
                    sampleDataDCLiveview.add(new ArrayList<Integer>(Arrays.asList(Arrays.copyOfRange(dcLiveviewInts, numSamplesDCLiveview, numSamplesDCLiveview * 2))));
                    sampleDataDCLiveview.add(new ArrayList<Integer>(Arrays.asList(Arrays.copyOfRange(dcLiveviewInts, numSamplesDCLiveview * 2, numSamplesDCLiveview * 3))));

                    // Parse channel and band
                    channel = buffer.get(0) & 0xFF;


                    // The channel comes from payload byte 0 (an absolute read, so the buffer
                    // position doesn't matter). The band comes from bits 8–15 of the first value
                    // of the plain conversion. Only codes 0 (HB) and 1 (LF) are told apart here;
                    // every other code is shown as LF.
                    switch ((data16bitints[0] >> 8) & 0xFF) {
                        case 0:
                            band = Constants.MEASUREMENT_BAND_NAMES.HB.toString(); // High Band
                            break;
                        case 1:
                            band = Constants.MEASUREMENT_BAND_NAMES.LF.toString(); // Low Frequency
                            break;
                        default:
                            band = Constants.MEASUREMENT_BAND_NAMES.LF.toString(); // Low Frequency
                            break;
                    }

                    // Update current sequentce number of selected device
                    currentSequenceNumber = data.mSequenceNr;

                    // Add new sample
                    expoMELFDataContainer.get(data.deviceId).addDCSample(band, data.mSequenceNr, data.timestamp, channel, sampleDataDCLiveview);

                    // Dismiss troubleshoot timer + update view when necessary
                    wifiTimeoutTimer.cancel();

                    // Update current plot view
                    updateView(NEW_DC_LIVEVIEW_DATA_AVAILABLE);

                default:
                    break;

            }

        }


    }

    // Data packet sent
    public void onPacketSent(int packetType) {

        // Only packet types 1000 and 1001 give user feedback on success.
        Log.e(TAG, "Packet type " + packetType + " sent succesfully");


        switch (packetType) {
            case Constants.WIFI_PACKET_TYPE_ID_WRITE_SETTINGS: // Write settings
                CharSequence settingWriteMessage = getString(R.string.expomelf_settings_write_success);
                Toast.makeText(this, settingWriteMessage, Toast.LENGTH_LONG).show();

                break;

            case Constants.WIFI_PACKET_TYPE_ID_SET_RTC: // Set RTC
                CharSequence rtcWriteMessage = getString(R.string.expomelf_rtc_write_success);
                Toast.makeText(this, rtcWriteMessage, Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }


    }

    // Send out a packet with the desired intend
    public void sendPacket(int packetType, boolean selectDevice) {

        // Request/response contract: every request that starts wifiTimeoutTimer expects a reply
        // that calls wifiTimeoutTimer.cancel() within wifiTimeoutTimerDuration. Otherwise onFinish
        // treats the selected device as disconnected. Types 1, 1000, 1001 and 4 start no timer;
        // type 4 relies on the timer started by the type 5 request sent just before it.
        if (packetType == Constants.WIFI_PACKET_TYPE_ID_REQUEST_SETTINGS) { // Desired intend is to...
            // Request expoMELF settings
            serverModel.sendData(selectedDeviceId, packetType, ExpoMELFWifiUtility.getPayloadREQUESTSETTINGS()); // Send corresponding packet
        } else if (packetType == Constants.WIFI_PACKET_TYPE_ID_REQUEST_CALIBRATION) { // Desired intend is to...
            // Request expoMELF calibration
            serverModel.sendData(selectedDeviceId, packetType, ExpoMELFWifiUtility.getPayloadREQUESTCALIBRATION()); // Send corresponding packet
            // Turn on progress dialog and troubleshoot timer
            showProgressDialog(getString(R.string.progress_dialog_requesting_caldata), true);
            wifiTimeoutTimer.start();
        } else if (packetType == Constants.WIFI_PACKET_TYPE_ID_REQUEST_SAMPLE) { // Desired intend is to...
            // Request sample from expo M with current currently selected band
            serverModel.sendData(selectedDeviceId, packetType, ExpoMELFWifiUtility.getPayloadREQUESTSAMPLE(plotSettings.getSelectedBandNumber())); // Send corresponding packet
            // Turn on progress dialog if sample auto refresh is turned off, always start troubleshoot timer
            if (!sampleAutoRefreshOn) showProgressDialog(getString(R.string.progress_dialog_requesting_sample), true);
            // This timer starts even during auto refresh, so each scheduled request has to be
            // answered before the next 5000 ms run out.
            wifiTimeoutTimer.start();
        } else if (packetType == Constants.WIFI_PACKET_TYPE_ID_REQUEST_DC_LIVEVIEW) { // Desired intend is to...
            // Request live view from expo M with current currently selected band
            serverModel.sendData(selectedDeviceId, packetType, ExpoMELFWifiUtility.getPayloadREQUESTDCLIVEVIEW(dcLiveViewSettings.getSelectedBandNumber(),0)); // Send corresponding packet
            wifiTimeoutTimer.start();
        } else if (packetType == Constants.WIFI_PACKET_TYPE_ID_REQUEST_STATE) { // Desired intend is to...
            // Request state of expo M
            serverModel.sendData(selectedDeviceId, packetType, ExpoMELFWifiUtility.getPayloadREQUESTSTATE()); // Send corresponding packet
            // Turn dialog progress and troubleshoot timer if no troubleshoot running
            if (troubleshootRunning == false) {
                // While a troubleshoot runs, the state request opens no dialog and starts no
                // timer. The troubleshoot dialog evaluates the reply through
                // troubleshootWifiLinkOk instead.
                showProgressDialog(getString(R.string.progress_dialog_requesting_settings), true);
                wifiTimeoutTimer.start();
            }
        } else if (packetType == Constants.WIFI_PACKET_TYPE_ID_REQUEST_SAMPLE_WHILE_DC_LIVEVIEW) { // Desired intend is to...
            // Request sample from expo M with the band selected in the live view
            serverModel.sendData(selectedDeviceId, packetType, ExpoMELFWifiUtility.getPayloadREQUESTSAMPLE(dcLiveViewSettings.getSelectedBandNumber())); // Send corresponding packet
            // Turn on progress dialog and troubleshoot timer
            showProgressDialog(getString(R.string.progress_dialog_requesting_sample), true);
            wifiTimeoutTimer.start();
        } else {

            // Types 1, 1000 and 1001 don't expect a reply, so no dialog and no timer are started.
            switch (packetType) {

                // Select or deselect device
                case Constants.WIFI_PACKET_TYPE_ID_SET_DEVICE_SELECTED:
                    // selectDevice is true to select and false to deselect. The payload goes to
                    // selectedDeviceId as it is at call time.
                    serverModel.sendData(selectedDeviceId, packetType, ExpoMELFWifiUtility.getPayloadSETDEVICESELECTED(selectDevice));
                    break;

                // Write Settings to Expo M
                case Constants.WIFI_PACKET_TYPE_ID_WRITE_SETTINGS:
                    // The payload is built from the current sharedPrefs values.
                    serverModel.sendData(selectedDeviceId, packetType, ExpoMELFWifiUtility.getPayloadWRITESETTINGS(this, sharedPrefs));
                    break;

                case Constants.WIFI_PACKET_TYPE_ID_SET_RTC:

                    // Set RTC time on expoM
                    serverModel.sendData(selectedDeviceId, packetType, ExpoMELFWifiUtility.getPayloadSETRTC());
                    break;

                default:
                    break;
            }
        }
    }

    // This method is called when an onsharedpreferencechangelistener detects changes by the user in the expoM settings.
    @Override
    public void onExpoMPreferenceUserInput(String key, String value) {

        // Send RTC over to ExpoM if set rtc key is used
        if (key.equals(getString(R.string.pref_setrtc_key))) {
            // Only the RTC key is sent right away. Other preference edits are written with packet
            // 1000 from the menu or from the back dialog.
            sendPacket(Constants.WIFI_PACKET_TYPE_ID_SET_RTC, false);
        }

    }


    /**********************************************************************************************
     Handle various user inputs
     **********************************************************************************************/
    private void HotspotSetup() {
        // Opens the system tether settings screen by explicit component. NEW_TASK starts it as a
        // separate task.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);                         // use start activity instead of start activity for result
    }

    // Handle action bar menu items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The home button goes through the back dispatcher so it follows the same rules as the
        // back key.
        if (itemId == android.R.id.home) {
            // Up navigation
            getOnBackPressedDispatcher().onBackPressed();
        } else if (itemId == R.id.main_hotspot) {
            // Start hotspot settings if hotspot button clicked
            HotspotSetup();
        } else if (itemId == R.id.main_app_settings) {
            // Open app settings view
            exchangeFragment(TAG_APP_PREFERENCE_FRAGMENT);
        } else if (itemId == R.id.main_plot_settings) {
            // Plot settings dialog
            showPlotSettingsDialog();
        } else if (itemId == R.id.dc_live_view_settings) {
            // Live view settings dialog
            showDCLiveViewSettingsDialog();
        } else if (itemId == R.id.main_battery) {
            // Battery capacity
            CharSequence batChargeText = String.format(getString(R.string.message_battery_capacity), expoMELFDataContainer.get(selectedDeviceId).getSettings().batSOC);
            // The battery item is only visible when updateBatteryStateView found settings for the
            // selected device.
            Toast.makeText(this, batChargeText, Toast.LENGTH_SHORT).show();
        } else if (itemId == R.id.main_write_expom_settings) {

            // Check if shared preferences are equal to preferences saved in expo M
            boolean SharedPrefsAndExpoSettingsEqual = expoMELFDataContainer.get(selectedDeviceId).getSettings().isSharedPreferencesAndExpoMELFSettingsSynchronized(this,sharedPrefs);

            // Check if shared preferences are different from what is saved in expo M
            if (!SharedPrefsAndExpoSettingsEqual) {

                // Update settings data set with data from shared preference
                expoMELFDataContainer.get(selectedDeviceId).getSettings().writeSharedPrefsToExpoMELFSettings(this, sharedPrefs);
            }

            // Write settings to expoMELF
            sendPacket(Constants.WIFI_PACKET_TYPE_ID_WRITE_SETTINGS, false);
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * The menu exists only from here on. Until then, the updateView branches that touch menu fail
     * and log, which their try blocks catch.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;

        // Initialize view
        timeFFTSwitchMenuItem = menu.findItem(R.id.main_time_fft_switch);
        // The time/FFT switch is an action view, so its RadioGroup is found inside that view.
        timeFFTSwitchGroup = timeFFTSwitchMenuItem.getActionView().findViewById(R.id.time_fft_radio_group);
        timeFFTSwitchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.time_radio_button) {
                    plotViewCurrentlyShowing = checkedId;
                    plotFragment.switchView(PlotFragment.TAG_TIME_DOMAIN_VIEW);

                } else if (checkedId == R.id.fft_radio_button) {
                    plotViewCurrentlyShowing = checkedId;
                    plotFragment.switchView(PlotFragment.TAG_FREQUENCY_DOMAIN_VIEW);
                }
            }
        });
        // Restores the last chosen plot view. This also calls the listener when the checked id
        // changes.
        timeFFTSwitchGroup.check(plotViewCurrentlyShowing);

        batteryStateMenuItem = menu.findItem(R.id.main_battery);

        // Update app view
        updateView(AP_STATE_CHANGED);
        // Sets the menu and action bar for whatever view was restored before the menu existed.
        updateView(FRAGMENT_EXCHANGED);

        return super.onCreateOptionsMenu(menu);
    }

    private void showPlotSettingsDialog() {
        FragmentManager fm = getSupportFragmentManager();

        plotSettingsFragment    = PlotSettingsFragment.newInstance(plotSettings);
        plotSettingsFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // All dialogs share the same FragmentManager tag, so each one is reached through its own
        // field, not by tag.
        plotSettingsFragment.show(fm, "fragment_edit_name");
    }

    private void showDCLiveViewSettingsDialog() {
        FragmentManager fm = getSupportFragmentManager();

        dcLiveViewSettingsFragment    = DCLiveViewSettingsFragment.newInstance(dcLiveViewSettings);
        dcLiveViewSettingsFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dcLiveViewSettingsFragment.show(fm, "fragment_edit_name");
    }

    private void showTroubleshootDialog() {
        FragmentManager fm = getSupportFragmentManager();

        troubleshootDialogFragment  = TroubleshootDialogFragment.newInstance();
        troubleshootDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        troubleshootDialogFragment.show(fm, "fragment_edit_name");
    }

    /**
     * state true opens a non-cancelable progress dialog and disables the sample FAB. state false
     * dismisses the tracked dialog, if there is one, and always enables the FAB again.
     */
    private void showProgressDialog(String message, boolean state) {
        FragmentManager fm = getSupportFragmentManager();

        if (state == true) {
            progressDialogFragment = ProgressDialogFragment.newInstance(message);
            progressDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            progressDialogFragment.show(fm, "fragment_edit_name");
            // The dialog can't be dismissed by the user, so only a reply, the timeout or
            // onSaveInstanceState closes it.
            progressDialogFragment.setCancelable(false);

            // Disable FAB until data is received
            sampleFAB.setEnabled(false);
        } else {

            // The field is cleared, so repeated dismiss calls are harmless. This also runs from
            // onSaveInstanceState, after the fragment state may already be saved.
            if (progressDialogFragment != null) {
                progressDialogFragment.dismissAllowingStateLoss();
                progressDialogFragment = null;
            }

            // Enable FAB when data is received
            sampleFAB.setEnabled(true);
        }

    }



    /**********************************************************************************************
     Other Method
     **********************************************************************************************/
    // Exchange the currently displayed fragment with a new one
    public void exchangeFragment(String requestedFragment) {

        // Switch fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Every exchange is put on the back stack, but back handling goes through the callback in
        // onCreate.
        fragmentTransaction.addToBackStack(null); // Name can be null

        switch (requestedFragment) {

            case TAG_MAIN_FRAGMENT: // Go back to main fragment

                displayedFragment = TAG_MAIN_FRAGMENT;
                fragmentTransaction.replace(R.id.main_activity_fragment_container, mainFragment, TAG_MAIN_FRAGMENT);
                fragmentTransaction.commit();

                break;

            case TAG_EXPOM_PREFERENCE_FRAGMENT: // Exchange to expomelf preference fragment

                displayedFragment = TAG_EXPOM_PREFERENCE_FRAGMENT;
                fragmentTransaction.replace(R.id.main_activity_fragment_container, expoMPreferenceFragment, TAG_EXPOM_PREFERENCE_FRAGMENT);
                fragmentTransaction.commit();

                break;

            case TAG_APP_PREFERENCE_FRAGMENT: // Exchange to app preference fragment

                displayedFragment = TAG_APP_PREFERENCE_FRAGMENT;
                fragmentTransaction.replace(R.id.main_activity_fragment_container, appPreferenceFragment, TAG_APP_PREFERENCE_FRAGMENT);
                fragmentTransaction.commit();

                break;

            case TAG_PLOT_FRAGMENT: // Exchange to plot fragment

                displayedFragment = TAG_PLOT_FRAGMENT;

                // The plot view is chosen before the transaction commits, so the fragment shows
                // the right domain when it attaches.
                if (plotViewCurrentlyShowing == R.id.time_radio_button) {
                    plotFragment.switchView(PlotFragment.TAG_TIME_DOMAIN_VIEW);
                } else if(plotViewCurrentlyShowing == R.id.fft_radio_button) {
                    plotFragment.switchView(PlotFragment.TAG_FREQUENCY_DOMAIN_VIEW);
                }

                fragmentTransaction.replace(R.id.main_activity_fragment_container, plotFragment, TAG_PLOT_FRAGMENT);
                fragmentTransaction.commit();
                break;

            case TAG_DC_LIVE_VIEW_FRAGMENT: // Exchange to live view fragment

                displayedFragment = TAG_DC_LIVE_VIEW_FRAGMENT;

                fragmentTransaction.replace(R.id.main_activity_fragment_container, dcLiveViewFragment, TAG_DC_LIVE_VIEW_FRAGMENT);
                fragmentTransaction.commit();

                break;

            default:
                Log.d(TAG, "Fragment switching failed");
                break;
        }

        // Update app view
        updateView(FRAGMENT_EXCHANGED);
    }

    // Update the currently displayed fragment
    public void updateView(String reason) {

        // Every branch reads menu and actionBar, so the view can only be fully updated after
        // onCreateOptionsMenu.
        switch (reason) {

            case AP_STATE_CHANGED: // Triggered when AP state changed
                // The broadcast can arrive before the menu is inflated, so a failure here is only
                // logged.
                try {
                    if (apEnabled) {
                        menu.findItem(R.id.main_hotspot).setIcon(R.drawable.ic_action_hotspot_on);
                    } else {
                        menu.findItem(R.id.main_hotspot).setIcon(R.drawable.ic_action_hotspot_off);
                        // With the hotspot off, no device can be reached, so the view returns to
                        // main.
                        updateView(VIEW_RESET);
                    }
                } catch (Exception ex) {
                    String errorText = "View items not existing " + ex.toString() + "\n";
                    Log.d(TAG, errorText);
                }
                break;

            // Unlike exchangeFragment, this replace is not put on the back stack.
            case VIEW_RESET:

                // Reset view to main fragment
                try {

                    // Switch fragment
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // Add fragment for displaying main
                    fragmentTransaction.replace(R.id.main_activity_fragment_container, mainFragment, TAG_MAIN_FRAGMENT);
                    fragmentTransaction.commit();
                    displayedFragment = TAG_MAIN_FRAGMENT;

                    // Update app view
                    updateView(FRAGMENT_EXCHANGED);

                    // Turn off battery level view
                    MenuItem batChargeItem = menu.findItem(R.id.main_battery);
                    // Hides the battery item until the main view shows it again for a device with
                    // a known charge.
                    batChargeItem.setVisible(false);

                } catch (Exception ex) {
                    String errorText = "AP_STATE_CHANGED: View update failed " + ex.toString() + "\n";
                    Log.d(TAG, errorText);
                }
                break;

            // Sets the menu items, action bar, FAB and padding for displayedFragment. Each view
            // shows exactly one of the view-specific menu items.
            case FRAGMENT_EXCHANGED:
                try {
                    switch (displayedFragment) {

                        case TAG_MAIN_FRAGMENT: // Go back to main fragment

                            // Main fragment menu
                            menu.findItem(R.id.main_app_settings).setVisible(true);
                            menu.findItem(R.id.main_hotspot).setVisible(true);
                            menu.findItem(R.id.main_time_fft_switch).setVisible(false);
                            menu.findItem(R.id.main_plot_settings).setVisible(false);
                            menu.findItem(R.id.dc_live_view_settings).setVisible(false);
                            menu.findItem(R.id.main_write_expom_settings).setVisible(false);

                            // Main fragment actionbar
                            actionBar.setHomeButtonEnabled(false);
                            actionBar.setDisplayHomeAsUpEnabled(false);
                            actionBar.setTitle("  " + getString(R.string.app_name));
                            actionBar.setDisplayUseLogoEnabled(true);

                            // Hide sample FAB
                            sampleFAB.setVisibility(View.INVISIBLE);

                            // Only the main view can show the battery item.
                            updateBatteryStateView(true);
                            applyLayoutPadding(true);
                            break;

                        case TAG_EXPOM_PREFERENCE_FRAGMENT: // Exchange to expomelf preference fragment

                            // Expo M preference fragment menu
                            menu.findItem(R.id.main_app_settings).setVisible(false);
                            menu.findItem(R.id.main_hotspot).setVisible(false);
                            menu.findItem(R.id.main_time_fft_switch).setVisible(false);
                            menu.findItem(R.id.main_plot_settings).setVisible(false);
                            menu.findItem(R.id.dc_live_view_settings).setVisible(false);
                            menu.findItem(R.id.main_write_expom_settings).setVisible(true);

                            // Expo M preference fragment actionbar
                            actionBar.setHomeButtonEnabled(true);
                            actionBar.setDisplayHomeAsUpEnabled(true);
                            String expoMelfPrefFragTitle = String.format(getString(R.string.actionbar_title_expom_preference), selectedDeviceId);
                            actionBar.setTitle(expoMelfPrefFragTitle);
                            actionBar.setDisplayUseLogoEnabled(false);

                            // Hide sample FAB
                            sampleFAB.setVisibility(View.INVISIBLE);

                            updateBatteryStateView(false);
                            applyLayoutPadding(true);
                            break;

                        case TAG_APP_PREFERENCE_FRAGMENT: // Exchange to app preference fragment

                            // App preference fragment menu
                            menu.findItem(R.id.main_app_settings).setVisible(false);
                            menu.findItem(R.id.main_hotspot).setVisible(false);
                            menu.findItem(R.id.main_time_fft_switch).setVisible(false);
                            menu.findItem(R.id.main_plot_settings).setVisible(false);
                            menu.findItem(R.id.dc_live_view_settings).setVisible(false);
                            menu.findItem(R.id.main_write_expom_settings).setVisible(false);

                            // App preference fragment actionbar
                            actionBar.setHomeButtonEnabled(true);
                            actionBar.setDisplayHomeAsUpEnabled(true);
                            String appPrefFragTitle = getString(R.string.actionbar_title_app_preference);
                            actionBar.setTitle(appPrefFragTitle);
                            actionBar.setDisplayUseLogoEnabled(false);

                            // Hide sample FAB
                            sampleFAB.setVisibility(View.INVISIBLE);

                            updateBatteryStateView(false);
                            applyLayoutPadding(true);
                            break;

                        case TAG_PLOT_FRAGMENT: // Exchange to plot fragment

                            // Plot fragment menu
                            menu.findItem(R.id.main_app_settings).setVisible(false);
                            menu.findItem(R.id.main_hotspot).setVisible(false);
                            menu.findItem(R.id.main_time_fft_switch).setVisible(true);
                            menu.findItem(R.id.main_plot_settings).setVisible(true);
                            menu.findItem(R.id.dc_live_view_settings).setVisible(false);
                            menu.findItem(R.id.main_write_expom_settings).setVisible(false);

                            // Plot fragment actionbar
                            actionBar.setHomeButtonEnabled(true);
                            actionBar.setDisplayHomeAsUpEnabled(true);
                            actionBar.setDisplayUseLogoEnabled(false);

                            // Show sample FAB
                            sampleFAB.setVisibility(View.VISIBLE);

                            updatePlotViewTitle();
                            updateBatteryStateView(false);
                            // The plot and live views use no container padding, so they span the
                            // full width.
                            applyLayoutPadding(false);
                            break;

                        case TAG_DC_LIVE_VIEW_FRAGMENT: // Exchange to dc live view fragment

                            // DC live view fragment menu
                            menu.findItem(R.id.main_app_settings).setVisible(false);
                            menu.findItem(R.id.main_hotspot).setVisible(false);
                            menu.findItem(R.id.main_time_fft_switch).setVisible(false);
                            menu.findItem(R.id.main_plot_settings).setVisible(false);
                            menu.findItem(R.id.dc_live_view_settings).setVisible(true);
                            menu.findItem(R.id.main_write_expom_settings).setVisible(false);

                            // DC live view fragment actionbar
                            actionBar.setHomeButtonEnabled(true);
                            actionBar.setDisplayHomeAsUpEnabled(true);
                            actionBar.setDisplayUseLogoEnabled(false);

                            // Hide sample FAB
                            sampleFAB.setVisibility(View.INVISIBLE);

                            updateBatteryStateView(false);
                            applyLayoutPadding(false);
                            break;

                        default:
                            break;
                    }
                } catch (Exception ex) {
                    String errorText = "FRAGMENT_EXCHANGED: ActionBar icon update failed " + ex.toString() + "\n";
                    Log.d(TAG, errorText);
                    ex.printStackTrace();
                }
                break;

            case NEW_SAMPLE_DATA_AVAILABLE:

                // New samples are only pushed to the plot when it is on screen. Otherwise the data
                // just stays in the container.
                switch (displayedFragment) {
                    case TAG_PLOT_FRAGMENT: // Exchange to plot fragment

                        plotFragment.addExpoMDataset(selectedDeviceId);
                        updatePlotViewTitle();

                        break;
                }

                break;

            case NEW_DC_LIVEVIEW_DATA_AVAILABLE:

                // Live view data is only pushed when that view is on screen.
                switch (displayedFragment) {
                    case TAG_DC_LIVE_VIEW_FRAGMENT: // Exchange to liveview fragment

                        dcLiveViewFragment.updateView(selectedDeviceId);

                        break;
                }

                break;

        }
    }

    /**
     * Takes the settings chosen in the plot settings dialog and redraws the title and the plot
     * with them.
     */
    public void updatePlotView(PlotSettings plotSettings) {
        this.plotSettings = plotSettings;
        updatePlotViewTitle();
        plotFragment.updateView();
    }

    // Show device, band and time of the current sample in the action bar
    public void updatePlotViewTitle() {

        // The title shows the time of the sample stored under currentSequenceNumber, formatted as
        // HH:mm:ss (for example 14:05:09). It shows "-" when there is no sample yet.
        if (expoMELFDataContainer.containsKey(selectedDeviceId) && !(expoMELFDataContainer.get(selectedDeviceId).isSampleContainerEmpty())) {

            // Show timestamp of the current sample
            String actionBarTitle = String.format(getString(R.string.actionbar_plot_view_title), selectedDeviceId, plotSettings.getSelectedBandName(), new SimpleDateFormat("HH:mm:ss").format(expoMELFDataContainer.get(selectedDeviceId).getSampleContainer().get(currentSequenceNumber).getTimestamp()));
            actionBar.setTitle(actionBarTitle);

        } else {

            // No sample available
            String actionBarTitle = String.format(getString(R.string.actionbar_plot_view_title), selectedDeviceId, plotSettings.getSelectedBandName(), "-");
            actionBar.setTitle(actionBarTitle);
        }
    }

    // Handle battery state view
    public void updateBatteryStateView(boolean showBatView) {

        // Setting icon according to battery charge state
        if (showBatView && expoMELFDataContainer.containsKey(selectedDeviceId) && expoMELFDataContainer.get(selectedDeviceId).getSettings() != null && expoMELFDataContainer.get(selectedDeviceId).getSettings().batSOC >= 0) {

            // Get battery stage
            int batSOC = expoMELFDataContainer.get(selectedDeviceId).getSettings().batSOC;
            // Icon steps: 0–15 → bat_0, 16–30 → bat_20, 31–60 → bat_50, 61–90 → bat_80, 91–100 →
            // bat_100. For example, 45 shows bat_50. Negative values and values over 100 hide the
            // item.
            batteryStateMenuItem.setVisible(true);

            // Setting icon according to charge state
            if (batSOC >= 0 && batSOC <= 15) {
                batteryStateMenuItem.setIcon(R.drawable.ic_action_bat_0);
            } else if(batSOC > 15 && batSOC <= 30) {
                batteryStateMenuItem.setIcon(R.drawable.ic_action_bat_20);
            } else if (batSOC > 30 && batSOC <= 60) {
                batteryStateMenuItem.setIcon(R.drawable.ic_action_bat_50);
            } else if (batSOC > 60 && batSOC <= 90) {
                batteryStateMenuItem.setIcon(R.drawable.ic_action_bat_80);
            } else if (batSOC > 90 && batSOC <= 100) {
                batteryStateMenuItem.setIcon(R.drawable.ic_action_bat_100);
            } else {
                batteryStateMenuItem.setVisible(false);
            }

        } else {

            // Turn off battery level view
            batteryStateMenuItem.setVisible(false);
        }
    }

    /**
     * applyOnly true sets an 8 dp padding on the fragment container, and false sets it to zero.
     */
    public void applyLayoutPadding(boolean applyOnly) {

        // Setting layout padding which is applied to main_activity_fragment_container to have a clean visual separation between plot and all other views
        float scale = getResources().getDisplayMetrics().density;
        // dp to px, rounded. At density 2.625 this gives 8 * 2.625 + 0.5 = 21.5, so 21 px. At
        // density 1.5 it gives 12 px.
        int padding = (int) (8 * scale + 0.5f);

        // Apply padding or set fragment container padding to zero
        if (applyOnly) {
            frameLayout.setPadding(padding,padding,padding,padding);
        } else {
            frameLayout.setPadding(0,0,0,0);
        }
    }

    /**
     * autoRefreshOn is the current state. With applyOnly true, the state is applied unchanged: a
     * scheduler is started if it is on. With applyOnly false, the state is flipped, with a toast.
     */
    public void enableSampleAutoRefresh(boolean autoRefreshOn, boolean applyOnly) {
        // Apply the current sample auto refresh setting without changing it
        if (applyOnly) {
            if (autoRefreshOn) {
                sampleFAB.setImageResource(R.drawable.ic_action_sample_on);
                // A new executor is made each time because a shut-down one can't be reused. The
                // first request goes out immediately, then one every refresh interval in seconds.
                // scheduleAtFixedRate throws if that interval isn't positive.
                sampleAutoRefreshScheduler = Executors.newSingleThreadScheduledExecutor();
                sampleAutoRefreshScheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        sendPacket(Constants.WIFI_PACKET_TYPE_ID_REQUEST_SAMPLE, false);
                    }
                }, 0, plotSettings.getPlotRefereshInterval(), TimeUnit.SECONDS);

            } else {
                sampleFAB.setImageResource(R.drawable.ic_action_sample_off);
            }
        }
        // Toggle sample auto refresh setting (action done when user changed setting)
        else {
            if (autoRefreshOn) {
                Toast.makeText(getApplicationContext(), getString(R.string.message_sample_auto_refresh_disabled), Toast.LENGTH_SHORT).show();
                sampleFAB.setImageResource(R.drawable.ic_action_sample_off);
                sampleAutoRefreshOn = false;

                // Turning auto refresh off only stops future runs; a request already sent still
                // gets its reply handled.
                if ((sampleAutoRefreshScheduler != null) && !sampleAutoRefreshScheduler.isShutdown()) sampleAutoRefreshScheduler.shutdown();

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.message_sample_auto_refresh_enabled), Toast.LENGTH_SHORT).show();
                sampleFAB.setImageResource(R.drawable.ic_action_sample_on);
                sampleAutoRefreshOn = true;

                // Same schedule as above. Each run calls sendPacket(2) from the executor thread.
                sampleAutoRefreshScheduler = Executors.newSingleThreadScheduledExecutor();
                sampleAutoRefreshScheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        sendPacket(Constants.WIFI_PACKET_TYPE_ID_REQUEST_SAMPLE, false);
                    }
                }, 0, plotSettings.getPlotRefereshInterval(), TimeUnit.SECONDS);
            }
        }

    }



    /**********************************************************************************************
     BroadcastReceiver for handling various broadcast
     **********************************************************************************************/
    // Wifi timeout / trobleshoot timer
    private CountDownTimer wifiTimeoutTimer = new CountDownTimer(wifiTimeoutTimerDuration, wifiTimeoutTimerDuration) {

        // Only onFinish matters. The tick interval equals the duration, so there are no meaningful
        // intermediate ticks.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        // Fires when no reply cancelled the timer within wifiTimeoutTimerDuration (5000 ms). The
        // selected device is then handled exactly like a reported disconnect: it is dropped from
        // the spinner and its data is removed.
        @Override
        public void onFinish() {

            CharSequence deviceID = String.format(getString(R.string.expomelf_not_responding), selectedDeviceId);
            Toast.makeText(getApplicationContext(), deviceID, Toast.LENGTH_LONG).show();

            // Remove progress dialog and troubleshoot dialog
            showProgressDialog("", false);

            // Remove unresponsive expo M from selection
            onDeviceDisconnected(selectedDeviceId);
        }
    };

    // Captures AP state changes
    BroadcastReceiver wifiAPReceiver = new BroadcastReceiver() {

        // Registered only for the hotspot state action. Any other action is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // AP state changed
            if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {

                // A missing extra reads as 0, which counts as off.
                int message = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

                // Hotspot on
                if ( message % 10 == 3 ) {
                    // The modulo check treats both 3 and 13 as on. For example, 13 gives on and 11
                    // gives off.
                    apEnabled = true;
                    updateView(AP_STATE_CHANGED);
                } else {
                    apEnabled = false;
                    updateView(AP_STATE_CHANGED);
                }
            }
        }
    };





    /**********************************************************************************************
     Getters
     **********************************************************************************************/

    public int getNumOfConnectedDevices() {
        // This is the size of the spinner list held by the main fragment.
        return mainFragment.getAvailableDevicesArray().size();
    }

    public Hashtable<Long, ExpoMELFData> getExpoMELFDataContainer() {
        // Returns the activity's own map, so callers see and change the same entries.
        return expoMELFDataContainer;
    }

    public long getSelectedDeviceId() { return selectedDeviceId; }

    public boolean isApEnabled() {
        return apEnabled;
    }

    public boolean isDeviceSelected() {
        return deviceSelected;
    }

}
