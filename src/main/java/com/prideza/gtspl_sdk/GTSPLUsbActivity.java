/*
 * Exposes a USB label-printer driver to script code as a UniModule whose @UniJSMethod methods
 * build printer command text, each line ending in CRLF, and deliver it. GTSPL_scanAndOpen finds a
 * device with an accepted vendor ID and asks for permission if needed. GTSPL_openPort then claims
 * the device's first interface and stores the write and read endpoints in static fields shared by
 * every instance. Command builders format strings or bytes and hand them to GTSPL_sendCommand,
 * which, by mCommandSendMode, either appends them to a timestamped file under the external "Cmd"
 * directory or writes them with bulkTransfer on a short-lived worker thread. File downloads pair a
 * DOWNLOAD header with the file's bytes through GTSPL_sendCommandAndFile, and the status, UHF and
 * GJB readers write a request and then poll the IN endpoint. A port must be opened before any
 * printer-mode call, and closing clears the connection so later printer-mode sends return false.
 */
package com.prideza.gtspl_sdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;


/**
 * One USB connection is held at a time. The connection, endpoints, read buffer and permission flag
 * are static and shared by all instances, so closing through one instance nulls the connection for
 * every instance, while the manager, device and interface fields belong to each instance
 * separately.
 */
public class GTSPLUsbActivity extends UniModule {
    /**
     * Log tag used when a file write fails or a UHF reply cannot be decoded.
     */
    private String TAG = "GTSPLUSBSDK";

    /**
     * Set by GTSPL_scanAndOpen and cleared by either GTSPL_closePort overload; GTSPL_openPort
     * receives its manager as a parameter instead of reading this field.
     */
    public UsbManager mUsbManager;          // USB總管理器
    public UsbDevice mUsbDevice;            // 要使用的USB裝置
    /**
     * Interface 0 of the opened device, kept because closing must pass the same interface to
     * releaseInterface.
     */
    private UsbInterface mUsbIntf;          // 要使用的USB介面
    /**
     * Broadcast intent handed to requestPermission so that the user's answer arrives at
     * mUsbReceiver; it is rebuilt on every scan.
     */
    private static PendingIntent mPermissionIntent;     // 請求許可意圖
    /**
     * Null means no port is open; most send and read methods check it first and return false, "-1"
     * or "Disconnection" when it is null.
     */
    private static UsbDeviceConnection mUsbConnection;      // 連線埠連線器
    /**
     * Target of every write; GTSPL_openPort copies usbEndpointOut into it and the close methods
     * reset it to null.
     */
    private static UsbEndpoint mUsbendpoint;            // 端點
    /**
     * Reply source for the status, UHF and GJB readers; filled by GTSPL_openPort and not cleared
     * on close, so the next open overwrites it.
     */
    private static UsbEndpoint usbEndpointIn;           // 輸入點
    private static UsbEndpoint usbEndpointOut;          // 輸出點
    //返回狀態碼
    private static byte[] mReadBuffer = new byte[1024];
    /**
     * Milliseconds passed to bulkTransfer for every write, and the lower bound for the read
     * timeout in the delayed UHF read.
     */
    private int mTIMEOUT = 100;        // 逾時時間
    /**
     * Written by the receive thread in GTSPL_printersStatus: 0 when at least one byte arrived, 1
     * otherwise; the caller reads it after join.
     */
    private int response = 0;            // 回應

