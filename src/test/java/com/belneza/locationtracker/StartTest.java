/*
 * Covers the two launch paths of ActivityMain. With no signed-in user, it starts
 * ActivityEditProfile in create mode and finishes itself. After signedInUser, it stays open and
 * shows the Setup and Track tabs.
 */
package com.belneza.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.belneza.locationtracker.activity.ActivityEditProfile;
import com.belneza.locationtracker.activity.ActivityMain;

import org.junit.Test;

/** The launcher opens registration on a new install, the main screen once signed in. */
public class StartTest extends AppTestBase {

    @Test
    public void newInstallOpensRegistration() {
        ActivityMain main = launchMain();

        // The registration screen is the next activity that ActivityMain started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEditProfile.class.getName(), next.getComponent().getClassName());
        assertEquals(ActivityEditProfile.VALUE_CREATE, next.getStringExtra(ActivityEditProfile.KEY_MODE));
        assertTrue(main.isFinishing());
    }

    @Test
    public void signedInUserSeesSetupAndTrackTabs() throws Exception {
        signedInUser("Asha", "female");

        ActivityMain main = launchMain();

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Setup", tabs.getTabAt(0).getText());
        assertEquals("Track", tabs.getTabAt(1).getText());
        // The Setup page's track id label is on screen.
        assertTrue(screenText(main).contains("Track Id: "));
    }
}
