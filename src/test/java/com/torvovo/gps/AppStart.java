/*
 * Starts a local server and launches the welcome screen with the launcher's main intent. It then
 * follows each activity the app starts, until four seconds pass with no new screen. It prints the
 * class of each screen opened and finally the texts visible on the last one. The main looper is
 * idled by hand in each pass, so posted work and callbacks run inside this single test thread.
 */
package com.torvovo.gps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gpsstub.StubServer;

/**
 * The README's start command: starts the server stand-in on a free loopback port, points the app at
 * it, launches WelcomeActivity the way the launcher does and follows every screen the app itself
 * opens, then prints the screen reached and its visible texts. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The server is started before the activity, so requests made during the first screen's setup
     * already have a server to reach.
     */
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            // setup runs create, start, postCreate, resume and visible in order.
            Activity activity = Robolectric.buildActivity(WelcomeActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            System.out.println("started: " + activity.getClass().getName());
            // The quiet timer restarts whenever a screen opens, so the run lasts four seconds past
            // the last screen change.
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 4000) {
                shadowOf(Looper.getMainLooper()).idle();
                // Starts made through the activity are looked for first, then starts made through
                // the application context.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(activity.getApplication()).getNextStartedActivity();
                }
                // Intents with no explicit component, such as implicit ones, cannot be built into
                // a class and are skipped.
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    activity = Robolectric.buildActivity(type, next).setup().get();
                    System.out.println("opened: " + activity.getClass().getName());
                    quietSince = System.currentTimeMillis();
                }
                // Real time passes between idles so that network replies from other threads can
                // arrive.
                Thread.sleep(50);
            }
            System.out.println("screen reached: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
        } finally {
            // The server stops even when a screen throws during setup.
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints every visible non-empty text.
     */
    private static void printTexts(View view) {
        // A view that is invisible or gone hides its whole subtree, so its children are not
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
