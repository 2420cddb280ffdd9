package ch.velrerio.expomelfapp.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ch.velrerio.expomelfapp.activities.MainActivity;
import ch.velrerio.expomelfapp.utility.ServerHandler;

/**
 * Server View model, keeps the ServerHandler bound to the lifecycle
 */
public class ServerModel extends ViewModel {

    /**
     * One handler is created with the ViewModel and kept across activity recreation.
     */
    private MutableLiveData<ServerHandler> serverHandler = new MutableLiveData<ServerHandler>(new ServerHandler());

    private boolean isActivitySet = false;

    // Sets the activity and starts the handler thread the first time
    public void setActivity(MainActivity activity){
        // Always points the handler at the newest activity.
        this.serverHandler.getValue().activity = activity;

        // The flag keeps startThread to a single call, however often the activity is set again.
        if(!isActivitySet){
            this.serverHandler.getValue().startThread();
        }

        isActivitySet = true;
    }

    /**
     * Sends data to a connected device via the ServerHandler
     * @param deviceId the id of the device to send data to
     * @param packetType type of packet to send
     * @param data the data as such
     */
    public void sendData(long deviceId, int packetType, byte[] data){
        this.serverHandler.getValue().sendData(deviceId,packetType,data);
    }

    /**
     * Cleans up the ServerHandler when the ViewModel is cleared
     */
    @Override
    protected void onCleared() {
        // The handler is cleaned up before the ViewModel itself is cleared.
        this.serverHandler.getValue().onCleared();
        super.onCleared();
    }
}
