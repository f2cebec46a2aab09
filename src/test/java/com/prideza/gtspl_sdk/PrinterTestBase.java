/*
 * Gives each test a started Robolectric Activity and a fresh PrinterStandIn. module() attaches a
 * module to that Activity, and call and callBack invoke a module method by name with its arguments
 * packed into a JSONArray. sent reads what one transport received as text.
 */
package com.prideza.gtspl_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.PrinterStandIn;
import standin.PrinterStandIn.Transport;
import standin.UniAppHost;

/** A module in an Activity, as the uni-app runtime sets it up, beside the printer stand-in. */
abstract class PrinterTestBase {
    Activity activity;
    PrinterStandIn printer;

    @Before
    public void startPrinter() throws Exception {
        // Port 0 makes the Wi-Fi server take any free port, which port() then reports. The
        // property must be set before start, because the constructor reads it.
        System.setProperty("printer.port", "0");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        printer = PrinterStandIn.start(activity);
    }

    @After
    public void stopPrinter() throws Exception {
        // Closes the Wi-Fi server and marks the printer off, so nothing carries over into the next
        // test.
        printer.stop();
    }

    <T extends UniModule> T module(T module) {
        // Gives the module a UniSDKInstance built on the test Activity.
        module.mUniSDKInstance = new UniSDKInstance(activity);
        return module;
    }

    /** Calls a @UniJSMethod as a page does. */
    static Object call(UniModule module, String method, Object... args) throws Exception {
        // No callback: the method's return value is the result.
        return callBack(module, null, method, args);
    }

    static Object callBack(UniModule module, UniJSCallback callback, String method, Object... args) throws Exception {
        return UniAppHost.invoke(module, method, new JSONArray(Arrays.asList(args)), callback);
    }

    /** Runs a call that must end by itself: a hang fails the test instead of stopping the run. */
    static Object callWithin(Callable<Object> call) throws Exception {
        FutureTask<Object> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        // A daemon thread does not keep the JVM alive if the call never returns. The thread is
        // left running after a timeout.
        thread.setDaemon(true);
        thread.start();
        // If the call has not finished after 20 s, this throws TimeoutException and the test
        // fails.
        return task.get(20, TimeUnit.SECONDS);
    }

    /** Runs a Bluetooth scan of 100 ms to its end and returns the names its callback got. */
    static Object[] scan(UniModule bluetooth) throws Exception {
        List<Object> found = new ArrayList<>();
        callBack(bluetooth, found::add, "GTSPL_scanSppDevices", 100);
        // Runs the main looper's queued tasks, including the scan's end, so the callback has fired
        // before the list is read.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        // The callback's first argument is the array of device names.
        return (Object[]) found.get(0);
    }

    String sent(Transport transport) throws Exception {
        return new String(printer.take(transport), StandardCharsets.ISO_8859_1);
    }
}
