// Part of the printer stand-in (see PrinterStandIn): carries USB bulk transfers to and from it.
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.IOException;

/** OUT transfers go to the printer stand-in; IN transfers take its replies. */
@Implements(UsbDeviceConnection.class)
public class ShadowPrinterUsbDeviceConnection extends ShadowUsbDeviceConnection {

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                PrinterStandIn.current.receiveUsb(buffer, offset, length);
                // Always reports every byte as sent and ignores the timeout, where a real OUT
                // transfer can time out with -1.
                return length;
            }
            return PrinterStandIn.current.readUsb(buffer, offset, length, timeout);
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }
}
