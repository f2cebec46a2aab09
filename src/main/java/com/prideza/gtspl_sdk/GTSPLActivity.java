/*
 * Connects uni-app JavaScript to a label printer over Bluetooth, turns call arguments into text
 * printer commands and sends them. GTSPL_scanSppDevices fills btSppDevicesMap with device names
 * and addresses. GTSPL_openPortByName or GTSPL_openPort then sets mBTSocket, mInputStream and
 * mOutputStream. Each command builder ends in GTSPL_sendCommand or GTSPL_sendCommandAndFile, which
 * read mCommandSendMode on every call. The same bytes therefore go either to the socket or into
 * timestamped files under the app's Cmd directory. The status, UHF and GJB read methods send a
 * query, then poll mInputStream directly, so they can only return reply data while a port is open.
 */
package com.prideza.gtspl_sdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

/**
 * One object holds all connection and mode state in instance fields, except the static
 * mReadBuffer. Every JS-exposed method is declared with uiThread = false, and no method here is
 * synchronized.
 */
public class GTSPLActivity extends UniModule {

    /**
     * Used as the log tag only in the catch blocks of the file-writing paths and the UTF-8
     * decoding of the UHF reads.
     */
    private String TAG = "GTSPLSDK";

    /**
     * Fetched again with getDefaultAdapter at the start of GTSPL_scanSppDevices and
     * GTSPL_openPort. The scan's delayed task reads it to stop discovery.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Holds the socket from the latest GTSPL_openPort call. The field keeps that socket after a
     * failed connect or a close, so both close methods test isConnected as well as null.
     */
    private BluetoothSocket mBTSocket = null;

    /**
     * Set from the adapter's enabled state in GTSPL_openPort and cleared by both GTSPL_closePort
     * overloads before they close the socket.
     */
    private boolean mConnected = false;

    /**
     * Assigned only after connect succeeds in GTSPL_openPort, and closing the socket does not
     * reset them. The send and read paths test that both are non-null, even the ones that only
     * write.
     */
    private InputStream mInputStream = null;
    private OutputStream mOutputStream = null;
    /**
     * Static, so one 1024-byte buffer is shared by all instances of the module. Only
     * GTSPL_printersStatus reads into it, and it looks at index 0 alone.
     */
    private static byte[] mReadBuffer = new byte[1024];

    /**
     * Every send path compares the mode against this constant alone. A mode equal to "F" writes to
     * files, and any other string, not only PRINTER_MODE, means the printer.
     */
    private final String PRINT_TO_FILE_MODE = "F";
    private final String PRINTER_MODE = "P";

    /**
     * Starts as printer mode and changes only through GTSPL_setCmdSendMode. If that method sets
     * null, each later send throws NullPointerException from the equals call.
     */
    private String mCommandSendMode = PRINTER_MODE;

    /**
     * Maps device name to MAC address; GTSPL_openPortByName looks names up here. Because the key
     * is the name, two devices with the same name keep only the address put last. Paired devices
     * go in first, so a discovered device with the same name replaces a paired one.
     */
    private HashMap<String, String> btSppDevicesMap = new HashMap<String, String>();

    /**
     * Only the receiver writes these, once per found device. The deviceName parameter of
     * GTSPL_openPortByName hides this field inside that method.
     */
    private String deviceName;
    private String deviceAddress;

    // Scans whose delayed task has not run yet. They share one registration of mReceiver.
    private int mScansRunning = 0;

