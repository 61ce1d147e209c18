package com.cyvivia.project.fitsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.cyvivia.project.fitsmart.utils.G;
import com.cyvivia.project.fitsmart.utils.SharedPref;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the stand-in backend on 127.0.0.1. The server starts once per sandbox and the
 * app's Const reads its address from fitsmart.host; each test starts from the seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
    protected static BackendServer server;

    @Before
    public void startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("fitsmart.host", server.host());
        }
        server.reset();
    }

    /**
     * Ends what the test left running in the background. A reply or image that came in later would reach its screen
     * while Robolectric sets the next test up, when it runs the main looper before there is an application, and laying
     * out text there fails. So the queue's requests are cancelled (Volley then calls no listener), and Glide finishes its
     * loads and stops its threads while this test still runs.
     */
    @After
    public void stopBackgroundWork() {
        RequestQueue queue = G.getInstance().getRequestQueue();
        queue.cancelAll(request -> true);
        queue.stop();
        Glide.tearDown();
    }

    protected static SharedPref pref() {
        return new SharedPref(RuntimeEnvironment.getApplication());
    }

    /** Signs the mobile in on the stand-in and stores its token as the app does after sign-in. */
    protected static String signIn(String mobile) {
        String token = server.signIn(mobile);
        pref().setToken(token);
        return token;
    }

    /** Calls the stand-in's API as a signed-in client would, to arrange or read state. */
    protected static JSONObject api(String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.host() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Sets the screen up with the request queue held until it is shown, as on a device, where no reply is delivered
     * between onResume and the window showing (Robolectric runs the main looper between those steps).
     */
    protected static <T extends Activity> T show(Class<T> type) {
        return show(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T show(Class<T> type, Intent intent) {
        G.getInstance().getRequestQueue().stop();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        G.getInstance().getRequestQueue().start();
        return activity;
    }

    /** Runs the main looper (Volley, Lottie and Tasks deliver there) until the condition holds, for at most 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews below the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row at the position of the screen's R.id.list, once the list has laid out its rows. */
    protected static View item(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }
}
