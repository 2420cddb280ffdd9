/*
 * Runs a step-by-step connection check inside a dialog and prints each result as a coloured line
 * in a console layout. onCreateDialog builds the dialog and keeps the console and main layouts;
 * onViewCreated then starts one background thread. That thread checks the access point, connected
 * devices, device selection and the reply to a state request, pausing between steps. The worker
 * reaches the UI only through a handler on the main looper, sending each line as "text#style" or a
 * disconnect marker. MainActivity's troubleshootRunning flag is shared. The worker sets it, and
 * Cancel or the final UI post clears it. Each step runs only while the flag is set and every
 * earlier step passed.
 */
package ch.velrerio.expomelfapp.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import ch.velrerio.expomelfapp.R;
import ch.velrerio.expomelfapp.activities.MainActivity;
import ch.velrerio.expomelfapp.utility.Constants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifImageView;

public class TroubleshootDialogFragment extends DialogFragment {

    /**
     * Receives one TextView per console line from addToConsole and is never cleared during a run.
     */
    private LinearLayout consoleLinearLayout;
    private MainActivity mainActivity;
    /**
     * Holds the loading indicator, which is added at the start of a run and removed at the end or
     * on Cancel.
     */
    private LinearLayout mainLinearLayout;

    /**
     * A run creates only one of these two views, chosen by the preference; removal reads the
     * preference again to decide which one to take out.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;

    /**
     * Pause before and after each check; a fully successful run sleeps eight times, so it takes
     * about 6.4 seconds.
     */
    private final static int SLEEP_MS = 800;
    private final static String TROUBLESHOOT_DIALOG_TAG = "TROUBLESHOOT_DIALOG";

    public TroubleshootDialogFragment() { }

    public static TroubleshootDialogFragment newInstance() {
        TroubleshootDialogFragment fragment = new TroubleshootDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning a non-null view is what makes onViewCreated run, and that is where the checks
        // start.
        return inflater.inflate(R.layout.fragment_troubleshoot_dialog, container);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A single worker thread runs the steps strictly in order and keeps the sleeps off the
        // main thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        // Bound to the main looper, so handleMessage and every posted runnable touch views on the
        // UI thread.
        ConnectionTroubleshootHandler handler
                = new ConnectionTroubleshootHandler(Looper.getMainLooper());

        Runnable runnable = () -> {

            // Create the progress circle on the main thread, since the layout is already shown
            handler.post(() -> {
                // Display animation gif
                SharedPreferences sharedPreferences
                        = PreferenceManager.getDefaultSharedPreferences(mainActivity);
                boolean easterEggEnabled = sharedPreferences.
                        getBoolean(mainActivity.getString(R.string.pref_easter_egg),false);
                if(easterEggEnabled) {
                    // Stored in a field so the removal post and stopTroubleshoot can find the same
                    // instance later.
                    gifImageView = new GifImageView(mainActivity);
                    gifImageView.setImageResource(R.drawable.faw);
                    int DP = 50;
                    float scale = this.getContext().getResources().getDisplayMetrics().density;
                    int pixels = (int) (DP * scale + 0.5f);
                    gifImageView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            pixels
                    ));
                    mainLinearLayout.addView(gifImageView);
                }
                // Display normal progress bar
                else {
                    progressBar = new ProgressBar(mainActivity);
                    mainLinearLayout.addView(progressBar);
                }
            });

            // Once a check fails, or Cancel clears the running flag, every later check is skipped
            // and the final success line is never sent.
            boolean troubleshootSuccessfull = true;

            // Running flag
            mainActivity.troubleshootRunning = true;

            // --- AccessPoint ---
            handler.sendMessage(mainActivity.getString(R.string.trooubleshoot_accesspoint_checking)
                    + "#" + mainActivity.getString(
                    R.string.trooubleshoot_console_style_normal));
            sleep(SLEEP_MS);
            // A failure here clears troubleshootSuccessfull, so every later check is skipped.
            if(mainActivity.isApEnabled()) {
                handler.sendMessage(mainActivity.getString(R.string.trooubleshoot_accesspoint_success)
                        + "#" + mainActivity.getString(R.string.trooubleshoot_console_style_success));
            }
            else {
                handler.sendMessage(mainActivity.getString(R.string.trooubleshoot_accesspoint_fail)
                        + "#" + mainActivity.getString(R.string.trooubleshoot_console_style_fail));
                troubleshootSuccessfull = false;
            }
            sleep(SLEEP_MS);

