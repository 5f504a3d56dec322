package com.torvovo.gps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.torvovo.gps.model.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import gpsstub.StubServer;
import unnamed.HttpUtils;
import unnamed.SessionManager;

/**
 * Each test gets a fresh server stand-in (seed state) that the app is pointed at, an empty session
 * and a fresh request queue.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        // Removes a session left in preferences by an earlier test.
        SessionManager.getInstance().clear();
    }

    /** Requests still under way and sticky events are dropped, so that none reaches the next test. */
    @After
    public void stopServer() {
        if (HttpUtils.requestQueue != null) {
            // A filter that accepts every request cancels all of them.
            HttpUtils.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            HttpUtils.requestQueue.stop();
            // Set to null so that no later test reuses the stopped queue.
            HttpUtils.requestQueue = null;
        }
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
    }

    /** Signs a seed user in the way LoginActivity leaves the session: token and cid stored. */
    protected void signIn(String phone) {
        String token = server.login(phone);
        UserManager.getInstance().setToken(token);
        // The cid comes from the stub server's record for that phone.
        UserManager.getInstance().setCid(server.users.get(phone).getString("cid"));
        UserManager.getInstance().setPhone(phone);
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, at most 10 s. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Queued main-looper work runs first, so a condition that is already met returns
            // without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once 10 s have passed without the condition holding.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity the app started, from any context. */
    protected Intent nextStarted() {
        // Each call takes one intent off the recorded list, so reading an intent consumes it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected Intent waitForStarted(Class<? extends Activity> type) {
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            Intent next = nextStarted();
            // Intents for other screens are taken and dropped until one for this type appears.
            while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName()))) {
                next = nextStarted();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }
}
