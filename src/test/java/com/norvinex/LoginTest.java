/*
 * Drives the Login screen: empty fields are refused with toasts, a wrong password or a failing
 * request shows a message and leaves the member signed out, and a good login saves the login flag
 * and the club and user ids, then opens Home. signIn launches the app afresh each time, types into
 * both fields and taps login.
 */
package com.norvinex;

import android.widget.EditText;

import com.norvinex.helper.QTSConstrains;
import com.norvinex.helper.QTSHelp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppRun {
    private Login signIn(String user, String password) throws Exception {
        // The cast relies on launch() landing on Login, which it does when no login is saved.
        Login login = (Login) launch();
        ((EditText) login.findViewById(R.id.edt_email)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    @Test
    public void anEmptyUserOrPasswordIsToldByAToast() throws Exception {
        // The user field is checked before the password, so each empty field gets its own toast.
        signIn("", "pass1234");
        assertEquals("Please enter User", toast());
        signIn("jane.rivera@example.com", "");
        assertEquals("Please enter Password", toast());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        Login login = signIn("jane.rivera@example.com", "pass12345");
        until(() -> toast() != null);
        assertEquals("The user name or password is incorrect.", toast());
        // The app stays on Login and the saved login flag stays false.
        assertTrue(!login.isFinishing() && !QTSHelp.getIsFLogin(login));
    }

    @Test
    public void aLoginAnsweredWithAnHttpErrorSaysSoAndUnlocksTheScreen() throws Exception {
        // With the API key set to "revoked", the login must show a failure toast and the progress
        // dialog must be closed afterwards.
        QTSConstrains.APIkey = "revoked";
        signIn("jane.rivera@example.com", "pass1234");
        until(() -> toast() != null);
        assertEquals("Login failed, please try again.", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGoodLoginIsSavedAndOpensHome() throws Exception {
        // An email with mixed case and a trailing space must still sign in.
        Home home = (Home) next(signIn("Jane.Rivera@example.com ", "pass1234"));
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            // Neither the password nor these two record strings may appear in any log line.
            assertFalse(line.msg, line.msg.contains("pass1234") || line.msg.contains("812 Bayview Ave") || line.msg.contains("RG0050101"));
        }
        assertTrue(QTSHelp.getIsFLogin(home));
        assertEquals(CARROLLWOOD, QTSHelp.getStoreID(RuntimeEnvironment.getApplication()));
        assertEquals(JANE, QTSHelp.getUserID(RuntimeEnvironment.getApplication()));
        assertEquals("Jane", QTSConstrains.userInfo.getFirstName());
    }
}
