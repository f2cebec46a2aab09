// Part of the printer stand-in (see PrinterStandIn): as on a device, a USB device opens only once
// the user has given the app permission, and the user grants a request when the main looper runs.
package standin;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowPrinterUsbManager extends ShadowUsbManager {

    @Implementation
    @Override
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        return hasPermission(device) ? super.openDevice(device) : null;
    }

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent intent) {
        // Grants with no dialog and never sends the PendingIntent, which Android sends with the
        // user's answer.
        new Handler(Looper.getMainLooper()).post(() -> grantPermission(device));
    }
}
