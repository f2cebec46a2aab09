/*
 * Runs every job against each of the three modules in turn: Bluetooth, USB and Wi-Fi, one run per
 * transport. Each test opens the port, calls the modules' methods by name through PrinterTestBase,
 * and compares what the printer received on that transport with the command text it expects. open,
 * call, sent and readGjb hide how the modules differ in method names and arguments. The printer
 * fields reply, status and silent steer what the modules read back.
 */
package com.prideza.gtspl_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.PrinterStandIn.Transport;

/** Each job, and the rules it rests on, on each of the three modules. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ModuleJobsTest extends PrinterTestBase {

    /**
     * The "{0}" name labels each run with its transport.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> transports() {
        return Arrays.asList(new Object[][]{{Transport.BLUETOOTH}, {Transport.USB}, {Transport.WIFI}});
    }

    private final Transport transport;
    private UniModule module;

    public ModuleJobsTest(Transport transport) {
        this.transport = transport;
    }

    @Before
    public void createModule() {
        // Picks the module class that matches the transport; module() attaches it to the test
        // Activity.
        module = module(transport == Transport.BLUETOOTH ? new GTSPLActivity()
                : transport == Transport.USB ? new GTSPLUsbActivity() : new GTSPLWIFIActivity());
    }

    /** The USB module keeps its connection in a static field: each test starts unconnected. */
    @After
    public void closeUsb() {
        if (module instanceof GTSPLUsbActivity) {
            ((GTSPLUsbActivity) module).GTSPL_closePort();
        }
    }

    /**
     * Bluetooth opens by the printer's MAC address, USB by scanning for the device, and Wi-Fi by
     * connecting to the loopback port the printer listens on. The module's boolean result is
     * returned.
     */
    private boolean open() throws Exception {
        switch (transport) {
            case BLUETOOTH:
                return (boolean) call(module, "GTSPL_openPort", printer.mac);
            case USB:
                return (boolean) call(module, "GTSPL_scanAndOpen");
            default:
                return (boolean) call(module, "GTSPL_openPort", "127.0.0.1", printer.port(), 1000);
        }
    }

    private Object call(String method, Object... args) throws Exception {
        return call(module, method, args);
    }

    /**
     * take consumes what arrived since the last read, so each assertion sees only the bytes sent
     * after the previous one.
     */
    private String sent() throws Exception {
        return sent(transport);
    }

    /** Wi-Fi's GTSPL_readGJB takes a delay too. */
    private Object readGjb(String format, int size) throws Exception {
        return transport == Transport.WIFI ? call("GTSPL_readGJB", format, 0, size, "EPC", "1234", 0)
                : call("GTSPL_readGJB", format, 0, size, "EPC", "1234");
    }

    /**
     * assertEquals(true, …) demands exactly Boolean true, so a null or any other value fails too.
     */
    private static void assertAllTrue(Object... results) {
        for (Object result : results) {
            assertEquals(true, result);
        }
    }

    /**
     * Concatenates the arrays in order, for example a DOWNLOAD header followed by the file's
     * bytes.
     */
    private static byte[] join(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }

    /**
     * ISO-8859-1 maps each char from 0 to 255 to one byte, so text commands and raw file bytes can
     * be compared byte for byte.
     */
    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void findsAndConnectsToThePrinter() throws Exception {
        switch (transport) {
            case BLUETOOTH:
                // The scan callback must list exactly this printer's name. An unknown name must
                // not open, while the listed name must.
                assertArrayEquals(new Object[]{printer.name}, scan(module));
                assertEquals(false, call("GTSPL_openPortByName", "Nobody"));
                assertEquals(true, call("GTSPL_openPortByName", printer.name));
                break;
            case USB:
                assertEquals(true, call("GTSPL_scanAndOpen"));
                break;
            default:
                int closed;
                // Binding port 0 and then closing it yields a port that nothing listens on, so
                // connecting there must fail.
                try (ServerSocket unused = new ServerSocket(0)) {
                    closed = unused.getLocalPort();
                }
                assertEquals(false, call("GTSPL_openPort", "127.0.0.1", closed, 1000));
                assertEquals(true, call("GTSPL_openPort", "127.0.0.1", printer.port(), 1000));
        }
        // clearBuffer shows that the open connection carries data: the printer gets "CLS\r\n".
        assertEquals(true, call("GTSPL_clearBuffer"));
        assertEquals("CLS\r\n", sent());
    }

    @Test
    public void closesThePort() throws Exception {
        // Closing before anything is open gives false. After a close, commands fail, so they need
        // an open port.
        assertEquals(false, call("GTSPL_closePort", 0));
        assertTrue(open());
        assertEquals(true, call("GTSPL_closePort", 0));
        assertEquals(false, call("GTSPL_clearBuffer"));
    }

    @Test
    public void laysOutAndPrintsALabel() throws Exception {
        assertTrue(open());
        assertAllTrue(
                call("GTSPL_clearBuffer"),
                call("GTSPL_setup", 40, 30, 4, 8, 0, 2, 0),
                call("GTSPL_barcode", 10, 20, "128", 50, 1, 0, 2, 2, "AB1"),
                call("GTSPL_printerFont", 10, 80, "3", 0, 1, 1, "Hello"),
                call("GTSPL_printFontBlock", "10", "120", "300", "60", "2", "0", "1", "1", "0", "1", "Block"),
                call("GTSPL_qrcode", 200, 20, "L", 4, "A", 0, "QR"),
                call("GTSPL_printReverse", 0, 0, 100, 40),
                call("GTSPL_printLabel", 1, 2),
                call("GTSPL_formFeed"),
                call("GTSPL_sendCommand", "HOME\r\n"));
        // setup turns 40 and 30 into "SIZE 40.0 mm, 30.0 mm" and, with sensor 0, adds a GAP line
        // in mm. printLabel 1, 2 becomes "PRINT 1, 2", and sendCommand passes its text on
        // unchanged.
        assertEquals("CLS\r\n"
                + "SIZE 40.0 mm, 30.0 mm\r\nSPEED 4\r\nDENSITY 8\r\nGAP 2.0 mm, 0.0 mm\r\n"
                + "BARCODE 10,20,\"128\",50,1,0,2,2,\"AB1\"\r\n"
                + "TEXT 10,80,\"3\",0,1,1,\"Hello\"\r\n"
                + "BLOCK 10,120,300,60,\"2\",0,1,1,0,1,\"Block\"\r\n"
                + "QRCODE 200,20,L,4,A,0,\"QR\"\r\n"
                + "REVERSE 0,0,100,40\r\n"
                + "PRINT 1, 2\r\n"
                + "FORMFEED\r\n"
                + "HOME\r\n", sent());
    }

    @Test
    public void sendsPrinterSettings() throws Exception {
        assertTrue(open());
        assertAllTrue(
                call("GTSPL_setDirectionAndMirror", 1, 1),
                call("GTSPL_setShift", -5),
                call("GTSPL_setOffset", 1.5),
                call("GTSPL_setCutMode", 0, 2),
                call("GTSPL_setAfterPrintAction", 2),
                call("GTSPL_noBackFeed"),
                call("GTSPL_genericDefault"),
                call("GTSPL_sensorDefault"),
                call("GTSPL_LabelCalibration"));
        // setCutMode(0, 2) turns the other modes off and sets the partial cutter to 2.
        // setAfterPrintAction(2) turns peel on after switching the rest off. noBackFeed sends only
        // "SET TEAR OFF".
        assertEquals("DIRECTION 1,1\r\n"
                + "SHIFT -5\r\n"
                + "OFFSET 1.5 mm\r\n"
                + "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\nSET CUTTER OFF\r\nSET PARTIAL_CUTTER 2\r\n"
                + "SET TEAR OFF\r\nSET REWIND OFF\r\nSET CUTTER OFF\r\nSET PARTIAL_CUTTER OFF\r\nSET PEEL ON\r\n"
                + "SET TEAR OFF\r\n"
                + "&DEFAULT,n\r\n"
                + "&DEFAULT,s\r\n"
                + "&CALIBRATE,A,R\r\n", sent());
    }

    @Test
    public void printsToAFileInsteadOfThePrinter() throws Exception {
        // The bytes include 0, 0xFF and CR LF, so any change to binary data would show.
        byte[] data = {0, 1, (byte) 0xFF, 13, 10};
        // The jobs below name the file as "logo.dat" alone, and it is written to the app's
        // external files folder.
        Files.write(new File(activity.getExternalFilesDir(""), "logo.dat").toPath(), data);
        assertTrue(open());
        // In mode "F", commands go to files in the external "Cmd" folder and not to the port, so
        // at the end the printer has received nothing.
        call("GTSPL_setCmdSendMode", "F");
        assertAllTrue(
                call("GTSPL_clearBuffer"),
                call("GTSPL_setup", 40, 30, 4, 8, 0, 2, 0),
                call("GTSPL_printerFont", 10, 80, "3", 0, 1, 1, "Hello"),
                call("GTSPL_qrcode", 200, 20, "L", 4, "A", 0, "QR"),
                call("GTSPL_printLabel", 1, 2),
                call("GTSPL_downloadPCX", "logo.dat"),
                call("GTSPL_downloadTTF", "logo.dat"));
        File[] files = activity.getExternalFilesDir("Cmd").listFiles();
        // File order compares path names, which gives the joined contents a fixed order;
        // "cmdPrintToFile" sorts before "filePrintToFileCmd" because both names start with a
        // space.
        Arrays.sort(files);
        byte[][] contents = new byte[files.length][];
        for (int i = 0; i < files.length; i++) {
            // Each file name must be a leading space, one of the two prefixes, 14 digits and
            // ".txt".
            assertTrue(files[i].getName(), files[i].getName().matches(" (cmdPrintToFile|filePrintToFileCmd)\\d{14}\\.txt"));
            contents[i] = Files.readAllBytes(files[i].toPath());
        }
        assertArrayEquals(join(ascii("CLS\r\n"
                + "SIZE 40.0 mm, 30.0 mm\r\nSPEED 4\r\nDENSITY 8\r\nGAP 2.0 mm, 0.0 mm\r\n"
                + "TEXT 10,80,\"3\",0,1,1,\"Hello\"\r\n"
                + "QRCODE 200,20,L,4,A,0,\"QR\"\r\n"
                + "PRINT 1, 2\r\n"
                + "DOWNLOAD F,\"logo.dat\",5,"), data,
                ascii("DOWNLOAD F,\"logo.dat\",5,"), data), join(contents));
        assertEquals("", sent());
    }

    @Test
    public void sendsAndDownloadsFiles() throws Exception {
        // Since 7 is odd, i * 7 runs through all 256 byte values in every 256 bytes.
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        File file = new File(activity.getExternalFilesDir(""), "logo.dat");
        Files.write(file.toPath(), data);
        String path = "file://" + file.getAbsolutePath();
        assertTrue(open());
        assertAllTrue(
                call("GTSPL_sendFile", "logo.dat"),
                call("GTSPL_downloadPCX", "logo.dat"),
                call("GTSPL_downloadPCXWithPath", path, "LOGO.PCX"),
                call("GTSPL_downloadBMP", "logo.dat"),
                call("GTSPL_downloadBMPwithPath", path, "LOGO.BMP"),
                call("GTSPL_downloadTTF", "logo.dat"));
        // sendFile sends the raw bytes alone. Each download sends DOWNLOAD F,"name",size, followed
        // by the data with no line end after it.
        assertArrayEquals(join(data,
                ascii("DOWNLOAD F,\"logo.dat\",3000,"), data,
                ascii("DOWNLOAD F,\"LOGO.PCX\",3000,"), data,
                ascii("DOWNLOAD F,\"logo.dat\",3000,"), data,
                ascii("DOWNLOAD F,\"LOGO.BMP\",3000,"), data,
                ascii("DOWNLOAD F,\"logo.dat\",3000,"), data), printer.take(transport));
    }

    @Test
    public void downloadsABmpOfAnyDepthAsOneBitDeep() throws Exception {
        // The path is relative, so the run must start where examples/files can be reached.
        File source = new File("examples/files/label24.bmp");
        Files.copy(source.toPath(), new File(activity.getExternalFilesDir(""), "label24.bmp").toPath());
        assertTrue(open());
        assertEquals(true, call("GTSPL_download_Not1BitDepthBMP", "label24.bmp"));

        String sent = sent();
        String header = "DOWNLOAD F,\"label24.bmp\",";
        assertTrue(sent, sent.startsWith(header) && sent.endsWith("\r\n"));
        // The byte count is the digits between the header and the next comma; the BMP runs from
        // that comma to the final CR LF.
        int comma = sent.indexOf(',', header.length());
        int count = Integer.parseInt(sent.substring(header.length(), comma));
        // Reading the text as ISO-8859-1 and encoding it again gives back the exact bytes sent.
        byte[] bmp = ascii(sent.substring(comma + 1, sent.length() - 2));
        assertEquals(count, bmp.length);
        // Offset 28 is the bits-per-pixel field, so it must be 1.
        assertEquals(1, bmp[28]);
        Bitmap expected = BitmapFactory.decodeFile(source.getPath());
        Bitmap actual = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        for (int y = 0; y < expected.getHeight(); y++) {
            for (int x = 0; x < expected.getWidth(); x++) {
                // Each pixel must be exactly black in both images or in neither.
                assertEquals(x + "," + y, expected.getPixel(x, y) == Color.BLACK, actual.getPixel(x, y) == Color.BLACK);
            }
        }
    }

    @Test
    public void mapsThePrinterStatus() throws Exception {
        // With no connection the status is "-1".
        assertEquals("-1", call("GTSPL_printersStatus", 300));
        assertTrue(open());
        // Each listed code comes back as two upper-case hex digits, for example 0x0A as "0A".
        int[] codes = {0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x10, 0x20, 0x80};
        for (int code : codes) {
            printer.status = (byte) code;
            assertEquals(String.format("%02X", code), call("GTSPL_printersStatus", 300));
        }
        // 0x06 is not one of the listed codes and gives an empty string.
        printer.status = 0x06;
        assertEquals("", call("GTSPL_printersStatus", 300));
        // A printer that never answers gives "-1". Each status call sends ESC ! ?, so the received
        // text starts with at least two of them.
        printer.silent = true;
        assertEquals("-1", call("GTSPL_printersStatus", 300));
        assertTrue(sent().startsWith("\u001b!?\u001b!?"));
    }

    @Test
    public void returnsTheSdkVersionWithAToast() throws Exception {
        // Argument 0 shows a toast and argument 1 does not; both return the version.
        assertEquals("1.0.0", call("GTSPL_getSDKVersion", 0));
        assertEquals("SDK Version:1.0.0", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0.0", call("GTSPL_getSDKVersion", 1));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void drivesUhfAndHfTags() throws Exception {
        assertTrue(open());
        // This reply answers every tag query that follows.
        printer.reply = ascii("E2003412");
        assertAllTrue(
                call("GTSPL_writeUHF", "A", 2, 4, "USER", "ABCD"),
                call("GTSPL_EPCPWD_Action", "Lock", "11111111"),
                call("GTSPL_TIDPWD_Action", "Unlock", "22222222"),
                call("GTSPL_USERPWD_Action", "Lock", "33333333"),
                call("GTSPL_AccessPWD_Action", "Unlock", "44444444"),
                call("GTSPL_KillPWD_Action", "Lock", "55555555"),
                call("GTSPL_Set_RFIDProcedure", 1, 10, 5, 3, "N", 2, 1, "203"),
                call("GTSPL_rfidSetupDefault"),
                call("GTSPL_writeHF", "H", 0, 4, "0A0B"));
        // The result is compared after trim, so only the reply text itself has to match.
        assertEquals("E2003412", ((String) call("GTSPL_readUHF", "A", 0, 4, "EPC", 0)).trim());
        assertEquals("E2003412", ((String) call("GTSPL_readUHFQ", "A", 1, 0)).trim());
        // Set_RFIDProcedure turns 10 and 5 at "203" into 80 and 40 dots. rfidSetupDefault sends
        // "&DEFAULT,i".
        assertEquals("UHF WRITE A,2,4,USER,\"ABCD\"\r\n"
                + "UHF GEN2 EPC Lock,\"11111111\"\r\n"
                + "UHF GEN2 TID Unlock,\"22222222\"\r\n"
                + "UHF GEN2 USER Lock,\"33333333\"\r\n"
                + "UHF GEN2 ACCESS Unlock,\"44444444\"\r\n"
                + "UHF GEN2 KILL Lock,\"55555555\"\r\n"
                + "SET RFID 1,80,40,3,N,2,1\r\n"
                + "&DEFAULT,i\r\n"
                + "HF WRITE H,0,4,\"0A0B\"\r\n"
                + "UHF READ A,0,4,EPC\r\n"
                + "UHF QUERY A,1,0\r\n", sent());

        // With no answer, both reads must come back empty. callWithin fails the test after 20 s if
        // one hangs.
        printer.silent = true;
        assertEquals("", callWithin(() -> call("GTSPL_readUHF", "A", 0, 4, "EPC", 100)));
        assertEquals("", callWithin(() -> call("GTSPL_readUHFQ", "A", 1, 0)));
    }

    @Test
    public void drivesGjbTags() throws Exception {
        assertTrue(open());
        // A GJB read returns the reply bytes as upper-case hex pairs.
        printer.reply = new byte[]{0x01, (byte) 0xAB, 0x0C, 0x7F};
        assertEquals(true, call("GTSPL_writeGJB", "H", 0, 2, "EPC", "A1B2", "1234"));
        assertEquals("01AB0C7F", readGjb("H", 2));
        assertEquals(true, call("GTSPL_Set_GJB_Pwd", "Access", "ON", "5678", "1234"));
        assertEquals(true, call("GTSPL_Set_GJB_Status", "EPC", "ON", "1234"));
        assertEquals(true, call("GTSPL_Kill_GJB_Tag", "9999"));
        assertEquals("UHF GJB WRITE H,0,2,EPC,\"A1B2\",\"1234\"\r\n"
                + "UHF GJB READ H,0,2,EPC,\"1234\"\r\n"
                + "UHF GJB SET Access,ON,\"5678\",\"1234\"\r\n"
                + "UHF GJB STATUS EPC,ON,\"1234\"\r\n"
                + "UHF GJB KILL \"9999\"\r\n", sent());

        printer.silent = true;
        assertEquals("", callWithin(() -> readGjb("H", 2)));
    }

    @Test
    public void setupSendsTheSensorThatIsAsked() throws Exception {
        assertTrue(open());
        // Sensor 1 sends a BLINE line with the two values in mm. Sensor 2 sends only CR LF where
        // GAP or BLINE would go. 50.5 keeps its one decimal place.
        call("GTSPL_setup", 50.5, 25, 3, 10, 1, 3, 1);
        call("GTSPL_setup", 50, 25, 3, 10, 2, 3, 1);
        assertEquals("SIZE 50.5 mm, 25.0 mm\r\nSPEED 3\r\nDENSITY 10\r\nBLINE 3.0 mm, 1.0 mm\r\n"
                + "SIZE 50.0 mm, 25.0 mm\r\nSPEED 3\r\nDENSITY 10\r\n\r\n", sent());
    }

    @Test
    public void fontNameChoosesTheCharset() throws Exception {
        assertTrue(open());
        // TSS font names are encoded in GB2312 and TST names in Big5. The bytes are compared, not
        // the strings, so the encoding shows.
        call("GTSPL_printerFont", 1, 2, "TSS24.BF2", 0, 1, 1, "标签");
        call("GTSPL_printerFont", 1, 2, "TST16.BF2", 0, 1, 1, "標籤");
        call("GTSPL_printFontBlock", "1", "2", "3", "4", "TSS16.BF2", "0", "1", "1", "0", "0", "标签");
        call("GTSPL_printFontBlock", "1", "2", "3", "4", "TST24.BF2", "0", "1", "1", "0", "0", "標籤");
        assertArrayEquals(join(
                "TEXT 1,2,\"TSS24.BF2\",0,1,1,\"标签\"\r\n".getBytes("GB2312"),
                "TEXT 1,2,\"TST16.BF2\",0,1,1,\"標籤\"\r\n".getBytes("Big5"),
                "BLOCK 1,2,3,4,\"TSS16.BF2\",0,1,1,0,0,\"标签\"\r\n".getBytes("GB2312"),
                "BLOCK 1,2,3,4,\"TST24.BF2\",0,1,1,0,0,\"標籤\"\r\n".getBytes("Big5")), printer.take(transport));
    }

    @Test
    public void settingsFallBackToTheirDefaults() throws Exception {
        assertTrue(open());
        // Direction and mirror 0, 0 give "DIRECTION 0,0", while 7, 7 falls back to "DIRECTION 0".
        call("GTSPL_setDirectionAndMirror", 0, 0);
        call("GTSPL_setDirectionAndMirror", 7, 7);
        // Mode 1 and the unknown mode 9 both give the full cutter with its count of 3.
        call("GTSPL_setCutMode", 1, 3);
        call("GTSPL_setCutMode", 9, 3);
        // Action 0 turns every mode off, 1 turns tear on, 3 sets the cutter to 1, and the unknown
        // 9 falls back to tear on.
        call("GTSPL_setAfterPrintAction", 0);
        call("GTSPL_setAfterPrintAction", 1);
        call("GTSPL_setAfterPrintAction", 3);
        call("GTSPL_setAfterPrintAction", 9);
        String fullCutter = "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\nSET PARTIAL_CUTTER OFF\r\nSET CUTTER 3\r\n";
        String tear = "SET REWIND OFF\r\nSET PEEL OFF\r\nSET CUTTER OFF\r\nSET PARTIAL_CUTTER OFF\r\nSET TEAR ON\r\n";
        assertEquals("DIRECTION 0,0\r\nDIRECTION 0\r\n" + fullCutter + fullCutter
                + "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\nSET CUTTER OFF\r\nSET PARTIAL_CUTTER OFF\r\n"
                + tear
                + "SET TEAR OFF\r\nSET REWIND OFF\r\nSET PEEL OFF\r\nSET PARTIAL_CUTTER OFF\r\nSET CUTTER 1\r\n"
                + tear, sent());
    }

    @Test
    public void rfidProcedureTurnsMillimetresIntoDots() throws Exception {
        assertTrue(open());
        // 10 mm and 5 mm become 118 and 59 dots at 300 dpi, and 236 and 118 at 600 dpi.
        call("GTSPL_Set_RFIDProcedure", 1, 10, 5, 3, "N", 2, 1, "300");
        call("GTSPL_Set_RFIDProcedure", 1, 10, 5, 3, "N", 2, 1, "600");
        // "150" must end in IllegalStateException and send nothing.
        try {
            call("GTSPL_Set_RFIDProcedure", 1, 10, 5, 3, "N", 2, 1, "150");
            fail("150 dpi was taken");
        } catch (IllegalStateException expected) {
        }
        assertEquals("SET RFID 1,118,59,3,N,2,1\r\nSET RFID 1,236,118,3,N,2,1\r\n", sent());
    }

    @Test
    public void readUhfChecksTheFormatCapsTheSizeAndDecodesErrorCodes() throws Exception {
        assertTrue(open());
        // Format "B" is refused with "Error Format" before anything is sent; the received text
        // starts with the first "H" read.
        assertEquals("Error Format", call("GTSPL_readUHF", "B", 0, 4, "EPC", 0));
        // These are the messages for codes 0x64 to 0x6F, in that order, each given as the first
        // reply byte followed by 0.
        String[] messages = {"其他錯誤", "超過記憶體空間", "記憶體被鎖住", "讀取功率不足", "非特定的錯誤", "CRC錯誤",
                "寫入中若發生錯誤時，回覆已寫入多少words數", "寫入中若Tag標簽回覆錯誤時，錯誤碼加上已寫入多少words數",
                "沒有標籤存在", "指令格式錯", "設定電源強度失敗", "設定法規失敗"};
        for (int code = 0x64; code <= 0x6f; code++) {
            printer.reply = new byte[]{(byte) code, 0};
            assertEquals(messages[code - 0x64], call("GTSPL_readUHF", "H", 0, 20, "EPC", 0));
            assertEquals(messages[code - 0x64], call("GTSPL_readUHFQ", "H", 0, 0));
        }
        // Size 20 goes out as 12, so the read size is capped.
        assertTrue(sent().startsWith("UHF READ H,0,12,EPC\r\nUHF QUERY H,0,0\r\n"));
    }

    @Test
    public void readGjbGivesErrorCodesAndHex() throws Exception {
        assertTrue(open());
        assertEquals("Error Format", readGjb("B", 4));
        printer.reply = new byte[]{0x6C, 0};
        // For GJB reads, an error code comes back as a decimal number: 0x6C gives "108".
        assertEquals("108", readGjb("H", 4));
        printer.reply = new byte[]{0x6D, 0};
        assertEquals("109", readGjb("A", 4));
        printer.reply = ascii("ABCDEFGHIJKLMNOPQRSTUVWX");
        // With "A" and size 3, the first three reply bytes come back as hex.
        assertEquals("414243", readGjb("A", 3));
        // With "H", size 20 goes out as 12, and all 24 reply bytes come back as hex.
        assertEquals("4142434445464748494A4B4C4D4E4F505152535455565758", readGjb("H", 20));
        assertEquals("UHF GJB READ H,0,4,EPC,\"1234\"\r\nUHF GJB READ A,0,4,EPC,\"1234\"\r\n"
                + "UHF GJB READ A,0,3,EPC,\"1234\"\r\nUHF GJB READ H,0,12,EPC,\"1234\"\r\n", sent());
    }
}
