// Part of the printer stand-in (see PrinterStandIn): announces the printer while the adapter
// discovers, when printer.discover is set.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowPrinterBluetoothAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startDiscovery() {
        PrinterStandIn printer = PrinterStandIn.current;
        if (printer != null && printer.discover) {
            // Android's ACTION_FOUND always carries EXTRA_CLASS too; this sends only EXTRA_DEVICE,
            // before discovery starts.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, printer.device));
        }
        return super.startDiscovery();
    }
}
