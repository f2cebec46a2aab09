/*
 * Drives a network label printer from uni-app JavaScript by turning each call into a plain-text
 * command line ending in \r\n. GTSPL_openPort opens the TCP socket and stores its streams, and the
 * builder methods pass their text to GTSPL_sendCommand or sendCommandAndFile. Those dispatchers
 * read mCommandSendMode and either append the bytes to a timestamped file under the app's external
 * Cmd directory, or write them to the socket on a short-lived thread that the caller joins before
 * reading the shared mIsSendOK flag. Most builders first require mConnected, which only
 * GTSPL_openPort sets true and the close methods set false. Status and RFID reads write a request,
 * wait, poll mInputStream and map the first reply bytes to a result string.
 */
package com.prideza.gtspl_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance holds one socket, one pair of streams and one send mode. Nothing here is
 * synchronized. Each socket step runs on its own thread that is joined straight away, so the calls
 * from one caller run strictly in call order.
 */
public class GTSPLWIFIActivity extends UniModule
{
	/**
	 * Tag passed to every Log.e call in this class.
	 */
	private String TAG = "GTSPLWIFISDK";
	
    //网络相关
    private Socket mSocket = null;
	/**
	 * True only after the latest GTSPL_openPort connected and got both streams. The command
	 * builders return false while it is false, but the low-level send methods test only whether
	 * the streams are non-null.
	 */
	private boolean mConnected = false;

    /**
     * Streams of the socket opened by GTSPL_openPort. The close methods leave these references
     * set, so a non-null stream alone does not show that the socket is still open.
     */
    private  InputStream  mInputStream = null;
    private OutputStream  mOutputStream = null;
    /**
     * One-byte reply buffer used by GTSPL_printersStatus. Because it is static, every instance of
     * this module shares the same buffer.
     */
    private static byte [] mReadBuffer;

    /**
     * Only this exact value routes output to files. Every check compares against it with equals,
     * so any other mode string, including lower-case "f", sends to the printer.
     */
    private final String PRINT_TO_FILE_MODE = "F"; //打印到文件模式
    private final String PRINTER_MODE = "P"; //默认值，连接打印机
    /**
     * Starts in printer mode, so commands reach the socket until GTSPL_setCmdSendMode stores "F".
     */
    private String mCommandSendMode = PRINTER_MODE;
    
    /**
     * Result slot written by each send worker thread and read by the caller after join(). join()
     * makes the worker's write visible to the caller. Each send overwrites the previous value, so
     * it only describes the latest send.
     */
    private boolean mIsSendOK;    
    /**#################################### Connection ##############################################*/
    /**
     * 打开端口
     * @param timout:打开端口的超时时间（单位：毫秒）
     * @return 连接结果
     */

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_openPort(final String ip, final int port, final int timout) 
    {
    	   // The connect runs on a separate thread, since Android throws
    	   // NetworkOnMainThreadException for socket work on the main thread. The caller still
    	   // blocks in join() until the connect succeeds, fails or times out.
    	   Thread OpenPort = new Thread(new Runnable()
           {
           		@Override  
   				public void run() //重新open port 
           		{
           			// 先关闭上一次打开的socket
           			try {
           				// Closing an earlier socket first makes a second open replace the old
           				// connection. A failure while closing it is ignored, so the new connection
           				// is still tried.
           				if (mSocket != null) mSocket.close();
           			} catch (IOException e) {
           			}
           			mSocket = new Socket();
           			try {
   						// timout is in milliseconds and is handed to Socket.connect, where 0 means
   						// wait with no limit. An unresolvable host or a refused connection ends up
   						// in the catch below.
   						mSocket.connect(new InetSocketAddress(ip, port), timout);

   						// The streams are stored only after connect returns, and mConnected is set
   						// last. A true flag therefore means both streams came from this socket.
   						mInputStream = mSocket.getInputStream();
   		                mOutputStream = mSocket.getOutputStream();
   		                mConnected = true;

   					} catch (Exception e) {
   						e.printStackTrace();
   						// Any failure, such as a timeout, a refused connection or an unknown host,
   						// leaves the flag false, and that is what the caller gets back.
   						mConnected = false;
   					}
   		        }
           });
               
   		OpenPort.start();
   		try {
               // join() makes the read of mConnected below happen after the worker wrote it. If
               // join is interrupted, the flag is read without waiting for the connect to finish.
               OpenPort.join();
           } catch (InterruptedException e) {
               e.printStackTrace();
           }
   		
        return mConnected;
    }

