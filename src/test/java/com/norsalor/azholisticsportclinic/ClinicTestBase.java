package com.norsalor.azholisticsportclinic;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.EditText;

import com.norsalor.azholisticsportclinic.ui.login.LoginActivity;
import com.sun.net.httpserver.HttpServer;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import clinic.ClinicServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the clinic server stand-in for each test and drives the app as a member would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ClinicTestBase {
    protected ClinicServer server;
    private HttpServer faulty;

    @Before
    public void startServer() {
        server = ClinicServer.start(0);
        GlobalVar.URL = server.url();
        GlobalVar.deviceUsername = "";
        GlobalVar.devicePassword = "";
        GlobalVar.end_sub = false;
    }

    @After
    public void stopServer() {
        server.stop();
        if (faulty != null) {
            faulty.stop(0);
        }
    }

    /** Points the app at a faulty server that answers every request with this body. */
    protected void answerWith(String body) throws IOException {
        faulty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        faulty.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        faulty.start();
        GlobalVar.URL = "http://127.0.0.1:" + faulty.getAddress().getPort() + "/";
    }

    /** Takes the step, then opens another screen before the stand-in answers (it answers under its own lock). */
    protected void stepThenLeave(MainActivity main, Runnable step, int navId) {
        synchronized (server) {
            step.run();
            open(main, navId);
        }
    }

    /** Runs the main looper until the condition holds (answers of the stand-in arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Types the credentials into the launcher's form and presses login. */
    protected static LoginActivity typeLogin(String code, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(code);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in and opens the main screen that the login starts. */
    protected static MainActivity login(String code, String password) {
        LoginActivity login = typeLogin(code, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Logs in, then syncs from the profile screen, so that every table holds the member's data. */
    protected static MainActivity loginAndSync(String code, String password) {
        MainActivity main = login(code, password);
        open(main, R.id.nav_profile);
        main.findViewById(R.id.btnSynch).performClick();
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("SYNCH", "").isEmpty());
        return main;
    }

    /** Picks a drawer entry. */
    protected static void open(MainActivity main, int navId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(navId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down as a finger would. */
    protected static void pullToRefresh(MainActivity main) {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        assertTrue(swipe.isEnabled());
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1200; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1200, 0));
        assertTrue(swipe.isRefreshing());
        // the spinner's animation, which Robolectric does not draw, then hands the pull on
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
