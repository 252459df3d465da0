/*
 * Drives the class Details screen through Robolectric against the gym backend in gym, checking its
 * text, its Book and check-in or cancel controls, its toasts and the intents it starts for calling
 * and directions. Most tests start from a signed-in Home, pick tomorrow on the Classes or My
 * Schedule screen and open one row, so what Details shows depends on server data prepared
 * beforehand with book or the status-update call. Failure tests use the API key "revoked" or stop
 * the gym, then wait until the screen gives its controls back. Geocoding is replaced by a shadow
 * that knows a single street.
 */
package com.norvinex;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.norvinex.fragment.Details;
import com.norvinex.helper.QTSConstrains;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the geocoder shadow for every test here, so the Details screen and
 * getLocationFromAddress both get its answers.
 */
@Config(shadows = DetailsTest.OneAddressGeocoder.class)
public class DetailsTest extends AppRun {
    /**
     * Fixed when the instance is created, so the day picked on a screen and the day used to fetch
     * the roster agree within one test, even across midnight.
     */
    private final LocalDate tomorrow = LocalDate.now().plusDays(1);

    /** The device's geocoder, knowing one street. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Replaces Geocoder.getFromLocationName: a name starting with the one known street gives
         * one US address at fixed coordinates, and anything else gives an empty list, whatever
         * maxResults asks for.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (name.startsWith("14310 N Dale Mabry Hwy")) {
                Address address = new Address(Locale.US);
                address.setLatitude(28.0653);
                address.setLongitude(-82.5053);
                found.add(address);
            }
            return found;
        }
    }

    /** Jane opens tomorrow's class in this row of the Classes screen. */
    private Fragment openFromClasses(Home home, int row) throws Exception {
        // Switches to the Classes tab and picks tomorrow in the fragment held by that tab's
        // container before a row is opened.
        tab(home, R.id.ln_classes);
        pickDay(home.getSupportFragmentManager().findFragmentById(R.id.flo_container2), tomorrow);
        // The row index is a position in the list's adapter, and the tv_book view of that row is
        // the one tapped to open Details.
        return open(home, (ListView) home.findViewById(R.id.lv_classes), row, R.id.tv_book);
    }