    /**
     * 关闭端口
     * @return 关闭结果
     */
    public boolean GTSPL_closePort()
    {
        // With no recorded connection this returns false without touching the socket. Two calls in
        // a row therefore return true and then false.
        if(!mConnected)
        {

            return false;
        }

        try {
            // If close throws, mConnected stays true and false is returned, so a later call tries
            // the close again.
            mSocket.close();
            mConnected = false;
        } catch (IOException e) {
            return false;
        }

        return true;
    }
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_closePort(int timeout)
    {
        try {
            // The wait of timeout milliseconds happens before any check or close. For example, 500
            // delays the close by half a second. An interrupt cuts the wait short, and the close
            // still goes ahead.
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The connection flag is checked only after the sleep, so a port that was never opened
        // still costs the full wait before false comes back.
        if(!mConnected)
        {
            return false;
        }

        try {
            // 关闭socket连接
            mSocket.close();
            mConnected = false;
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    @UniJSMethod(uiThread = false)
	public void GTSPL_setCmdSendMode(final String mode) {
		// The mode is stored exactly as given, with no validation. Only "F" selects file output,
		// and any other string behaves like printer mode.
		mCommandSendMode = mode;
	}
    
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_clearBuffer() 
	{
    	// This method does not check mConnected. In file mode the command is written even without
    	// a connection, and in printer mode sendToPrinter returns false when no streams exist.
    	String command = "CLS\r\n";
    	if(mCommandSendMode.equals(PRINT_TO_FILE_MODE))
    	{
    		return sendToFile(command);
    	}
    	else
    	{
    		return sendToPrinter(command);
    	}
	}

    /**
     * 设置标签尺寸，间距(Gap)或黑标,Gap / Black-Mark sensor distance, Gap / Black-Mark offset.
     * @param paperWidth:纸张的宽度 （纸张的单位为 mm）
     * @param paperHeight:纸张的高度 （纸张的单位为 mm）
     * @param paperSpeed: 打印速度
     * @param density: 黑度
     * @param sensorType: sensor type: Gap=0,Bline=1
     * @param sensorHeight: 标签间距(的高度 /黑标高度)（单位为mm）
     * @param sensorOffset: 标签间距(的偏移值 / 黑标的偏移值)（单位为mm）
     * @return 设置结果
     */
    public boolean GTSPL_setup(int paperWidth, int paperHeight, int paperSpeed, int density, int sensorType, int sensorHeight, int sensorOffset)
    {
    	// This overload takes whole millimetres and carries no @UniJSMethod annotation. Apart from
    	// the parameter types it builds the same four lines as the Double overload.
    	if(!mConnected)
    	{
    		return false;
    	}
    	
    	String command = "";
    	// Example: width 40, height 30, speed 4, density 8, sensor 0, gap 2, offset 0 gives "SIZE
    	// 40 mm, 30 mm\r\nSPEED 4\r\nDENSITY 8\r\nGAP 2 mm, 0 mm\r\n".
    	String size = "SIZE " + paperWidth +" mm, "+paperHeight+" mm";
    	String speed_value =  "SPEED "+paperSpeed;
    	String density_value = "DENSITY "+ density;
    	String sensor_value = "";
    	// Only 0 (GAP) and 1 (BLINE) produce a sensor line. Any other sensorType leaves
    	// sensor_value empty, so the command ends with a bare "\r\n" and no sensor setting is
    	// sent.
    	if(sensorType == 0)
    	{
    		sensor_value = "GAP " + sensorHeight + " mm, " + sensorOffset + " mm";
    	}
    	else if(sensorType ==1)
    	{
    		sensor_value = "BLINE " + sensorHeight + " mm, " + sensorOffset + " mm";
    	}
    		
    	command = size + "\r\n"+ speed_value +"\r\n"+ density_value+"\r\n"+ sensor_value+"\r\n";

    	// All four settings go out in one send, so either the whole block is written or the method
    	// reports failure for the whole block.
    	return GTSPL_sendCommand(command);
    }

    /**
     * 设置标签尺寸，间距(Gap)或黑标,Gap / Black-Mark sensor distance, Gap / Black-Mark offset.
     * @param paperWidth:纸张的宽度 （纸张的单位为 mm）
     * @param paperHeight:纸张的高度 （纸张的单位为 mm）
     * @param paperSpeed: 打印速度
     * @param density: 黑度
     * @param sensorType: sensor type: Gap=0,Bline=1
     * @param sensorHeight: 标签间距(的高度 /黑标高度)（单位为mm）
     * @param sensorOffset: 标签间距(的偏移值 / 黑标的偏移值)（单位为mm）
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setup(Double paperWidth, Double paperHeight, int paperSpeed, int density, int sensorType, Double sensorHeight, Double sensorOffset)
    {
        if(!mConnected)
        {
            return false;
        }

        String command = "";
        // Double values are printed with Double.toString. A width of 40 becomes "SIZE 40.0 mm,
        // ..." and 40.5 stays "40.5". A null Double is printed as the text "null".
        String size = "SIZE " + paperWidth +" mm, "+paperHeight+" mm";
        String speed_value =  "SPEED "+paperSpeed;
        String density_value = "DENSITY "+ density;
        String sensor_value = "";
        // Same rule as the int overload: only sensorType 0 or 1 adds a GAP or BLINE line, and any
        // other value leaves an empty line.
        if(sensorType == 0)
        {
            sensor_value = "GAP " + sensorHeight + " mm, " + sensorOffset + " mm";
        }
        else if(sensorType ==1)
        {
            sensor_value = "BLINE " + sensorHeight + " mm, " + sensorOffset + " mm";
        }

        command = size + "\r\n"+ speed_value +"\r\n"+ density_value+"\r\n"+ sensor_value+"\r\n";

        return GTSPL_sendCommand(command);
    }

    /**#################################### basic graphics ##############################################*/
    /**
     * 打印一维条码
     * @param x:打印条码的X坐标（单位为点）
     * @param y:打印条码的Y坐标(单位为点）
     * @param codeType:打印条码类型
     * @param height:条码的高度
     * @param humanReadable:条码上方是否打印数字 0表示不打印数字,1表示打印数字
     * @param rotation:条码的角度 0表示0度,90表示90度,180表示180度,270表示270度
     * @param narrow: 窄单元宽度（单位为点）
     * @param wide: 宽单元宽度 （单位为点）
     * @param content: 打印内容（条码内容）
     * @return 打印结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_barcode(int x, int y, String codeType, int height, int humanReadable, int rotation, int narrow, int wide, String content)
    {
    	if(!mConnected)
    	{
    		return false;
    	}
    	
    	String command = "";
    	String barcode = "BARCODE ";
    	// Every field is joined with commas, and only the code type and the content are wrapped in
    	// quotes.
    	String position = x+","+y;
    	String mode = "\"" + codeType +"\"";
    	String height_value = "" + height;
    	String human_value = "" + humanReadable;
    	String rota = "" + rotation;
    	String narrow_value = "" + narrow;
    	String wide_value = "" + wide;
    	String string_value = "\""+content +"\"";
    	// Example: x 10, y 20, type "128", height 50, readable 1, rotation 0, narrow 2, wide 2,
    	// content "ABC" gives BARCODE 10,20,"128",50,1,0,2,2,"ABC" followed by \r\n. The content
    	// is inserted as is, with no escaping.
    	command = barcode + position +","+ mode +","+ height_value +","+ human_value+","+ rota +","+narrow_value+","+wide_value+","+string_value+"\r\n";

    	return GTSPL_sendCommand(command);
    }


    /**
     * 打印字体
     * @param x:打印内容的X坐标（单位为点）
     * @param y:打印内容的Y坐标(单位为点）
     * @param fontType:字体类型
     * @param rotation:字体的角度 0表示0度,90表示90度,180表示180度,270表示270度
     * @param x_mult: 在X方向上放大倍数
     * @param y_mult: 在Y方向上放大倍数
     * @param content: 打印内容
     * @return 打印结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_printerFont(int x, int y, String fontType, int rotation, int x_mult, int y_mult, String content)
    {
    	if(!mConnected)
    	{
    		return false;
    	}

        String command = "";
        String text = "TEXT ";
        String position = x + "," + y;
        String size_value = "\"" +  fontType + "\"";
        String rota = ""+rotation;
        String x_value = ""+x_mult;
        String y_value = ""+y_mult;
        String string_value = "\"" + content + "\"";
        // Example: x 100, y 50, font "3", rotation 0, multipliers 1 and 1, content "Hi" gives TEXT
        // 100,50,"3",0,1,1,"Hi" followed by \r\n.
        command = text + position + "," + size_value + "," + rota + "," + x_value + "," + y_value + "," + string_value + "\r\n";

        byte[] cmdBuffer = null;
        try
        {
            // The charset follows the font name. The two TSS fonts get GB2312 bytes, the two TST
            // fonts get Big5 bytes, and every other font uses the platform default charset. The
            // whole command line is encoded, not only the content.
            if(fontType.equals("TSS24.BF2")||fontType.equals("TSS16.BF2"))
            {
                cmdBuffer = command.getBytes("GB2312");
            }
            else if(fontType.equals("TST24.BF2")||fontType.equals("TST16.BF2"))
            {
                cmdBuffer = command.getBytes("Big5");
            }
            else
            {
                cmdBuffer= command.getBytes();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    	// The byte[] overload sends the encoded bytes unchanged. The String overload would encode
    	// them again with the default charset and lose the GB2312 or Big5 encoding.
    	return GTSPL_sendCommand(cmdBuffer);
    }

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_printFontBlock(String x, String y, String width, String height, String font, String rotation, String xs, String ys, String space, String align, String text)
    {

    	if(!mConnected)
    	{
    		return false;
    	}
        // All the numeric fields arrive as strings and are copied in verbatim. Only the font and
        // the text are quoted. Example: x "10", y "20", width "200", height "100", font "3",
        // rotation "0", xs "1", ys "1", space "0", align "1", text "AB" gives BLOCK
        // 10,20,200,100,"3",0,1,1,0,1,"AB" followed by \r\n.
        String command = "BLOCK "+x + "," +y+","+width+","+height+",\""+font+"\","+rotation+","+xs+","+ys+","+space+","+align+",\""+text+"\"\r\n";
        byte[] cmdBuffer = null;
        try
        {
            // Same encoding choice as GTSPL_printerFont, so Chinese text in a TSS or TST font
            // reaches the printer in the matching charset.
            if(font.equals("TSS24.BF2")||font.equals("TSS16.BF2"))
            {
                cmdBuffer = command.getBytes("GB2312");
            }
            else if(font.equals("TST24.BF2")||font.equals("TST16.BF2"))
            {
                cmdBuffer = command.getBytes("Big5");
            }
            else
            {
                cmdBuffer= command.getBytes();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return GTSPL_sendCommand(cmdBuffer);
    }
    
    
    /**
     * 打印
     * @param printQuantity:打印数量
     * @param copyQuantity:复制数量
     * @return 打印结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_printLabel(int printQuantity, int copyQuantity)
    {
    	if(!mConnected)
    	{

    		return false;
    	}
    	
    	String command = "";
    	// Example: printQuantity 2, copyQuantity 1 gives "PRINT 2, 1\r\n". The values are not
    	// range-checked here.
    	command = "PRINT "+printQuantity+", "+copyQuantity+"\r\n";
    	return GTSPL_sendCommand(command);
    }

    /**
     * 走纸到打印位（Move the next label of label stock to the print position.）
     * @return 指令发送结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_formFeed()
    {
    	if(!mConnected)
    	{
    		return false;
    	}
    	
    	String command = "";
    	// A fixed command with no parameters. It still requires a recorded connection, even in
    	// file mode.
    	command = "FORMFEED\r\n";
    	return GTSPL_sendCommand(command);

    }

    /**
     * 取消后退
     * @return 指令发送结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_noBackFeed()
    {
    	if(!mConnected)
    	{

    		return false;
    	}
    	
    	String command = "";
    	// The same line is also the first step of every branch in GTSPL_setCutMode.
    	command = "SET TEAR OFF\r\n";
    	return GTSPL_sendCommand(command);
    }

    /**#################################### higher graphics ##############################################*/

    /**
     * 发送指令
     *
     * @param command:指令
     * @return 打印结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_sendCommand(String command)
    {
        // This is the single routing point for text commands. An exact "F" mode appends the text
        // to a file, and every other mode writes it to the socket.
        if(mCommandSendMode.equals(PRINT_TO_FILE_MODE))
        {
            return sendToFile(command);
        }
        else
        {
            return sendToPrinter(command);
        }
    }
    /**
     * 发送文件到打印机中（Send FIle）
     * @param fileName:文件名称
     * @return 打印结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_sendFile(String fileName)
    {
        // The context is fetched before the connection check, because the file is resolved inside
        // the app's external files directory.
        Context mContext = mUniSDKInstance.getContext();
    	if(!mConnected)
    	{
    		return false;
    	}
    	
    	try {
    	    // resolveInFilesDir throws for names that lead outside that directory. The catch below
    	    // turns that into false, the same as a missing file.
    	    FileInputStream fis = new FileInputStream(resolveInFilesDir(mContext, fileName));
    	    // The buffer is sized from available(), which is the byte count the stream reports as
    	    // readable without blocking.
    	    byte[] data = new byte[fis.available()];
    	    // The break ends the loop after one pass. The bytes are written straight to
    	    // mOutputStream on the calling thread and skip the send-mode dispatcher, so this
    	    // method always targets the socket.
    	    while (fis.read(data)!= -1)
    	    {
    	    	mOutputStream.write(data);
    	        fis.close();
    	        break;
    	    }
    	} catch (Exception e) {
    		// Any failure returns false: a rejected name, a missing file, or a write error.
    		return false;
    	}

    	return true;
    }

    /**
     * 下载PCX或者BMP文件到打印机中（Download PCX file to printer.）
     * @param fileName:文件名称
     * @return 打印结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadPCXWithPath(String fullPath,String fileName)
    {
    	if(!mConnected)
    	{
    		return false;
    	}
    	
    	try {
    	    Uri uri = Uri.parse(fullPath);
    	    String filePath = uri.getPath();
    	    FileInputStream fis = new FileInputStream(filePath);
    	    byte[] data = new byte[fis.available()];
            // The header announces the payload length, and the raw file bytes follow it directly.
            // Example: name "LOGO.PCX" with 1024 bytes gives DOWNLOAD F,"LOGO.PCX",1024, and then
            // the 1024 bytes. The name given is the name stored on the printer, and it may differ
            // from the source path.
            String downloadCmd ="DOWNLOAD F,\""+fileName+"\","+data.length+",";

            // sendCommandAndFile reads the stream into data and closes it, and it writes the
            // header before the payload in both file and printer mode.
            return sendCommandAndFile(fis,downloadCmd,data);

    	} catch (Exception e) {
    	    return false;
    	}
    }

    /**
     * 下载PCX或者BMP文件到打印机中（Download PCX file to printer.）
     * @param fileName:文件名称
     * @return 打印结果
     */

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadPCX(String fileName)
    {
        Context mContext = mUniSDKInstance.getContext();
    	if(!mConnected)
    	{
    		return false;
    	}
    	
    	try {
    	    // The source is looked up by fileName inside the app's external files directory, and
    	    // the same name is used on the printer.
    	    FileInputStream fis = new FileInputStream(resolveInFilesDir(mContext, fileName));
    	    byte[] data = new byte[fis.available()];
    	    // The length field must match the payload that follows, so it is taken from the same
    	    // data array that will be filled and sent.
    	    String downloadCmd ="DOWNLOAD F,\""+fileName+"\","+data.length+",";
            return sendCommandAndFile(fis,downloadCmd,data);
    	} catch (Exception e) {
    	    return false;
    	}
    }

    /**
     * 下载BMP文件到打印机中（Download BMP file to printer.）
     * @param fileName:文件名称
     * @return 打印结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadBMPwithPath(String fullPath,String fileName)
    {
        // Same flow as GTSPL_downloadPCXWithPath. Only the method name differs; the DOWNLOAD
        // header and payload are built the same way.
        if(!mConnected)
    	{
    		return false;
    	}
    	
    	try {
    	    Uri uri = Uri.parse(fullPath);
    	    String filePath = uri.getPath();
    	    FileInputStream fis = new FileInputStream(filePath);
    	    byte[] data = new byte[fis.available()];
            String downloadCmd ="DOWNLOAD F,\""+fileName+"\","+data.length+",";

            return sendCommandAndFile(fis,downloadCmd,data);

    	} catch (Exception e) {
    	    return false;
    	}
    }


    /**
     * 下载BMP文件到打印机中（Download BMP file to printer.）
     * @param fileName:文件名称
     * @return 打印结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadBMP(String fileName)
    {
        Context mContext = mUniSDKInstance.getContext();
    	if(!mConnected)
    	{
    		return false;
    	}
    	
    	try {
            // The path is resolved and checked first, then written to the log at error level, so a
            // failure can be traced to the path that was tried.
            String fullPath = resolveInFilesDir(mContext, fileName).getPath();
            Log.e(TAG,fullPath);
    	    FileInputStream fis = new FileInputStream(fullPath);

    	    byte[] data = new byte[fis.available()];
    	    // Example: a 3000-byte file named "A.BMP" gives DOWNLOAD F,"A.BMP",3000, followed by
    	    // its 3000 bytes.
    	    String downloadCmd ="DOWNLOAD F,\""+fileName+"\","+data.length+",";
            return sendCommandAndFile(fis,downloadCmd,data);

    	} catch (Exception e) {
    	    return false;
    	}
    }


    /**
     * 下载像素深度不是1bit的BMP文件到打印机中（Download not 1 bit BMP file to printer.）
     * @param fileName:文件名称
     * @return 打印结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_download_Not1BitDepthBMP(String fileName)
    {
        Context mContext = mUniSDKInstance.getContext();
    	if(!mConnected)
    	{
    		return false;
    	}
    	
    	try {
    	    //从应用外部文件目录加载位图
    	    FileInputStream fis = new FileInputStream(resolveInFilesDir(mContext, fileName));
    	    // BitmapFactory decodes the file into pixels. The stream is closed right away because
    	    // only the Bitmap is needed afterwards.
    	    Bitmap bitmap = BitmapFactory.decodeStream(fis);
    	    fis.close();

    	    // The header length comes from the converted array, not from the file on disk, because
    	    // the converted bytes are what gets sent.
    	    byte[] data = BitmapUtility.changeToMonochromeBitmap(bitmap);
    	    String downloadCmd ="DOWNLOAD F,\""+fileName+"\","+data.length+",";

    	    // The no-stream overload sends the header and the converted bytes that are already in
    	    // memory.
    	    sendCommandAndFile(downloadCmd,data);

    	    // The method's return value comes from sending the closing \r\n after the payload.
    	    return GTSPL_sendCommand("\r\n");

    	} catch (Exception e) {
    				return false;
    	}
    }

    /**
     * 下载TTF文件到打印机中（Download TTF file to printer.）
     * @param fileName:文件名称
     * @return 打印结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_downloadTTF(String fileName)
    {
        Context mContext = mUniSDKInstance.getContext();
    	if(!mConnected)
    	{
    		return false;
    	}
    	
    	try {
    	    // Font files follow the same header-and-payload path as the image downloads, with the
    	    // length taken from available().
    	    FileInputStream fis = new FileInputStream(resolveInFilesDir(mContext, fileName));
    	    byte[] data = new byte[fis.available()];
    	    String downloadCmd ="DOWNLOAD F,\""+fileName+"\","+data.length+",";
            return sendCommandAndFile(fis,downloadCmd,data);

    	} catch (Exception e) {
    		return false;
    	}
 
    }

    /**
     * 获取打印机状态
     * @param delaytime: 获取返回状态的延迟值
     * @return 打印机状态
     */
    @UniJSMethod(uiThread = false)
    public String GTSPL_printersStatus(final int delaytime)
    {
    	String ret = "";
    	// Three-byte status query written as raw bytes directly to mOutputStream. It does not pass
    	// through the send-mode dispatcher, so it always targets the socket.
    	final byte[] command =new byte[3];
    	command[0]=0x1b;
    	command[1]=0x21;
    	command[2]=0x3f;
    	// A fresh buffer on each call means a byte from an earlier call is never reported. The
    	// read[0] check below returns "-1" when nothing new arrived.
    	mReadBuffer =new byte[1];
    	// A one-element array lets the anonymous Runnable store a count that the outer method
    	// reads after join, because captured locals must be effectively final.
    	final int[] read = {0};

    	if(!mConnected)
    	{
    		return "-1";
    	}
    	
    	 if(mOutputStream==null||mInputStream==null)
         	return "-1";
         try 
 		{
		 	Thread printerStatus = new Thread(new Runnable()
			{
   				@Override
   				public void run() 
   				{
                    try {
                        mOutputStream.write(command);
                        // The worker waits delaytime milliseconds for the printer to answer before
                        // looking at the input stream. Too short a delay gives "-1" even when a
                        // reply comes later.
                        Thread.sleep(delaytime);
                        // available() guards each read so the loop never blocks. Every read
                        // overwrites mReadBuffer[0], so when several bytes are queued the byte
                        // kept is the last one received.
                        while(mInputStream.available()>0)
                        {

                            read[0] = mInputStream.read(mReadBuffer);
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
		   });
			printerStatus.start();
             printerStatus.join();
         }catch (Exception e)
         {
             // Only failures of start() or join() reach this catch. I/O errors inside the worker
             // are printed and leave read[0] at 0.
             return "-1";
         }
        // 未读到回复（打印机未回复或发送失败）时返回-1，而不是00
        if (read[0] <= 0)
        {
            return "-1";
        }
    
        // The byte becomes two uppercase hex digits, so 0x0A gives "0A". The 0x80 case needs the
        // (byte) cast because Java bytes are signed, and 0x80 as an int is 128. A byte outside the
        // listed values returns the empty string.
        if (mReadBuffer[0]==0x00)
        {
            ret = "00";
        }else if (mReadBuffer[0]==0x01)
        {
            ret = "01";
        }else if (mReadBuffer[0]==0x02)
        {
            ret = "02";
        }else if (mReadBuffer[0]==0x03)
        {
            ret = "03";
        }else if (mReadBuffer[0]==0x04)
        {
            ret = "04";
        }else if (mReadBuffer[0]==0x05)
        {
            ret = "05";
        }else if (mReadBuffer[0]==0x08)
        {
            ret = "08";
        }else if (mReadBuffer[0]==0x09)
        {
            ret = "09";
        }else if (mReadBuffer[0]==0x0A)
        {
            ret = "0A";
        }else if (mReadBuffer[0]==0x0B)
        {
            ret = "0B";
        }else if (mReadBuffer[0]==0x0C)
        {
            ret = "0C";
        }else if (mReadBuffer[0]==0x0D)
        {
            ret = "0D";
        }else if (mReadBuffer[0]==0x10)
        {
            ret = "10";
        }else if (mReadBuffer[0]==0x20)
        {
            ret = "20";
        }else if (mReadBuffer[0]==(byte)0x80)
        {
            ret = "80";
        }

    	return ret;
    
    }

    /**
     * 获取SDK的版本
     * @param returnWay: returnWay =0的时候，弹出SDK版本框，否则不弹出
     * @return version: SDK版本
     */
    @UniJSMethod(uiThread = false)
    public String GTSPL_getSDKVersion(int returnWay)
	{
        Context context = mUniSDKInstance.getContext();
		String version = "";
		// The version is a fixed literal and is returned whatever returnWay is.
		version ="1.0.0";
		// Only returnWay 0 shows the toast. Any other value returns the version quietly.
		if(returnWay==0)
			Toast.makeText(context, "SDK Version:"+version, Toast.LENGTH_SHORT).show();
    	return version;
	}


    /**
     * 设置二维码
     * @param x_start: 二维码开始的X坐标（单位为点）
     * @param y_start: 二维码开始的Y坐标（单位为点）
     * @param ECCLevel: ECC level
     * @param cell_width: cell width
     * @param mode: 模式
     * @param rotation: 二维码的角度 0表示0度,90表示90度,180表示180度,270表示270度
     * @param content: 二维码的内容
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_qrcode(int x_start, int y_start, String ECCLevel, int cell_width, String mode,
								  int rotation, String content)
    {

    	if(!mConnected)
    	{
    		return false;
    	}
    	String qrcode = "QRCODE ";
    	// Example: x 10, y 10, level "L", cell 4, mode "A", rotation 0, content "hi" gives QRCODE
    	// 10,10,L,4,A,0,"hi" followed by \r\n. ECCLevel and mode are inserted without quotes.
    	String position = x_start + "," + y_start;
    	String content_value = "\"" + content + "\"";

    	String command = qrcode + position +","+ ECCLevel + ","+ cell_width + ","+ mode + ","+rotation+","+content_value+"\r\n";
    	return GTSPL_sendCommand(command);
    }



    /**
     * 设置打印方向和镜像
     * @param direction:direction = 0 表示 正常， direction = 1 表示 旋转180度
     * @param mirror:mirror = 0 表示 正常， mirror = 1 表示 镜像打印
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
	public boolean GTSPL_setDirectionAndMirror(int direction, int mirror)
	{
    	if(!mConnected)
    	{
    		return false;
    	}
    	
    	String command = "DIRECTION ";
    	
    	// Any direction other than 1 falls back to 0, so invalid input prints the normal way round
    	// instead of failing.
    	switch(direction)
    	{
    		case 0:
    			command += "0";
    			break;
    		case 1:
    			command += "1";
    			break;
    		default:
    			command += "0";
    			break;
    	}

    	// An unknown mirror value sends no mirror field at all. Example: direction 1, mirror 5
    	// gives "DIRECTION 1\r\n", while mirror 1 gives "DIRECTION 1,1\r\n".
    	switch(mirror)
    	{
    		case 0:
    			command += ",0\r\n";
    			break;
    		case 1:
    			command += ",1\r\n";
    			break;
    		default:
    			command += "\r\n";
    			break;
    	}

    	return GTSPL_sendCommand(command);
	}

    /**
     * 打印位置偏移（Shifts all printing positions, both by batch and single object.）
     * @param y_shif: 偏移值
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setShift(int y_shif)
	{
    	if(!mConnected)
    	{
    		return false;
    	}
    	
    	String command = "SHIFT ";
    	// Negative values pass through unchanged. -10 gives "SHIFT -10\r\n".
    	command += y_shif+"\r\n";
    	return GTSPL_sendCommand(command);
	}


    /**
     * 黑白翻转（Printing content inverted.）
     * @param x_start: 开始的X坐标（单位为点）
     * @param y_start: 开始的Y坐标（单位为点）
     * @param x_width: x轴方向长度 （单位为点）
     * @param y_height: y轴方向长度 （单位为点）
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
	public boolean GTSPL_printReverse(int x_start, int  y_start, int x_width, int y_height)
	{
    	if(!mConnected)
    	{
    		return false;
    	}

    	String command = "REVERSE ";
        String x = x_start + ",";
        String y = y_start + ",";
        String x_w = x_width + ",";
        String y_w = y_height + "\r\n";
        // Example: 10, 20, 100, 50 gives "REVERSE 10,20,100,50\r\n". The comma for each field is
        // attached when that field is built.
        command = command + x + y + x_w + y_w;

    	return GTSPL_sendCommand(command);
	}


    /**
     * 调节间距偏移（Gap offset adjustment.）
     * @param offset: 偏移值（单位为mm）
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
	public boolean GTSPL_setOffset(double offset)
	{
    	if(!mConnected)
    	{
    		return false;
    	}
    	
    	String command = "OFFSET ";
    	// The double is printed with Double.toString, so 1.5 gives "OFFSET 1.5 mm\r\n" and 2 gives
    	// "OFFSET 2.0 mm\r\n".
    	command += offset+" mm\r\n";
    	
    	return GTSPL_sendCommand(command);
	}

    /**
     * 设置切刀模式（set cutter mode）
     * @param mode: 值范围：0（partial cutter mode）  1（full cutter mode）
     * @param quantity: 切刀数量（设置Partial/Cutter数量）
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
	public boolean GTSPL_setCutMode(int mode,int quantity)
	{
    	if(!mConnected)
    	{
    		return false;
    	}
    	
    	String command;
    	 
    	// Each branch first turns tear, rewind and peel off, then turns the other cutter type off
    	// before setting the chosen one to quantity. Any mode other than 0 behaves as 1. Example:
    	// mode 0 with quantity 3 ends with "SET PARTIAL_CUTTER 3".
    	switch(mode)
    	{
    		case 0://Partial_Cutter
    			command = "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\n"
    						+"SET CUTTER OFF\r\n"
							+"SET PARTIAL_CUTTER "+quantity+"\r\n";
    			break;
    		case 1://Full_Cutter 
    			command = "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\n"
    						+"SET PARTIAL_CUTTER OFF\r\n"
    						+"SET CUTTER "+quantity+"\r\n";
    			break;
    		default://Full_Cutter
    			command = "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\n"
    						+"SET PARTIAL_CUTTER OFF\r\n"
    						+"SET CUTTER "+quantity+"\r\n";
    			break;
    	}

    	return GTSPL_sendCommand(command);

	}

    /**
     * 每个标签打印完切刀动作（set action after printing each label.）
     * @param mode: 值范围：0（Off）  1（Tear_Off mode）  2（Peel_Off mode）  3（Cutter）
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_setAfterPrintAction(int mode)
	{
		if(!mConnected)
		{
			return false;
		}

		String command;

		// Each mode switches every other post-print action off and turns one on, with that line
		// last. Mode 0 turns all of them off, 3 sets the cutter to 1, and any unknown mode behaves
		// like 1 and turns tear on.
		switch(mode)
		{
			case 0:
                command = "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\n"
						+"SET CUTTER OFF\r\n"
						+"SET PARTIAL_CUTTER OFF\r\n";
				break;
			case 1:
                command = "SET REWIND OFF\r\nSET PEEL OFF\r\n"
						+"SET CUTTER OFF\r\n"
						+"SET PARTIAL_CUTTER OFF\r\n"
						+"SET TEAR ON\r\n";
				break;
			case 2:
                command = "SET TEAR OFF\r\nSET REWIND OFF\r\n"
						+"SET CUTTER OFF\r\n"
						+"SET PARTIAL_CUTTER OFF\r\n"
						+"SET PEEL ON\r\n";
				break;
			case 3:
                command = "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\n"
						+"SET PARTIAL_CUTTER OFF\r\n"
						+"SET CUTTER 1\r\n";
				break;
			default:
                command = "SET REWIND OFF\r\nSET PEEL OFF\r\n"
						+"SET CUTTER OFF\r\n"
						+"SET PARTIAL_CUTTER OFF\r\n"
						+"SET TEAR ON\r\n";
				break;
		}

		return GTSPL_sendCommand(command);

	}

    /**
     * 恢复默认设置（Restore printer to default settings.）
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_genericDefault()
	{
		if(!mConnected)
		{
			return false;
		}

    	// Fixed command. It differs from the sensor and RFID default commands below only in its
    	// final letter.
    	String command = "&DEFAULT,n\r\n";
    	return GTSPL_sendCommand(command);
	}

    /**
     * 黑标/间隙传感器 默认设置
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_sensorDefault()
    {
        if(!mConnected)
        {
            return false;
        }

        // Fixed command. Like the other &DEFAULT lines it takes no arguments and needs only a
        // recorded connection.
        String command = "&DEFAULT,s\r\n";
        return GTSPL_sendCommand(command);
    }

    /**
     * 恢复RFID默认设置（Restore RFID to default settings.）
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
	public boolean GTSPL_rfidSetupDefault()
	{
		if(!mConnected)
		{
			return false;
		}

    	// Fixed command. It changes only the letter after the comma compared with the two methods
    	// above.
    	String command = "&DEFAULT,i\r\n";
    	return GTSPL_sendCommand(command);
	}

    /**#################################### higher Features ##############################################*/
    
    /**
     * 将数据写到Tag中（Write data to the tag.）
     * @param format: 数据格式
     * @param offset: 当记忆体为User区时，偏移的起始Word位置
     * @param size: 此指令可写入Word个数
     * @param memoryBank: 记忆体区域
     * @param data: 数据
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
	public boolean GTSPL_writeUHF(String format, int offset, int size, String memoryBank, String data)
	{
		if(!mConnected)
		{
			return false;
		}

    	String command = "UHF WRITE ";

    	// Only data is quoted. Example: format "H", offset 2, size 6, bank B and data D give UHF
    	// WRITE H,2,6,B,"D" followed by \r\n.
    	command = command + format +","+ offset +","+ size +","+memoryBank +",\""+ data +"\""+"\r\n";
    	return GTSPL_sendCommand(command);
	}

    /**
     * 读取ASCII或者Hex数据（Read ASCII or Hex data from the tag.）
     * @param format: 数据格式(H:HEX ; A:ASCII)
     * @param offset: 当记忆体为User区时，偏移的起始Word位置
     * @param size: 读取Word个数
     * @param memoryBank: 记忆体区域
     * @param delaytime: 读取Tag回傳資料時間的延時
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
	public String GTSPL_readUHF(String format, int offset, int size, String memoryBank, int delaytime)
	{
		String ret = "";

		if(!mConnected)
		{
			return "Disconnection";
		}
    	// A switch on a String throws NullPointerException for a null format. Any value other than
    	// exactly "H" or "A" yields "Error Format" without sending anything.
    	switch(format)
    	{

            case "H":
            case "A":
                // Requests above 12 words are cut to 12, so size 20 sends 12. Smaller and negative
                // sizes pass through unchanged.
                if( size > 12)
                {
                    size = 12;
                }

                String cmd = "UHF READ "+ format +","+ offset +","+ size +","+ memoryBank+"\r\n";
                // The send result is not used to stop here. The reply is polled whether or not the
                // write succeeded.
                GTSPL_sendCommand(cmd);

                try {
                    // This sleep runs on the calling thread, before the polling thread starts.
                    Thread.sleep(delaytime);
                } catch (InterruptedException e) {
                }

                // The 40-byte buffer starts all zero, so if nothing arrives the error table below
                // finds no match and an empty string is returned.
                final byte[] byteData = new byte[40];
                final int[] read = {0};

                if(mOutputStream!=null&&mInputStream!=null)
                {
                    try
                    {
                        Thread rfidThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The buffer is polled up to 8 times, 200 ms apart, so the wait is
                                // at most about 1.6 s on top of delaytime. The first read that
                                // returns bytes ends the loop, even if more data follows later.
                                for (int i = 0; i < 8; i++)
                                {
                                    try {
                                        Thread.sleep(200);
                                        // The available() check keeps read() from blocking while
                                        // no data is waiting.
                                        int re = mInputStream.available() > 0 ? mInputStream.read(byteData) : 0;
                                        if(re>0)
                                        {
                                            read[0] = re;
                                            return;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        rfidThread.start();
                        rfidThread.join();

                    }catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }

                // A reply whose first byte matches one of these values and whose second byte is 0
                // is treated as an error code and mapped to a fixed message. Any other reply is
                // returned as text.
                if(byteData[0]==0x6C && byteData[1] == 0x00)                              ret = "沒有標籤存在";
                else if(byteData[0]==0x6D && byteData[1] == 0x00)                         ret = "指令格式錯";
                else if(byteData[0]==0x64 && byteData[1] == 0x00)                         ret = "其他錯誤";
                else if(byteData[0]==0x65 && byteData[1] == 0x00)                         ret = "超過記憶體空間";
                else if(byteData[0]==0x66 && byteData[1] == 0x00)                         ret = "記憶體被鎖住";
                else if(byteData[0]==0x67 && byteData[1] == 0x00)                         ret = "讀取功率不足";
                else if(byteData[0]==0x68 && byteData[1] == 0x00)                         ret = "非特定的錯誤";
                else if(byteData[0]==0x69 && byteData[1] == 0x00)                         ret = "CRC錯誤";
                else if(byteData[0]==0x6A && byteData[1] == 0x00)                         ret = "寫入中若發生錯誤時，回覆已寫入多少words數";
                else if(byteData[0]==0x6B && byteData[1] == 0x00)                         ret = "寫入中若Tag標簽回覆錯誤時，錯誤碼加上已寫入多少words數";
                else if(byteData[0]==0x6E && byteData[1] == 0x00)                         ret = "設定電源強度失敗";
                else if(byteData[0]==0x6F && byteData[1] == 0x00)                         ret = "設定法規失敗";
                else
                {
                    try
                    {
                        // Only the read[0] bytes that were received are decoded. When nothing
                        // arrived, read[0] is 0 and the result is an empty string.
                        ret = new String(byteData, 0, read[0], "UTF-8");
                    }catch (UnsupportedEncodingException ex)
                    {
                        Log.e(TAG, ex.toString());
                    }
                }

                break;
    		default:
                ret = "Error Format";
    	}

		return ret;
	}

    public String GTSPL_readUHF(String format, int offset, int size, String memoryBank)
    {
        String ret = "";

        if(!mConnected)
        {
            return "Disconnection";
        }
        // byteData is not declared final, but it is never reassigned, so the anonymous Runnable
        // can still capture it.
        byte [] byteData = new byte[40];
        final int[] read = {0};
        switch(format)
        {

            case "H":
            case "A":
                if( size > 12)
                {
                    size = 12;
                }
                String cmd = "UHF READ "+ format +","+ offset +","+ size +","+ memoryBank+"\r\n";
                // As in the other overload, the send result is ignored and the reply is polled
                // either way.
                GTSPL_sendCommand(cmd);

                if(mOutputStream!=null&&mInputStream!=null)
                {
                    try
                    {
                        Thread rfidThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The same 8 × 200 ms polling window applies here and is the only
                                // wait before the reply is read.
                                for (int i = 0; i < 8; i++)
                                {
                                    try {
                                        Thread.sleep(200);
                                        int re = mInputStream.available() > 0 ? mInputStream.read(byteData) : 0;
                                        if(re>0)
                                        {
                                            read[0] = re;
                                            return;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        rfidThread.start();
                        rfidThread.join();

                    }catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                }

                // Same error-code table as the delay overload. A match needs both the first byte
                // and a zero second byte.
                if(byteData[0]==0x6C && byteData[1] == 0x00)                              ret = "沒有標籤存在";
                else if(byteData[0]==0x6D && byteData[1] == 0x00)                         ret = "指令格式錯";
                else if(byteData[0]==0x64 && byteData[1] == 0x00)                         ret = "其他錯誤";
                else if(byteData[0]==0x65 && byteData[1] == 0x00)                         ret = "超過記憶體空間";
                else if(byteData[0]==0x66 && byteData[1] == 0x00)                         ret = "記憶體被鎖住";
                else if(byteData[0]==0x67 && byteData[1] == 0x00)                         ret = "讀取功率不足";
                else if(byteData[0]==0x68 && byteData[1] == 0x00)                         ret = "非特定的錯誤";
                else if(byteData[0]==0x69 && byteData[1] == 0x00)                         ret = "CRC錯誤";
                else if(byteData[0]==0x6A && byteData[1] == 0x00)                         ret = "寫入中若發生錯誤時，回覆已寫入多少words數";
                else if(byteData[0]==0x6B && byteData[1] == 0x00)                         ret = "寫入中若Tag標簽回覆錯誤時，錯誤碼加上已寫入多少words數";
                else if(byteData[0]==0x6E && byteData[1] == 0x00)                         ret = "設定電源強度失敗";
                else if(byteData[0]==0x6F && byteData[1] == 0x00)                         ret = "設定法規失敗";
                else
                {
                    try
                    {
                        ret = new String(byteData, 0, read[0], "UTF-8");
                    }catch (UnsupportedEncodingException ex)
                    {
                        Log.e(TAG, ex.toString());
                    }
                }

                break;
            default:
                ret = "Error Format";
        }

        return ret;
    }

    /**
     * Detect if tag in RF field.
     * @param format: 数据格式
     * @param PCReturnStatus PC返回状态
     * @param CRCReturnStatus CRC返回状态
     * @return 状态结果
     */
    @UniJSMethod(uiThread = false)
	public String GTSPL_readUHFQ(String format, int PCReturnStatus, int CRCReturnStatus)
	{
        String ret = "";

        if(!mConnected)
        {
            return "Disconnection";
        }
        // Example: format "A", PC flag 1, CRC flag 0 gives "UHF QUERY A,1,0\r\n". The format is
        // not checked against H or A here.
        String cmd = "UHF QUERY "+ format +","+ PCReturnStatus +","+CRCReturnStatus +"\r\n";
        GTSPL_sendCommand(cmd);
        final byte[] byteData = new byte[40];
        final int[] read = {0};

        if(mOutputStream!=null&&mInputStream!=null)
        {
            try
            {
                Thread rfidThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // There is no explicit delay parameter. The 8 × 200 ms poll is the whole
                        // wait for the tag reply.
                        for (int i = 0; i < 8; i++)
                        {
                            try {
                                Thread.sleep(200);
                                int re = mInputStream.available() > 0 ? mInputStream.read(byteData) : 0;
                                if(re>0)
                                {
                                    read[0] = re;
                                    return;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                rfidThread.start();
                rfidThread.join();

            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }

        // The reply is classified the same way as in GTSPL_readUHF. An error pair becomes a
        // message, anything else becomes UTF-8 text, and no reply gives "".
        if(byteData[0]==0x6C && byteData[1] == 0x00)                              ret = "沒有標籤存在";
        else if(byteData[0]==0x6D && byteData[1] == 0x00)                         ret = "指令格式錯";
        else if(byteData[0]==0x64 && byteData[1] == 0x00)                         ret = "其他錯誤";
        else if(byteData[0]==0x65 && byteData[1] == 0x00)                         ret = "超過記憶體空間";
        else if(byteData[0]==0x66 && byteData[1] == 0x00)                         ret = "記憶體被鎖住";
        else if(byteData[0]==0x67 && byteData[1] == 0x00)                         ret = "讀取功率不足";
        else if(byteData[0]==0x68 && byteData[1] == 0x00)                         ret = "非特定的錯誤";
        else if(byteData[0]==0x69 && byteData[1] == 0x00)                         ret = "CRC錯誤";
        else if(byteData[0]==0x6A && byteData[1] == 0x00)                         ret = "寫入中若發生錯誤時，回覆已寫入多少words數";
        else if(byteData[0]==0x6B && byteData[1] == 0x00)                         ret = "寫入中若Tag標簽回覆錯誤時，錯誤碼加上已寫入多少words數";
        else if(byteData[0]==0x6E && byteData[1] == 0x00)                         ret = "設定電源強度失敗";
        else if(byteData[0]==0x6F && byteData[1] == 0x00)                         ret = "設定法規失敗";
        else
        {
            try
            {
                ret = new String(byteData, 0, read[0], "UTF-8");
            }catch (UnsupportedEncodingException ex)
            {
                Log.e(TAG, ex.toString());
            }
        }

        return ret;
	}


    /**
     * 读写密码
     * @param operate: 操作   Lock :上锁   Unlock :开锁
     * @param password: 密码值
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
	public boolean GTSPL_EPCPWD_Action(String operate, String password)
	{
		if(!mConnected)
		{
			return false;
		}

    	String command = "UHF GEN2 EPC ";
    	
    	// Produces UHF GEN2 EPC <operate>,"<password>" followed by \r\n. Only the password is
    	// quoted, and operate is copied verbatim.
    	command = command + operate +",\""+password +"\""+"\r\n";
    	return GTSPL_sendCommand(command);
	}

    /**
     * 读写密码
     * @param operate: 操作  Lock :上锁   Unlock :开锁
     * @param password: 密码值
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_TIDPWD_Action(String operate, String password)
    {
        if(!mConnected)
        {
            return false;
        }

        String command = "UHF GEN2 TID ";

        // Same layout as the EPC variant, with TID as the memory keyword.
        command = command + operate +",\""+password +"\""+"\r\n";
        return GTSPL_sendCommand(command);
    }

    /**
     * 读写密码
     * @param operate: 操作   Lock :上锁   Unlock :开锁
     * @param password: 密码值
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_USERPWD_Action(String operate, String password)
    {
        if(!mConnected)
        {
            return false;
        }

        String command = "UHF GEN2 USER ";

        // Same layout again, with USER as the memory keyword.
        command = command + operate +",\""+password +"\""+"\r\n";
        return GTSPL_sendCommand(command);
    }

    /**
     * 进入程式/读取密码
     * @param operate: 操作   Lock :上锁   Unlock :开锁
     * @param password: 密码值
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_AccessPWD_Action(String operate, String password)
    {
        if(!mConnected)
        {
            return false;
        }

        String command = "UHF GEN2 ACCESS ";

        // Same layout, with ACCESS as the keyword.
        command = command + operate +",\""+password +"\""+"\r\n";
        return GTSPL_sendCommand(command);
    }

    /**
     * 销毁密码
     * @param operate: 操作   Lock :上锁   Unlock :开锁
     * @param password: 密码值
     * @return 设置结果
     */

    @UniJSMethod(uiThread = false)
    public boolean GTSPL_KillPWD_Action(String operate, String password)
    {
        if(!mConnected)
        {
            return false;
        }

        String command = "UHF GEN2 KILL ";

        // Same layout, with KILL as the keyword. Like the others it only builds and sends the line
        // and does not read any reply.
        command = command + operate +",\""+password +"\""+"\r\n";
        return GTSPL_sendCommand(command);
    }


    /**
     * RFID初始化/error处理
     * @param tag_type: 标签类型
     * @param read_write_position: 读写的位置（Read/Write position according to tag center）
     * @param catch_error: 捕获错误（Catch the error in offset）
     * @param write_again: 多次编码（Try to encode a tag if it's encoding failed due to memory that is locked or Tag Specific Error)
     * @param handing_error_label: 错误标签处理
     * @param speed: 速度
     * @param retry_times: 重试次数
     * @return 设置结果
     */
    public boolean GTSPL_Set_RFIDProcedure(int tag_type, int read_write_position,int catch_error,
                                           int write_again,String handing_error_label,int speed,int retry_times)
    {
        if(!mConnected)
        {
            return false;
        }

        String command = "SET RFID ";
        // The positions are sent as given, with no unit conversion, so in this overload
        // read_write_position and catch_error are already whole numbers.
        String value = tag_type + "," + read_write_position + "," + catch_error + "," + write_again + "," + handing_error_label + "," + speed + "," + retry_times + "\r\n";
        command = command + value;

        return GTSPL_sendCommand(command);
    }

    /**
     * RFID初始化/error处理
     * @param tag_type: 标签类型
     * @param read_write_position: 读写的位置（Read/Write position according to tag center）
     * @param catch_error: 捕获错误（Catch the error in offset）
     * @param write_again: 多次编码（Try to encode a tag if it's encoding failed due to memory that is locked or Tag Specific Error)
     * @param handing_error_label: 错误标签处理
     * @param speed: 速度
     * @param retry_times: 重试次数
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_Set_RFIDProcedure(int tag_type, float read_write_position,float catch_error,
                                           int write_again,String handing_error_label,int speed,int retry_times,String dpi)
    {
        if(!mConnected)
        {
            return false;
        }

        String command ;
        // dpi selects the dots-per-millimetre factor. Millimetre inputs are multiplied by dpi/25.4
        // and rounded to whole dots. A null dpi throws NullPointerException from the string
        // switch.
        switch (dpi)
        {
            case "203"://数据单位为点
                command = "SET RFID ";
                // Example at "203": a position of 10 mm gives 10 × 203 / 25.4 = 79.92, which
                // rounds to 80. A catch_error of 1.5 gives 11.99, which rounds to 12.
                String value = tag_type + "," + Math.round(read_write_position*203/25.4) + "," + Math.round(catch_error*203/25.4) + "," + write_again + "," + handing_error_label + "," + speed + "," + retry_times + "\r\n";
                command = command + value;
                break;
            case "300"://数据单位为点
                command = "SET RFID ";
                // Example at "300": 10 mm gives 118.11, which rounds to 118, so the same physical
                // distance becomes more dots at higher resolution.
                String value300 = tag_type + "," + Math.round(read_write_position*300/25.4) + "," + Math.round(catch_error*300/25.4) + "," + write_again + "," + handing_error_label + "," + speed + "," + retry_times + "\r\n";
                command = command + value300;
                break;
            case "600"://数据单位为点
                command = "SET RFID ";
                String value600 = tag_type + "," + Math.round(read_write_position*600/25.4) + "," + Math.round(catch_error*600/25.4) + "," + write_again + "," + handing_error_label + "," + speed + "," + retry_times + "\r\n";
                command = command + value600;
                break;
            default:
                // Any other resolution string, such as "200", throws to the caller before anything
                // is sent.
                throw new IllegalStateException("Unexpected value: " + dpi);
        }



        return GTSPL_sendCommand(command);
    }

    /**
     * 向ISO15693的Tag写入ASCII或HEX数据
     * @param format: 数据写入的格式
     * @param offset: 当记忆体为User区时，偏移的起始Word位置
     * @param size: 此指令可写入Word个数
     * @param data: 数据值
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_writeHF(String format,int offset,int size,String data)
    {
        if(!mConnected)
        {
            return false;
        }

        String command = "HF WRITE ";

        // Example: format "A", offset 0, size 4, data D gives HF WRITE A,0,4,"D" followed by \r\n.
        // Unlike the UHF write, no memory bank field is sent.
        command = command + format +","+ offset +","+ size +",\""+ data +"\""+"\r\n";

        return GTSPL_sendCommand(command);
    }


    /**
     * Label Calibration
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
    public boolean GTSPL_LabelCalibration()
    {
        if(!mConnected)
        {
            return false;
        }

        String command = "";
        // A fixed command with no parameters, still gated on a recorded connection.
        command = "&CALIBRATE,A,R\r\n";
        return GTSPL_sendCommand(command);
    }

    
    /**
     * 将数据写到Tag中(写到GJB Tag)
     * @param format: 数据格式(H:HEX ; A:ASCII)
     * @param offset: 当记忆体为User区时，偏移的起始Word位置
     * @param size: 此指令可写入Word个数
     * @param memoryBank: 记忆体区域
     * @param data: 数据值
     * @param pwd: 密码值
     * @return 设置结果
     */

    @UniJSMethod(uiThread = false)
	public boolean GTSPL_writeGJB(String format, int offset, int size, String memoryBank, String data,String pwd)
	{
        // This method does not check mConnected. In file mode it writes without a connection, and
        // in printer mode the send reports false if there are no streams.
        String command = "UHF GJB WRITE ";

        // Both data and pwd are quoted. Example: H,0,2,B,"D","P" after "UHF GJB WRITE ".
        command = command + format +","+ offset +","+ size +","+memoryBank +",\""+ data +"\",\""+pwd+"\"" +"\r\n";
        return GTSPL_sendCommand(command);
	}

    /**
     * 读取ASCII或者Hex数据(读GJB Tag)
     * @param format: 数据格式(H:HEX ; A:ASCII)
     * @param offset: 起始读取位置
     * @param size: 读取数据个数
     * @param memoryBank: 记忆体区域
     * @param pwd:密码值
     * @param delaytime: 读取Tag回傳資料時間的延時
     * @return 返回值
     */

    @UniJSMethod(uiThread = false)
    public String GTSPL_readGJB(String format, int offset, int size, String memoryBank,String pwd,int delaytime)
	{
		String ret= "";
    	String cmd;
    	switch(format)
    	{

    	    case "H":
            case "A":
                // The same 12-word cap as the UHF read. With format "H" this means at most 24
                // bytes, which matches the size of the byteData buffer.
                if( size > 12)
                {
                    size = 12;
                }
                cmd = "UHF GJB READ "+ format +","+ offset +","+ size +","+ memoryBank +",\"" + pwd + "\"\r\n";
	        GTSPL_sendCommand(cmd);

                try {
                    // The caller sleeps delaytime milliseconds, and the worker below sleeps
                    // another 500 ms, so the total wait is delaytime + 500 ms.
                    Thread.sleep(delaytime);
                } catch (InterruptedException e) {
                }

	        final byte[] byteData = new byte[24];
	        final int[] read = {0};
                  Thread gjbThread = new Thread(new Runnable() {
                      @Override
                      public void run() {
                          // With no streams the worker returns at once. read[0] stays 0 and
                          // byteData stays zero, so the result is an empty string.
                          if(mOutputStream==null||mInputStream==null)
                              return;
                          try
                          {
                              Thread.sleep(500);
                              // There is only a single read with no retry loop. Bytes that arrive
                              // after the 500 ms wait are not part of the result.
                              read[0] = mInputStream.available() > 0 ? mInputStream.read(byteData) : 0;

                          }catch (Exception e)
                          {
                              e.printStackTrace();
                          }
                      }
                  });
                  gjbThread.start();
                  try {
                      gjbThread.join();
                  } catch (InterruptedException e) {
                  }

                // These two error pairs are returned as the decimal value of their first byte,
                // "108" and "109", instead of as message text.
                if(byteData[0]==0x6C && byteData[1] == 0x00)
                {
                    ret = "108";
                }
                else if(byteData[0]==0x6D && byteData[1] == 0x00)
                {
                    ret = "109";
                }
                else
                {
                    switch (format)
                    {
                        case "A":
                            break;
                        case "H":
                            // For "H" each word is counted as 2 bytes, so size 4 converts up to 8
                            // bytes. For "A" size is the byte limit as it stands.
                            size = 2*size;
                            break;
                        default:
                            return "No format";
                    }

                    StringBuilder sb = new StringBuilder();
                    //把byteData轉換成字串，只轉換讀到的位元組
                    // byteData 儲存byte型別(0-255)的值
                    //整數(0-255)轉換成字串只會有1~2位(0~9 & A~F)
                    for (int i = 0; i < Math.min(size, read[0]) ; i++)
                    {
                        // Masking with 0xff turns a signed byte into 0–255 before the hex
                        // conversion. For example -1 becomes 255 and then "ff", and 10 becomes
                        // "a", which is padded to "0a".
                        String returnHex = Integer.toHexString(byteData[i] & 0xff);
                        if (returnHex.length() == 1) {
                            sb.append('0');
                            sb.append(returnHex);
                        } else {
                            sb.append(returnHex);
                        }
                    }
                    //轉成大寫
                    String temp =  sb.toString();
                    sb = new StringBuilder();
                    // The upper-casing turns "0a" into "0A", so every byte comes out as two
                    // uppercase hex digits.
                    for (int i = 0; i < temp.length(); i++) {
                        sb.append(Character.toUpperCase(temp.charAt(i)));
                    }

                    ret = sb.toString();
                }
                break;
    		default:
    	    		// Only exact "H" or "A" reach the read. Anything else returns "Error Format"
    	    		// without sending a command.
    	    		ret = "Error Format";
    	}

		return ret;

	}

    /**
     * 设置GJB Tag 密码
     * @param select: 记忆体存储区域
     * @param action: 操作
     * @param password:密码值
     * @param pwd: 写入密码
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
	public boolean GTSPL_Set_GJB_Pwd(String select, String action, String password,String pwd)
	{
    	String command = "UHF GJB SET ";
    	// Both password and pwd are quoted, and select and action are copied verbatim. There is no
    	// connection check, just as in the other GJB writers.
    	command = command + select +","+ action +",\""+ password +"\",\""+pwd+"\""+"\r\n";
    	return GTSPL_sendCommand(command);
	}

    /**
     * 设置GJB Tag Status
     * @param select: 记忆体存储区域
     * @param action: 开启或关闭功能
     * @param password: 密码值
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
	public boolean GTSPL_Set_GJB_Status(String select, String action, String password)
	{
    	String command = "UHF GJB STATUS ";
    	// Produces UHF GJB STATUS <select>,<action>,"<password>" followed by \r\n.
    	command = command + select +","+ action +",\""+ password +"\""+"\r\n";
    	return GTSPL_sendCommand(command);
	}

    /**
     * 销毁GJB Tag
     * @param password: 密码值
     * @return 设置结果
     */
    @UniJSMethod(uiThread = false)
	public boolean GTSPL_Kill_GJB_Tag(String password)
	{
    	String command = "UHF GJB KILL ";

    	// Only the quoted password follows the keyword.
    	command = command + "\"" + password + "\"" + "\r\n";
    	return GTSPL_sendCommand(command);
	}




    /*解析应用外部文件目录下的文件*/
    private File resolveInFilesDir(Context context, String fileName) throws IOException
    {
        // getExternalFilesDir("") is the app's own external files root, and appending "" converts
        // the File to its path text.
        File base = new File(context.getExternalFilesDir("") + "");
        File target = new File(base, fileName);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Both paths are canonicalized, so names that climb out of the base are rejected. For
        // example "../x.bmp" resolves outside the base and throws. An empty name resolves to the
        // base itself, which lacks the trailing separator, and is rejected too.
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return target;
    }

    /*发送指令到文本文件*/
    public boolean sendToFile(String command)
    {
        Context context = mUniSDKInstance.getContext();
        // The file name begins with a space, followed by the prefix and then a 14-digit timestamp
        // accurate to the second.
        String fileName = " cmdPrintToFile";
        // Files go under the app's external "Cmd" directory, which mkdirs creates together with
        // any missing parent directories.
        File dir = new File(context.getExternalFilesDir("Cmd") + "");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String nowTime = formatter.format(curDate);
            // Because the timestamp has one-second resolution, every command sent within the same
            // second lands in the same file. The next second starts a new file.
            String pathName = dir.getAbsolutePath() + "/" + fileName + nowTime + ".txt";
            File file = new File(pathName);
            // Append mode keeps the earlier commands from that second, so a setup, text and PRINT
            // burst stays together in order.
            FileOutputStream output = new FileOutputStream(file, true);
            output.write(command.getBytes());
            output.close();
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }
    /*发送指令到打印机*/
    public boolean sendToPrinter(String command)
    {
	    // The command is encoded with the platform default charset. Commands that need GB2312 or
	    // Big5 must use the byte[] overload instead.
	    final byte[] cmdBuffer = command.getBytes();

	    Thread sendCmmd = new Thread(new Runnable()
	    {
	    	@Override
	    	public void run()
	    	{
				// Both streams must be non-null, otherwise the result is false and nothing is
				// written. The socket stream is not flushed here, unlike the file-download path.
				if(mOutputStream !=null && mInputStream !=null)
				{
					try
					{
						mOutputStream.write(cmdBuffer);
						mIsSendOK = true;

					}catch (IOException e)
					{
						mIsSendOK = false;
					}

				}
				else
				{
					mIsSendOK = false;
				}
		    }
	    });

	    sendCmmd.start();
	    try
	    {
			sendCmmd.join();
		} catch (InterruptedException e)
	    {
			e.printStackTrace();
		}

	    return mIsSendOK;
    }
    
    /*连接模式下发送和模式下发送指令到打印机判断*/
    public boolean GTSPL_sendCommand(byte[] cmdbuffer)
    {
    	// Byte counterpart of GTSPL_sendCommand(String). It is used when the caller has already
    	// encoded the text, so the bytes reach the file or socket unchanged.
    	if(mCommandSendMode.equals(PRINT_TO_FILE_MODE))
    	{
    		 return sendToFile(cmdbuffer);
    	}
    	else
    	{
    		 return sendToPrinter(cmdbuffer);
    	}
    }
    
    /*发送指令到打印机*/
    public boolean sendToPrinter(final byte[] cmdBuffer)
    {
    	Thread sendCmmd = new Thread(new Runnable()
	    {
	    	@Override
	    	public void run()
	    	{  		
	    		// Same rules as the String version: both streams must exist, and the result goes
	    		// to mIsSendOK for the caller to read after join.
	    		if(mOutputStream !=null && mInputStream !=null)
	    		{
	    			try
					{
						mOutputStream.write(cmdBuffer);
						mIsSendOK = true;

					}catch (IOException e)
					{
						mIsSendOK = false;
					}

	    		}
	    		else
	    		{
					mIsSendOK = false;
	    		}
	    	}
	    });
	    
	    sendCmmd.start();
	    try 
 		{
			// Joining before reading mIsSendOK makes sure the value returned is the one this send
			// wrote.
			sendCmmd.join();
		} catch (InterruptedException e) 
	    {
			e.printStackTrace();
		}
        
	    return mIsSendOK;
    }

    /*发送指令到文件*/

    public boolean sendToFile(byte[] cmdBuffer)
    {
        Context context = mUniSDKInstance.getContext();
        // The file naming is the same as in the String version, so text and byte commands from the
        // same second share one file.
        String fileName = " cmdPrintToFile";
        File dir = new File(context.getExternalFilesDir("Cmd")+"");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String nowTime = formatter.format(curDate);
            String pathName = dir.getAbsolutePath() + "/" + fileName + nowTime + ".txt";
            File file = new File(pathName);

            FileOutputStream output = new FileOutputStream(file, true);
            output.write(cmdBuffer);
            output.close();
        } catch (Exception e) {

            Log.e(TAG, e.toString());
	    	return false;
        }

        return true;
    }

    /*发送指令和文件内容到文件*/
    public boolean fileSendToFile(FileInputStream fis, String command, byte [] data)
    {
        Context context = mUniSDKInstance.getContext();
        String fileName = " filePrintToFileCmd";

        File dir = new File(context.getExternalFilesDir("Cmd")+"");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String nowTime = formatter.format(curDate);
            String pathName = dir.getAbsolutePath() + "/" + fileName + nowTime + ".txt";
            File file = new File(pathName);

            // The file bytes are read into data before anything is written. The result therefore
            // holds the DOWNLOAD header followed by the payload.
            while (fis.read(data) == -1)
            {
            }
            // The source stream is closed here because it belongs to this call. Callers in file
            // mode do not close it themselves.
            fis.close();
            FileOutputStream output = new FileOutputStream(file, true);
            // The header goes first, matching the order used on the socket, so the file replays
            // exactly what the printer would receive.
            output.write(command.getBytes());
            output.write(data);
            output.close();
        } catch (Exception e) {

            Log.e(TAG, e.toString());
            return false;
        }

        return true;
    }


    
    public boolean fileSendToPrinter(final FileInputStream fis, final String command, final byte [] data)
    {
    	// The header text is encoded with the default charset. The payload bytes are sent as read.
    	final byte [] cmdBuffer = command.getBytes();
    	Thread sendFile = new Thread(new Runnable()
	    {
	    	@Override
	    	public void run()
	    	{ 		
	    		if(mOutputStream !=null && mInputStream !=null)
	    		{
	    			try
					{

						// The payload is read from the stream on the worker thread, right before
						// the header and payload are written.
						while (fis.read(data) == -1)
			    	    {
			    	    }
						mOutputStream.write(cmdBuffer);
						mOutputStream.write(data);
						// The flush pushes the header and the whole payload out together before
						// success is reported.
						mOutputStream.flush();
						mIsSendOK =true;


					}catch (IOException e)
					{
						mIsSendOK =false;
					}

	    		}
	    		else
	    		{
					mIsSendOK = false;
	    		}

	    	}
	    });
	    
	    sendFile.start();
	    try 
 		{
			sendFile.join();
			// The stream is closed after join on every path, whether the worker wrote
			// successfully, failed, or found no streams.
			fis.close();
		} catch (InterruptedException | IOException e) 
	    {
			e.printStackTrace();
		}
		return mIsSendOK;
    }
    
    public boolean sendCommandAndFile(final FileInputStream fis,final String command, final byte[] data)
    {
    	// Stream-based download router. The file and printer paths each read fis into data and
    	// close fis.
    	if(mCommandSendMode.equals(PRINT_TO_FILE_MODE))
    	{
    		 return fileSendToFile(fis,command,data);
    	}
    	else
    	{
    		 return fileSendToPrinter(fis,command,data);
    	}
    }    
    
    /**
     * Same as the stream version, except that data is already filled, as with the converted
     * monochrome bitmap, so no read happens here.
     */
    public boolean fileSendToFile(String command, byte [] data)
    {
        Context context = mUniSDKInstance.getContext();
        String fileName = " filePrintToFileCmd";
        File dir = new File(context.getExternalFilesDir("Cmd")+"");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String nowTime = formatter.format(curDate);
            String pathName = dir.getAbsolutePath() + "/" + fileName + nowTime + ".txt";
            File file = new File(pathName);

            FileOutputStream output = new FileOutputStream(file, true);
            output.write(command.getBytes());
            output.write(data);
            output.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
        return true;
    }
    
    
    /**
     * Writes the header and the prepared bytes on a joined worker thread and flushes them. The
     * result is left in mIsSendOK.
     */
    public boolean fileSendToPrinter(String command, byte [] data)
    {
    	final byte [] cmdBuffer = command.getBytes();
    	Thread sendFile = new Thread(new Runnable()
	    {
	    	@Override
	    	public void run()
	    	{ 		
	    		if(mOutputStream !=null && mInputStream !=null)
	    		{
	    			try
					{
						mOutputStream.write(cmdBuffer);
						mOutputStream.write(data);
						mOutputStream.flush();
						mIsSendOK =true;


					}catch (IOException e)
					{
						mIsSendOK =false;
					}

	    		}
	    		else
	    		{
					mIsSendOK = false;
	    		}

	    	}
	    });
	    
	    sendFile.start();
	    try 
 		{
			sendFile.join();
		} catch (InterruptedException e) 
	    {
			e.printStackTrace();
		}
		return mIsSendOK;
    }
    
    /**
     * Router for payloads already held in memory. It checks the same "F" mode as the other
     * dispatchers.
     */
    public boolean sendCommandAndFile(final String command, final byte[] data)
    {

    	if(mCommandSendMode.equals(PRINT_TO_FILE_MODE))
    	{
    		 return fileSendToFile(command,data);
    	}
    	else
    	{
    		 return fileSendToPrinter(command,data);
    	}
    }    
}
