// Stand-in for the uni-app runtime's host app, which can't be had here: it loads the modules that
// package.json registers into a Robolectric Activity and runs a page of calls against the printer
// stand-in. Run it with: mvn -q test -Dtest=UniAppHost -Dpage=examples/wifi.page
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Settings: page (the page file), files (copied into the app's external files folder). */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {

    private static final Pattern CALL = Pattern.compile("\\s*([\\w-]+)\\.(\\w+)\\((.*)\\)\\s*;?\\s*");

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Map<String, String> registered = new HashMap<>();
    private final Map<String, UniModule> modules = new HashMap<>();

    @Test
    public void run() throws Exception {
        JSONArray plugins = new JSONObject(read(new File("package.json")))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins");
        for (int i = 0; i < plugins.length(); i++) {
            registered.put(plugins.getJSONObject(i).getString("name"), plugins.getJSONObject(i).getString("class"));
        }
        PrinterStandIn printer = PrinterStandIn.start(activity);
        File[] files = new File(System.getProperty("files", "examples/files")).listFiles();
        for (File file : files == null ? new File[0] : files) {
            Files.copy(file.toPath(), new File(activity.getExternalFilesDir(""), file.getName()).toPath());
        }
        try {
            for (String line : read(new File(System.getProperty("page"))).split("\n")) {
                line = stripComment(line).trim();
                if (!line.isEmpty()) {
                    System.out.println("> " + line);
                    call(line);
                }
            }
        } finally {
            printer.stop();
        }
        for (PrinterStandIn.Transport transport : PrinterStandIn.Transport.values()) {
            System.out.println("== printer received over " + transport + ":\n" + text(printer.take(transport)));
        }
        File[] written = activity.getExternalFilesDir("Cmd").listFiles();
        for (File file : written == null ? new File[0] : written) {
            System.out.println("== file Cmd/" + file.getName() + ":\n" + text(Files.readAllBytes(file.toPath())));
        }
    }

    private void call(String line) throws Exception {
        Matcher call = CALL.matcher(line);
        if (!call.matches()) {
            System.out.println("! not a call: <module name>.<method>(<arguments>)");
            return;
        }
        UniModule module = module(call.group(1));
        if (module == null) {
            System.out.println("! no module registered as " + call.group(1));
            return;
        }
        int toasts = ShadowToast.shownToastCount();
        try {
            Object result = invoke(module, call.group(2), new JSONArray("[" + call.group(3) + "]"), data ->
                    System.out.println("callback: " + (data instanceof Object[] ? Arrays.toString((Object[]) data) : data)));
            System.out.println("= " + result);
        } catch (Exception e) {
            System.out.println("! " + e);
        }
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private UniModule module(String name) throws Exception {
        if (!modules.containsKey(name) && registered.containsKey(name)) {
            UniModule module = (UniModule) Class.forName(registered.get(name)).getConstructor().newInstance();
            module.mUniSDKInstance = new UniSDKInstance(activity);
            modules.put(name, module);
        }
        return modules.get(name);
    }

    /**
     * Calls a module as uni-app does: the public @UniJSMethod of that name whose parameters, less
     * a callback, match the arguments in number; each argument converted to its parameter's type.
     */
    public static Object invoke(UniModule module, String name, JSONArray args, UniJSCallback callback) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            long count = Arrays.stream(types).filter(t -> t != UniJSCallback.class).count();
            // The uiThread flag is never read: every method runs on the test's thread, which
            // Robolectric makes the main thread, whereas uni-app runs uiThread=false methods off
            // it.
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class) && count == args.length()) {
                Object[] values = new Object[types.length];
                for (int i = 0, next = 0; i < types.length; i++) {
                    values[i] = types[i] == UniJSCallback.class ? callback : convert(args.get(next++), types[i]);
                }
                try {
                    return method.invoke(module, values);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException("no @UniJSMethod " + name + " with " + args.length() + " arguments");
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == int.class) {
            return ((Number) value).intValue();
        } else if (type == float.class) {
            return ((Number) value).floatValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == String.class) {
            return String.valueOf(value);
        }
        // Only these four types convert, so a parameter taking a JSON object, as uni-app methods
        // can, fails here.
        throw new IllegalArgumentException("a page can't pass " + type.getSimpleName());
    }

    /** Drops a # comment that stands outside a string. */
    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == '#' && !quoted) {
                return line.substring(0, i);
            }
        }
        return line;
    }

    /** Printable ASCII and line breaks as they are, other bytes as \xHH. */
    private static String text(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if (b == '\r' && i + 1 < bytes.length && bytes[i + 1] == '\n') {
                continue;
            }
            text.append(b == '\n' || (b >= 0x20 && b < 0x7f) ? String.valueOf((char) b) : String.format("\\x%02X", b));
        }
        return text.toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
