package com.norvinex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvinex.helper.APIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gymserver.GymServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start. Android is the host and Robolectric stands in for the device: this brings up
 * the gym server stand-in at the app's base address, creates the real Splash activity, lets it run
 * and prints each screen that shows, with its texts. Given -Dlogin=USER:PASSWORD, it signs in on
 * the Login screen and goes on to Home.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        GymServer gym = GymServer.start(URI.create(APIUtils.BASE_URL).getPort(), Paths.get("stubs", "gym-data.json"));
        try {
            // setup() runs create, start and resume; follow then waits for Splash to open its next
            // screen.
            Activity screen = follow(Robolectric.buildActivity(Splash.class).setup().get());
            print(screen);
            String login = System.getProperty("login");
            // Only when Splash opened Login; a saved sign-in goes straight to Home.
            if (login != null && screen instanceof Login) {
                ((EditText) screen.findViewById(R.id.edt_email)).setText(login.substring(0, login.indexOf(':')));
                ((EditText) screen.findViewById(R.id.edt_password)).setText(login.substring(login.indexOf(':') + 1));
                screen.findViewById(R.id.tv_login).performClick();
                print(follow(screen));
            }
        } finally {
            gym.stop();
        }
    }

    /** Runs the app until it starts its next screen, then lets that screen load. */
    private static Activity follow(Activity from) throws Exception {
        Intent next = null;
        // Checks every 20 ms for up to 10 seconds; if nothing starts, the given screen is
        // returned.
        for (int waited = 0; waited < 10000 && next == null; waited += 20) {
            run(20);
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            return from;
        }
        Activity to = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Three seconds for the new screen's first calls to answer.
        run(3000);
        return to;
    }

    /** Lets the main thread run for this long, on the device's clock and on the network's. */
    private static void run(int millis) throws InterruptedException {
        for (int ran = 0; ran < millis; ran += 20) {
            // The sleep lets the network threads answer; idling moves the looper's clock and runs
            // what they posted.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void print(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
        for (String line : texts(screen.getWindow().getDecorView(), new ArrayList<String>())) {
            System.out.println(line);
        }
        // The latest toast of the whole run, which may come from an earlier screen.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The texts that a view shows, a line each; a list's rows a line each. */
    private static List<String> texts(View view, List<String> lines) {
        // A hidden or gone view hides its children too, so they are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return lines;
        }
        if (view instanceof EditText) {
            lines.add("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Rows are built fresh from the adapter, so rows scrolled out of view are listed too.
            for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
                lines.add("  * " + String.join(" | ", texts(list.getAdapter().getView(row, null, list), new ArrayList<String>())));
            }
        } else if (view instanceof ViewGroup) {
            for (int child = 0; child < ((ViewGroup) view).getChildCount(); child++) {
                texts(((ViewGroup) view).getChildAt(child), lines);
            }
        }
        return lines;
    }
}
