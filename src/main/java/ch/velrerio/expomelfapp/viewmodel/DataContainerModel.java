package ch.velrerio.expomelfapp.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ch.velrerio.expomelfapp.data.ExpoMELFData;

import java.util.Hashtable;

/**
 * ViewModel holding the measurement data container
 */
public class DataContainerModel extends ViewModel {

    /**
     * setData uses setValue, which must run on the main thread. getData returns null until setData
     * has been called.
     */
    private MutableLiveData<Hashtable<Long, ExpoMELFData>> expoMELFDataContainer = new MutableLiveData<Hashtable<Long, ExpoMELFData>>();


    /**
     * Stores data container
     * @param data the data
     */
    public void setData(Hashtable<Long, ExpoMELFData> data){ expoMELFDataContainer.setValue(data);}

    /**
     * Get the data container
     * @return A hashtable containing the measurement data
     */
    public Hashtable<Long, ExpoMELFData> getData(){
        return this.expoMELFDataContainer.getValue();
    }

}
