// Stand-in for the TSPL label printer, a device that can't be had here: it keeps what each
// transport receives and answers the queries that the modules wait for. Not a printer emulator.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Random;
import java.util.UUID;

/**
 * Settings (system properties): printer.status (status byte in hex, default 00), printer.reply
 * (reply to UHF READ, UHF QUERY and UHF GJB READ in hex, default 6C 00), printer.silent (true: it
 * answers no query), printer.port (Wi-Fi port on 127.0.0.1, default 9100; 0 takes a free one),
 * printer.name and printer.mac (the Bluetooth printer; the address is random unless set),
 * printer.discover (true: not bonded, announced while the adapter discovers), printer.vendor (USB
 * vendor id in hex, default 0471), printer.permission (false: the app has no USB permission yet).
 */
public class PrinterStandIn {

    public enum Transport { BLUETOOTH, USB, WIFI }

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String[] TAG_QUERIES = {"UHF READ ", "UHF QUERY ", "UHF GJB READ "};

    static volatile PrinterStandIn current;

    public volatile byte status = hex(System.getProperty("printer.status", "00"))[0];
    public volatile byte[] reply = hex(System.getProperty("printer.reply", "6C 00"));
    public volatile boolean silent = Boolean.getBoolean("printer.silent");
    public final String name = System.getProperty("printer.name", "GT-Printer");
    public final String mac = System.getProperty("printer.mac", String.format("02:%02X:%02X:%02X:%02X:%02X",
            new Random().ints(5, 0, 256).boxed().toArray()));
    final boolean discover = Boolean.getBoolean("printer.discover");
    final BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);

    private final Link[] links = {new Link(), new Link(), new Link()};
    private final ServerSocket server;
    private volatile boolean off;
    private final PipedOutputStream bluetoothReplies;
    private final ByteArrayOutputStream usbReplies = new ByteArrayOutputStream();
    private final OutputStream usbReplyStream = new OutputStream() {
        @Override
        public void write(int b) {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            synchronized (usbReplies) {
                usbReplies.write(b, off, len);
                usbReplies.notifyAll();
            }
        }
    };

    private PrinterStandIn(Context context) throws IOException {
        // Bluetooth: the adapter on, the printer bonded (or found by discovery), and the one
        // socket that Robolectric hands every caller wired to this printer.
        shadowOf(device).setName(name);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(discover ? Collections.emptySet() : Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        bluetoothReplies = shadowOf(socket).getInputStreamFeeder();
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (!socket.isConnected()) {
                    throw new IOException("socket closed");
                }
                link(Transport.BLUETOOTH).receive(b, off, len, bluetoothReplies);
            }

            // Does nothing, whereas PipedOutputStream.flush wakes a connected reader.
            @Override
            public void flush() {
            }
        });

        // USB: endpoint 0 bulk IN, endpoint 1 bulk OUT, the order some printers list them in;
        // ShadowPrinterUsbDeviceConnection carries the transfers.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        usbInterface.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice usbDevice = new UsbDevice.Builder("/dev/bus/usb/001/002",
                Integer.parseInt(System.getProperty("printer.vendor", "0471"), 16), 0x0001, 0, 0, 0,
                "stand-in", name, "1.0", new UsbConfiguration[]{configuration}, null,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbDevice,
                Boolean.parseBoolean(System.getProperty("printer.permission", "true")));

        // Wi-Fi: a TCP server on loopback.
        server = new ServerSocket(Integer.getInteger("printer.port", 9100), 8, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "printer-wifi");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static PrinterStandIn start(Context context) throws IOException {
        current = new PrinterStandIn(context);
        return current;
    }

    /** Switches the printer off: the Wi-Fi server closes and USB transfers fail. */
    public void stop() throws IOException {
        off = true;
        server.close();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Returns what the transport received since the last call, once nothing more arrives. */
    public byte[] take(Transport transport) throws InterruptedException {
        Link link = link(transport);
        int size;
        do {
            size = link.size();
            Thread.sleep(100);
        } while (size != link.size());
        return link.take();
    }

    Link link(Transport transport) {
        return links[transport.ordinal()];
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread reader = new Thread(() -> serve(socket), "printer-wifi-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                link(Transport.WIFI).receive(buffer, 0, n, out);
            }
        } catch (IOException e) {
            // The module closed the port.
        }
    }

    /** A USB IN transfer: waits up to timeout ms (0: no limit) for reply bytes, -1 if none. */
    int readUsb(byte[] buffer, int offset, int length, int timeout) throws InterruptedException {
        synchronized (usbReplies) {
            long end = System.currentTimeMillis() + timeout;
            while (usbReplies.size() == 0) {
                long left = timeout <= 0 ? 0 : end - System.currentTimeMillis();
                if (timeout > 0 && left <= 0) {
                    return -1;
                }
                usbReplies.wait(left);
            }
            byte[] pending = usbReplies.toByteArray();
            int n = Math.min(length, pending.length);
            System.arraycopy(pending, 0, buffer, offset, n);
            usbReplies.reset();
            usbReplies.write(pending, n, pending.length - n);
            return n;
        }
    }

    void receiveUsb(byte[] buffer, int offset, int length) throws IOException {
        if (off) {
            throw new IOException("printer off");
        }
        link(Transport.USB).receive(buffer, offset, length, usbReplyStream);
    }

    static byte[] hex(String text) {
        String digits = text.replaceAll("\\s", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** What one transport received, and the queries in it that still wait for their answer. */
    final class Link {
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private int scanned;
        private int taken;

        synchronized void receive(byte[] b, int off, int len, OutputStream replyTo) throws IOException {
            received.write(b, off, len);
            if (silent) {
                replyTo = OutputStream.nullOutputStream();
            }
            String text = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
            while (true) {
                int query = text.indexOf("\u001b!?", scanned);
                int tag = -1;
                for (String prefix : TAG_QUERIES) {
                    int at = text.indexOf(prefix, scanned);
                    if (at >= 0 && (tag < 0 || at < tag)) {
                        tag = at;
                    }
                }
                int end = tag < 0 ? -1 : text.indexOf("\r\n", tag);
                if (query >= 0 && (tag < 0 || query < tag)) {
                    replyTo.write(new byte[]{status});
                    scanned = query + 3;
                } else if (end >= 0) {
                    replyTo.write(reply);
                    scanned = end + 2;
                } else {
                    if (tag < 0) {
                        // Keep a tail that may be the start of a query still on its way.
                        scanned = Math.max(scanned, text.length() - 12);
                    }
                    break;
                }
                replyTo.flush();
            }
        }

        synchronized int size() {
            return received.size();
        }

        synchronized byte[] take() {
            byte[] all = received.toByteArray();
            byte[] result = new byte[all.length - taken];
            System.arraycopy(all, taken, result, 0, result.length);
            taken = all.length;
            return result;
        }
    }
}
