package com.norvinex;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClassesTest extends AppRun {
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US);

    @Test
    public void theCalendarMovesByMonthsButNotBeforeThisOne() throws Exception {
        Home home = signedIn();
        tab(home, R.id.ln_classes);
        View screen = home.findViewById(R.id.flo_container2);
        TextView month = screen.findViewById(R.id.lbMonthyear);
        View previous = screen.findViewById(R.id.previous);
        assertEquals(LocalDate.now().format(MONTH), month.getText().toString());
        assertEquals(View.GONE, previous.getVisibility());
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
        book(JANE, CARROLLWOOD, scheduleId(classes.remove(2)));
        tab(home, R.id.ln_classes);
        pickDay(home.getSupportFragmentManager().findFragmentById(R.id.flo_container2), tomorrow);
        // All of the day's other classes, early ones too: the day is not today.
        assertEquals(names(classes), rows((ListView) home.findViewById(R.id.lv_classes)));
    }

    @Test
    public void myScheduleListsTheMembersBookedClassesOfThePickedDay() throws Exception {
        Home home = signedIn();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        JsonArray classes = schedule(CARROLLWOOD, tomorrow);
        book(JANE, CARROLLWOOD, scheduleId(classes.get(4)));
        book(JANE, CARROLLWOOD, scheduleId(classes.get(1)));
        tab(home, R.id.ln_my_schedule);
        Fragment mySchedule = home.getSupportFragmentManager().findFragmentById(R.id.flo_container3);
        pickDay(mySchedule, tomorrow);
        List<String> booked = names(Arrays.asList(classes.get(1), classes.get(4)));
        assertEquals(booked, rows((ListView) home.findViewById(R.id.lv_my_schedule)));
        pickDay(mySchedule, tomorrow.plusDays(1));
        assertTrue(rows((ListView) home.findViewById(R.id.lv_my_schedule)).isEmpty());
        assertEquals(View.VISIBLE, mySchedule.getView().findViewById(R.id.tv_no_claases).getVisibility());
    }
}
