/*
 * Robolectric tests that start MainActivity and check which main layout it inflated: by default
 * the phone screen with its bottom bar and options menu, and under the large qualifier the tablet
 * screen. The phone test also prints the menu item titles to standard output.
 */
package com.ixnelio.holoweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.Menu;
import android.widget.PopupMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Starts the app as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithThePhoneScreenAndItsMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The edit field is looked up inside the UrlBar view, so it must be a descendant of it,
        // not merely present somewhere on screen.
        assertNotNull(activity.findViewById(R.id.UrlBar).findViewById(R.id.UrlBarUrlEdit));
        assertNotNull(activity.findViewById(R.id.BottomBar));
        // The dummy focus layout appears only on the tablet screen, so its absence confirms the
        // phone layout was chosen.
        assertNull(activity.findViewById(R.id.DummyLayoutToSteelFuckingFocusOnUrlEditText));
        // A PopupMenu only supplies an empty Menu to inflate into, since no options menu is opened
        // here.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.UrlBar)).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertEquals(activity.getString(R.string.Preferences), menu.findItem(R.id.MainActivity_MenuPreferences).getTitle());
        StringBuilder shown = new StringBuilder("MainActivity shows the phone screen; menu:");
        for (int i = 0; i < menu.size(); i++) shown.append(" [").append(menu.getItem(i).getTitle()).append(']');
        System.out.println(shown);
    }

    /**
     * The large qualifier makes isTablet resolve to true, so the same activity code picks the
     * tablet layout.
     */
    @Test
    @Config(qualifiers = "large")
    public void startsWithTheTabletScreenOnALargeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.DummyLayoutToSteelFuckingFocusOnUrlEditText));
        assertNotNull(activity.findViewById(R.id.UrlBar).findViewById(R.id.UrlBarLeftLayout));
        assertNull(activity.findViewById(R.id.BottomBar));
    }
}