    /**
     * This receiver is registered only while scans run, from GTSPL_scanSppDevices until the delayed
     * task of the last scan still running.
     */
    @SuppressLint("MissingPermission")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Handles each ACTION_FOUND broadcast while registered. Devices that report no name are
        // skipped here, but the paired-device loop stores such a device under a null key.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The filter registers ACTION_FOUND only, so this branch is the only one that does any
            // work.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    deviceName = device.getName();
                    deviceAddress = device.getAddress();
                    if (deviceName != null) {
                        btSppDevicesMap.put(deviceName, deviceAddress);
                    }
            }
        }
    };

    // scan bluetooth SPP devices (paired and discovered)
    @UniJSMethod(uiThread = false)
    @SuppressLint("MissingPermission")
    public void GTSPL_scanSppDevices(int scanTime, UniJSCallback callback) {

        // The map is cleared at the start of each call. A scan started while an earlier one is
        // still waiting therefore empties the list that the earlier callback will return.
        Context context = mUniSDKInstance.getContext();
        btSppDevicesMap.clear();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // With no adapter, and also when Bluetooth is off, the callback gets a message String
        // instead of a String array. No receiver is registered in those cases, so mScansRunning is
        // not touched.
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            callback.invoke("藍芽 adapter == null");
            return;
        }
        // When Bluetooth is off, the method shows a toast, starts the system enable request and
        // returns at once. It does not wait for the user's answer, so the caller has to scan again
        // afterwards.
        if (false == mBluetoothAdapter.isEnabled()) {
            Toast.makeText(context, "先開權限後再點擊按鈕", Toast.LENGTH_SHORT).show();
            Intent enableBluetoothIntent = new Intent(
                    mBluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBluetoothIntent.putExtra(
                    mBluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);

            context.startActivity(enableBluetoothIntent);

            callback.invoke("藍芽 adapter.isEnabled == false");

            return;
        }

        // Bonded devices come from the system list without discovery, so a paired printer is
        // listed even when it is out of range. An empty set skips the loop.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                .getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                String dName = device.getName();
                String dMacAddress = device.getAddress();
                btSppDevicesMap.put(dName, dMacAddress);
            }
        }

        // The receiver is registered before startDiscovery. That way no ACTION_FOUND broadcast
        // from this discovery can arrive while nothing is listening.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(mReceiver, filter);
        mScansRunning++;

        // A discovery that is already running, perhaps started by an earlier scan, is cancelled
        // and started again. This scan's window then begins now.
        if (mBluetoothAdapter.isDiscovering())
            mBluetoothAdapter.cancelDiscovery();
        mBluetoothAdapter.startDiscovery();

        // The no-argument Handler binds to the calling thread's Looper. The delay is scanTime in
        // milliseconds; for example, 5000 delivers the list about five seconds after discovery
        // starts.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The receiver must be unregistered only here, after discovery has been stopped,
                // so no result arrives after the list is taken. A scan called again before this
                // one ends shares the registration, so only the last one unregisters it.
                if (--mScansRunning == 0) {
                    if (mBluetoothAdapter.isDiscovering())
                        mBluetoothAdapter.cancelDiscovery();
                    context.unregisterReceiver(mReceiver);
                }
                // Only the names are returned, in HashMap key order rather than the order devices
                // were found. The addresses stay in the map for GTSPL_openPortByName.
                String[] deviceList = btSppDevicesMap.keySet().toArray(new String[]{ });

                // The callback receives a String array here but a String in the early returns, so
                // a JS caller has to check the type it gets.
                callback.invoke(deviceList);
            }
        }, scanTime);
    }

    /**
     * Succeeds only for a name that the latest scan put into the map. An unknown name returns
     * false without using the adapter or changing the current socket.
     */
    @UniJSMethod(uiThread = false)
    @SuppressLint("MissingPermission")
    public boolean GTSPL_openPortByName(String deviceName) {
        if (btSppDevicesMap.containsKey(deviceName)) {
            return GTSPL_openPort(btSppDevicesMap.get(deviceName));
        } else
            return false;
    }

    @UniJSMethod(uiThread = false)
    @SuppressLint("MissingPermission")
    public boolean GTSPL_openPort(String MacAddress) {
        BluetoothDevice device = null;
        UUID BluetoothInterface_UUID;

        // The adapter is fetched again here, so a known MAC address can be opened without scanning
        // first.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // At this point mConnected only reflects whether Bluetooth is enabled; no connection has
        // been tried yet.
        if (mBluetoothAdapter.isEnabled())
            mConnected = true;
        else
            mConnected = false;

        // getRemoteDevice expects an upper-case, colon-separated hardware address such as the scan
        // stores. A malformed string throws IllegalArgumentException, which this method does not
        // catch.
        device = mBluetoothAdapter.getRemoteDevice(MacAddress);

        // The socket is created from this fixed service UUID. The RFCOMM channel is found by
        // looking the UUID up in the remote device's service records.
        BluetoothInterface_UUID = UUID
                .fromString("00001101-0000-1000-8000-00805F9B34FB");
        try {
            mBTSocket = device.createRfcommSocketToServiceRecord(BluetoothInterface_UUID);
        } catch (IOException e1) {
            return false;
        }

        // Discovery is cancelled because a running discovery slows the connection. This also ends
        // the discovery of any scan still waiting, so its receiver sees no new devices from here
        // on.
        mBluetoothAdapter.cancelDiscovery();

        try {
            // connect blocks until the link is up or has failed. The streams are taken only after
            // it succeeds. If connect or getting a stream throws, the socket is closed, any error
            // from close is ignored, and the method returns false.
            mBTSocket.connect();

            mInputStream = mBTSocket.getInputStream();
            mOutputStream = mBTSocket.getOutputStream();
        } catch (IOException e1) {
            try {
                mBTSocket.close();
            } catch (IOException e2) {
            }
            return false;
        }

        try {
            // The method returns true only after a fixed 100 ms pause following a successful
            // connect. An interrupt during the pause prints the trace and still returns true.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns false when no socket was opened or connected, or when close() throws. This overload
     * is not exposed to JS.
     */
    public boolean GTSPL_closePort() {
        // mConnected is cleared before close, so it reads false even when close throws and the
        // method returns false.
        if (mBTSocket != null && mBTSocket.isConnected()) {
            try {
                mConnected = false;
                mBTSocket.close();
            } catch (IOException e) {
                return false;
            }
            // The 100 ms pause runs only after a successful close, and an interrupt during it is
            // ignored.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {

            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes the same way as the no-argument overload, after first sleeping timeout milliseconds.
     * For example, 2000 waits two seconds even when no socket is open, and then returns false.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_closePort(int timeout) {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mBTSocket != null && mBTSocket.isConnected()) {
            try {
                mConnected = false;
                mBTSocket.close();
            } catch (IOException e) {
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The mode is stored without any check. "F" selects file output and every other string selects
     * the printer. Each send reads the field again, so the change applies to every later command.
     */
    @UniJSMethod(uiThread = false)
    public void GTSPL_setCmdSendMode(String mode) {
        mCommandSendMode = mode;
    }

    /**
     * Sends the fixed CLS line through the same file-or-printer choice as GTSPL_sendCommand,
     * written out here instead of calling it.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_clearBuffer() {
        String command = "CLS\r\n";

        if (mCommandSendMode.equals(PRINT_TO_FILE_MODE))
            return sendToFile(command);
        else
            return sendToPrinter(command);
    }


    /**
     * Not exposed to JS; the Double overload below is. For example, (100, 50, 4, 8, 0, 3, 0) sends
     * four lines, each ending in CRLF: SIZE 100 mm, 50 mm, then SPEED 4, DENSITY 8 and GAP 3 mm, 0
     * mm.
     */
    public boolean GTSPL_setup(int width, int height, int speed,
                               int density, int sensor, int sensorDistance, int sensorOffset) {

        String command = "";
        String size = "SIZE " + width + " mm, " + height + " mm";
        String speed_value = "SPEED " + speed;
        String density_value = "DENSITY " + density;
        String sensor_value = "";
        // sensor 0 selects GAP and sensor 1 selects BLINE. Any other value leaves sensor_value
        // empty, so the fourth line is a bare CRLF.
        if(sensor == 0){
            sensor_value = "GAP " + sensorDistance + " mm, " + sensorOffset + " mm";
        }else if(sensor == 1){
            sensor_value = "BLINE " + sensorDistance + " mm, " + sensorOffset + " mm";
        }

        // The four lines go out in one write, in the order size, speed, density, sensor.
        command = size + "\r\n" + speed_value +  "\r\n"+ density_value+ "\r\n"+sensor_value+"\r\n";

        return GTSPL_sendCommand(command);


    }


    /**
     * The Double arguments are concatenated with Java's Double formatting. A width of 100 becomes
     * SIZE 100.0 mm, 2.5 stays 2.5, and a null Double is written as the text null.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setup(Double width, Double height, int speed,
                               int density, int sensor, Double sensorDistance, Double sensorOffset) {

        String command = "";
        String size = "SIZE " + width + " mm, " + height + " mm";
        String speed_value = "SPEED " + speed;
        String density_value = "DENSITY " + density;
        String sensor_value = "";
        if(sensor == 0){
            sensor_value = "GAP " + sensorDistance + " mm, " + sensorOffset + " mm";
        }else if(sensor == 1){
            sensor_value = "BLINE " + sensorDistance + " mm, " + sensorOffset + " mm";
        }

        command = size + "\r\n" + speed_value +  "\r\n"+ density_value+ "\r\n"+sensor_value+"\r\n";

        return GTSPL_sendCommand(command);


    }

    /**
     * The fields are joined in this order: x, y, quoted type, height, human_readable, rotation,
     * narrow, wide, quoted string. For example, (10, 20, "128", 50, 1, 0, 2, 2, "A1") gives
     * BARCODE 10,20,"128",50,1,0,2,2,"A1" plus CRLF. The String send path encodes it with the
     * platform default charset.
     */
    @UniJSMethod(uiThread = false)
    //x,y,type,height,human,rotation,narrow,wide,string
    public boolean GTSPL_barcode(int x, int y, String type, int height, int human_readable,
                                 int rotation, int narrow, int wide, String string) {

        String command = "";
        String barcode = "BARCODE ";
        String position = x+ "," + y;
        String mode = "\"" + type + "\"";
        String height_value = ""+height;
        String human_value =""+human_readable;
        String rota = ""+ rotation;
        String narrow_value = "" + narrow;
        String wide_value = ""+wide;
        String string_value = "\"" + string +"\"";

        command = barcode + position + ","+mode+","+height_value+","+human_value+","+rota+","+narrow_value+","+wide_value+","+string_value+ "\r\n";


        return GTSPL_sendCommand(command);
    }

    /**
     * Builds one TEXT line in which size is the font name. For example, (10, 10, "3", 0, 1, 1,
     * "Hi") gives TEXT 10,10,"3",0,1,1,"Hi" plus CRLF.
     */
    @UniJSMethod(uiThread = false)
    //TEXT x,y,font,rotation,x_scalar,y_scalar,string
    public boolean GTSPL_printerFont(int x, int y,  String size,
                                     int rotation, int x_scale, int y_scale,  String string) {

        String command = "";
        String text = "TEXT ";
        String position = x+ "," + y;
        String size_value = "\"" + size + "\"";
        String rota = ""+ rotation;
        String x_value = "" + x_scale;
        String y_value = ""+ y_scale;
        String string_value = "\"" + string +"\"";

        command = text + position + ","+size_value+","+rota+","+x_value+","+y_value+","+string_value+ "\r\n";
        byte cmdBuffer[] = null;
        try {
            // The charset depends on the font name and applies to the whole line. The two TSS
            // fonts encode it in GB2312, the two TST fonts in Big5, and any other font uses the
            // platform default.
            if (size.equals("TSS24.BF2") || size.equals("TSS16.BF2")) {
                cmdBuffer = command.getBytes("GB2312");
            } else if (size.equals("TST24.BF2") || size.equals("TST16.BF2")) {
                cmdBuffer = command.getBytes("Big5");
            } else {
                cmdBuffer = command.getBytes();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return GTSPL_sendCommand(cmdBuffer);
    }

    /**
     * Every argument is a String copied as given, so numbers must arrive already formatted, and
     * only fontname and content are quoted. The charset is chosen from fontname the same way as in
     * GTSPL_printerFont.
     */
    @UniJSMethod(uiThread = false)
    //BLOCK x,y,width,height,font,rotation,x-multiplication,y-multiplication,space,align,content
    public boolean GTSPL_printFontBlock(String x, String y,String width, String height, String fontname
            ,String rotation, String x_scale, String y_scale, String space, String align, String content) {

        String command = "";
        command = "BLOCK " + x +"," + y +"," + width+","+height + ",\"" + fontname+"\"," + rotation+","+
                x_scale +"," +y_scale +"," + space+"," + align +",\"" +content +"\"\r\n";
        byte cmdBuffer[] = null;
        try {
            if (fontname.equals("TSS24.BF2") || fontname.equals("TSS16.BF2")) {
                cmdBuffer = command.getBytes("GB2312");
            } else if (fontname.equals("TST24.BF2") || fontname.equals("TST16.BF2")) {
                cmdBuffer = command.getBytes("Big5");
            } else {
                cmdBuffer = command.getBytes();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return GTSPL_sendCommand(cmdBuffer);
    }

    /**
     * (1, 2) sends PRINT 1, 2 followed by CRLF. set and copy are not range-checked.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_printLabel(int set, int copy) {

        String command = "";
        command = "PRINT " + set + ", "+copy + "\r\n";

        return GTSPL_sendCommand(command);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_formFeed(){
        String command = "";
        command = "FORMFEED\r\n";

        return GTSPL_sendCommand(command);
    }

    /**
     * Sends the same SET TEAR OFF line that GTSPL_setCutMode and mode 0 of
     * GTSPL_setAfterPrintAction begin with.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_noBackFeed(){
        String command = "";
        command = "SET TEAR OFF\r\n";

        return GTSPL_sendCommand(command);
    }

    /**
     * Sends a file from the app's external files root straight to mOutputStream. It ignores
     * mCommandSendMode and adds no command header. With no open port the write throws
     * NullPointerException; the catch returns false for that, just as it does for a missing file.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_sendFile(String filename){

        Context context = mUniSDKInstance.getContext();
        // The try-with-resources closes the file stream whether the writes succeed or fail.
        try (FileInputStream fis = new FileInputStream(context.getExternalFilesDir("") +"/" + filename)) {
            // The buffer is sized from the byte count that available() reports when the file is
            // opened.
            byte[] data = new byte[fis.available()];
            while (fis.read(data) > 0) {
                mOutputStream.write(data);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadPCXWithPath(String fullPath,String filename){

        try {
            Uri uri = Uri.parse(fullPath);
            String filePath = uri.getPath();
            FileInputStream fis = new FileInputStream(filePath);
            byte[] data = new byte[fis.available()];
            // The header gives the printer-side name and the byte count before the raw data. For
            // example, logo.pcx with 1200 bytes sends DOWNLOAD F,"logo.pcx",1200, followed by the
            // bytes. GTSPL_sendCommandAndFile fills data from fis and closes fis.
            String downloadCmd = "DOWNLOAD " + "F" + "," + "\"" + filename + "\"" + "," + data.length + ",";
            return GTSPL_sendCommandAndFile(fis, downloadCmd, data);
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Same as the path variant, except the file is found by name under the app's external files
     * root and the same name is used on the printer.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadPCX(String filename){

        Context context = mUniSDKInstance.getContext();
        try {
            FileInputStream fis = new FileInputStream(context.getExternalFilesDir("") +"/" +filename);
            byte[] data = new byte[fis.available()];
            String downloadCmd = "DOWNLOAD " + "F" + "," + "\"" + filename + "\"" + "," + data.length + ",";
            return GTSPL_sendCommandAndFile(fis, downloadCmd, data);
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * The BMP and TTF downloads build the same DOWNLOAD header as the PCX ones and differ only in
     * name. Nothing checks the file's actual format.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadBMPwithPath(String fullPath,String filename){
        try {
            Uri uri = Uri.parse(fullPath);
            String filePath = uri.getPath();
            FileInputStream fis = new FileInputStream(filePath);
            byte[] data = new byte[fis.available()];
            String downloadCmd = "DOWNLOAD " + "F" + "," + "\"" + filename + "\"" + "," + data.length + ",";
            return GTSPL_sendCommandAndFile(fis, downloadCmd, data);
        }
        catch (Exception e) {
            return false;
        }
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadBMP(String filename){
        Context context = mUniSDKInstance.getContext();
        try {
            FileInputStream fis = new FileInputStream(context.getExternalFilesDir("") +"/" +filename);
            byte[] data = new byte[fis.available()];
            String downloadCmd = "DOWNLOAD " + "F" + "," + "\"" + filename + "\"" + "," + data.length + ",";
            return GTSPL_sendCommandAndFile(fis, downloadCmd, data);
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike the other downloads, the file is decoded to a Bitmap and turned into bytes by
     * BitmapUtility.changeToMonochromeBitmap. The length in the header is the size of those
     * converted bytes, not the size of the file.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_download_Not1BitDepthBMP(String filename) {

        Context context = mUniSDKInstance.getContext();
        try {

            FileInputStream fis = new FileInputStream(context.getExternalFilesDir("") +"/" +filename);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            // fis is already closed here because decodeStream has read all it needs. The
            // byte-array send path used next takes no stream.
            byte[] data = BitmapUtility.changeToMonochromeBitmap(bitmap);
            // The result of sending the header and data is not checked. The method returns whether
            // the trailing CRLF was sent.
            String downloadCmd = "DOWNLOAD " + "F" + "," + "\"" + filename + "\"" + "," + data.length + ",";
            // 打印命令字
            GTSPL_sendCommandAndFile(downloadCmd, data);
            // CRLF
            return GTSPL_sendCommand("\r\n");

        } catch (Exception ex) {

            return false;
        }
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadTTF(String filename){
        Context context = mUniSDKInstance.getContext();
        try {
            FileInputStream fis = new FileInputStream(context.getExternalFilesDir("") +"/" +filename);
            byte[] data = new byte[fis.available()];
            String downloadCmd = "DOWNLOAD " + "F" + "," + "\"" + filename + "\"" + "," + data.length + ",";
            return GTSPL_sendCommandAndFile(fis, downloadCmd, data);
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * The status query is written straight to mOutputStream, so file mode has no effect on it.
     * delayTime is how many milliseconds to wait before reading; for example, 500 waits half a
     * second. A reply that arrives later stays in the stream for the next read.
     */
    @UniJSMethod(uiThread = false)
    public String GTSPL_printersStatus(int delayTime) {
        // ESC ! ? : printer status query
        byte[] command = {0x1b, 0x21, 0x3f};
        String query = "";

        // "-1" means no open connection. It is also returned on an I/O failure, or when no reply
        // arrives, below.
        if ((mOutputStream == null) || (mInputStream == null)) {
            return "-1";
        }

        try {
            mOutputStream.write(command);

            Thread.sleep(delayTime);

            int read = 0;
            // Each read fills mReadBuffer from index 0. When several chunks are available, only
            // the first byte of the last chunk remains for the checks below.
            while (mInputStream.available() > 0) {
                read = mInputStream.read(mReadBuffer);
            }
            // Without a reply the shared buffer still holds an earlier query's status.
            if (read <= 0) {
                return "-1";
            }
        } catch (Exception e) {
            return "-1";
        }

        // Only the listed byte values map to two-digit upper-case hex strings; for example, 0x0a
        // gives "0A". Any other first byte returns an empty string.
        if (mReadBuffer[0] == (byte) 0x0) {
            query = "00";
        } else if (mReadBuffer[0] == (byte) 0x01) {
            query = "01";
        } else if (mReadBuffer[0] == (byte) 0x02) {
            query = "02";
        } else if (mReadBuffer[0] == (byte) 0x3) {
            query = "03";
        } else if (mReadBuffer[0] == (byte) 0x4) {
            query = "04";
        } else if (mReadBuffer[0] == (byte) 0x5) {
            query = "05";
        } else if (mReadBuffer[0] == (byte) 0x8) {
            query = "08";
        } else if (mReadBuffer[0] == (byte) 0x9) {
            query = "09";
        } else if (mReadBuffer[0] == (byte) 0x0a) {
            query = "0A";
        } else if (mReadBuffer[0] == (byte) 0x0b) {
            query = "0B";
        } else if (mReadBuffer[0] == (byte) 0x0c) {
            query = "0C";
        } else if (mReadBuffer[0] == (byte) 0x0d) {
            query = "0D";
        } else if (mReadBuffer[0] == (byte) 0x10) {
            query = "10";
        } else if (mReadBuffer[0] == (byte) 0x20) {
            query = "20";
        } else if (mReadBuffer[0] == (byte) 0x80) {
            query = "80";
        }
        return query;
    }

    /**
     * The version is a constant. returnWay 0 also shows it in a toast, and any other value just
     * returns it.
     */
    @UniJSMethod(uiThread = false)
    public String GTSPL_getSDKVersion(int returnWay) {
        Context context = mUniSDKInstance.getContext();
        String version = "";
        version = "1.0.0";

        if (returnWay == 0) {
            Toast.makeText(context, "SDK Version:" + version,
                    Toast.LENGTH_SHORT).show();
        }

        return version;
    }

    /**
     * ECCLevel and mode are inserted without quotes; only content is quoted. For example, (10, 10,
     * "L", 4, "A", 0, "abc") gives QRCODE 10,10,L,4,A,0,"abc" plus CRLF in the platform default
     * charset.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_qrcode(int x, int y, String ECCLevel, int cellWidth, String mode, int rotation, String content) {

        String qrcode = "QRCODE ";
        String position = x + "," + y;
        String content_value = "\"" + content + "\"";

        String command = qrcode + position + "," + ECCLevel + "," + cellWidth + "," +
                mode + "," + rotation + "," + content_value + "\r\n";
        byte cmdBuffer[] = command.getBytes();

        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setDirectionAndMirror(int direction, int mirror) {
        String command = "DIRECTION ";
        // An unknown direction falls back to 0, and an unknown mirror leaves the mirror field out.
        // For example, (5, 1) sends DIRECTION 0,1 and (1, 7) sends DIRECTION 1.
        switch (direction) {
            case 0:
                command += "0";
                break;
            case 1:
                command += "1";
                break;
            default:
                command += "0";
        }
        switch (mirror) {
            case 0:
                command += ",0\r\n";
                break;
            case 1:
                command += ",1\r\n";
                break;
            default:
                command += "\r\n";
        }
        byte cmdBuffer[] = command.getBytes();

        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setShift(int shiftY) {

        // The value is sent as given, for example -12 gives SHIFT -12, with no range check.
        String command = "SHIFT " + shiftY + "\r\n";
        byte cmdBuffer[] = command.getBytes();

        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_printReverse(int x_start, int y_start, int x_width, int y_height) {
        // The four values are joined in argument order; for example, (0, 0, 100, 40) gives REVERSE
        // 0,0,100,40.
        String command = "REVERSE " + x_start + "," + y_start + "," + x_width + "," + y_height + "\r\n";
        byte cmdBuffer[] = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setOffset(double offset) {
        // The double is formatted by Java, so 2 is written as OFFSET 2.0 mm and 1.5 as OFFSET 1.5
        // mm.
        String command = "OFFSET " + offset + " mm" + "\r\n";
        byte cmdBuffer[] = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);

    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setCutMode(int mode, int piece) {
        String command = "";
        // Every mode first turns tear, rewind and peel off. It then disables one cutter and sets
        // the other to piece. Mode 0 uses the partial cutter; mode 1 and any other value use the
        // full cutter, so (1, 3) ends with SET CUTTER 3.
        switch (mode) {
            case 0:
                command = "SET TEAR OFF\r\n" +
                        "SET REWIND OFF\r\n" +
                        "SET PEEL OFF\r\n" +
                        "SET CUTTER OFF\r\n" +
                        "SET PARTIAL_CUTTER " + piece + "\r\n";
                break;
            case 1:
                command = "SET TEAR OFF\r\n" +
                        "SET REWIND OFF\r\n" +
                        "SET PEEL OFF\r\n" +
                        "SET PARTIAL_CUTTER OFF\r\n" +
                        "SET CUTTER " + piece + "\r\n";
                break;
            default:
                command = "SET TEAR OFF\r\n" +
                        "SET REWIND OFF\r\n" +
                        "SET PEEL OFF\r\n" +
                        "SET PARTIAL_CUTTER OFF\r\n" +
                        "SET CUTTER " + piece + "\r\n";
                break;
        }
        byte cmdBuffer[] = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setAfterPrintAction(int mode) {
        String command = "";
        // All five lines go out in one write. Modes 1 to 3 switch the other settings off first and
        // put the one they enable on the last line: tear, peel, or cutter 1. Mode 0 turns
        // everything off, any other mode behaves like mode 1, and no mode enables rewind.
        switch (mode) {
            case 0:
                command = "SET TEAR OFF\r\n" +
                        "SET REWIND OFF\r\n" +
                        "SET PEEL OFF\r\n" +
                        "SET CUTTER OFF\r\n" +
                        "SET PARTIAL_CUTTER OFF\r\n";
                break;
            case 1:
                command = "SET REWIND OFF\r\n" +
                        "SET PEEL OFF\r\n" +
                        "SET CUTTER OFF\r\n" +
                        "SET PARTIAL_CUTTER OFF\r\n" +
                        "SET TEAR ON\r\n";
                break;
            case 2:
                command = "SET TEAR OFF\r\n" +
                        "SET REWIND OFF\r\n" +
                        "SET CUTTER OFF\r\n" +
                        "SET PARTIAL_CUTTER OFF\r\n" +
                        "SET PEEL ON\r\n";
                break;
            case 3:
                command = "SET TEAR OFF\r\n" +
                        "SET REWIND OFF\r\n" +
                        "SET PEEL OFF\r\n" +
                        "SET PARTIAL_CUTTER OFF\r\n" +
                        "SET CUTTER 1\r\n";
                break;
            default:
                command = "SET REWIND OFF\r\n" +
                        "SET PEEL OFF\r\n" +
                        "SET CUTTER OFF\r\n" +
                        "SET PARTIAL_CUTTER OFF\r\n" +
                        "SET TEAR ON\r\n";
                break;
        }
        byte cmdBuffer[] = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    /**
     * The three &DEFAULT methods differ only in the letter n, s or i, and each sends one fixed
     * line.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_genericDefault() {
        String command = "&DEFAULT,n\r\n";
        byte cmdBuffer[] = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_sensorDefault() {
        String command = "&DEFAULT,s\r\n";
        byte cmdBuffer[] = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_rfidSetupDefault() {
        String command = "&DEFAULT,i\r\n";
        byte cmdBuffer[] = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    /**
     * Only datastring is quoted. dataFormat and Gen2MemoryBank are inserted unquoted and
     * unchecked, and byteSize is not capped here as it is in the reads.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_writeUHF(String dataFormat, int startBlockNo, int byteSize, String Gen2MemoryBank, String datastring) {

        String command = "UHF WRITE " + dataFormat + "," + startBlockNo + "," + byteSize + "," + Gen2MemoryBank + "," + "\"" + datastring + "\"" + "\r\n";

        return GTSPL_sendCommand(command);

    }

    /**
     * This function is used to read tag
     * @param dataFormat: Only "A" and "H"
     * @param startBlockNo
     * @param byteSize
     * @param Gen2MemoryBank
     * @param delaytime: Time to wait
     */
    @UniJSMethod(uiThread = false)
    public String GTSPL_readUHF(@NonNull String dataFormat, int startBlockNo, int byteSize, String Gen2MemoryBank, int delaytime) {
        // The format check and the 12-byte cap both run before anything is sent. A format other
        // than "A" or "H" returns "Error Format" and writes no command.
        String data = "";
        byte[] byteData = new byte[128];

        switch (dataFormat) {
            case "A":
            case "H":
                break;
            default:
                return "Error Format";
        }
        // For example, ("H", 2, 20, bank) is sent as UHF READ H,2,12,bank with CRLF.
        if (byteSize > 12) {
            byteSize = 12;
        }
        String cmd = "UHF READ " + dataFormat + "," + startBlockNo + "," + byteSize + "," + Gen2MemoryBank + "\r\n";
        // The query goes through GTSPL_sendCommand, so in file mode it is written to a file, while
        // the loop below still polls the socket streams if they exist. The send result is not
        // checked.
        GTSPL_sendCommand(cmd);

        try {
            // The caller's delaytime is waited first, then the polling takes up to 8 × 200 ms. For
            // example, delaytime 500 caps the total wait at about 2.1 seconds.
            Thread.sleep(delaytime);
        } catch (InterruptedException ex) {

        }

        int dataSize = 0;
        try {
            if ((mOutputStream != null) && (mInputStream != null)) {
                // The loop sleeps 200 ms before each try and stops at the first read that returns
                // bytes. It makes at most 8 tries and reads only bytes already available, so a
                // printer that never answers cannot block it. It is skipped entirely when not
                // connected, leaving nothing read.
                for (int i = 0; i < 8; i++) {

                    Thread.sleep(200);
                    dataSize = mInputStream.available() > 0 ? mInputStream.read(byteData) : 0;
                    if (dataSize > 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "I、O Error";
        }

        // A two-byte reply whose second byte is 0 maps to a fixed message. Any other reply is
        // decoded as UTF-8 from the bytes read, so no reply gives an empty string.
        if (byteData[0] == 0x6c && byteData[1] == 0x0) {
            data = "沒有標籤存在";
        }
        else if (byteData[0] == 0x6d && byteData[1] == 0x0) {
            data = "指令格式錯";
        }
        else if (byteData[0] == 0x64 && byteData[1] == 0x0) {
            data = "其他錯誤";
        }
        else if (byteData[0] == 0x65 && byteData[1] == 0x0) {
            data = "超過記憶體空間";
        }
        else if (byteData[0] == 0x66 && byteData[1] == 0x0) {
            data = "記憶體被鎖住";
        }
        else if (byteData[0] == 0x67 && byteData[1] == 0x0) {
            data = "讀取功率不足";
        }
        else if (byteData[0] == 0x68 && byteData[1] == 0x0) {
            data = "非特定的錯誤";
        }
        else if (byteData[0] == 0x69 && byteData[1] == 0x0) {
            data = "CRC錯誤";
        }
        else if (byteData[0] == 0x6a && byteData[1] == 0x0) {
            data = "寫入中若發生錯誤時，回覆已寫入多少words數";
        }
        else if (byteData[0] == 0x6b && byteData[1] == 0x0) {
            data = "寫入中若Tag標簽回覆錯誤時，錯誤碼加上已寫入多少words數";
        }
        else if (byteData[0] == 0x6e && byteData[1] == 0x0) {
            data = "設定電源強度失敗";
        }
        else if (byteData[0] == 0x6f && byteData[1] == 0x0) {
            data = "設定法規失敗";
        } else {
            try {
                // Only the dataSize bytes read are decoded. The loop stops at the first non-empty
                // read, so a reply that arrives in several chunks returns only its first part.
                data = new String(byteData, 0, dataSize, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return data;
    }

    /**
     * Not exposed to JS. It matches the overload above except that it skips the initial delaytime
     * sleep, so polling starts at once and waits at most about 1.6 seconds.
     */
    public String GTSPL_readUHF(@NonNull String dataFormat, int startBlockNo, int byteSize, String Gen2MemoryBank) {
        String data = "";
        byte[] byteData = new byte[128];

        switch (dataFormat) {
            case "A":
            case "H":
                break;
            default:
                return "Error Format";
        }
        if (byteSize > 12) {
            byteSize = 12;
        }
        String cmd = "UHF READ " + dataFormat + "," + startBlockNo + "," + byteSize + "," + Gen2MemoryBank + "\r\n";
        GTSPL_sendCommand(cmd);

        int dataSize = 0;
        try {
            if ((mOutputStream != null) && (mInputStream != null)) {
                for (int i = 0; i < 8; i++) {
                    Thread.sleep(200);
                    dataSize = mInputStream.available() > 0 ? mInputStream.read(byteData) : 0;
                    if (dataSize > 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "I、O Error";
        }

        if (byteData[0] == 0x6c && byteData[1] == 0x0) {
            data = "沒有標籤存在";
        }
        else if (byteData[0] == 0x6d && byteData[1] == 0x0) {
            data = "指令格式錯";
        }
        else if (byteData[0] == 0x64 && byteData[1] == 0x0) {
            data = "其他錯誤";
        }
        else if (byteData[0] == 0x65 && byteData[1] == 0x0) {
            data = "超過記憶體空間";
        }
        else if (byteData[0] == 0x66 && byteData[1] == 0x0) {
            data = "記憶體被鎖住";
        }
        else if (byteData[0] == 0x67 && byteData[1] == 0x0) {
            data = "讀取功率不足";
        }
        else if (byteData[0] == 0x68 && byteData[1] == 0x0) {
            data = "非特定的錯誤";
        }
        else if (byteData[0] == 0x69 && byteData[1] == 0x0) {
            data = "CRC錯誤";
        }
        else if (byteData[0] == 0x6a && byteData[1] == 0x0) {
            data = "寫入中若發生錯誤時，回覆已寫入多少words數";
        }
        else if (byteData[0] == 0x6b && byteData[1] == 0x0) {
            data = "寫入中若Tag標簽回覆錯誤時，錯誤碼加上已寫入多少words數";
        }
        else if (byteData[0] == 0x6e && byteData[1] == 0x0) {
            data = "設定電源強度失敗";
        }
        else if (byteData[0] == 0x6f && byteData[1] == 0x0) {
            data = "設定法規失敗";
        } else {
            try {
                data = new String(byteData, 0, dataSize, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return data;
    }

    /**
     * Unlike the reads, this method does not check dataFormat and has no byte count to cap. No
     * extra delay comes before the same 8 × 200 ms poll.
     */
    @UniJSMethod(uiThread = false)
    public String GTSPL_readUHFQ(String dataFormat, int PCReturnStatus, int CRCReturnStatus) {

        String data = "";
        byte[] byteData = new byte[128];

        // All three arguments are inserted unquoted; for example, ("H", 1, 0) gives UHF QUERY
        // H,1,0 with CRLF. The reply is mapped to the same fixed messages as the UHF reads.
        String cmd = "UHF QUERY " + dataFormat + "," + PCReturnStatus + "," + CRCReturnStatus + "\r\n";
        GTSPL_sendCommand(cmd);

        int dataSize = 0;
        try {
            if ((mOutputStream != null) && (mInputStream != null)) {
                for (int i = 0; i < 8; i++) {
                    Thread.sleep(200);
                    dataSize = mInputStream.available() > 0 ? mInputStream.read(byteData) : 0;
                    if (dataSize > 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "I、O Error";
        }

        if (byteData[0] == 0x6c && byteData[1] == 0x0) {
           data = "沒有標籤存在";
        }
        else if (byteData[0] == 0x6d && byteData[1] == 0x0) {
            data = "指令格式錯";
        }
        else if (byteData[0] == 0x64 && byteData[1] == 0x0) {
            data = "其他錯誤";
        }
        else if (byteData[0] == 0x65 && byteData[1] == 0x0) {
            data = "超過記憶體空間";
        }
        else if (byteData[0] == 0x66 && byteData[1] == 0x0) {
            data = "記憶體被鎖住";
        }
        else if (byteData[0] == 0x67 && byteData[1] == 0x0) {
            data = "讀取功率不足";
        }
        else if (byteData[0] == 0x68 && byteData[1] == 0x0) {
            data = "非特定的錯誤";
        }
        else if (byteData[0] == 0x69 && byteData[1] == 0x0) {
            data = "CRC錯誤";
        }
        else if (byteData[0] == 0x6a && byteData[1] == 0x0) {
            data = "寫入中若發生錯誤時，回覆已寫入多少words數";
        }
        else if (byteData[0] == 0x6b && byteData[1] == 0x0) {
            data = "寫入中若Tag標簽回覆錯誤時，錯誤碼加上已寫入多少words數";
        }
        else if (byteData[0] == 0x6e && byteData[1] == 0x0) {
            data = "設定電源強度失敗";
        }
        else if (byteData[0] == 0x6f && byteData[1] == 0x0) {
            data = "設定法規失敗";
        } else {
             try {
                data = new String(byteData, 0, dataSize, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return data;
    }

    /**
     * The five *PWD_Action methods differ only in the word after UHF GEN2. action is unquoted and
     * password is quoted, so (a, p) gives UHF GEN2 EPC a,"p" with CRLF.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_EPCPWD_Action(String action, String password){
        String command = "UHF GEN2 EPC " + action + "," + "\"" + password + "\"" + "\r\n";
        return GTSPL_sendCommand(command);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_TIDPWD_Action(String action, String password){
        String command = "UHF GEN2 TID " + action + "," + "\"" + password + "\"" + "\r\n";
        return GTSPL_sendCommand(command);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_USERPWD_Action(String action, String password){
        String command = "UHF GEN2 USER " + action + "," + "\"" + password + "\"" + "\r\n";
        return GTSPL_sendCommand(command);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_AccessPWD_Action(String action, String password){
        String command = "UHF GEN2 ACCESS " + action + "," + "\"" + password + "\"" + "\r\n";
        return GTSPL_sendCommand(command);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_KillPWD_Action(String action, String password){
        String command = "UHF GEN2 KILL " + action + "," + "\"" + password + "\"" + "\r\n";
        return GTSPL_sendCommand(command);
    }

    /**
     * This function is used to Set RFID Procedure
     * @param tagType
     * @param rw_position
     * @param void_printout
     * @param tryEncodie_times
     * @param error_handle
     * @param speed
     * @param retry_times
     */
    public boolean GTSPL_Set_RFIDProcedure(int tagType,int rw_position, int void_printout, int tryEncodie_times,
                                        String error_handle,int speed,int retry_times){

        // Not exposed to JS. The two positions are sent as given, with no mm-to-dot conversion,
        // and error_handle is inserted unquoted.
        String command = "SET RFID" + " " + tagType + "," + rw_position + "," + void_printout + "," + tryEncodie_times + "," + error_handle + "," + speed + "," + retry_times + "\r\n";
        return GTSPL_sendCommand(command);
    }


    /**
     * This function is used to Set RFID Procedure
     * @param tagType
     * @param rw_position: in mm, converted to dots
     * @param void_printout: in mm, converted to dots
     * @param tryEncodie_times
     * @param error_handle
     * @param speed
     * @param retry_times
     * @param dpi: 203,300,600
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_Set_RFIDProcedure(int tagType,float rw_position, float void_printout, int tryEncodie_times,
                                           String error_handle,int speed,int retry_times, @NonNull String dpi ){
        String command = "";
        // Dots are computed as round(mm × dpi / 25.4). For example, rw_position 10 at "203" gives
        // 79.92 and is sent as 80; at "300" it gives 118. Any dpi other than the three listed
        // strings throws IllegalStateException before anything is sent.
        switch (dpi){
            case "203":
                command = "SET RFID " + tagType + ","+Math.round(rw_position*203/25.4)
                        + ","+Math.round(void_printout*203/25.4)+ ","+tryEncodie_times
                        + "," + error_handle + "," + speed + ","+retry_times + "\r\n";
                break;
            case "300":
                command = "SET RFID " + tagType + ","+Math.round(rw_position*300/25.4)
                        + ","+Math.round(void_printout*300/25.4)+ ","+tryEncodie_times
                        + "," + error_handle + "," + speed + ","+retry_times + "\r\n";
                break;
            case "600":
                command = "SET RFID " + tagType + ","+Math.round(rw_position*600/25.4)
                        + ","+Math.round(void_printout*600/25.4)+ ","+tryEncodie_times
                        + "," + error_handle + "," + speed + ","+retry_times + "\r\n";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + dpi);
        }
        return GTSPL_sendCommand(command);
    }

    /**
     * Works like GTSPL_writeUHF without the memory bank field: HF WRITE format,block,size,"data"
     * with CRLF.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_writeHF(String dataFormat, int startBlockNo, int byteSize,String datastring){

        String command = "HF WRITE " + dataFormat + "," + startBlockNo + "," + byteSize +"," + "\"" + datastring + "\"" + "\r\n";
        return GTSPL_sendCommand(command);

    }

    /**
     * Sends one fixed calibration line. It goes through the usual file-or-printer choice and reads
     * no reply.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_LabelCalibration(){
        String command = "&CALIBRATE,A,R\r\n";
        return GTSPL_sendCommand(command);
    }

    /**
     * Writes data to a GJB tag with the UHF GJB WRITE command.
     *
     * @param dataFormat
     * @param startBlockNo
     * @param byteSize
     * @param GJBMemoryBank
     * @param datastring
     * @param writePWD
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_writeGJB(String dataFormat, int startBlockNo, int byteSize, String GJBMemoryBank,
                                  String datastring, String writePWD){

        // datastring and writePWD are quoted, in that order; the other fields are unquoted.
        String command = "UHF GJB WRITE " + dataFormat + "," + startBlockNo + "," + byteSize + ","+ GJBMemoryBank +
                "," + "\"" + datastring + "\"" + "," + "\"" + writePWD + "\"" + "\r\n";
        return GTSPL_sendCommand(command);

    }

    /**
     * Reads a GJB tag with the UHF GJB READ command.
     *
     * @param dataFormat: Only "A" and "H"
     * @param startBlockNo
     * @param byteSize
     * @param GJBMemoryBank
     * @param ReadPWD
     * @return "108" or "109" for those error codes, otherwise the response bytes as an upper-case hex string
     */
    @UniJSMethod(uiThread = false)
    public String GTSPL_readGJB(@NonNull String dataFormat, int startBlockNo, int byteSize, String GJBMemoryBank,
                                String ReadPWD) {

        // The reply buffer holds 24 bytes, so one poll can read at most 24 bytes. That is also the
        // most the "H" limit below can use once byteSize is capped at 12.
        String data = "";
        byte[] byteData = new byte[24];

        switch (dataFormat) {
            case "A":
            case "H":
                break;
            default:
                return "Error Format";
        }
        if (byteSize > 12) {
            byteSize = 12;
        }
        String cmd = "UHF GJB READ " + dataFormat + "," + startBlockNo + "," + byteSize + "," +
                GJBMemoryBank+ "," + "\"" + ReadPWD + "\"" + "\r\n";
        GTSPL_sendCommand(cmd);

        int dataSize = 0;
        try {
            if ((mOutputStream != null) && (mInputStream != null)) {
                for (int i = 0; i < 8; i++) {
                    Thread.sleep(200);
                    dataSize = mInputStream.available() > 0 ? mInputStream.read(byteData) : 0;
                    if (dataSize > 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "I、O Error";
        }

        // Only two reply codes are recognized here, and they are returned as their decimal values:
        // 0x6c as "108" and 0x6d as "109". Every other reply, including codes that the UHF reads
        // turn into messages, is hex-encoded.
        if (byteData[0] == 0x6c && byteData[1] == 0x0) {
            data = "108";
        }
        else if (byteData[0] == 0x6d && byteData[1] == 0x0) {
            data = "109";
        }
        else {
            switch (dataFormat) {
                case "H": {
                    // In "H" the byte limit is doubled; in "A" it is byteSize itself. For example,
                    // "A" with byteSize 5 and 20 bytes read encodes only the first 5 bytes, as 10
                    // hex characters.
                    byteSize = byteSize * 2;
                }
                break;
                case "A":
                    break;
                default:
                    return "No format";
            }

            // Each byte read becomes two hex digits and is zero-padded, so 0x0a gives "0a". For
            // example, byteSize 12 in "H" yields 48 characters, and no reply an empty string.
            StringBuilder hexString = new StringBuilder();
            for(int i = 0; i < Math.min(byteSize, dataSize); i++){
                String hex = Integer.toHexString(0xFF & byteData[i]);
                if(hex.length() == 1){
                    hexString.append('0').append(hex);
                }else{
                    hexString.append(hex);
                }
            }
            String hex = hexString.toString();

            hexString = new StringBuilder();

            // Each digit is upper-cased in turn, so "0a" becomes "0A".
            for (int i = 0; i < hex.length(); i++) {
                char ch = hex.charAt(i);
                hexString.append(Character.toUpperCase(ch));
            }
            data = hexString.toString();
        }

        return data;
    }

    /**
     * 功能:Set PWD <br>
     * AccesPWD ----> Acces <br>
     * KillPWD ----> Kill <br>
     * @param pwdArea
     * @param action
     * @param pwdSet: Acces Password or Kill Password
     * @param writePWD
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_Set_GJB_Pwd(String pwdArea, String action, String pwdSet,String writePWD){

        // pwdArea and action are inserted unquoted. Both passwords are quoted, the new one first
        // and then writePWD.
        String command = "UHF GJB SET " + pwdArea + "," + action + "," + "\"" + pwdSet + "\"" + "," +"\"" + writePWD + "\"" +"\r\n";
        return GTSPL_sendCommand(command);

    }

    /**
     * Set GJB Status(Except Access ,Kill)
     *
     * @param GJBMemoryBank ----> GJBMemoryBank
     * @param action ----> ON/OFF
     * @param statusPWD ----> Security code
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_Set_GJB_Status(String GJBMemoryBank,String action,String statusPWD){

        String command = "UHF GJB STATUS " + GJBMemoryBank + "," + action + ","+ "\"" + statusPWD + "\"" + "\r\n";
        return GTSPL_sendCommand(command);

    }

    /**
     * Kill_GJB_Tag
     *
     * @param kill_PWD --> Secury Code
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_Kill_GJB_Tag(String kill_PWD) {
        // Sends only the quoted code after UHF GJB KILL. Like the other GJB setters, it reads no
        // reply.
        String command = "UHF GJB KILL" + " "+"\"" + kill_PWD+"\""+"\r\n";
        return GTSPL_sendCommand(command);
    }

    /**
     * Writes the String in the platform default charset to a file under
     * getExternalFilesDir("Cmd"). The file name is the prefix with its leading space, then a
     * 14-digit yyyyMMddHHmmss time and .txt. Any failure, including one while opening the file, is
     * logged and returns false.
     */
    public boolean sendToFile(String cmdContent) {
        Context context = mUniSDKInstance.getContext();
        String fileName = " cmdPrintToFile";
        File dir = new File(String.valueOf(context.getExternalFilesDir("Cmd")));
        // The result of mkdirs is not checked. If the directory cannot be made, opening the file
        // below throws and the catch returns false.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {

            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());// get current time
            String nowTime = formatter.format(curDate);

            String pathName = dir.getAbsolutePath() + "/" + fileName + nowTime + ".txt";

            File file = new File(pathName);
            FileOutputStream output = new FileOutputStream(file, true);
            output.write(cmdContent.getBytes());
            output.close();
            return true;
        } catch (Exception e) {

            Log.e(TAG, e.toString());
            return false;
        }

    }

    /**
     * Returns false without writing when either stream is missing, even though only the output
     * stream is used. A write IOException also returns false, and nothing is flushed here.
     */
    public boolean sendToPrinter(String cmdContent) {
        byte cmdBuffer[] = cmdContent.getBytes();

        if ((mOutputStream == null) || (mInputStream == null)) {

            return false;
        }

        try {
            mOutputStream.write(cmdBuffer);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * All String commands pass through this one choice point, and the mode is read again on each
     * call.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_sendCommand(String command) {
        if (mCommandSendMode.equals(PRINT_TO_FILE_MODE))
            return sendToFile(command);
        else
            return sendToPrinter(command);

    }

    /**
     * Not exposed to JS. The builders that encode with GB2312, Big5 or the default charset use it,
     * so their bytes reach the file or socket unchanged.
     */
    public boolean GTSPL_sendCommand(byte[] cmdbuffer) {
        if (mCommandSendMode.equals(PRINT_TO_FILE_MODE))
            return sendToFile(cmdbuffer);
        else
            return sendToPrinter(cmdbuffer);
    }

    public boolean sendToPrinter(byte[] cmdBuffer) {

        if ((mOutputStream == null) || (mInputStream == null)) {

            return false;
        }

        try {
            mOutputStream.write(cmdBuffer);
        } catch (IOException e) {
            return false;
        }
        return true;

    }

    /**
     * Writes cmdBuffer unchanged into the same cmdPrintToFile series of files as the String
     * variant, so text and pre-encoded commands can end up in one file.
     */
    public boolean sendToFile(byte[] cmdBuffer) {
        Context context = mUniSDKInstance.getContext();
        String fileName = " cmdPrintToFile";

        File dir = new File(String.valueOf(context.getExternalFilesDir("Cmd")));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {

            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());// get current time
            String nowTime = formatter.format(curDate);

            String pathName = dir.getAbsolutePath() + "/" + fileName + nowTime + ".txt";

            File file = new File(pathName);
            // Like the String variant, it appends, so calls within the same second share one file.
            FileOutputStream output = new FileOutputStream(file, true);
            output.write(cmdBuffer);
            output.close();
            return true;
        } catch (Exception e) {

            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Writes the header, then the file bytes, into files with the filePrintToFileCmd prefix,
     * separate from plain command files. fis is read into fileData and closed before the output
     * file is opened.
     */
    public boolean fileSendToFile(FileInputStream fis, String cmdContent, byte[] fileData) {
        Context context = mUniSDKInstance.getContext();
        String fileName = " filePrintToFileCmd";
        File dir = new File(String.valueOf(context.getExternalFilesDir("Cmd")));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {

            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());// get current time
            String nowTime = formatter.format(curDate);

            String pathName = dir.getAbsolutePath() + "/" + fileName + nowTime + ".txt";
            File file = new File(pathName);

            // The count that read returns is not used. The whole array, sized earlier from
            // available(), is what gets written.
            while (fis.read(fileData) == -1) {
            }
            fis.close();

            FileOutputStream output = new FileOutputStream(file, true);
            output.write(cmdContent.getBytes());
            output.write(fileData);
            output.close();

            return true;
        } catch (Exception e) {

            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * If the streams are missing, fis is still closed before returning false.
     */
    public boolean fileSendToPrinter(FileInputStream fis, String cmdContent, byte[] fileData) {
        byte cmdBuffer[] = cmdContent.getBytes();

        if ((mOutputStream == null) || (mInputStream == null)) {
            try {
                fis.close();
            } catch (IOException e) {
            }
            return false;
        }

        try {
            while (fis.read(fileData) == -1) {
            }
            // The header and the data are written back to back and flushed before the 100 ms
            // pause. The printer therefore gets the DOWNLOAD header immediately followed by the
            // declared number of bytes.
            mOutputStream.write(cmdBuffer);
            mOutputStream.write(fileData);
            mOutputStream.flush();
            // Both this path and the to-file path close the caller's stream.
            fis.close();

        } catch (IOException e) {
            return false;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * The caller hands over fis and an array sized to the file. Both branches fill that array and
     * close fis, so callers must not reuse fis afterwards.
     */
    public boolean GTSPL_sendCommandAndFile(FileInputStream fis, String command, byte[] fileData) {

        if (mCommandSendMode.equals(PRINT_TO_FILE_MODE))
            return fileSendToFile(fis, command, fileData);
        else
            return fileSendToPrinter(fis, command, fileData);
    }

    /**
     * Uses the same file naming as the stream variant. fileData is already filled by the caller,
     * for example with the converted monochrome bitmap.
     */
    public boolean fileSendToFile(String cmdContent, byte[] fileData) {
        Context context = mUniSDKInstance.getContext();
        String fileName = " filePrintToFileCmd";
        File dir = new File(String.valueOf(context.getExternalFilesDir("Cmd")));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {

            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());// get current time
            String nowTime = formatter.format(curDate);

            String pathName = dir.getAbsolutePath() + "/" + fileName + nowTime + ".txt";
            File file = new File(pathName);

            FileOutputStream output = new FileOutputStream(file, true);
            output.write(cmdContent.getBytes());
            output.write(fileData);
            output.close();

        } catch (Exception e) {

            Log.e(TAG, e.toString());

            return false;
        }

        return true;
    }

    public boolean fileSendToPrinter(String cmdContent, byte[] fileData) {
        // Only the output stream is written, but both streams must be non-null for the write to
        // start.
        final byte cmdBuffer[] = cmdContent.getBytes();

        if ((mOutputStream == null) || (mInputStream == null)) {
            return false;
        }

        // The write runs on a separate thread, but join() below makes this call block until it
        // ends. A write error on that thread makes the result false.
        final boolean[] sent = {false};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mOutputStream.write(cmdBuffer);
                    mOutputStream.write(fileData);
                    mOutputStream.flush();
                    sent[0] = true;
                } catch (IOException e) {
                }
            }
        });

        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The 100 ms pause runs after join whether the write succeeded or not.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return sent[0];
    }

    /**
     * Byte-array counterpart of the stream dispatcher, for data built in memory such as the
     * converted monochrome bitmap.
     */
    public boolean GTSPL_sendCommandAndFile(String command, byte[] fileData) {

        if (mCommandSendMode.equals(PRINT_TO_FILE_MODE))
            return fileSendToFile(command, fileData);
        else
            return fileSendToPrinter(command, fileData);
    }
}
