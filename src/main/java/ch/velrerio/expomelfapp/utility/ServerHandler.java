package ch.velrerio.expomelfapp.utility;

import android.util.Log;

import ch.velrerio.expomelfapp.activities.MainActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class ServerHandler {

    private static final String TAG = "appdev";

    private static final int headerLength = 23;
    private static final int footerLength = 8;

    private ServerSocket serverSocket;
    private Hashtable<Long, Socket> availableCommunicationSockets = new Hashtable<>();
    static final int socketServerPORT = 6666;
    public MainActivity activity;

    //Device id, Packet type, packet content


    public class DataContainer{
        public Date timestamp;
        public long deviceId;
        public int packetType;
        public ByteBuffer payload;
        public long mSequenceNr;
        public int payloadSize;
    }


    /**
     * Constructor
     */
    public ServerHandler() {
        Log.d(TAG,"Create ServerHandler");
    }

    /**
     * @return Arraylist of Ids of connected devices
     */
    public ArrayList<Long> getConnectedDevicesList(){

        return Collections.list(availableCommunicationSockets.keys());
    }

    /**
     * Send data to specified device
     * @param deviceId: Id of target device, data sent to this device
     * @param packetType: Type of packet to send
     * @param packetData: data to send
     */
    public void sendData(long deviceId, int packetType, byte[] packetData){
        if (availableCommunicationSockets.containsKey(deviceId)) {
            byte[] packet = encodePacket(deviceId, packetType, packetData);
            new SendThread(deviceId, packetType,packet).start();
        }
        else{
            Log.e(TAG, "sendData: Device socket unavailable");
        }

    }

    /**
     * Start new ServerHandler Thread
     */
    public void startThread(){
        new Thread(new SocketServerThread()).start();
    }

    /**
     * Close ServerSocket on end of program/Activity
     */
    public void onCleared(){
        if(serverSocket != null){
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The devices' sockets are closed too. Taken out of the table first, their receive
        // threads end without reporting to the activity.
        ArrayList<Socket> deviceSockets = new ArrayList<>(availableCommunicationSockets.values());
        availableCommunicationSockets.clear();
        for (Socket deviceSocket : deviceSockets) {
            try {
                deviceSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes packet received from device and saves data to data container
     *
     * This method reads the received ByteBuffer and interprets the content and saves the content to data container.
     * Furthermore the validity of the packet is then tested by comparing the first four bytes with the "MM2P" string.
     * In case the packet is valid the data is saved to the dataContainer and "packet decoding ok" is logged.
     * In case the packet is not valid "packet decoding false" is logged.
     * In case of an exception "packet decoding went wrong" is logged and the method ends the execution.
     * @param packet : Received ByteBuffer
     * @param dataContainer : saves packet data as DataContainer
     * @return whether packet decoding went fine
     */
    private boolean decodePacket(ByteBuffer packet, DataContainer dataContainer){

        int payloadSize = packet.getInt(Constants.WIFI_PAYLOAD_SIZE_START_OFFSET);

        try {
            String prefix = new String(packet.array(),0,4);
            String postfix = new String(packet.array(), payloadSize + headerLength + 4, 4);
            if(prefix.equals("MM2P"))
                {
                    dataContainer.deviceId = 0xffffffffL & packet.getInt(Constants.WIFI_DEVICE_ID_START_OFFSET);
                    dataContainer.packetType = 0xffff & packet.getShort(Constants.WIFI_PACKET_TYPE_START_OFFSET);
                    dataContainer.mSequenceNr = 0xffffffffL & (packet.getInt(Constants.WIFI_SEQUENCE_NUMBER_START_OFFSET) >>> 8);
                    byte[] timeStampArray =  Arrays.copyOfRange(packet.array(), Constants.WIFI_TIMESTAMP_START_OFFSET, Constants.WIFI_TIMESTAMP_START_OFFSET + Constants.WIFI_TIMESTAMP_SIZE);
                    int[] intArray = new int[timeStampArray.length];
                    for(int i = 0; i<timeStampArray.length;i++) {
                        intArray[i] = timeStampArray[i];
                    }
                    intArray[0] += Constants.WIFI_TIMESTAMP_YEAR_OFFSET;

                    try {
                        String intArrayString = Arrays.toString(intArray);

                        SimpleDateFormat dateFormat = new SimpleDateFormat("[yyyy,MM,dd,HH,mm,ss]");
                        Date date = dateFormat.parse(intArrayString);
                        dataContainer.timestamp = date;

                    } catch (Exception e) { e.printStackTrace();}

                    dataContainer.payloadSize = payloadSize;
                    dataContainer.payload = ByteBuffer.allocate(payloadSize);
                    dataContainer.payload.order(ByteOrder.BIG_ENDIAN);
                    dataContainer.payload.put(packet.array(), headerLength, payloadSize);
                    Log.e(TAG, "packet decoding ok");

                    return true;
                }
                else {
                    Log.e(TAG, "packet decoding false");
                    return false;
                }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "packet decoding went wrong");
            return false;

        }

    }

    /**
     * Encodes packet to be sent to device
     * @param deviceId
     * @param packetType
     * @param packetData
     * @return : encoded packet
     */
    private byte[] encodePacket(long deviceId, int packetType, byte[] packetData){

        byte[] headerField = "MM2P".getBytes(Charset.forName("UTF-8"));
        byte[] footerField = "P2MM".getBytes(Charset.forName("UTF-8"));

        String currentDateTimeString = new SimpleDateFormat("yyMMddHHmmss").format(new Date());

        byte[] timeStampArray = new byte[currentDateTimeString.length()/2];
        for(int i = 0; i<currentDateTimeString.length()/2; i++){
            timeStampArray[i] = (byte)Integer.parseInt(currentDateTimeString.substring(i*2,i*2+2));
        }

        //put data together
        ByteBuffer buffer = ByteBuffer.allocate(headerLength + footerLength + packetData.length);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(headerField);                                //string magic word "MM2P" 4 bytes
        buffer.putInt((int)deviceId);                           //host device id 4 bytes
        buffer.putShort((short)packetType);                     //packet type 2 bytes
        buffer.put((byte)0);                                    //sequence number 3 bytes
        buffer.put((byte)0);                                    //not used
        buffer.put((byte)0);                                    //not used
        buffer.put(timeStampArray);                             //timestamp: 6 bytes

        buffer.putInt(packetData.length);                       //Payload Size: 4 bytes

        buffer.put(packetData);                                 //Payload Data

        buffer.putInt(0);                                   //Checksum 4 bytes, always 0
        buffer.put(footerField);                                //Footer magic word "P2MM" 4 bytes


        return buffer.array();

    }

    /**
     * Gets ip Address of the host device
     * @return : the ip address of the host device
     */
    public String getIpAddress() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces
                        .nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface
                        .getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress
                            .nextElement();

                    if (inetAddress.isSiteLocalAddress()) {
                        ip += "Server running at : "
                                + inetAddress.getHostAddress();
                    }
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
            ip += "Something Wrong! " + e.toString() + "\n";
        }

        return ip;
    }

    /**
     * Gets communication Sockets
     * @return : Map of device ids and communication sockets
     */
    public Hashtable<Long, Socket> getAvailableCommunicationSockets(){ return availableCommunicationSockets;}

    /**
     * @return : port to which the Serverhandler is bound
     */
    public int getPort() {
        return socketServerPORT;
    }


    /** This Class implements the ServerThread:
     *      - create Serversocket at specified port number
     *      - whenever a devices connects to socket a new socket for the connection is created
     *      - the first packet received on the connection identifies the device
     */
    private class SocketServerThread extends Thread {

        /**
         * starts the execution of the ServerHandling Thread
         *
         * In this while-loop the connecting devices are handled accordingly to the procedure described below.
         * The devices are temporarily identified until the initial packet has been received and decoded.
         * Then the socket is identified with the devices id and a ReceiveThread is started for it.
         *
         * If the connected device was previously connected to this host, its old socket is closed and replaced.
         */
        @Override
        public void run() {

            try {
                serverSocket = new ServerSocket(socketServerPORT);
                while (true) {
                    //wait for devices to connect
                    byte[] packet = new byte[50];
                    DataContainer dataContainer = new DataContainer();

                    Socket socket = serverSocket.accept();
                    try {
                        DataInputStream dis = new DataInputStream(socket.getInputStream());

                        //read initial packet
                        dis.read(packet, 0, 50);
                        ByteBuffer packetBuffer = ByteBuffer.wrap(packet);

                        //decode packet and check validity
                        if(decodePacket(packetBuffer,dataContainer)) {
                            //packet okay

                            //if known device, close its previous socket and replace it with the new one
                            if(availableCommunicationSockets.containsKey(dataContainer.deviceId)) {
                                availableCommunicationSockets.get(dataContainer.deviceId).close();
                                availableCommunicationSockets.remove(dataContainer.deviceId);

                                //inform mainUI of disconnect
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.onDeviceDisconnected(dataContainer.deviceId);
                                    }
                                });

                                //just some delay to ensure the correct order of disconnect and connected messages to the UI
                                try{sleep(500);}catch (Exception e) {}
                            }

                                //inform mainUI of establishment of connection
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.onDeviceConnected(dataContainer.deviceId, dataContainer.payload.array()[0] !=0);
                                }
                            });

                            availableCommunicationSockets.put(dataContainer.deviceId, socket);
                            new ReceiveThread(dataContainer.deviceId).start();
                        }
                        else{
                            Log.d(TAG,"failed connection attempt");
                            socket.close();
                        }
                    } catch (IOException e) {
                        // Only this connection failed; the server keeps accepting others
                        e.printStackTrace();
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
                activity.finish();
            }
        }

    }

    /**
     * Implements the sending procedure to device
     *
     * Takes the specified packet and sends it to the device.
     * If the was a failure sending to data the failure is logged and the device parameters (socket) are removed from lists.
     *
     */
    private class SendThread extends Thread {

        private OutputStream outputStream;
        private DataOutputStream dos = null;
        private long deviceId;
        private int packetType;
        private Socket hostThreadSocket;
        private byte[] packetData;

        /**
         * Constructor
         * @param deviceId
         * @param packetType
         * @param packetData
         */
        SendThread(long deviceId, int packetType, byte[] packetData) {
            this.deviceId = deviceId;
            this.packetType = packetType;
            this.packetData = packetData;
            this.hostThreadSocket = availableCommunicationSockets.get(this.deviceId);
        }

        /**
         * Sends hexcode in the form of a byte array to the specified device
         */
        @Override
        public void run() {

            try {
                outputStream = hostThreadSocket.getOutputStream();
                dos = new DataOutputStream(outputStream);

                dos.write(packetData);

            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "sending Data failed! " + e.toString() + "\n");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onDeviceDisconnected(deviceId);
                    }
                });


                //Remove disconnected devices socket from availableCommunicationSockets Hashtable
                availableCommunicationSockets.remove(deviceId);

                try {
                    hostThreadSocket.close();
                    if (dos != null) {
                        dos.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                Log.d(TAG,"Device " + String.valueOf(deviceId) + "Socket closed and removed");
            }
            finally {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onPacketSent(packetType);
                    }
                });
            }
        }
    }

    /**
     * Implements the receiving procedure to receive packets from the specified device
     *
     * The header is read first. To read the full packet after the header:
     * the content length is read and the header is ensured
     * due to the buffered stream, data is given back in multiple packets. Thus the packet is put together with the packet buffer later on.
     * the bytes are read until either the full packet is read or the stream ends
     * In case the packet is decoded successfully the data is given back to the activity
     */
    private class ReceiveThread extends Thread {

        private DataInputStream dis = null;
        private long deviceId;
        private Socket hostThreadSocket;

        /**
         * Constructor
         * @param deviceId
         */
        ReceiveThread(long deviceId){
            this.deviceId = deviceId;
            this.hostThreadSocket = availableCommunicationSockets.get(this.deviceId);
        }

        /**
         * Receives packets from the specified device
         *
         * In case the packet is decoded successfully the data is given back to the activity
         */
        @Override
        public void run() {

            try {
                InputStream is = hostThreadSocket.getInputStream();
                dis = new DataInputStream(is);

                int bytes = 0;
                while (true) {

                    byte[] packet = new byte[50];
                    final DataContainer dataContainer = new DataContainer();

                    //Read the header bytes into the packet byte array and put them to the buffer
                    bytes = dis.read(packet, 0, headerLength);
                    if (bytes > 0 && bytes < headerLength) dis.readFully(packet, bytes, headerLength - bytes);

                    int packetSize = 30000;

                    ByteBuffer packetBuffer = ByteBuffer.allocate(packetSize);
                    packetBuffer.put(packet, 0, headerLength);
                    int contentLength = packetBuffer.getInt(Constants.WIFI_PAYLOAD_SIZE_START_OFFSET);
                    int packetLength = contentLength + headerLength + footerLength;
                    //Check if the beginning of message was received correctly
                    String magicWord = new String(packetBuffer.array(),0,4 );
                    
                    if (magicWord.equals("MM2P")) {
                        // A packet larger than the buffer gets a buffer of its own size
                        if (packetLength > packetSize) packetBuffer = ByteBuffer.allocate(packetLength).put(packet, 0, headerLength);
                        //Read package data step by step until the full packet is read or the stream ends;
                        //bytes of the next packet are left in the stream
                        while (packetBuffer.position() < packetLength && bytes != -1) {
                            byte[] temp = new byte[15000];
                            bytes = dis.read(temp, 0, Math.min(15000, packetLength - packetBuffer.position()));
                            packetBuffer.put(Arrays.copyOfRange(temp, 0, bytes));
                        }

                        //Packet processing
                        if (decodePacket(packetBuffer, dataContainer)) {
                            //packet okay
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.onPacketReceived(dataContainer);

                                }
                            });
                        }

                    }
                    //this condition is true if the stream is empty because the device disconnected
                    if (bytes == -1) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "ReceiveThread: read stream failed! " + e.toString() + "\n");
            }
            finally {
                try {
                    //inform the UI of disconnection of a device, unless the device has already
                    //been dropped or has reconnected with a new socket
                    if (availableCommunicationSockets.get(deviceId) == hostThreadSocket) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.onDeviceDisconnected(deviceId);
                            }
                        });
                    }
                    //close the streams
                    if (dis != null) {
                        dis.close();
                    }
                    hostThreadSocket.close();
                    availableCommunicationSockets.remove(deviceId, hostThreadSocket);
                    Log.d(TAG,"Device " + String.valueOf(deviceId) + "Socket closed and removed");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "closing hostThreadSocket failed! " + e.toString() + "\n");
                }
            }
        }

    }
}