            // --- Connected Devices ---
            if (troubleshootSuccessfull && mainActivity.troubleshootRunning) {
                handler.sendMessage(mainActivity.getString(R.string.trooubleshoot_connected_checking)
                        + "#" + mainActivity.getString(R.string.trooubleshoot_console_style_normal));
                sleep(SLEEP_MS);
                if (mainActivity.getNumOfConnectedDevices() > 0) {
                    // The resource string's placeholder is filled with the current
                    // connected-device count.
                    handler.sendMessage(String.format(mainActivity.getString(
                            R.string.trooubleshoot_connected_success),
                            mainActivity.getNumOfConnectedDevices())
                            + "#" + mainActivity.getString(R.string.trooubleshoot_console_style_success));
                } else {
                    handler.sendMessage(mainActivity.getString(R.string.trooubleshoot_connected_fail)
                            + "#" + mainActivity.getString(R.string.trooubleshoot_console_style_fail));
                    troubleshootSuccessfull = false;
                }
                sleep(SLEEP_MS);
            }

            // --- Selection ---
            if (troubleshootSuccessfull && mainActivity.troubleshootRunning) {
                handler.sendMessage(mainActivity.getString(R.string.trooubleshoot_selected_checking)
                        + "#" + mainActivity.getString(
                        R.string.trooubleshoot_console_style_normal));
                sleep(SLEEP_MS);
                if (mainActivity.isDeviceSelected()) {
                    // The success line shows the selected device's ID through the format
                    // placeholder.
                    handler.sendMessage(String.format(mainActivity.getString(
                            R.string.trooubleshoot_selected_success),
                            mainActivity.getSelectedDeviceId())
                            + "#" + mainActivity.getString(R.string.trooubleshoot_console_style_success));
                } else {
                    handler.sendMessage(mainActivity.getString(R.string.trooubleshoot_selected_fail)
                            + "#" + mainActivity.getString(R.string.trooubleshoot_console_style_fail));
                    troubleshootSuccessfull = false;
                }
                sleep(SLEEP_MS);
            }

            // --- Reply ---
            if (troubleshootSuccessfull && mainActivity.troubleshootRunning) {
                handler.sendMessage(mainActivity.getString(R.string.trooubleshoot_request_checking)
                        + "#" + mainActivity.getString(
                        R.string.trooubleshoot_console_style_normal));

                // Send the Request Packet
                mainActivity.sendPacket(Constants.WIFI_PACKET_TYPE_ID_REQUEST_STATE, false);
                // The wait gives the device time to answer; the result is judged only by whether
                // troubleshootWifiLinkOk is true when the wait ends.
                sleep(SLEEP_MS);
                if (mainActivity.troubleshootWifiLinkOk) {
                    handler.sendMessage(mainActivity.getString(R.string.trooubleshoot_request_success)
                            + "#" + mainActivity.getString(
                            R.string.trooubleshoot_console_style_success));
                } else {
                    handler.sendMessage(mainActivity.getString(R.string.trooubleshoot_request_fail)
                            + "#" + mainActivity.getString(
                            R.string.trooubleshoot_console_style_fail));
                    // Sent without a "#" as an exact marker that handleMessage tests before
                    // splitting, so that MainActivity runs its disconnect handling for the
                    // selected device.
                    handler.sendMessage("DEVICE_DISCONNECTED");
                    troubleshootSuccessfull = false;
                }

                // Change back the flag
                mainActivity.troubleshootWifiLinkOk = false;

                // troubleshootWifiLinkOk was reset to false just above, so the next run must see a
                // fresh reply before it can pass.
                sleep(SLEEP_MS);
            }

            // --- After Test ---
            if(troubleshootSuccessfull && mainActivity.troubleshootRunning) {
                // Sent only when all four checks passed and Cancel was not pressed in the
                // meantime.
                handler.sendMessage(mainActivity.getString(R.string.trooubleshoot_success)
                        + "#" + mainActivity.getString(R.string.trooubleshoot_console_style_success));
            }

