package callara.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import callara.client.android.utils.executor.AsyncExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the launcher share: the stub server behind the JVM's HTTP proxy setting,
 * running the main looper while background work finishes, and reading or saving a screen.
 */
public final class TestHost {
    public static final String DATA = "stubs/server/server.properties";

    private TestHost() {
    }

    /**
     * Starts a stub server with the data file and points the app's HTTP at it; the port.
     */
    public static int startServer(String dataFile) throws Exception {
        HttpServer server = (HttpServer) Class.forName("StubServer").getMethod("start", int.class, String.class).invoke(null, 0, dataFile);
        int port = server.getAddress().getPort();
        useProxyPort(port);
        return port;
    }

    /**
     * Starts a stub server on the default data with some values changed, and points the app at it.
     */
    public static int startServerWith(String... keysAndValues) throws Exception {
        Properties data = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(DATA), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        File file = new File("target/server-" + System.nanoTime() + ".properties");
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            data.store(writer, null);
        }
        return startServer(file.getPath());
    }

    /**
     * The statistics events that the stub server on the port has kept, as its JSON text.
     */
    public static String serverEvents(int port) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/interface").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Waits until the ordered background queue has done what it was given so far (the
     * statistics' queue, or the controllers').
     */
    public static void drain(AsyncExecutor queue) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        queue.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
    }

    /**
     * Points the app at a port where nothing answers.
     */
    public static void useDeadServer() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            useProxyPort(socket.getLocalPort());
        }
    }

    /**
     * The default stub server, started once for the JVM.
     */
    public static void useServer() throws Exception {
        String port = System.getProperty("petstar.stubPort");
        if (port == null) {
            System.setProperty("petstar.stubPort", String.valueOf(startServer(DATA)));
        } else {
            useProxyPort(Integer.parseInt(port));
        }
    }

    public static void useProxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Installs an app of the given package on the device, such as a share platform's client.
     */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Builds and shows the activity that the app started last, as Android would.
     */
    public static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(300);
        return activity;
    }

    /**
     * Runs the main looper's clock forward, giving background threads real time as it goes.
     */
    public static void idle(long millis) {
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - done)));
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper without moving its clock until the condition holds (ten seconds at most).
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return false;
    }

    /**
     * The texts of the visible text views under the root, in order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the activity's window into target/screens/name.png; it is drawn once before, so that
     * images fading in have run their fade.
     */
    public static File savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        idle(500);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