    /**
     * Reads a TextView inside the Details view; an id that is not a TextView fails with a
     * ClassCastException.
     */
    private static String text(Fragment details, int id) {
        return ((TextView) details.getView().findViewById(id)).getText().toString();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view with this id, read from the Details
     * view.
     */
    private static int shown(Fragment details, int id) {
        return details.getView().findViewById(id).getVisibility();
    }

    @Test
    public void detailsShowTheClassTheClubAndBookForAClassNotBooked() throws Exception {
        // Row 0 has no booking yet, so Book is shown and the check-in row is GONE.
        Fragment details = openFromClasses(signedIn(), 0);
        assertEquals("Sunrise Spin 06:00 AM - 06:45 AM", text(details, R.id.tv_name1));
        assertEquals("with Ana L", text(details, R.id.tv_name2));
        // Formatted in US English, so day and month names are English and the day of the month
        // always has two digits.
        assertEquals(tomorrow.format(DateTimeFormatter.ofPattern("EEEE, MMMM dd, yyyy", Locale.US)), text(details, R.id.tv_date));
        assertEquals("current availability: 20 open slot of 20", text(details, R.id.tv_current));
        assertEquals("Riverside Gym - Carrollwood", text(details, R.id.tv_location2));
        assertEquals("14310 N Dale Mabry Hwy, Tampa, FL 33618", text(details, R.id.tv_location4));
        assertEquals("555-010-0141", text(details, R.id.tv_phone));
        assertEquals(View.VISIBLE, shown(details, R.id.tv_book));
        assertEquals(View.GONE, shown(details, R.id.ln_check));
    }

    @Test
    public void bookingSucceedsAndShowsTheCheckInRow() throws Exception {
        Fragment details = openFromClasses(signedIn(), 1);
        details.getView().findViewById(R.id.tv_book).performClick();
        // Waits for the success toast, then checks the screen, which now shows the check-in row,
        // and the server, which must hold a booking for the same roster entry.
        until(() -> "Success!".equals(toast()));
        assertEquals(View.VISIBLE, shown(details, R.id.ln_check));
        // Element 1 of tomorrow's roster is taken to be the class in list row 1 that was opened.
        assertTrue(booked(JANE, scheduleId(schedule(CARROLLWOOD, tomorrow).get(1))));
    }

    @Test
    public void bookingAFullClassShowsTheServersMessage() throws Exception {
        JsonArray classes = schedule(CARROLLWOOD, tomorrow);
        // The class is found by its name, and this index among the roster's names is also used as
        // the list row opened below.
        int coreBlast = names(classes).indexOf("Core Blast 07:15 PM - 08:00 PM");
        // Another member books the class first; the test expects the member's own booking to be
        // refused with the server's message.
        book(SAM, CARROLLWOOD, scheduleId(classes.get(coreBlast)));
        Fragment details = openFromClasses(signedIn(), coreBlast);
        details.getView().findViewById(R.id.tv_book).performClick();
        until(() -> toast() != null);
        assertEquals("This class is full.", toast());
        // Book may come back after the toast appears, so the test waits for it before checking
        // that no check-in row appeared.
        until(() -> shown(details, R.id.tv_book) == View.VISIBLE);
        assertEquals(View.GONE, shown(details, R.id.ln_check));
    }

    @Test
    public void aBookedClassChecksInThenCancels() throws Exception {
        // Element 3 of tomorrow's roster is booked on the server before sign-in, so it is the one
        // class My Schedule lists for that day and row 0 opens it.
        int scheduleId = scheduleId(schedule(CARROLLWOOD, tomorrow).get(3));
        book(JANE, CARROLLWOOD, scheduleId);
        Home home = signedIn();
        tab(home, R.id.ln_my_schedule);
        pickDay(home.getSupportFragmentManager().findFragmentById(R.id.flo_container3), tomorrow);
        // Opened through the row's check-in view, Details shows the check-in row instead of Book.
        Fragment details = open(home, (ListView) home.findViewById(R.id.lv_my_schedule), 0, R.id.tv_checkin);
        assertEquals(View.VISIBLE, shown(details, R.id.ln_check));
        assertEquals(View.GONE, shown(details, R.id.tv_book));

        // Check-in leaves the check-in row in place; the cancel after it turns the screen back to
        // Book.
        details.getView().findViewById(R.id.tv_check_in).performClick();
        until(() -> "You are checked in.".equals(toast()));
        assertEquals(View.VISIBLE, shown(details, R.id.ln_check));

        details.getView().findViewById(R.id.tv_cancel_book).performClick();
        until(() -> "Your booking is cancelled.".equals(toast()));
        assertEquals(View.VISIBLE, shown(details, R.id.tv_book));
        assertEquals(View.GONE, shown(details, R.id.ln_check));
        // settle lets the My Schedule list reload after the cancel, which must leave it without
        // rows.
        settle();
        assertTrue(rows((ListView) home.findViewById(R.id.lv_my_schedule)).isEmpty());
    }

    /**
     * Taps a button of Details (the gym, if asked, going away once its first answer has come), and
     * waits until the failure is told and that button or row is back.
     */
    private void failsAndComesBack(Fragment details, int button, int back, boolean stopGym) throws InterruptedException {
        // Clears earlier toasts so the wait below can only match a toast raised by this tap.
        ShadowToast.reset();
        details.getView().findViewById(button).performClick();
        if (stopGym) {
            // Half a second lets the gym give its first answer before it stops, so a later step of
            // the tapped action fails instead of the first.
            Thread.sleep(500);
            gym.stop();
        }
        // All three must hold together: the generic error toast, the given view visible again and
        // the rl_load overlay gone.
        until(() -> "Something went wrong, please try again.".equals(toast()) && shown(details, back) == View.VISIBLE
                && shown(details, R.id.rl_load) == View.GONE);
    }

    @Test
    public void aBookingThatFailsSaysSoAndGivesTheButtonBack() throws Exception {
        Fragment details = openFromClasses(signedIn(), 1);
        // The first tap runs with the API key set to "revoked"; the second runs with the gym
        // stopped, so two different failures must each end the same way.
        QTSConstrains.APIkey = "revoked";
        failsAndComesBack(details, R.id.tv_book, R.id.tv_book, false);
        gym.stop();
        failsAndComesBack(details, R.id.tv_book, R.id.tv_book, false);
    }

    @Test
    public void aCheckInOrCancelThatFailsGivesTheRowBack() throws Exception {
        int scheduleId = scheduleId(schedule(CARROLLWOOD, tomorrow).get(3));
        int booking = book(JANE, CARROLLWOOD, scheduleId);
        Home home = signedIn();
        tab(home, R.id.ln_my_schedule);
        pickDay(home.getSupportFragmentManager().findFragmentById(R.id.flo_container3), tomorrow);
        Fragment details = open(home, (ListView) home.findViewById(R.id.lv_my_schedule), 0, R.id.tv_checkin);
        // The front desk cancels the booking meanwhile: there is nothing to check in.
        call("POST", "scheduling/booking-status-update?" + KEY + "&StoreId=" + CARROLLWOOD + "&UserId=" + JANE + "&StatusId=3&BookingId=" + booking);
        // The check-in fails, and the whole check-in row, not only its button, must come back.
        failsAndComesBack(details, R.id.tv_check_in, R.id.ln_check, false);
        // Booking again lets the next check-in find a booking, so only the stopped gym makes it
        // fail.
        book(JANE, CARROLLWOOD, scheduleId);
        // The gym goes away once the booking is found, before the check-in reaches it.
        failsAndComesBack(details, R.id.tv_check_in, R.id.ln_check, true);
        // The gym is still stopped, so the cancel fails in the same way.
        failsAndComesBack(details, R.id.tv_cancel_book, R.id.ln_check, false);
    }

    @Test
    public void detailsWhoseBookingStatusCantBeHadStillLetTheMemberGoBack() throws Exception {
        Home home = signedIn();
        tab(home, R.id.ln_classes);
        pickDay(home.getSupportFragmentManager().findFragmentById(R.id.flo_container2), tomorrow);
        // Stopping the gym after the list has loaded leaves a row to tap, while Details can no
        // longer learn whether the class is booked.
        gym.stop();
        ((ListView) home.findViewById(R.id.lv_classes)).getAdapter().getView(0, null, null).findViewById(R.id.tv_book).performClick();
        // Details reaches flo_container asynchronously, so the test waits for it before reading
        // its views.
        until(() -> home.getSupportFragmentManager().findFragmentById(R.id.flo_container) != null);
        Fragment details = home.getSupportFragmentManager().findFragmentById(R.id.flo_container);
        until(() -> shown(details, R.id.rl_load) == View.GONE && "Something went wrong, please try again.".equals(toast()));
        // With the booking status unknown, neither Book nor the check-in row is offered.
        assertEquals(View.GONE, shown(details, R.id.tv_book));
        assertEquals(View.GONE, shown(details, R.id.ln_check));
    }

    @Test
    public void callingTheClubAsksForThePermissionFirst() throws Exception {
        Home home = signedIn();
        Fragment details = openFromClasses(home, 0);
        details.getView().findViewById(R.id.tv_call_now).performClick();
        // Without CALL_PHONE the first tap only requests that one permission; Robolectric records
        // the request as a started REQUEST_PERMISSIONS activity.
        assertEquals(Collections.singletonList(Manifest.permission.CALL_PHONE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        // After the grant, a second tap starts ACTION_CALL with the club's number as a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.getView().findViewById(R.id.tv_call_now).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-010-0141", call.getDataString());
    }

    @Test
    public void directionsNavigateToTheClubsAddress() throws Exception {
        Home home = signedIn();
        // Directions pass the club's address text as the navigation query rather than coordinates.
        openFromClasses(home, 0).getView().findViewById(R.id.tv_get).performClick();
        Intent directions = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("google.navigation:q=14310 N Dale Mabry Hwy, Tampa, FL 33618", directions.getData().toString());
    }

    @Test
    public void backReturnsToTheListDetailsCameFrom() throws Exception {
        Home home = signedIn();
        // Back hides the Details container and shows the Classes container that Details was opened
        // from.
        openFromClasses(home, 0).getView().findViewById(R.id.img_back).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.flo_container).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.flo_container2).getVisibility());
    }

    @Test
    public void anAddressBecomesAMapPointOrNullWhenNothingIsFound() {
        // The fragment is never attached here; the method takes its Context as an argument.
        Details details = new Details();
        LatLng point = details.getLocationFromAddress(RuntimeEnvironment.getApplication(), "14310 N Dale Mabry Hwy, Tampa, FL 33618");
        // Both coordinates come from the shadow geocoder, so they must match to within 1e-9; an
        // unknown address gets an empty list, for which the method returns null.
        assertEquals(28.0653, point.latitude, 1e-9);
        assertEquals(-82.5053, point.longitude, 1e-9);
        assertNull(details.getLocationFromAddress(RuntimeEnvironment.getApplication(), "nowhere"));
    }
}
