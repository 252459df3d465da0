/*
 * Checks where the splash screen leads: to Login without a saved login, to Login when the saved
 * member can't be loaded, and to Home when it can, with the member and clubs loaded and two
 * sensitive record strings kept out of the log.
 */
package com.norvinex;

import android.widget.TextView;

import com.norvinex.helper.QTSConstrains;
import com.norvinex.helper.QTSHelp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppRun {
    @Test
    public void withNoSavedLoginSplashOpensLogin() throws Exception {
        assertTrue(launch() instanceof Login);
    }

    @Test
    public void aSavedLoginThatCantBeLoadedOpensLogin() throws Exception {
        QTSHelp.setIsFLogin(RuntimeEnvironment.getApplication(), true);
        QTSHelp.setStoreID(RuntimeEnvironment.getApplication(), CARROLLWOOD);
        // Launches first with user id 59999 and then with JANE's id while the gym is stopped; both
        // launches must fall back to Login.
        QTSHelp.setUserID(RuntimeEnvironment.getApplication(), 59999);
        assertTrue(launch() instanceof Login);
        QTSHelp.setUserID(RuntimeEnvironment.getApplication(), JANE);
        gym.stop();
        assertTrue(launch() instanceof Login);
    }

    @Test
    public void withASavedLoginSplashLoadsTheMemberAndClubsAndOpensHome() throws Exception {
        Home home = signedIn();
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            // No log line may contain either of these two strings.
            assertFalse(line.msg, line.msg.contains("812 Bayview Ave") || line.msg.contains("RG0050101"));
        }
        assertEquals("Jane", QTSConstrains.userInfo.getFirstName());
        // All five clubs are loaded, but arrLocationName holds only one name.
        assertEquals(5, QTSConstrains.arrLocation.size());
        assertEquals("[Riverside Gym - Carrollwood]", QTSConstrains.arrLocationName.toString());
        assertEquals("Hi Jane!", ((TextView) home.findViewById(R.id.tv_hi_user)).getText().toString());
    }
}
