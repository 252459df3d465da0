package com.norvinex;

import android.widget.TextView;

import com.norvinex.helper.QTSConstrains;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppRun {
    @Test
    public void withNoSavedLoginSplashOpensLogin() throws Exception {
        assertTrue(launch() instanceof Login);
    }

    @Test
    public void withASavedLoginSplashLoadsTheMemberAndClubsAndOpensHome() throws Exception {
        Home home = signedIn();
        assertEquals("Jane", QTSConstrains.userInfo.getFirstName());
        assertEquals(5, QTSConstrains.arrLocation.size());
        assertEquals("[Riverside Gym - Carrollwood]", QTSConstrains.arrLocationName.toString());
        assertEquals("Hi Jane!", ((TextView) home.findViewById(R.id.tv_hi_user)).getText().toString());
    }
}
