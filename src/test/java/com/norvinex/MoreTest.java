/*
 * Covers the More tab: profile text and version, the body-scan link, email and call intents,
 * changing the home club from a list dialog, a refused booking at a club the member is not set up
 * for, and logout with confirmation. changeClub sets the Classes screen to tomorrow before the
 * club changes, so the reload this starts can be compared with the server's schedule for the new
 * club.
 */
package com.norvinex;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvinex.helper.QTSConstrains;
import com.norvinex.helper.QTSHelp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreTest extends AppRun {
    private final LocalDate tomorrow = LocalDate.now().plusDays(1);

    /**
     * Searches inside the More container, so ids also used on other screens resolve to More's
     * views.
     */
    private static String text(Home home, int id) {
        return ((TextView) home.findViewById(R.id.flo_container4).findViewById(id)).getText().toString();
    }

    /** Picks a club in More's list, with the Classes screen showing tomorrow. */
    private Home changeClub(int position) throws Exception {
        Home home = signedIn();
        tab(home, R.id.ln_classes);
        pickDay(home.getSupportFragmentManager().findFragmentById(R.id.flo_container2), tomorrow);
        tab(home, R.id.ln_more);
        home.findViewById(R.id.ln_location).performClick();
        // The club picker is the latest AlertDialog; its list is clicked with the adapter's row
        // view, as a tap would be.
        ListView clubs = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        clubs.performItemClick(clubs.getAdapter().getView(position, null, clubs), position, position);
        settle();
        // Waits for the static Classes.checkLoad flag to turn false once the new club's classes
        // have loaded.
        until(() -> !com.norvinex.fragment.Classes.checkLoad);
        return home;
    }

    @Test
    public void moreShowsTheMemberTheVersionAndItsLinksEmailAndCall() throws Exception {
        Home home = signedIn();
        tab(home, R.id.ln_more);
        assertEquals("Jane Rivera", text(home, R.id.tv_user));
        assertEquals("jane.rivera@example.com", text(home, R.id.tv_email));
        assertEquals("Version: 1.0", text(home, R.id.tv_version));

        home.findViewById(R.id.tv_bodyscan).performClick();
        assertEquals("https://studio.example/members/bodyscan/", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.img_email).performClick();
        // The email tap starts a chooser, and the ACTION_SEND intent is carried in its
        // EXTRA_INTENT.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // The permission is granted first so the tap starts the call straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.img_call).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-010-0123", call.getDataString());
    }

    @Test
    public void changingTheHomeClubReloadsTheScreensForIt() throws Exception {
        // Position 3 in the dialog is expected to be store 6902, whose roster for tomorrow must
        // now fill Classes.
        Home home = changeClub(3);
        assertEquals("Location updated!", toast());
        assertEquals("Riverside Gym - Westchase", text(home, R.id.tv_location));
        assertEquals(Integer.valueOf(6902), QTSConstrains.userLogin.getHomeStoreId());
        assertEquals(names(schedule(6902, tomorrow)), rows((ListView) home.findViewById(R.id.lv_classes)));
    }

    @Test
    public void bookingAtAClubTheMemberIsNotSetUpAtIsRefused() throws Exception {
        // The club at position 4 has classes, but the member can't book there, so the tap is
        // refused and Book stays visible.
        Home home = changeClub(4);
        tab(home, R.id.ln_classes);
        View details = open(home, (ListView) home.findViewById(R.id.lv_classes), 0, R.id.tv_book).getView();
        assertEquals("555-010-0145", ((TextView) details.findViewById(R.id.tv_phone)).getText().toString());
        details.findViewById(R.id.tv_book).performClick();
        assertEquals("You are not set up to book at this location, please contact support.", toast());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_book).getVisibility());
    }

    @Test
    public void logOutAsksFirstAndYesOpensLoginWithTheLoginForgotten() throws Exception {
        Home home = signedIn();
        tab(home, R.id.ln_more);
        home.findViewById(R.id.ln_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to Logout?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel closes the dialog and leaves Home open.
        settle();
        assertFalse(confirm.isShowing() || home.isFinishing());

        home.findViewById(R.id.ln_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(home.isFinishing());
        // Yes clears the saved login flag, finishes Home and starts Login next.
        assertFalse(QTSHelp.getIsFLogin(home));
        assertTrue(next(home) instanceof Login);
    }
}
