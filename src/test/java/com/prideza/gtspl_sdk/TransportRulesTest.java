/*
 * Tests what one module alone does, each time restarting PrinterStandIn with a system property
 * that changes what the printer or the Android services report. restart replaces the printer
 * field, so the base class still stops the current printer after each test.
 */
package com.prideza.gtspl_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.PrinterStandIn;
import standin.PrinterStandIn.Transport;

/** What one module alone does: Bluetooth discovery, the USB vendor list, Wi-Fi's connection check. */
@RunWith(RobolectricTestRunner.class)
public class TransportRulesTest extends PrinterTestBase {

    /**
     * Stops the running printer and starts a new one with one setting changed.
     */
    private void restart(String setting, String value) throws Exception {
        printer.stop();
        System.setProperty(setting, value);
        try {
            printer = PrinterStandIn.start(activity);
        } finally {
            // The property is cleared even if start throws, so it cannot reach later tests, whose
            // printers read their settings when they are built.
            System.clearProperty(setting);
        }
    }

    @Test
    public void bluetoothScanListsADiscoveredPrinterThatCanBeOpenedByName() throws Exception {
        // Here the printer is not bonded and appears only during discovery, so opening by name
        // fails before a scan and works after it.
        restart("printer.discover", "true");
        GTSPLActivity bluetooth = module(new GTSPLActivity());
        assertFalse(bluetooth.GTSPL_openPortByName(printer.name));
        assertArrayEquals(new Object[]{printer.name}, scan(bluetooth));
        assertTrue(bluetooth.GTSPL_openPortByName(printer.name));
    }

    /** A scan called again before the last one ends shares its receiver; each still gets its list. */
    @Test
    public void bluetoothScansThatOverlapEachGetTheirList() throws Exception {
        GTSPLActivity bluetooth = module(new GTSPLActivity());
        List<Object> found = new ArrayList<>();
        // The second scan starts before the first one's 100 ms are up. The callback must run once
        // for each scan, and each time with the printer's name.
        callBack(bluetooth, found::add, "GTSPL_scanSppDevices", 100);
        callBack(bluetooth, found::add, "GTSPL_scanSppDevices", 200);
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertEquals(2, found.size());
        for (Object names : found) {
            assertArrayEquals(new Object[]{printer.name}, (Object[]) names);
        }
    }

    @Test
    public void usbScanAndOpenTakesOnlyTheFourVendors() throws Exception {
        GTSPLUsbActivity usb = module(new GTSPLUsbActivity());
        // The first four vendor IDs must open and "0472" must not; the vendor ID is the failure
        // message.
        String[] vendors = {"0471", "1203", "0a67", "0512", "0472"};
        for (int i = 0; i < vendors.length; i++) {
            restart("printer.vendor", vendors[i]);
            assertEquals(vendors[i], i < 4, call(usb, "GTSPL_scanAndOpen"));
            // The USB connection is static, so it is closed before the next vendor is tried.
            usb.GTSPL_closePort();
        }
    }

    /** Without permission the scan asks for it and gives false; once the user grants it, it opens. */
    @Test
    public void usbScanAndOpenAsksForPermissionFirst() throws Exception {
        restart("printer.permission", "false");
        GTSPLUsbActivity usb = module(new GTSPLUsbActivity());
        assertEquals(false, call(usb, "GTSPL_scanAndOpen"));
        // The second scan is expected to open only after the main looper has run its pending
        // tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, call(usb, "GTSPL_scanAndOpen"));
        usb.GTSPL_closePort();
    }

    @Test
    public void usbReportsTransfersThatFail() throws Exception {
        Files.write(new File(activity.getExternalFilesDir(""), "logo.dat").toPath(), new byte[]{1, 2, 3});
        GTSPLUsbActivity usb = module(new GTSPLUsbActivity());
        assertTrue(usb.GTSPL_scanAndOpen());
        // After stop, every USB transfer throws, and each method below must report false.
        printer.stop();
        try {
            assertFalse(usb.GTSPL_clearBuffer());
            assertFalse(usb.GTSPL_formFeed());
            assertFalse(usb.GTSPL_downloadPCX("logo.dat"));
        } finally {
            usb.GTSPL_closePort();
        }
    }

    /** The overload without a delay used to decode an empty buffer, then to wait for ever. */
    @Test
    public void usbReadUhfWithoutDelayTakesThePrintersReplyOrGivesUp() throws Exception {
        GTSPLUsbActivity usb = module(new GTSPLUsbActivity());
        assertTrue(usb.GTSPL_scanAndOpen());
        // The first read must return this reply. Once the printer is silent, the read must return
        // empty within callWithin's 20 s.
        printer.reply = "TAG7".getBytes();
        try {
            assertEquals("TAG7", usb.GTSPL_readUHF("A", 0, 2, "EPC").trim());
            printer.silent = true;
            assertEquals("", callWithin(() -> usb.GTSPL_readUHF("A", 0, 2, "EPC")));
        } finally {
            usb.GTSPL_closePort();
        }
        // Both reads sent their command, including the one that got no answer.
        assertEquals("UHF READ A,0,2,EPC\r\nUHF READ A,0,2,EPC\r\n", sent(Transport.USB));
    }

    @Test
    public void wifiRefusesCommandsBeforeItConnects() throws Exception {
        GTSPLWIFIActivity wifi = module(new GTSPLWIFIActivity());
        // File mode is set too, so the last assertion shows that nothing was written to files
        // either.
        wifi.GTSPL_setCmdSendMode("F");
        assertFalse(wifi.GTSPL_setup(40.0, 30.0, 4, 8, 0, 2.0, 0.0));
        assertFalse(wifi.GTSPL_printLabel(1, 1));
        assertEquals("Disconnection", wifi.GTSPL_readUHF("A", 0, 2, "EPC", 0));
        assertEquals("-1", wifi.GTSPL_printersStatus(0));
        // The "Cmd" folder must stay empty.
        assertEquals(0, activity.getExternalFilesDir("Cmd").listFiles().length);
    }
}
