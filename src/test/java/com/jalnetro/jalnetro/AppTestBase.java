package com.jalnetro.jalnetro;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.activity.SplashScreenActivity;
import com.jalnetro.jalnetro.fragment.RestaurantMainMenuFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.other.IWaiterRequest;
import com.jalnetro.jalnetro.other.ProfileUtils;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: runs the app as its users do, the launcher activity on Robolectric,
 * against the stand-in server from stubs/server. The server is started once per JVM, before the
 * app first reads IWaiterRequest.SERVER_START_POINT, and pointed at through the "iwaiter.server"
 * system property; each test starts from the server's data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * This is the limit for each single waitFor: 30 seconds.
     */
    private static final long TIMEOUT_MS = 30000;

    /**
     * Starts the stand-in server unless this JVM already has one.
     */
    @BeforeClass
    public static synchronized void startServer() throws Exception {
        // The class lock and the property check start one server per JVM; later test classes reuse
        // it.
        if (System.getProperty("iwaiter.server") == null) {
            // With port 0 the server picks its own port, which is read back from its "listening on
            // " line.
            ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0");
            // Stderr is merged so that a failing start still prints its output through the loop
            // below.
            pb.redirectErrorStream(true);
            final Process process = pb.start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // Output before the ready line is echoed so start-up problems show in the test log.
            while ((line = out.readLine()) != null && !line.startsWith("listening on ")) {
                System.out.println(line);
            }
            // The stream ended without the ready line, so the process exited.
            if (line == null) {
                throw new IllegalStateException("stand-in server did not start");
            }
            final String port = line.substring("listening on ".length()).trim();
            // The server is stopped when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Its output is kept being read so the server never blocks on a full pipe.
            Thread drain = new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                        // the server's request log is not needed
                    }
                } catch (Exception ignored) {
                }
            });
            // As a daemon thread, the reader does not keep the JVM alive.
            drain.setDaemon(true);
            drain.start();
            // "iwaiter.server" is set last because it is the property checked above, so it is set
            // only once the control address is too.
            System.setProperty("iwaiter.server.control", "http://127.0.0.1:" + port + "/stub/");
            System.setProperty("iwaiter.server", "http://127.0.0.1:" + port + "/api/");
        }
    }

    /**
     * Puts the stand-in server's state back to its data file.
     */
    @Before
    public void resetServer() throws Exception {
        // Every test starts from the server's data file, whatever earlier tests changed.
        control("reset", "{}");
    }

    /**
     * Posts a test's own call to the stand-in's control endpoints, e.g. ("gateway",
     * "{\"mode\": \"approve\"}"), and gives its answer.
     */
    public static String control(String name, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("iwaiter.server.control") + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an error status here, so a failing control call fails the
        // test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Starts the launcher activity and then the MainActivity that it starts, as Android would.
     */
    public static MainActivity launch() {
        return launch(new Intent());
    }

    /**
     * Starts the launcher activity with the given intent, then the MainActivity that it starts.
     */
    public static MainActivity launch(Intent launcherIntent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcherIntent).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        // getNextStartedActivity takes started intents one at a time, so other intents the
        // launcher started are skipped.
        while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = Shadows.shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the launcher did not start MainActivity");
        }
        // setup runs create, start and resume, as a real launch does.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Launches the app and picks the restaurant at the given place of the list, as a user does;
     * gives MainActivity once the restaurant main menu shows.
     */
    public static MainActivity openRestaurant(int position) throws Exception {
        MainActivity activity = launch();
        SelectRestaurantFragment fragment = waitForFragment(activity, SelectRestaurantFragment.class);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.select_restaurant_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, 0);
        waitForFragment(activity, RestaurantMainMenuFragment.class);
        return activity;
    }

    /**
     * Logs the user in at the stand-in server and stores the token where the app keeps it, as a
     * returning user has it; the log-in screen itself has its own test.
     */
    public static String logIn(MainActivity activity, String email, String password) throws Exception {
        String token = new JSONObject(call("POST", "User/Login", null,
                new JSONObject().put("email", email).put("password", password).toString())).getString("token");
        ProfileUtils.saveProfileIWaiterToken(activity, token);
        ProfileUtils.saveProfileEmail(activity, email);
        return token;
    }

    /**
     * A test's own call to the stand-in's API, with the headers the app sends (the user's token
     * when given); gives the answer, an error answer too.
     */
    public static String call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(IWaiterRequest.SERVER_START_POINT + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Security-Token", IWaiterRequest.getSecurityToken());
        if (token != null) {
            c.setRequestProperty("Authorization-Token", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // An error status reads the error stream, so error answers are returned to the test, not
        // thrown.
        return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Runs the main looper, and lets the app's requests to the stand-in finish, until the
     * condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Idling runs the queued main-thread tasks, among them the callbacks of finished
            // background requests. The sleep below gives those requests time.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // The deadline is checked after the condition, so a condition that holds at the
            // deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * The fragment now shown in MainActivity's container.
     */
    public static Fragment shown(MainActivity activity) {
        // R.id.viewPager is the container the fragments are shown in.
        return activity.getSupportFragmentManager().findFragmentById(R.id.viewPager);
    }

    /**
     * Waits until MainActivity shows a fragment of the given class, and gives it.
     */
    public static <T extends Fragment> T waitForFragment(final MainActivity activity, final Class<T> type) throws Exception {
        // This also waits for the view, so callers can look up views in the fragment right away.
        waitFor(() -> type.isInstance(shown(activity)) && shown(activity).getView() != null);
        return type.cast(shown(activity));
    }
}
