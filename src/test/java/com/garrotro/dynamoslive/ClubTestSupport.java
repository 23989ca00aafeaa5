/*
 * Every test starts with the JVM's HTTP proxy pointed at one shared stub server, so the app's
 * requests to any host reach canned data. startMain builds MainActivity and drains the main
 * looper. The other helpers select tabs, find tab fragments, count recorded requests and poll the
 * looper until AsyncTask results land. A test that needs different data calls stubWith, which
 * repoints the proxy for the rest of that test; the next @Before points it back at the shared
 * stub.
 */
package com.garrotro.dynamoslive;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrotro.dynamoslive.stub.StubClubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: starts the stub club server once, points the JVM's HTTP proxy at it, and
 * drives MainActivity and its tabs as a user would.
 */
public abstract class ClubTestSupport {
    /**
     * Static and never stopped here, so one server serves every test class in the run.
     */
    static StubClubServer server;

    @Before
    public void pointProxyAtStub() throws Exception {
        if (server == null)
            server = StubClubServer.start();
        // Emptied before each test so that requestsFor counts only the current test's requests.
        server.requests.clear();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    interface DataChange {
        void apply(JSONObject data) throws Exception;
    }

    /** Starts a second stub on a copy of the data with the change made, and points the proxy at it. */
    static StubClubServer stubWith(DataChange change) throws Exception {
        // The stub.data system property must name the JSON file the stub serves; without it this
        // line fails.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"))), "UTF-8"));
        change.apply(data);
        File file = File.createTempFile("club", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        StubClubServer changed = new StubClubServer(file.getPath());
        // Only the port changes, because @Before already set the host to loopback. The caller must
        // stop the returned server.
        System.setProperty("http.proxyPort", String.valueOf(changed.port()));
        return changed;
    }

    /**
     * Kept so tests can drive the activity's lifecycle later, such as a pause and resume.
     */
    static ActivityController<MainActivity> controller;

    /** A loopback port that nothing listens on. */
    static int closedPort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // Port 0 lets the OS pick a free port. Once the socket is closed, connecting to that port
        // is refused, which is how tests make requests fail.
        return socket.getLocalPort();
    }

    static MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tabFragment(MainActivity activity, int position) {
        // The tag is the one FragmentPagerAdapter gives each page; the result is null until that
        // tab's fragment exists.
        return (T) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    /** How many requests the stub has had whose path and query contain the text. */
    static int requestsFor(String text) {
        int count = 0;
        synchronized (server.requests) {
            for (String request : server.requests)
                if (request.contains(text))
                    count++;
        }
        return count;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as AsyncTask replies come in. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 300 tries with a 50 ms pause give roughly 15 seconds before the test fails.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        fail("timed out waiting");
    }

    static void selectTab(MainActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
    }

    /** The text of every visible TextView below the view, in layout order. */
    static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        // An invisible or gone view contributes nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        // Each non-empty text is followed by " | ", so a row showing "Team" and "Pl" yields "Team
        // | Pl | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }
}