    // 寫入檔案模式
    private final String PRINT_TO_FILE_MODE = "F";
    // 直接傳送至印表機模式
    private final String PRINTER_MODE = "P";
    // 命令寫入模式
    private String mCommandSendMode = PRINTER_MODE;
    // 權限
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    // 取得權限與否
    private static boolean hasPermissionToCommunicate = false;
    /**
     * Sets the flag only when the reply both grants permission and carries a device.
     * GTSPL_scanAndOpen does not wait on this flag; it checks hasPermission again on the next scan
     * instead.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && device != null)
                {
                    hasPermissionToCommunicate = true;
                }
            }
        }
    };

    /**
     * Opens the first attached device whose vendor ID is in the accepted list. If that device
     * lacks permission, it requests permission and returns false, so the caller must scan again
     * after the user agrees. Otherwise the result is whatever GTSPL_openPort returns, and false
     * when nothing matches. The device map is a HashMap, so with several matching devices the one
     * chosen depends on iteration order.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_scanAndOpen()
    {
        Context context = mUniSDKInstance.getContext();

        //取得USB服務
        mUsbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);

        // 申請權限
        mPermissionIntent = PendingIntent.getBroadcast(context, 0,  new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // Registered before requestPermission can fire, so the grant broadcast reaches
        // mUsbReceiver; this runs on every call.
        context.registerReceiver(mUsbReceiver, filter);

        // USB設備清單
        HashMap<String, UsbDevice> tempDevicesMap = new HashMap<>(mUsbManager.getDeviceList());
        // 可接受的廠商ID
        Integer []vids = {0x0471, 0x1203, 0x0a67, 0x0512};
        // The IDs are boxed Integers, so contains compares the autoboxed getVendorId() value by
        // equals; for example, a device reporting 0x0a67 matches while one reporting 0x0a68 is
        // skipped.
        List<Integer> acceptableVendorIds = Arrays.asList(vids);

        // 列舉所有裝置並打開第一個符合的裝置
        for (UsbDevice device : tempDevicesMap.values())
        {
            if(acceptableVendorIds.contains(device.getVendorId())){
                // 尚未取得權限時先申請，使用者同意後再掃描一次即可開啟
                if (!mUsbManager.hasPermission(device)) {
                    // Returns at the first matching device even when it lacks permission, so a
                    // second matching device is not tried in this call.
                    mUsbManager.requestPermission(device, mPermissionIntent);
                    return false;
                }
                return GTSPL_openPort(mUsbManager, device);
            }
        }
        return false;
    }

    /**
     * Claims interface 0 with force set, which lets Android detach a kernel driver bound to it,
     * then sorts that interface's endpoints by direction and selects the out endpoint for writes.
     * The connection and endpoints are stored even when the claim fails; only the boolean result
     * reports the failure. The UsbManager and UsbDevice arguments are the ones GTSPL_scanAndOpen
     * found.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_openPort(UsbManager manager, UsbDevice device) {
        // 取得USB介面
        mUsbIntf = device.getInterface(0);
        // 開啟USB埠連線器
        mUsbConnection = manager.openDevice(device);
        // 宣告介面
        boolean port_status = mUsbConnection.claimInterface(mUsbIntf, true);

        // 設定點輸入與輸出
        for(int i = 0; i < mUsbIntf.getEndpointCount(); i = i + 1) {
            UsbEndpoint end = mUsbIntf.getEndpoint(i);
            // Any endpoint not reporting USB_DIR_IN is treated as out; if an interface has two
            // endpoints in the same direction, the one with the higher index is kept.
            if(end.getDirection() == UsbConstants.USB_DIR_IN) {
                usbEndpointIn = end;
            } else {
                usbEndpointOut = end;
            }
        }
        // 取得USB端點：指令寫入輸出點
        mUsbendpoint = usbEndpointOut;
        try {
            // Adds a fixed 100 ms pause after setup before reporting; an interrupt is only logged,
            // and the method still returns the claim result.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(port_status){
            return true;
        }else {
            return false;
        }
    }

    public boolean GTSPL_closePort(){
        if(mUsbConnection == null) {
            return false;
        }

        try {
            mUsbConnection.close();
            mUsbConnection.releaseInterface(mUsbIntf);
            mUsbConnection = null;
            mUsbendpoint = null;
            mUsbManager = null;
            mUsbDevice = null;
            mUsbIntf = null;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same teardown as the overload above, preceded by a sleep of timeout milliseconds; an
     * interrupt is logged and closing continues. Returns false at once, without sleeping, when no
     * port is open.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_closePort(int timeout){
        if(mUsbConnection == null) {
            return false;
        }
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            mUsbConnection.close();
            mUsbConnection.releaseInterface(mUsbIntf);
            mUsbConnection = null;
            mUsbendpoint = null;
            mUsbManager = null;
            mUsbDevice = null;
            mUsbIntf = null;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 設定命令寫入路徑
    @UniJSMethod(uiThread = false)
    public void GTSPL_setCmdSendMode(String mode) {
        // The dispatchers compare this value with "F" only: "F" sends later commands to files, and
        // "P" or any other string sends them to the printer.
        mCommandSendMode = mode;
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_clearBuffer() {
        // Encoded with the platform default charset, as most builders below are.
        String command = "CLS\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    public boolean GTSPL_setup(int width, int height, int speed, int density, int sensor, int sensorDistance, int sensorOffset) {
        String command = "";
        String size = "SIZE " + width + " mm, " + height + " mm";
        String speed_value = "SPEED " + speed;
        String density_value = "DENSITY " + density;
        String sensor_value = "";
        if(sensor == 0) {
            sensor_value = "GAP " + sensorDistance + " mm, " + sensorOffset + " mm";
        } else if(sensor == 1) {
            sensor_value = "BLINE " + sensorDistance + " mm, " + sensorOffset + " mm";
        }
        command = size + "\r\n" + speed_value + "\r\n" + density_value + "\r\n" + sensor_value + "\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    /**
     * Script-facing overload. The Double values print through Double.toString, so 60 arrives as
     * "SIZE 60.0 mm" and 2.5 as "2.5 mm", and a null Double becomes the text null. Sensor
     * selection matches the int overload.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setup(Double width, Double height, int speed, int density, int sensor,
                               Double sensorDistance, Double sensorOffset) {
        String command = "";
        String size = "SIZE " + width + " mm, " + height + " mm";
        String speed_value = "SPEED " + speed;
        String density_value = "DENSITY " + density;
        String sensor_value = "";
        if(sensor == 0) {
            sensor_value = "GAP " + sensorDistance + " mm, " + sensorOffset + " mm";
        } else if(sensor == 1) {
            sensor_value = "BLINE " + sensorDistance + " mm, " + sensorOffset + " mm";
        }
        command = size + "\r\n" + speed_value + "\r\n" + density_value + "\r\n" + sensor_value + "\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    /**
     * Only type and content are wrapped in double quotes; numbers go in as decimal text, and
     * quotes inside string are not escaped. Example: (10, 20, "128", 50, 1, 0, 2, 2, "AB") sends
     * BARCODE 10,20,"128",50,1,0,2,2,"AB" plus CRLF.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_barcode(int x, int y, String type, int height, int human_readable,
                                 int rotation, int narrow, int wide, String string) {
        String command = "";
        String barcode = "BARCODE ";
        String position = x + "," + y;
        String mode_value = "\"" + type + "\"";
        String height_value = height + "";
        String human_value = human_readable + "";
        String rota = rotation + "";
        String narrow_value = narrow + "";
        String wide_value = wide + "";
        String content_value = "\"" + string + "\"";

        command = barcode + position + "," + mode_value + "," + height_value + "," +
                  human_value + "," + rota + "," + narrow_value + "," + wide_value +
                  "," + content_value + "\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_printerFont(int x, int y, String size, int rotation, int x_scale, int y_scale, String string) {
        String command = "";
        String text = "TEXT ";
        String position = x + "," + y;
        String font_name = "\"" + size + "\"";
        String rota = rotation + "";
        String x_value = x_scale + "";
        String y_value = y_scale + "";
        String content_value = "\"" + string + "\"";

        command = text + position + "," + font_name + "," + rota + "," +
                x_value + "," + y_value + "," + content_value + "\r\n";

        byte[] cmdBuffer = null;
        try {
            // The match is exact and case-sensitive, so "tss24.bf2" falls through to the default
            // charset.
            if(size.equals("TSS24.BF2") || size.equals("TSS16.BF2")) {
                cmdBuffer = command.getBytes("GB2312");
            }else if (size.equals("TST24.BF2") || size.equals("TST16.BF2")) {
                cmdBuffer = command.getBytes("Big5");
            } else {
                cmdBuffer = command.getBytes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return GTSPL_sendCommand(cmdBuffer);
    }

    /**
     * Every argument is a String inserted as given, so the caller controls number formatting; only
     * fontname and content are quoted. The charset choice follows the same four font names as
     * GTSPL_printerFont.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_printFontBlock(String x, String y, String width, String height, String fontname, String rotation, String x_scale, String y_scale, String space, String align, String content) {
        String command = "BLOCK " + x + "," +
                         y + "," +
                         width + "," +
                         height + ",\"" +
                         fontname + "\"," +
                         rotation + "," +
                         x_scale + "," +
                         y_scale + "," +
                         space + "," +
                         align + ",\"" +
                         content + "\"\r\n";
        byte[] cmdBuffer = null;
        try {
            if( fontname.equals("TSS24.BF2") || fontname.equals("TSS16.BF2")) {
                cmdBuffer = command.getBytes("GB2312");
            }else if (fontname.equals("TST24.BF2") || fontname.equals("TST16.BF2")) {
                cmdBuffer = command.getBytes("Big5");
            } else {
                cmdBuffer = command.getBytes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return GTSPL_sendCommand(cmdBuffer);
    }

    //列印標籤
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_printLabel(int set, int copy){
        String command = "";
        command = "PRINT " + set + ", " + copy + "\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    // 標籤前進
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_formFeed() {
        String command = "";
        command = "FORMFEED\r\n";
        return GTSPL_sendCommand(command);
    }

    // 標籤Tear OFF模式
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_noBackFeed() {
        String command = "";
        command = "SET TEAR OFF\r\n";
        return GTSPL_sendCommand(command);
    }

    // 取得外部檔案目錄下的檔案，路徑不得超出該目錄
    private File resolveExternalFile(Context context, String filename) throws IOException {
        File base = context.getExternalFilesDir("").getCanonicalFile();
        File target = new File(base, filename).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("File is outside the external files directory: " + filename);
        }
        return target;
    }

    /**
     * Sends the file's raw bytes unchanged, with no header, as if they were command text. Returns
     * true once the open, read and send finish without throwing, and false for a rejected or
     * missing file.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_sendFile(String filename) {
        Context context = mUniSDKInstance.getContext();
        try {
            // 選擇的檔案路徑
            FileInputStream fis = new FileInputStream(resolveExternalFile(context, filename));
            // On a freshly opened FileInputStream, available() gives the bytes left in the file,
            // so the buffer is sized to the whole file.
            byte[] data = new byte[fis.available()];
            // The break makes this run at most once. For an empty file the buffer has length 0 and
            // read returns 0 rather than -1, so an empty buffer is still sent.
            while (fis.read(data) != -1) {
                GTSPL_sendCommand(data);
                fis.close();
                break;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadPCXWithPath(String fullPath, String filename) {
        try {
            Uri uri = Uri.parse(fullPath);
            String path = uri.getPath();
            FileInputStream fis = new FileInputStream(path);
            byte[] data = new byte[fis.available()];
            // The declared length comes from available() before any byte is read; the stream is
            // read and closed later by the send helpers.
            String command = "DOWNLOAD F," + "\"" + filename + "\"," + data.length + ",";
            return GTSPL_sendCommandAndFile(fis, command, data);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The same filename both locates the file under the external files directory and names it on
     * the printer, so "img/a.pcx" is announced as "img/a.pcx".
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadPCX(String filename) {
        Context context = mUniSDKInstance.getContext();
        try {
            // 選擇的檔案路徑
            FileInputStream fis = new FileInputStream(resolveExternalFile(context, filename));
            byte[] data = new byte[fis.available()];
            String command = "DOWNLOAD F," + "\"" + filename + "\"" + "," + data.length + ",";
            return GTSPL_sendCommandAndFile(fis, command, data);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same flow as GTSPL_downloadPCXWithPath; the header does not encode the file type, so only
     * the file's bytes differ.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadBMPwithPath(String fullPath, String filename) {
        try {
            Uri uri = Uri.parse(fullPath);
            String path = uri.getPath();
            FileInputStream fis = new FileInputStream(path);
            byte[] data = new byte[fis.available()];
            String command = "DOWNLOAD F," + "\"" + filename + "\"," + data.length + ",";
            return GTSPL_sendCommandAndFile(fis, command, data);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same flow as GTSPL_downloadPCX, for a file under the external files directory.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadBMP(String filename) {
        Context context = mUniSDKInstance.getContext();
        try {
            // 選擇的檔案路徑
            FileInputStream fis = new FileInputStream(resolveExternalFile(context, filename));
            byte[] data = new byte[fis.available()];
            String command = "DOWNLOAD F," + "\"" + filename + "\"" + "," + data.length + ",";
            return GTSPL_sendCommandAndFile(fis, command, data);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decodes any image BitmapFactory can read, replaces it with the bytes from
     * BitmapUtility.changeToMonochromeBitmap, and declares their length in the header. The result
     * of the header-plus-data send is discarded; the returned value is that of a separate trailing
     * CRLF send. The stream is closed right after decoding, so the stream-free
     * GTSPL_sendCommandAndFile overload is used.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_download_Not1BitDepthBMP(String filename) {
        Context context = mUniSDKInstance.getContext();
        try {
            FileInputStream fis = new FileInputStream(resolveExternalFile(context, filename));
            Bitmap outputBmp = BitmapFactory.decodeStream(fis);
            fis.close();
            byte[] data = BitmapUtility.changeToMonochromeBitmap(outputBmp);
            String command = "DOWNLOAD F," + "\"" + filename + "\"" + "," + data.length + ",";
            GTSPL_sendCommandAndFile(command, data);
            return GTSPL_sendCommand("\r\n");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same flow as GTSPL_downloadBMP; the whole font file is held in memory before sending.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadTTF(String filename) {
        Context context = mUniSDKInstance.getContext();
        try {
            FileInputStream fis = new FileInputStream(resolveExternalFile(context, filename));
            byte[] data = new byte[fis.available()];
            String command = "DOWNLOAD F," + "\"" + filename + "\"" + "," + data.length + ",";
            return GTSPL_sendCommandAndFile(fis, command, data);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes a three-byte query and waits for that write to finish. A second thread then sleeps
     * 100 ms and reads up to 1024 bytes with a 300 ms timeout, while the caller sleeps delayTime
     * and joins it. For the listed values, the first reply byte becomes a two-character upper-case
     * hex string; any other value gives an empty string, and "-1" means no port or no reply.
     * Example: a first byte of 0x0A yields "0A", and 0x06 yields "".
     */
    @UniJSMethod(uiThread = false)
    public String GTSPL_printersStatus(int delayTime) {
        String result;

        if(mUsbConnection == null) {
            return "-1";
        }

        final byte[] message = new byte[]{0x1B, 0x21, 0x3F};
        result = "";

        Thread sThread = new Thread(new Runnable(){
            @Override
            public void run() {
                // The write result is not checked; whether the call succeeds depends only on the
                // read that follows.
                mUsbConnection.bulkTransfer(mUsbendpoint, message, message.length, mTIMEOUT);
            }
        });
        sThread.start();

        try {
            sThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Thread ReceiveThread = new Thread(new Runnable() {
            // Never set to false, so run performs exactly one read.
            boolean mRunning = true;
            @Override
            public void run() {
                int result;
                if (mRunning) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {

                    }
                    // Reply bytes land in the static mReadBuffer, so they are shared across
                    // instances; a short reply overwrites only the leading bytes.
                    result = mUsbConnection.bulkTransfer(usbEndpointIn, mReadBuffer, mReadBuffer.length, 300);

                    if (result > 0) {
                        response = 0;
                    } else {
                        response = 1;
                    }
                }
            }
        });
        ReceiveThread.start();

        try {
            // The caller blocks for about the longer of delayTime and the receive thread's 100 to
            // 400 ms, for example 500 ms when delayTime is 500. join also makes the thread's write
            // to response visible here.
            Thread.sleep(delayTime);
            // 等接收結束再讀緩衝區，未收到回應時緩衝區仍是上一次的狀態
            ReceiveThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (response != 0) {
            return "-1";
        }

        if(mReadBuffer[0] == 0x00) {
            result = "00";
        } else if (mReadBuffer[0] == 0x01) {
            result = "01";
        } else if (mReadBuffer[0] == 0x02) {
            result = "02";
        } else if (mReadBuffer[0] == 0x03) {
            result = "03";
        } else if (mReadBuffer[0] == 0x04) {
            result = "04";
        } else if (mReadBuffer[0] == 0x05) {
            result = "05";
        } else if (mReadBuffer[0] == 0x08) {
            result = "08";
        } else if (mReadBuffer[0] == 0x09) {
            result = "09";
        } else if (mReadBuffer[0] == 0x0A) {
            result = "0A";
        } else if (mReadBuffer[0] == 0x0B) {
            result = "0B";
        } else if (mReadBuffer[0] == 0x0C) {
            result = "0C";
        } else if (mReadBuffer[0] == 0x0D) {
            result = "0D";
        } else if (mReadBuffer[0] == 0x10) {
            result = "10";
        } else if (mReadBuffer[0] == 0x20) {
            result = "20";
        } else if (mReadBuffer[0] == (byte) 0x80) {
            result = "80";
        }
        return result;
    }

    @UniJSMethod(uiThread = false)
    public String GTSPL_getSDKVersion(int returnWay){
        Context context = mUniSDKInstance.getContext();
        String sdkVersion = "";
        sdkVersion = "1.0.0";
        if(returnWay == 0) {
            Toast.makeText(context, "SDK Version:" + sdkVersion, Toast.LENGTH_SHORT).show();
        }
        return sdkVersion;
    }

    //QRCODE
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_qrcode(int x, int y, String ECCLevel, int cellWidth, String mode, int rotation, String content) {
        String command = "";
        String qrcode = "QRCODE ";
        String position = x + "," + y;
        String data_value = "\"" + content + "\"";
        command = qrcode + position + "," + ECCLevel + ","+ cellWidth + ","+ mode+","+ rotation+","+data_value + "\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    //列印方向與鏡像
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setDirectionAndMirror(int direction,int mirror){
        String command = "DIRECTION ";
        switch (direction)
        {
            case 0:
                command = command + "0";
                break;
            case 1:
                command = command + "1";
                break;
            default:
                command = command + "0";
                break;
        }

        switch (mirror)
        {
            case 0:
                command = command + ",0\r\n";
                break;
            case 1:
                command = command + ",1\r\n";
                break;
            default:
                command = command + "\r\n";
                break;
        }

        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    //列印位移
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setShift(int shiftY){
        String command = "SHIFT " + shiftY + "\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_printReverse(int x_start, int y_start, int x_width, int y_height) {
        String command = "REVERSE " + x_start + "," +y_start+","+x_width+ "," +y_height +"\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setOffset(double offset) {
        String command = "OFFSET " + offset  + " mm" + "\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setCutMode(int mode,int piece) {
        String command = "";
        switch (mode)
        {
            case 0:
                command = "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\nSET CUTTER OFF\r\nSET PARTIAL_CUTTER "+ piece + "\r\n";
                break;
            case 1:
                command = "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\nSET PARTIAL_CUTTER OFF\r\nSET CUTTER "+ piece + "\r\n";
                break;
            default:
                command = "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\nSET PARTIAL_CUTTER OFF\r\nSET CUTTER "+ piece + "\r\n";
                break;
        }
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }


    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setAfterPrintAction(int mode) {
        String command = "";
        switch (mode)
        {
            case 0:
                command = "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\nSET CUTTER OFF\r\nSET PARTIAL_CUTTER OFF\r\n";
                break;
            case 1:
                command = "SET REWIND OFF\r\nSET PEEL OFF\r\nSET CUTTER OFF\r\nSET PARTIAL_CUTTER OFF\r\nSET TEAR ON\r\n";
                break;
            case 2:
                command = "SET TEAR OFF\r\nSET REWIND OFF\r\nSET CUTTER OFF\r\nSET PARTIAL_CUTTER OFF\r\nSET PEEL ON\r\n";
                break;
            case 3:
                command = "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\nSET PARTIAL_CUTTER OFF\r\nSET CUTTER 1\r\n";
                break;
            default:
                command = "SET REWIND OFF\r\nSET PEEL OFF\r\nSET CUTTER OFF\r\nSET PARTIAL_CUTTER OFF\r\nSET TEAR ON\r\n";
                break;
        }

        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_genericDefault() {
        String command = "";
        command = "&DEFAULT,n\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_sensorDefault() {
        String command = "";
        command = "&DEFAULT,s\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_rfidSetupDefault() {
        String command = "";
        command = "&DEFAULT,i\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    //UHF
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_writeUHF(String dataFormat, int startBlockNo, int byteSize, String Gen2MemoryBank, String datastring) {
        String command = "";
        String UHFWriteCommand = "UHF WRITE ";
        String format_value = dataFormat;
        String readBlock_value = startBlockNo + "";
        String byteSize_value = byteSize + "";
        String writeBank_value = Gen2MemoryBank;
        String tagData_value = "\"" + datastring + "\"";
        command = UHFWriteCommand + format_value + "," + readBlock_value + "," + byteSize_value + "," + writeBank_value+ "," + tagData_value +"\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public String GTSPL_readUHF(String dataFormat, int startBlockNo, int byteSize, String Gen2MemoryBank, int delaytime)
    {
        String result = "";
        if(mUsbConnection == null) {
            return "Disconnection";
        } else {

            switch (dataFormat)
            {
                case "A" :
                case "H" :

                    if(byteSize > 12){
                        // Caps the request at 12 bytes; zero and negative values pass through
                        // unchanged.
                        byteSize = 12;
                    }

                    String command = "UHF READ " + dataFormat + "," + startBlockNo + "," + byteSize + "," + Gen2MemoryBank +"\r\n";
                    // Encoded as UTF-8 explicitly, unlike the builders that use the default
                    // charset.
                    final byte [] dataByte = command.getBytes(StandardCharsets.UTF_8);

                    Thread sThread = new Thread(new Runnable(){
                        @Override
                        public void run() {
                            mUsbConnection.bulkTransfer(mUsbendpoint, dataByte, dataByte.length, mTIMEOUT);
                        }
                    });
                    sThread.start();

                    try
                    {
                        sThread.join();
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        Thread.sleep(delaytime);
                    } catch (InterruptedException e) {
                    }

                    byte[] byteData = new byte[128];
                    int length;

                    // bulkTransfer returns the number of bytes read, or -1 on failure or timeout,
                    // which drives the retry loop below.
                    length = mUsbConnection.bulkTransfer(usbEndpointIn, byteData, byteData.length, Math.max(delaytime, mTIMEOUT));

                    // 持續讀取直到收到回應，最多再讀八次（逾時0會無限等待，故至少mTIMEOUT）
                    for (int i = 0; length == -1 && i < 8; i++){
                        length = mUsbConnection.bulkTransfer(usbEndpointIn, byteData, byteData.length, Math.max(delaytime, mTIMEOUT));
                    }

                    // A reply starting with one of these codes followed by 0x00 maps to a fixed
                    // message. The buffer starts zero-filled, so when nothing arrives no code
                    // matches, and the else branch, with Math.max(-1, 0) = 0, returns an empty
                    // string.
                    if((byteData[0] == 0x6c) && (byteData[1] == 0x00)){
                        result = "沒有標籤存在";
                    }else if((byteData[0] == 0x6d) && (byteData[1] == 0x00)){
                        result = "指令格式錯";
                    }else if((byteData[0] == 0x64) && (byteData[1] == 0x00)){
                        result = "其他錯誤";
                    }else if((byteData[0] == 0x65) && (byteData[1] == 0x00)){
                        result = "超過記憶體空間";
                    }else if((byteData[0] == 0x66) && (byteData[1] == 0x00)){
                        result = "記憶體被鎖住";
                    }else if((byteData[0] == 0x67) && (byteData[1] == 0x00)){
                        result = "讀取功率不足";
                    }else if((byteData[0] == 0x68) && (byteData[1] == 0x00)){
                        result = "非特定的錯誤";
                    }else if((byteData[0] == 0x69) && (byteData[1] == 0x00)){
                        result = "CRC錯誤";
                    }else if((byteData[0] == 0x6a) && (byteData[1] == 0x00)){
                        result = "寫入中若發生錯誤時，回覆已寫入多少words數";
                    }else if((byteData[0] == 0x6b) && (byteData[1] == 0x00)){
                        result = "寫入中若Tag標簽回覆錯誤時，錯誤碼加上已寫入多少words數";
                    }else if((byteData[0] == 0x6e) && (byteData[1] == 0x00)){
                        result = "設定電源強度失敗";
                    }else if((byteData[0] == 0x6f) && (byteData[1] == 0x00)){
                        result = "設定法規失敗";
                    }else{

                        try {
                            // Only the received byte count is decoded, so zero bytes beyond it are
                            // not included.
                            result = new String(byteData, 0, Math.max(length, 0), "UTF-8");
                        } catch (UnsupportedEncodingException ex) {
                            Log.e(TAG, ex.toString());
                        }
                    }
                    break;
                default:
                    result = "Error Format";
                    break;
            }
            return  result;
        }
    }

    public String GTSPL_readUHF(String dataFormat, int startBlockNo, int byteSize, String Gen2MemoryBank)
    {
        String result = "";
        if(mUsbConnection == null) {
            return "Disconnection";
        } else {

            switch (dataFormat)
            {
                case "A" :
                case "H" :

                    if(byteSize > 12){
                        byteSize = 12;
                    }

                    String command = "UHF READ " + dataFormat + "," + startBlockNo + "," + byteSize + "," + Gen2MemoryBank +"\r\n";
                    final byte [] dataByte = command.getBytes(StandardCharsets.UTF_8);

                    Thread sThread = new Thread(new Runnable(){
                        @Override
                        public void run() {
                            mUsbConnection.bulkTransfer(mUsbendpoint, dataByte, dataByte.length, mTIMEOUT);
                        }
                    });
                    sThread.start();

                    try
                    {
                        sThread.join();
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }

                    byte[] byteData = new byte[128];
                    int length = mUsbConnection.bulkTransfer(usbEndpointIn, byteData, byteData.length, mTIMEOUT);

                    // 持續讀取直到收到回應，最多再讀八次
                    for (int i = 0; length == -1 && i < 8; i++){
                        length = mUsbConnection.bulkTransfer(usbEndpointIn, byteData, byteData.length, mTIMEOUT);
                    }

                    if((byteData[0] == 0x6c) && (byteData[1] == 0x00)){
                        result = "沒有標籤存在";
                    }else if((byteData[0] == 0x6d) && (byteData[1] == 0x00)){
                        result = "指令格式錯";
                    }else if((byteData[0] == 0x64) && (byteData[1] == 0x00)){
                        result = "其他錯誤";
                    }else if((byteData[0] == 0x65) && (byteData[1] == 0x00)){
                        result = "超過記憶體空間";
                    }else if((byteData[0] == 0x66) && (byteData[1] == 0x00)){
                        result = "記憶體被鎖住";
                    }else if((byteData[0] == 0x67) && (byteData[1] == 0x00)){
                        result = "讀取功率不足";
                    }else if((byteData[0] == 0x68) && (byteData[1] == 0x00)){
                        result = "非特定的錯誤";
                    }else if((byteData[0] == 0x69) && (byteData[1] == 0x00)){
                        result = "CRC錯誤";
                    }else if((byteData[0] == 0x6a) && (byteData[1] == 0x00)){
                        result = "寫入中若發生錯誤時，回覆已寫入多少words數";
                    }else if((byteData[0] == 0x6b) && (byteData[1] == 0x00)){
                        result = "寫入中若Tag標簽回覆錯誤時，錯誤碼加上已寫入多少words數";
                    }else if((byteData[0] == 0x6e) && (byteData[1] == 0x00)){
                        result = "設定電源強度失敗";
                    }else if((byteData[0] == 0x6f) && (byteData[1] == 0x00)){
                        result = "設定法規失敗";
                    }else{
                        try {
                            result = new String(byteData, 0, Math.max(length, 0), "UTF-8");
                        } catch (UnsupportedEncodingException ex) {
                            Log.e(TAG, ex.toString());
                        }
                    }
                    break;
                default:
                    result = "Error Format";
                    break;
            }
            return  result;
        }
    }

    //UHFQLIST
    @UniJSMethod(uiThread = false)
    public String GTSPL_readUHFQ(String dataFormat, int PCReturnStatus, int CRCReturnStatus) {
        String result = "";
        if(mUsbConnection == null) {
            return "Disconnection";
        } else {
            String command = "UHF QUERY " + dataFormat + "," + PCReturnStatus + "," + CRCReturnStatus + "\r\n";
            GTSPL_sendCommand(command);
            byte[] byteData = new byte[128];
            int resultInt = 0;
            try {
                for (int i = 0; i < 5; i = i +1) {
                    Thread.sleep(200);
                    resultInt = mUsbConnection.bulkTransfer(usbEndpointIn, byteData, byteData.length, 300);
                    if (resultInt > 0) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Receive Error";
            }

            if((byteData[0] == 0x6c) && (byteData[1] == 0x00)){
                result = "沒有標籤存在";
            }else if((byteData[0] == 0x6d) && (byteData[1] == 0x00)){
                result = "指令格式錯";
            }else if((byteData[0] == 0x64) && (byteData[1] == 0x00)){
                result = "其他錯誤";
            }else if((byteData[0] == 0x65) && (byteData[1] == 0x00)){
                result = "超過記憶體空間";
            }else if((byteData[0] == 0x66) && (byteData[1] == 0x00)){
                result = "記憶體被鎖住";
            }else if((byteData[0] == 0x67) && (byteData[1] == 0x00)){
                result = "讀取功率不足";
            }else if((byteData[0] == 0x68) && (byteData[1] == 0x00)){
                result = "非特定的錯誤";
            }else if((byteData[0] == 0x69) && (byteData[1] == 0x00)){
                result = "CRC錯誤";
            }else if((byteData[0] == 0x6a) && (byteData[1] == 0x00)){
                result = "寫入中若發生錯誤時，回覆已寫入多少words數";
            }else if((byteData[0] == 0x6b) && (byteData[1] == 0x00)){
                result = "寫入中若Tag標簽回覆錯誤時，錯誤碼加上已寫入多少words數";
            }else if((byteData[0] == 0x6e) && (byteData[1] == 0x00)){
                result = "設定電源強度失敗";
            }else if((byteData[0] == 0x6f) && (byteData[1] == 0x00)){
                result = "設定法規失敗";
            }else{
                try {
                    result = new String(byteData, 0, Math.max(resultInt, 0), "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    Log.e(TAG, ex.toString());
                }
            }
            return result;
        }
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_EPCPWD_Action(String action, String password) {
        String command = "";
        String GEN2 = "UHF GEN2 EPC ";
        String action_value = action;
        String pwd_value = "\"" + password + "\"";
        command = GEN2 + action_value + "," + pwd_value + "\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_TIDPWD_Action(String action, String password) {
        String command = "";
        String GEN2 = "UHF GEN2 TID ";
        String action_value = action;
        String pwd_value = "\"" + password + "\"";
        command = GEN2 + action_value + "," + pwd_value + "\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_USERPWD_Action(String action, String password) {
        String command = "";
        String GEN2 = "UHF GEN2 USER ";
        String action_value = action;
        String pwd_value = "\"" + password + "\"";
        command = GEN2 + action_value + "," + pwd_value + "\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_AccessPWD_Action(String action, String password) {
        String command = "";
        String GEN2 = "UHF GEN2 ACCESS ";
        String action_value = action;
        String pwd_value = "\"" + password + "\"";
        command = GEN2 + action_value + "," + pwd_value + "\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_KillPWD_Action(String action, String password) {
        String command = "";
        String GEN2 = "UHF GEN2 KILL ";
        String action_value = action;
        String pwd_value = "\"" + password + "\"";
        command = GEN2 + action_value + "," + pwd_value + "\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    public boolean GTSPL_Set_RFIDProcedure(int tagType, int rw_position, int void_printout, int tryEncodie_times, String error_handle,int speed, int retry_times) {
        String command = "";
        String SET = "SET RFID ";
        String tagTypeValue = tagType + "";
        String rw_positionValue = rw_position + "";
        String void_printoutValue = void_printout + "";
        String tryEncodie_timesValue = tryEncodie_times + "";
        String speedValue =speed + "";
        String error_handleValue = error_handle + "";
        String retry_timesValue = retry_times + "";
        command = SET + tagTypeValue + "," + rw_positionValue + "," + void_printoutValue+ "," + tryEncodie_timesValue+ "," + error_handleValue+ ","+ speedValue + "," + retry_timesValue +"\r\n";
        byte[] cmdBuffer =command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    /**
     * rw_position and void_printout are converted from millimetres to dots with round(mm * dpi /
     * 25.4). Example: 10 mm gives round(79.92) = 80 at 203, round(118.11) = 118 at 300 and
     * round(236.22) = 236 at 600. Any dpi string other than these three throws
     * IllegalStateException to the caller before anything is sent.
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_Set_RFIDProcedure(int tagType, float rw_position, float void_printout, int tryEncodie_times, String error_handle,int speed, int retry_times, String dpi) {
        String command = "";
        // 將毫米換算為對應解析度的點數
        switch (dpi) {
            case "203":
                String SET203 = "SET RFID ";
                String tagTypeValue203 = tagType+"";
                // A float times an int gives a float, dividing by the double 25.4 widens it to
                // double, and Math.round(double) returns a long, which prints without a decimal
                // point.
                String rw_positionValue203 = Math.round(rw_position * 203 / 25.4) + "";
                String void_printoutValue203 = Math.round(void_printout * 203 / 25.4) + "";
                String tryEncodie_timesValue203 = tryEncodie_times + "";
                String speedValue203 =speed+"";
                String error_handleValue203 = error_handle + "";
                String retry_timesValue203 = retry_times+"";
                command = SET203 + tagTypeValue203 + "," + rw_positionValue203 + "," + void_printoutValue203+ "," + tryEncodie_timesValue203+ "," + error_handleValue203+ ","+ speedValue203 + "," + retry_timesValue203 +"\r\n";
                break;
            case "300":
                String SET300 = "SET RFID ";
                String tagTypeValue300 = tagType + "";
                String rw_positionValue300 = Math.round(rw_position * 300 / 25.4)+"";
                String void_printoutValue300 = Math.round(void_printout * 300/ 25.4) + "";
                String tryEncodie_timesValue300 = tryEncodie_times+"";
                String speedValue300 =speed+"";
                String error_handleValue300 = error_handle + "";
                String retry_timesValue300 = retry_times+"";
                command = SET300 + tagTypeValue300 + "," + rw_positionValue300 + "," + void_printoutValue300+ "," + tryEncodie_timesValue300+ "," + error_handleValue300+ ","+ speedValue300 + "," + retry_timesValue300 +"\r\n";
                break;
            case "600":
                String SET600 = "SET RFID ";
                String tagTypeValue600 = tagType+"";
                String rw_positionValue600 = Math.round(rw_position * 600/ 25.4)+"";
                String void_printoutValue600 = Math.round(void_printout * 600/ 25.4)+"";
                String tryEncodie_timesValue600 = tryEncodie_times+"";
                String speedValue600 =speed+"";
                String error_handleValue600 = error_handle + "";
                String retry_timesValue600 = retry_times+"";
                command = SET600 + tagTypeValue600 + "," + rw_positionValue600 + "," + void_printoutValue600+ "," + tryEncodie_timesValue600+ "," + error_handleValue600+ ","+ speedValue600 + "," + retry_timesValue600 +"\r\n";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + dpi);
        }
        byte[] cmdBuffer =command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_writeHF(String dataFormat, int startBlockNo, int byteSize, String datastring) {
        String command = "";
        String HFWritingName = "HF WRITE ";
        String format_value = dataFormat;
        String readBlock_value = startBlockNo + "";
        String byteSize_value = byteSize + "";
        String writingString_value = "\"" + datastring + "\"";
        command = HFWritingName + format_value + "," + readBlock_value + "," + byteSize_value + "," + writingString_value + "\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_LabelCalibration() {
        String command = "";
        command = "&CALIBRATE,A,R\r\n";
        byte[] cmdBuffer = command.getBytes();
        return GTSPL_sendCommand(cmdBuffer);
    }

    //GJBwrite
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_writeGJB(String dataFormat, int startBlockNo, int byteSize, String GJBMemoryBank, String datastring, String writePWD) {
        String command = "";
        String UHFWriteCommand = "UHF GJB WRITE ";
        String format_value = dataFormat;
        String readBlock_value = startBlockNo + "";
        String byteSize_value = byteSize + "";
        String writeBank_value = GJBMemoryBank;
        String tagData_value = "\"" + datastring + "\"";
        String pwd_value = "\"" + writePWD + "\"";
        command = UHFWriteCommand + format_value + "," + readBlock_value + "," + byteSize_value + "," + writeBank_value+ "," + tagData_value +","+ pwd_value +"\r\n";
        return GTSPL_sendCommand(command);
    }

    //GJBread
    @UniJSMethod(uiThread = false)
    public String GTSPL_readGJB(String dataFormat, int startBlockNo, int byteSize, String GJBMemoryBank, String ReadPWD)
    {
        String result;
        switch (dataFormat)
        {
            case "A" :
            case "H" :

                if(byteSize > 12){
                    byteSize = 12;
                }

                String command = "UHF GJB READ " + dataFormat + "," + startBlockNo + "," + byteSize + "," + GJBMemoryBank + ",\"" + ReadPWD +"\"\r\n";
                GTSPL_sendCommand(command);
                byte[] byteData = new byte[24];
                int length = 0;
                try {
                    for (int i = 0; i < 5; i = i +1) {
                        Thread.sleep(200);
                        length = mUsbConnection.bulkTransfer(usbEndpointIn, byteData, byteData.length, 300);
                        if (length > 0) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "Receive Error";
                }

                if((byteData[0] == 0x6c) && (byteData[1] == 0x00)){
                    result = "108";
                }else if((byteData[0] == 0x6d) && (byteData[1] == 0x00)){
                    result = "109";
                }else{
                    // "H" doubles the number of bytes shown, while "A" keeps byteSize. Example:
                    // "H" with byteSize 4 allows 8 bytes, and a reply of 6 bytes gives 12 hex
                    // characters.
                    switch (dataFormat)
                    {
                        case "A" :
                            break;
                        case "H" :
                            byteSize = byteSize*2;
                            break;
                        default:
                            return "No format";
                    }
                    // 只轉換收到的位元組，未收到回應時為空字串
                    StringBuilder hexString = new StringBuilder();
                    // byteSize is at most 12, or 24 after doubling, and length is at most 24, so
                    // the index stays inside the 24-byte buffer.
                    for (int i = 0; i < Math.min(byteSize, length); i = i + 1) {
                        // Masking with 0xFF turns the signed byte into a value from 0 to 255, so
                        // 0xFF becomes "ff" rather than "ffffffff"; single digits get a leading 0,
                        // so 0x0A gives "0a".
                        String hex = Integer.toHexString(0xFF & byteData[i]);
                        if (hex.length() == 1) {
                            hexString.append('0');
                            hexString.append(hex);
                        } else {
                            hexString.append(hex);
                        }
                    }
                    String hex = hexString.toString();
                    StringBuilder hexFixed = new StringBuilder();
                    // Upper-cases the digits, so "0aff" becomes "0AFF".
                    for (int j = 0; j < hex.length();j = j +1){
                        hexFixed.append(Character.toUpperCase(hex.charAt(j)));
                    }
                    result = hexFixed.toString();
                }
                break;
            default:
                result = "Error Format";
                break;
        }
        return result;
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_Set_GJB_Pwd(String pwdArea, String action, String pwdSet, String writePWD) {
        String command = "UHF GJB SET " + pwdArea + "," + action + ",\"" + pwdSet + "\"" +"," + "\"" + writePWD + "\""+"\r\n";
        return GTSPL_sendCommand(command);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_Set_GJB_Status(String GJBMemoryBank, String action, String statusPWD) {
        String command = "UHF GJB STATUS " + GJBMemoryBank + "," + action + ",\"" + statusPWD + "\"\r\n";
        return GTSPL_sendCommand(command);
    }


    @UniJSMethod(uiThread = false)
    public boolean GTSPL_Kill_GJB_Tag(String kill_PWD) {
        String command = "UHF GJB KILL " + "\"" + kill_PWD + "\"" +"\r\n";
        return GTSPL_sendCommand(command);
    }

    // 將string指令寫入檔案
    public boolean sendToFile(String cmdContent){
        Context context = mUniSDKInstance.getContext();
        String fileName = " cmdPrintToFile"; // 檔案名稱
        final File dir = new File(String.valueOf(context.getExternalFilesDir("Cmd"))); // 取得目錄下檔案
        if (!dir.exists())
            dir.mkdirs(); // 檔案目錄建立
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); // 格式化時間
            Date curDate = new Date(System.currentTimeMillis()); // 取得當前時間
            String nowTime = formatter.format(curDate); // 將當前時間與格式帶入名稱
            String pathName = dir.getAbsolutePath() + "/" + fileName + nowTime + ".txt"; // 路徑名稱
            File file = new File(pathName); // 建立檔案
            FileOutputStream output = new FileOutputStream(file, true);
            output.write(cmdContent.getBytes());
            output.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    // 將Byte指令寫入檔案
    public boolean sendToFile(byte[] cmdBuffer){
        Context context = mUniSDKInstance.getContext();
        String fileName = " cmdPrintToFile"; // 檔案名稱
        final File dir = new File(String.valueOf(context.getExternalFilesDir("Cmd"))); // 取得目錄下檔案
        if (!dir.exists())
            dir.mkdirs(); // 檔案目錄建立
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); // 格式化時間
            Date curDate = new Date(System.currentTimeMillis()); // 取得當前時間
            String nowTime = formatter.format(curDate); // 將當前時間與格式帶入名稱
            String pathName = dir.getAbsolutePath() + "/" + fileName + nowTime + ".txt"; // 路徑名稱
            File file = new File(pathName); // 建立檔案
            FileOutputStream output = new FileOutputStream(file, true);
            output.write(cmdBuffer);
            output.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    // 將指令字串傳輸至印表機
    public boolean sendToPrinter(final String cmdContent) {
        if(mUsbConnection == null) {
            return false;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        // 傳輸失敗(負值)時回傳false
        final boolean[] sent = {false};
        Thread sThread = new Thread(new Runnable(){
            @Override
            public void run() {
                byte[] cmdBuffer = cmdContent.getBytes();
                sent[0] = mUsbConnection.bulkTransfer(mUsbendpoint, cmdBuffer, cmdBuffer.length, mTIMEOUT) >= 0;
            }
        });
        sThread.start();

        try {
            sThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            Thread.sleep(50);
            return sent[0];
        } catch (InterruptedException e) {
            return false;
        }
    }

    // 將Byte陣列指令傳輸至印表機
    public boolean sendToPrinter(final byte[] cmdBuffer) {
        if(mUsbConnection == null) {
            return false;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        // 傳輸失敗(負值)時回傳false
        final boolean[] sent = {false};
        Thread sThread = new Thread(new Runnable(){
            @Override
            public void run() {
                sent[0] = mUsbConnection.bulkTransfer(mUsbendpoint, cmdBuffer, cmdBuffer.length, mTIMEOUT) >= 0;
            }
        });
        sThread.start();

        try {
            sThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            Thread.sleep(50);
            return sent[0];
        } catch (InterruptedException e) {
            return false;
        }
    }

    // 判斷指令寫入/傳輸至印表機
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_sendCommand(String command) {
        if(mCommandSendMode.equals(PRINT_TO_FILE_MODE)) {
            return sendToFile(command);
        }
        return sendToPrinter(command);
    }

    /**
     * Byte counterpart used by most builders, with the same routing.
     */
    public boolean GTSPL_sendCommand(byte[] cmdbuffer) {
        if(mCommandSendMode.equals(PRINT_TO_FILE_MODE)) {
            return sendToFile(cmdbuffer);
        }
        return sendToPrinter(cmdbuffer);
    }

    // 將PCX/BMP/TTF 檔案以byte方式寫入檔案
    public boolean fileSendToFile(FileInputStream fis, String cmdContent, final byte[] fileData){
        Context context = mUniSDKInstance.getContext();
        String fileName = " filePrintToFileCmd"; // 檔案名稱
        final File dir = new File(String.valueOf(context.getExternalFilesDir("Cmd"))); // 取得目錄下檔案
        if (!dir.exists())
            dir.mkdirs(); // 檔案目錄建立
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); // 格式化時間
            Date curDate = new Date(System.currentTimeMillis()); // 取得當前時間
            String nowTime = formatter.format(curDate); // 將當前時間與格式帶入名稱
            String pathName = dir.getAbsolutePath() + "/" + fileName + nowTime + ".txt"; // 路徑名稱
            File file = new File(pathName); // 建立檔案
            while (fis.read(fileData) == -1)
                ;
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
     * Same file output as above, for data already held in memory.
     */
    public boolean fileSendToFile(String cmdContent, final byte[] fileData){
        Context context = mUniSDKInstance.getContext();
        String fileName = " filePrintToFileCmd"; // 檔案名稱
        final File dir = new File(String.valueOf(context.getExternalFilesDir("Cmd"))); // 取得目錄下檔案
        if (!dir.exists())
            dir.mkdirs(); // 檔案目錄建立
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); // 格式化時間
            Date curDate = new Date(System.currentTimeMillis()); // 取得當前時間
            String nowTime = formatter.format(curDate); // 將當前時間與格式帶入名稱
            String pathName = dir.getAbsolutePath() + "/" + fileName + nowTime + ".txt"; // 路徑名稱
            File file = new File(pathName); // 建立檔案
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

    // 將指令字串與PCX或BMP檔案傳輸至印表機
    public boolean fileSendToPrinter(FileInputStream fis, String cmdContent, final byte[] fileData) {
        if(mUsbConnection == null) {
            try {
                fis.close();
            } catch (IOException e) {
            }
            return false;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        // 傳輸失敗(負值)時回傳false
        final boolean[] sent = {false};
        try {
            while (fis.read(fileData) == -1);
            Thread sThread = new Thread(new Runnable(){
                @Override
                public void run() {
                    byte[] cmdBuffer = cmdContent.getBytes();
                    sent[0] = mUsbConnection.bulkTransfer(mUsbendpoint, cmdBuffer, cmdBuffer.length, mTIMEOUT) >= 0;
                    sent[0] &= mUsbConnection.bulkTransfer(mUsbendpoint, fileData, fileData.length, mTIMEOUT) >= 0;
                }
            });
            sThread.start();

            try {
                sThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            fis.close();
        } catch (IOException e) {
            return false;
        }
        try {
            Thread.sleep(50);
            return sent[0];
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Same two-transfer send and result, for data already in memory.
     */
    public boolean fileSendToPrinter(String cmdContent, final byte[] fileData) {
        if(mUsbConnection == null) {
            return false;
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        // 傳輸失敗(負值)時回傳false
        final boolean[] sent = {false};
        Thread sThread = new Thread(new Runnable(){
            @Override
            public void run() {
                byte[] cmdBuffer = cmdContent.getBytes();
                sent[0] = mUsbConnection.bulkTransfer(mUsbendpoint, cmdBuffer, cmdBuffer.length, mTIMEOUT) >= 0;
                sent[0] &= mUsbConnection.bulkTransfer(mUsbendpoint, fileData, fileData.length, mTIMEOUT) >= 0;
            }
        });
        sThread.start();
        try {
            sThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            Thread.sleep(50);
            return sent[0];
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Routes a stream-backed download by mCommandSendMode, exactly as GTSPL_sendCommand does for
     * plain commands.
     */
    public boolean GTSPL_sendCommandAndFile(FileInputStream fis, String command, byte[] fileData) {
        if(mCommandSendMode.equals(PRINT_TO_FILE_MODE)) {
            return fileSendToFile(fis, command, fileData);
        }
        return fileSendToPrinter(fis, command, fileData);
    }

    /**
     * Stream-free counterpart, used when the data was produced in memory.
     */
    public boolean GTSPL_sendCommandAndFile(String command, byte[] fileData) {
        if(mCommandSendMode.equals(PRINT_TO_FILE_MODE)) {
            return fileSendToFile(command, fileData);
        }
        return fileSendToPrinter(command, fileData);
    }
}
