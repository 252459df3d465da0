/*
 * Checks Home and the tab bar against the gym's live roster: the greeting and date, today's
 * classes still to come that the member has not booked, empty and error states on each list
 * screen, the rotating banner, the tab icons, the double-back exit and Home.checktimings. Expected
 * rows come from the server through upcoming() and are compared with the list after settle. A
 * class may start between working out the expectation and loading the screen, so
 * assertShowsUpcoming accepts either the list worked out before or one worked out again
 * afterwards.
 */
package com.norvinex;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.norvinex.fragment.Classes;
import com.norvinex.fragment.My_Schedule;
import com.norvinex.helper.QTSConstrains;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppRun {
    /** Today's classes at Jane's club that start after this minute and that she hasn't booked. */
    private List<JsonElement> upcoming() throws Exception {
        // Truncated to the minute; isAfter is strict, so a class starting in the current minute is
        // left out.
        LocalTime now = LocalTime.now().truncatedTo(ChronoUnit.MINUTES);
        List<JsonElement> later = new ArrayList<>();
        for (JsonElement roster : schedule(CARROLLWOOD, LocalDate.now())) {
            String start = roster.getAsJsonObject().get("StartTime").getAsString();
            // StartTime is parsed as "hh:mm a" in US English, so "07:15 PM" becomes 19:15; a class
            // is kept only if it starts after now and JANE holds no booking for it.
            if (LocalTime.parse(start, DateTimeFormatter.ofPattern("hh:mm a", Locale.US)).isAfter(now) && !booked(JANE, scheduleId(roster))) {
                later.add(roster);
            }
        }
        return later;
    }

    /** Home shows what upcoming() gives, worked out as the app starts or once it has loaded. */
    private void assertShowsUpcoming(Home home, List<String> before) throws Exception {
        settle();
        List<String> shown = rows((ListView) home.findViewById(R.id.lv_home));
        // Either list is accepted, which covers a class starting between the two computations.
        assertTrue(shown + " is not " + before, shown.equals(before) || shown.equals(names(upcoming())));
        // The tv_no_home message must be visible exactly when the list has no rows.
        assertEquals(shown.isEmpty(), home.findViewById(R.id.tv_no_home).getVisibility() == View.VISIBLE);
    }

    @Test
    public void homeGreetsTheMemberAndListsTodaysClassesStillToComeByTime() throws Exception {
        // Computed before sign-in so that a class starting during the load still matches one of
        // the two lists.
        List<String> before = names(upcoming());
        Home home = signedIn();
        assertEquals("Hi Jane!", ((TextView) home.findViewById(R.id.tv_hi_user)).getText().toString());
        // Uses the default locale and the current day, so it matches only if Home formats the date
        // the same way.
        assertEquals(new SimpleDateFormat("EEEE, MMMM dd, yyyy").format(new Date()),
                ((TextView) home.findViewById(R.id.tv_date)).getText().toString());
        assertShowsUpcoming(home, before);
    }

    @Test
    public void pullToRefreshLeavesOutAClassBookedMeanwhile() throws Exception {
        Home home = signedIn();
        List<JsonElement> upcoming = upcoming();
        // With no class left today there is nothing to book, and the test only checks that a
        // refresh still matches.
        if (!upcoming.isEmpty()) {
            book(JANE, CARROLLWOOD, scheduleId(upcoming.get(0)));
        }
        List<String> before = names(upcoming());
        refresh(home.findViewById(R.id.reshLayout));
        assertShowsUpcoming(home, before);
    }

    @Test
    public void homeListsClassesStillToComeOnADeviceInAnotherLanguage() throws Exception {
        Locale device = Locale.getDefault();
        // With Korean as the default locale, AM/PM markers and month names change, yet the list
        // and checktimings must still handle the English time strings.
        Locale.setDefault(Locale.KOREA);
        try {
            List<String> before = names(upcoming());
            assertShowsUpcoming(signedIn(), before);
            assertTrue(Home.checktimings("09:00 AM", "10:30 AM"));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void aMemberBookedIntoEveryClassOfTheDayIsToldThereAreNone() throws Exception {
        // Books every class of today, so Home has nothing to list and the Classes screen shows
        // tv_no_claases.
        for (JsonElement roster : schedule(CARROLLWOOD, LocalDate.now())) {
            book(JANE, CARROLLWOOD, scheduleId(roster));
        }
        Home home = signedIn();
        assertShowsUpcoming(home, new ArrayList<>());
        tab(home, R.id.ln_classes);
        assertEquals(View.VISIBLE, home.findViewById(R.id.flo_container2).findViewById(R.id.tv_no_claases).getVisibility());
    }

    @Test
    public void aDayWithoutClassesSaysSoOnEachScreen() throws Exception {
        gymWithoutClasses();
        Home home = signedIn();
        assertShowsUpcoming(home, new ArrayList<>());
        // Each pair is a tab and its screen's container; each screen must stop loading and show
        // the no-classes message.
        for (int[] tab : new int[][]{{R.id.ln_classes, R.id.flo_container2}, {R.id.ln_my_schedule, R.id.flo_container3}}) {
            tab(home, tab[0]);
            View screen = home.findViewById(tab[1]);
            assertEquals(View.GONE, screen.findViewById(R.id.rl_load).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_claases).getVisibility());
        }
    }

    @Test
    public void rosterAnswersWithAnHttpErrorLeaveTheListEmptyWithoutACrash() throws Exception {
        Home home = signedIn();
        // With ChainId set to "0", the test expects roster requests to fail, and the refreshed
        // list must be empty.
        QTSConstrains.ChainId = "0";
        refresh(home.findViewById(R.id.reshLayout));
        assertShowsUpcoming(home, new ArrayList<>());
    }

    @Test
    public void whenTheGymCantBeReachedEachScreenStopsLoadingAndSaysSo() throws Exception {
        Home home = signedIn();
        gym.stop();
        // Classes.reshLayout and My_Schedule.reshLayout are static fields of those fragments,
        // reached here directly.
        SwipeRefreshLayout[] lists = {home.findViewById(R.id.reshLayout), Classes.reshLayout, My_Schedule.reshLayout};
        for (SwipeRefreshLayout list : lists) {
            ShadowToast.reset();
            refresh(list);
            // Each refresh must raise the toast and clear its spinner; resetting toasts per list
            // keeps one screen's toast from satisfying the next.
            until(() -> "Could not load the classes, please try again.".equals(toast()) && !list.isRefreshing());
        }
        for (int screen : new int[]{R.id.flo_container2, R.id.flo_container3}) {
            // Tapping another day on each screen with the gym stopped must still hide the loader.
            tapDay(home.getSupportFragmentManager().findFragmentById(screen), LocalDate.now().plusDays(1));
            View loader = home.findViewById(screen).findViewById(R.id.rl_load);
            until(() -> loader.getVisibility() == View.GONE);
        }
    }

    @Test
    public void theBannerTurnsByItself() throws Exception {
        ViewPager banner = signedIn().findViewById(R.id.vpg_home);
        int first = banner.getCurrentItem();
        // The test treats the banner as three pages, so from page 2 the next page wraps to (2 + 1)
        // % 3 = 0.
        until(() -> banner.getCurrentItem() == (first + 1) % 3);
    }

    @Test
    public void theFourTabsSwitchScreensAndTheirIconsStates() throws Exception {
        Home home = signedIn();
        int[] tabs = {R.id.ln_classes, R.id.ln_my_schedule, R.id.ln_more, R.id.ln_home};
        // 0 marks Home, which has no container to check, though its icon is still checked.
        int[] screens = {R.id.flo_container2, R.id.flo_container3, R.id.flo_container4, 0};
        int[] icons = {R.id.img_classes, R.id.img_my_schedule, R.id.img_more, R.id.img_home};
        int[] off = {R.mipmap.tab_classes, R.mipmap.tab_myschedule, R.mipmap.tab_more, R.mipmap.tab_home};
        int[] on = {R.mipmap.tab_classes1, R.mipmap.tab_myschedule1, R.mipmap.tab_more1, R.mipmap.tab_home1};
        for (int tab = 0; tab < tabs.length; tab++) {
            tab(home, tabs[tab]);
            for (int other = 0; other < tabs.length; other++) {
                if (screens[other] != 0) {
                    assertEquals(other == tab, home.findViewById(screens[other]).getVisibility() == View.VISIBLE);
                }
                ImageView icon = home.findViewById(icons[other]);
                // Only the selected tab shows its "1" icon; every other tab keeps its plain icon.
                assertEquals(other == tab ? on[other] : off[other], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void backPressedTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
        Home home = signedIn();
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", toast());
        // 2100 ms is past the two-second window, so the next press only warns again and the press
        // after it, within the window, finishes Home.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void checktimingsIsTrueOnlyForAStartStrictlyBeforeTheOther() {
        assertTrue(Home.checktimings("09:00 AM", "10:30 AM"));
        assertTrue(Home.checktimings("11:30 AM", "12:15 PM"));
        // 12:30 AM is half past midnight and so comes before 01:00 AM; equal times and text that
        // is not a time give false.
        assertTrue(Home.checktimings("12:30 AM", "01:00 AM"));
        assertFalse(Home.checktimings("10:30 AM", "10:30 AM"));
        assertFalse(Home.checktimings("02:00 PM", "09:00 AM"));
        assertFalse(Home.checktimings("soon", "09:00 AM"));
    }
}
