package com.norvinex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvinex.adapter.AdapterCalendar;
import com.norvinex.fragment.Classes;
import com.norvinex.fragment.My_Schedule;
import com.norvinex.helper.APIUtils;
import com.norvinex.helper.QTSConstrains;
import com.norvinex.helper.QTSHelp;
import com.norvinex.model.UserLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import gymserver.GymServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the gym server stand-in on a free port with the app pointed at it, and
 * running the app from its launcher as a member would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    /**
     * The query that starts every gym call here; it must match the key and chain that startGym
     * sets.
     */
    static final String KEY = "ApiKey=nvx-members-7f3c9a&ChainId=412";
    /**
     * Member and club ids that the stub data must hold.
     */
    static final int JANE = 50101, SAM = 50102, CARROLLWOOD = 6901;
    GymServer gym;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startGym() throws Exception {
        // Port 0 takes a free port, so runs never clash; the new BASE_URL makes APIUtils build a
        // fresh Retrofit.
        gym = GymServer.start(0, Paths.get("stubs", "gym-data.json"));
        APIUtils.BASE_URL = "http://127.0.0.1:" + gym.port() + "/";
        // The app's shared state lives as long as its process; each test is a new start.
        QTSConstrains.APIkey = "nvx-members-7f3c9a";
        QTSConstrains.ChainId = "412";
        QTSConstrains.userLogin = new UserLogin();
        QTSConstrains.userInfo = null;
        QTSConstrains.positionMore = -1;
        Classes.checkLoad = false;
        My_Schedule.checkLoad = false;
        // The latest toast outlives a test otherwise, and toast() would return one from an earlier
        // test.
        ShadowToast.reset();
    }

    @After
    public void stopGym() {
        for (ActivityController<?> controller : started) {
            // Only screens still alive are paused, stopped and destroyed, in that order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        gym.stop();
    }

    /** The gym server again, on a copy of its data whose clubs hold no classes. */
    void gymWithoutClasses() throws Exception {
        gym.stop();
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs", "gym-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only Timetable changes; members and clubs stay as they were.
        data.add("Timetable", new JsonArray());
        Path file = Files.createTempFile("gym-data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // Another free port, so BASE_URL changes and the app's next call builds Retrofit again.
        gym = GymServer.start(0, file);
        APIUtils.BASE_URL = "http://127.0.0.1:" + gym.port() + "/";
    }

    /** Starts the app from its launcher and returns the screen that Splash opens. */
    Activity launch() throws Exception {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // Kept so that stopGym tears it down.
        started.add(splash);
        return next(splash.get());
    }

    /** Jane, signed in earlier, starts the app: Home with today's classes loaded. */
    Home signedIn() throws Exception {
        // These saved values make Splash go straight to Home, so the cast below holds.
        QTSHelp.setIsFLogin(RuntimeEnvironment.getApplication(), true);
        QTSHelp.setStoreID(RuntimeEnvironment.getApplication(), CARROLLWOOD);
        QTSHelp.setUserID(RuntimeEnvironment.getApplication(), JANE);
        final Home home = (Home) launch();
        // Loaded means the spinner is gone or the no-classes text shows.
        until(() -> home.findViewById(R.id.rl_load).getVisibility() == View.GONE
                || home.findViewById(R.id.tv_no_home).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Waits for the screen that this one starts, and starts it. */
    Activity next(Activity from) throws Exception {
        // peek leaves the intent in place; get then takes it, so the next call waits for a newer
        // one.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Runs the app, its clock ten times faster than the network's, until the condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // 2000 steps of 50 ms make 100 s on the app's clock against about 10 s of sleep: the clock
        // runs ten times faster.
        for (int step = 0; step < 2000; step++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("the app did not get there");
    }

    /** Runs the app for a few seconds of its clock, so that answers still coming arrive. */
    static void settle() throws InterruptedException {
        // 60 steps: 3 s of the app's clock, about 0.3 s of real time.
        for (int step = 0; step < 60; step++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens a tab of Home and waits for its screen to load. */
    static void tab(Home home, int tab) throws InterruptedException {
        home.findViewById(tab).performClick();
        // Without settle, until could still see checkLoad false from before the tab's load began
        // and return at once.
        settle();
        until(() -> !Classes.checkLoad && !My_Schedule.checkLoad);
    }

    /** Picks a day on a calendar screen, moving on to its month first, and waits for its classes. */
    static void pickDay(Fragment screen, LocalDate day) throws InterruptedException {
        tapDay(screen, day);
        settle();
        until(() -> !Classes.checkLoad && !My_Schedule.checkLoad);
    }

    /** Taps a day on a calendar screen, once the screens have loaded, moving on to its month first. */
    static void tapDay(Fragment screen, LocalDate day) throws InterruptedException {
        until(() -> !Classes.checkLoad && !My_Schedule.checkLoad);
        View view = screen.getView();
        TextView month = view.findViewById(R.id.lbMonthyear);
        // The day must be in the shown month or a later one, since only next is pressed. The title
        // reads like "June 2024".
        while (!month.getText().toString().equals(day.getMonth().getDisplayName(TextStyle.FULL, Locale.US) + " " + day.getYear())) {
            view.findViewById(R.id.next).performClick();
        }
        GridView grid = view.findViewById(R.id.gridview);
        // The first cell with a dot whose number before it matches is tapped; with no match the
        // loop runs past the array and throws.
        for (int cell = 0; ; cell++) {
            if (AdapterCalendar.days[cell].contains(".") && AdapterCalendar.days[cell].split("\\.")[0].equals(String.valueOf(day.getDayOfMonth()))) {
                grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
                break;
            }
        }
    }

    /** Pulls a list down to refresh it, as the member's finger would. */
    static void refresh(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing alone never calls the listener, so it is read from the library's private
        // field and called by hand; a rename there breaks this.
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Each row of a class list, as its class name and time line. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
            // Only each row's tv_name, from a row built fresh by the adapter.
            rows.add(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        return rows;
    }

    /** Opens the class of a list's row in Details, and waits for its booking status and spots. */
    Fragment open(Home home, ListView list, int row, int button) throws InterruptedException {
        // The button is pressed on a freshly built row view, not on the one on screen.
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        until(() -> home.getSupportFragmentManager().findFragmentById(R.id.flo_container) != null);
        View details = home.getSupportFragmentManager().findFragmentById(R.id.flo_container).getView();
        // Both: the spinner gone and tv_current filled, so the spots are showing.
        until(() -> details.findViewById(R.id.rl_load).getVisibility() == View.GONE
                && ((TextView) details.findViewById(R.id.tv_current)).getText().length() > 0);
        return home.getSupportFragmentManager().findFragmentById(R.id.flo_container);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A call to the gym server, as another client of it would make it. */
    JsonElement call(String method, String address) throws Exception {
        // address is relative to BASE_URL, query included.
        HttpURLConnection connection = (HttpURLConnection) new URL(APIUtils.BASE_URL + address).openConnection();
        connection.setRequestMethod(method);
        int status = connection.getResponseCode();
        // Error answers come from the error stream, so the body of a 4xx or 5xx answer still
        // parses.
        try (InputStreamReader body = new InputStreamReader(status < 400 ? connection.getInputStream() : connection.getErrorStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(body);
        }
    }

    /** The club's classes on a day, as the gym server lists them. */
    JsonArray schedule(int club, LocalDate day) throws Exception {
        // LocalDate prints as, say, 2024-06-15, for both ends of a one-day range; category 3 is
        // the app's own filter.
        return call("GET", "scheduling/class-schedule?" + KEY + "&StoreID=" + club + "&FromDate=" + day + "&ToDate=" + day + "&FilterByCategoryId=3").getAsJsonArray();
    }

    /** The rows that a list shows for these classes: "Title AltTitle". */
    static List<String> names(Iterable<JsonElement> classes) {
        List<String> names = new ArrayList<>();
        for (JsonElement element : classes) {
            // A class without AltTitle makes get() return null and this throw.
            names.add(element.getAsJsonObject().get("Title").getAsString() + " " + element.getAsJsonObject().get("AltTitle").getAsString());
        }
        return names;
    }

    static int scheduleId(JsonElement roster) {
        return roster.getAsJsonObject().get("ScheduleId").getAsInt();
    }

    /** Whether the member stands on the roster of a class at Carrollwood, as the gym server says. */
    boolean booked(int member, int scheduleId) throws Exception {
        // Matches the raw JSON: the id followed by a comma, so 50101 never matches 501010. UserId
        // must not be the last field of its entry.
        return call("GET", "scheduling/class-roster?" + KEY + "&StoreId=" + CARROLLWOOD + "&ClassScheduleId=" + scheduleId)
                .toString().contains("\"UserId\":" + member + ",");
    }

    int book(int member, int club, int scheduleId) throws Exception {
        // Returns the new booking's id; an answer without BookingId throws.
        return call("POST", "scheduling/class-booking?" + KEY + "&UserId=" + member + "&StoreId=" + club + "&ScheduleId=" + scheduleId)
                .getAsJsonObject().get("BookingId").getAsInt();
    }
}
