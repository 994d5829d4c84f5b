/*
 * Runs the launch path under Robolectric. The splash must start MainActivity and finish, and the
 * copied favourites database must then open empty and store and find a favourite.
 */
package com.cydanix.example.king.contactbackup;

import android.content.Intent;

import com.cydanix.example.king.contactbackup.Database.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashCopiesTheDatabaseAndOpensMain() {
        Phone.setUp();
        SplashHomeActivity splash = Robolectric.buildActivity(SplashHomeActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // MainActivity is built from the captured intent, so it starts exactly as the splash
        // requested.
        Robolectric.buildActivity(MainActivity.class, next).setup();

        DBAdapter dbAdapter = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // Zero rows shows that the database copied from the asset starts with no favourites.
        assertEquals(0, dbAdapter.GetRowCountofTable());
        dbAdapter.saveFavData("Ann", "555-0100");
        // The lookup is by number, and a match returns that number.
        assertEquals("555-0100", dbAdapter.getSingleFavData("555-0100"));
    }
}
