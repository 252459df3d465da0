/*
 * Checks the Classes and My Schedule tabs of Home against the gym server. Most tests book Jane
 * into classes directly on the server, sign her in through AppRun and drive the calendar. They
 * then compare the list rows with the server's own schedule turned into "Title AltTitle" names.
 * The bookings decide which rows each list should hold: Classes leaves Jane's bookings out, and My
 * Schedule shows only them. The last test builds AdapterCalendar on its own and reads the static
 * days array right after building each adapter.
 */
package com.norvinex;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.norvinex.adapter.AdapterCalendar;
import com.norvinex.fragment.Classes;
import com.norvinex.fragment.My_Schedule;
import com.norvinex.helper.QTSHelp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ClassesTest extends AppRun {
    /**
     * Formats the month header the way the calendar prints it, for example "June 2024", in US
     * English whatever the device locale.
     */
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US);

    @Test
    public void theCalendarMovesByMonthsButNotBeforeThisOne() throws Exception {
        Home home = signedIn();
        tab(home, R.id.ln_classes);
        View screen = home.findViewById(R.id.flo_container2);
        TextView month = screen.findViewById(R.id.lbMonthyear);
        View previous = screen.findViewById(R.id.previous);
        // The calendar opens on the current month with previous hidden, so no earlier month can be
        // reached.
        assertEquals(LocalDate.now().format(MONTH), month.getText().toString());
        assertEquals(View.GONE, previous.getVisibility());
        // One step forward shows previous, and one step back hides it again. The lower bound is
        // the current month, not the first month visited.
        screen.findViewById(R.id.next).performClick();
        assertEquals(LocalDate.now().plusMonths(1).format(MONTH), month.getText().toString());
        assertEquals(View.VISIBLE, previous.getVisibility());
        previous.performClick();
        assertEquals(LocalDate.now().format(MONTH), month.getText().toString());
        assertEquals(View.GONE, previous.getVisibility());
    }

    @Test
    public void pickingADayListsItsClassesByTimeLeavingOutTheMembersBookings() throws Exception {
        Home home = signedIn();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        JsonArray classes = schedule(CARROLLWOOD, tomorrow);
        // Removing the third class both books it for Jane and drops it from the expected list. The
        // list should then hold every other class of the day, in the server's order.
        book(JANE, CARROLLWOOD, scheduleId(classes.remove(2)));
        tab(home, R.id.ln_classes);
        // If tomorrow falls in the next month, tapDay first presses next until the header matches.
        pickDay(home.getSupportFragmentManager().findFragmentById(R.id.flo_container2), tomorrow);
        // All of the day's other classes, early ones too: the day is not today.
        assertEquals(names(classes), rows((ListView) home.findViewById(R.id.lv_classes)));
    }

    @Test
    public void myScheduleListsTheMembersBookedClassesOfThePickedDay() throws Exception {
        Home home = signedIn();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        JsonArray classes = schedule(CARROLLWOOD, tomorrow);
        // Booked fifth class first, then second, yet the expected rows are second then fifth. The
        // list follows the schedule's order, not the order of booking.
        book(JANE, CARROLLWOOD, scheduleId(classes.get(4)));
        book(JANE, CARROLLWOOD, scheduleId(classes.get(1)));
        tab(home, R.id.ln_my_schedule);
        Fragment mySchedule = home.getSupportFragmentManager().findFragmentById(R.id.flo_container3);
        pickDay(mySchedule, tomorrow);
        List<String> booked = names(Arrays.asList(classes.get(1), classes.get(4)));
        assertEquals(booked, rows((ListView) home.findViewById(R.id.lv_my_schedule)));
        // The next day holds none of Jane's bookings, so the list empties and the no-classes label
        // shows. Going back to tomorrow must hide the label again.
        pickDay(mySchedule, tomorrow.plusDays(1));
        assertTrue(rows((ListView) home.findViewById(R.id.lv_my_schedule)).isEmpty());
        assertEquals(View.VISIBLE, mySchedule.getView().findViewById(R.id.tv_no_claases).getVisibility());
        pickDay(mySchedule, tomorrow);
        assertEquals(View.GONE, mySchedule.getView().findViewById(R.id.tv_no_claases).getVisibility());
    }

    @Test
    public void aDayInJanuaryOfNextYearLoadsItsClasses() throws Exception {
        // Mid-January of next year, so tapDay has to step the calendar across a year boundary.
        LocalDate january = LocalDate.of(LocalDate.now().getYear() + 1, 1, 15);
        JsonArray classes = schedule(CARROLLWOOD, january);
        JsonElement booked = classes.remove(2);
        // Booked before sign-in, so the first load of either tab already sees it.
        book(JANE, CARROLLWOOD, scheduleId(booked));
        Home home = signedIn();
        tab(home, R.id.ln_classes);
        pickDay(home.getSupportFragmentManager().findFragmentById(R.id.flo_container2), january);
        assertEquals(names(classes), rows((ListView) home.findViewById(R.id.lv_classes)));
        tab(home, R.id.ln_my_schedule);
        pickDay(home.getSupportFragmentManager().findFragmentById(R.id.flo_container3), january);
        assertEquals(names(Arrays.asList(booked)), rows((ListView) home.findViewById(R.id.lv_my_schedule)));
        // Previous also shows on My Schedule in any month after the current one.
        assertEquals(View.VISIBLE, home.findViewById(R.id.flo_container3).findViewById(R.id.previous).getVisibility());
    }

    @Test
    public void aReloadWhileAnswersAreStillComingListsEachClassOnce() throws Exception {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        JsonArray classes = schedule(CARROLLWOOD, tomorrow);
        book(JANE, CARROLLWOOD, scheduleId(classes.remove(0)));
        Home home = signedIn();
        // Neither tab is clicked; each screen is reached through its fragment container.
        pickDay(home.getSupportFragmentManager().findFragmentById(R.id.flo_container2), tomorrow);
        pickDay(home.getSupportFragmentManager().findFragmentById(R.id.flo_container3), tomorrow);
        // Four reloads start back to back while earlier answers are still on the way. The rows
        // must still list each class exactly once.
        for (int twice = 0; twice < 2; twice++) {
            refresh(Classes.reshLayout);
            refresh(My_Schedule.reshLayout);
        }
        // Real time for the network answers, which do not follow the looper's clock.
        Thread.sleep(500);
        settle();
        until(() -> !Classes.checkLoad && !My_Schedule.checkLoad);
        assertEquals(names(classes), rows((ListView) home.findViewById(R.id.lv_classes)));
        // Exactly one row: the single class booked above.
        assertEquals(1, rows((ListView) home.findViewById(R.id.lv_my_schedule)).size());
    }

    @Test
    public void rosterChecksThatCantReachTheGymStopTheLoading() throws Exception {
        Home home = signedIn();
        // Unlike pickDay, tapDay does not wait for the load to end, so both screens are still
        // loading when the server goes away.
        for (int screen : new int[]{R.id.flo_container2, R.id.flo_container3}) {
            tapDay(home.getSupportFragmentManager().findFragmentById(screen), LocalDate.now().plusDays(1));
        }
        // The day's schedules have come; the gym goes away before the roster checks.
        Thread.sleep(500);
        gym.stop();
        settle();
        until(() -> !Classes.checkLoad && !My_Schedule.checkLoad);
        // Both spinners must be hidden and both load flags cleared, so a failed roster call has to
        // end the load as a finished one does.
        assertEquals(View.GONE, home.findViewById(R.id.flo_container2).findViewById(R.id.rl_load).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.flo_container3).findViewById(R.id.rl_load).getVisibility());
    }

    /** The calendar grid: each cell shows only its own marks, the month's days, on any device. */
    @Test
    public void calendarCellsShowTheirOwnDayAndMarksWhateverTheLocale() {
        Context context = RuntimeEnvironment.getApplication();
        // Gives the adapter a saved screen width to size its cells by.
        QTSHelp.SetWidthDevice(context, 700);
        GridView grid = new GridView(context);
        // The third argument is the index of the picked cell; -1 picks none.
        AdapterCalendar thisMonth = new AdapterCalendar(context, Calendar.getInstance(), -1);
        // Entries read as day number, a dot, then a mark; today's cell holds the day number
        // followed by ".d".
        int today = Arrays.asList(AdapterCalendar.days).indexOf(LocalDate.now().getDayOfMonth() + ".d");
        View cell = thisMonth.getView(today, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.img_boder2).getVisibility());
        // Reusing today's view for another cell (7, or 8 when today is 7) must clear today's
        // border. getView therefore has to reset the marks on a recycled view.
        thisMonth.getView(today == 7 ? 8 : 7, cell, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.img_boder2).getVisibility());

        // June 2024 starts on a Saturday: six cells of May, then thirty days, in six weeks even
        // where weeks start on Monday.
        Calendar june = Calendar.getInstance(Locale.GERMANY);
        june.set(2024, Calendar.JUNE, 1);
        AdapterCalendar juneGrid = new AdapterCalendar(context, june, -1);
        assertEquals(42, AdapterCalendar.days.length);
        // June 1 sits at cell 6 after six May cells at 0 to 5, so June 30 is at 6 + 29 = 35.
        assertEquals("30", AdapterCalendar.days[35].replaceAll("\\..*", ""));
        cell = juneGrid.getView(0, null, grid);
        // Cell 0 is a May day and is drawn gray; cell 20 is June 15 (6 + 14) and is not.
        assertEquals(Color.GRAY, ((TextView) cell.findViewById(R.id.date)).getCurrentTextColor());
        juneGrid.getView(20, cell, grid);
        assertNotEquals(Color.GRAY, ((TextView) cell.findViewById(R.id.date)).getCurrentTextColor());

        // A picked day is marked in any month from this one on, next year's too, and in no earlier one.
        Calendar month = Calendar.getInstance();
        month.set(month.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        // Picking cell 20 marks cell 20; on the recycled view, cell 21 then shows no mark.
        cell = new AdapterCalendar(context, month, 20).getView(20, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.img_boder).getVisibility());
        new AdapterCalendar(context, month, 20).getView(21, cell, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.img_boder).getVisibility());
        // Two years back from next January's year gives December of last year, a month before this
        // one, where even the picked cell stays unmarked.
        month.set(month.get(Calendar.YEAR) - 2, Calendar.DECEMBER, 1);
        cell = new AdapterCalendar(context, month, 20).getView(20, null, grid);
        assertEquals(View.GONE, cell.findViewById(R.id.img_boder).getVisibility());
    }
}