            // Remove GIF/progress bar from layout
            handler.post(() -> {

                // Remove the gif or normal progress bar from layout
                if(PreferenceManager.getDefaultSharedPreferences(mainActivity)
                        .getBoolean(mainActivity.getString(R.string.pref_easter_egg), false)) {
                    // Removal is posted to the main thread because the worker may not touch views
                    // itself.
                    mainLinearLayout.removeView(gifImageView);
                }
                else {
                    mainLinearLayout.removeView(progressBar);
                }

                // Set the flag accordingly
                mainActivity.troubleshootRunning = false;

            });

        };
        // The run starts as soon as the view exists; the executor is shut down right away, so it
        // accepts no further tasks.
        executorService.execute(runnable);
        // The worker thread ends once the checks are done.
        executorService.shutdown();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // DialogFragment calls onCreateDialog before onCreateView and onViewCreated, so
        // mainActivity and both layouts are set before the worker reads them.
        mainActivity = (MainActivity)getActivity();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.plot_settings_dialog_title)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Clearing the running flag makes the worker skip its remaining steps and
                        // makes the handler drop lines still queued.
                        stopTroubleshoot();
                        dialog.dismiss();
                    }
                });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_troubleshoot_dialog, null);

        consoleLinearLayout = view.findViewById(
                R.id.fragment_troubleshoot_dialog_console_layout);

        mainLinearLayout = view.findViewById(R.id.fragment_troubleshoot_dialog_main_layout);

        // Setup the dialog view
        builder.setView(view);

        // Add the customized title
        builder.setCustomTitle(inflater.inflate(R.layout.fragment_troubleshoot_dialog_title, null));

        // Create the AlertDialog object and return it
        AlertDialog alertDialog = builder.create();
        // Making the fragment non-cancelable blocks Back and outside touches, so the Cancel
        // button, which clears the running flag, is the only way to close the dialog.
        setCancelable(false);

        return alertDialog;
    }

    /**
     * Custom class for troubleshoot handler.
     */
    private class ConnectionTroubleshootHandler extends Handler {

        public ConnectionTroubleshootHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After Cancel the dialog is gone, so lines still on their way are dropped.
            if (!mainActivity.troubleshootRunning) return;
            // The marker must be checked first, because splitting it on "#" would leave no second
            // element for the style.
            if(msg.obj.toString().equals("DEVICE_DISCONNECTED")) {
                mainActivity.onDeviceDisconnected(mainActivity.getSelectedDeviceId());
            }
            else {
                // Splits "text#style" into the text at index 0 and the style at index 1, which is
                // then matched against the style resource strings.
                String message[] = msg.obj.toString().split("#");
                addToConsole(message[0], message[1]);
            }
        }

        /**
         * Takes a pooled Message, attaches the String as obj and queues it, so the worker can send
         * plain strings.
         */
        public void sendMessage(String message) {
            Message msg = Message.obtain();
            msg.obj = message;
            super.sendMessage(msg);
        }
    }

    /**
     * Runs on the main thread through handleMessage; it prefixes "> " and colours the line green
     * for success or colorPrimary for failure, and leaves the default colour for any other style.
     */
    public void addToConsole(String message, String style) {

        TextView consoleLine = new TextView(mainActivity);
        consoleLine.setText("> " + message);

        // Change text color based on style
        if(style.equals(mainActivity.getString(R.string.trooubleshoot_console_style_success))) {
            consoleLine.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_expomelf_green));
        }
        else if(style.equals(mainActivity.getString(R.string.trooubleshoot_console_style_fail))) {
            consoleLine.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        }

        consoleLinearLayout.addView(consoleLine);
    }

    /**
     * Called on the UI thread from Cancel. The worker checks the flag only between steps, so a
     * step in progress finishes its sleep, and its later lines are dropped by handleMessage.
     */
    public void stopTroubleshoot() {

        // Remove the gif or normal progress bar from layout
        SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        boolean easterEggEnabled = sharedPreferences.
                getBoolean(mainActivity.getString(R.string.pref_easter_egg),false);
        if(easterEggEnabled) {
            mainLinearLayout.removeView(gifImageView);
        }
        else {
            mainLinearLayout.removeView(progressBar);
        }

        // Set the flag accordingly
        mainActivity.troubleshootRunning = false;

    }

    /**
     * An interrupt only prints the stack trace and ends the pause early, and the check sequence
     * then carries on as normal.
     */
    public void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
