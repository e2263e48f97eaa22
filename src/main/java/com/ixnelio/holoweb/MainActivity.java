/*
 * Launcher activity that picks its content layout from the isTablet boolean resource, so resource
 * qualifiers decide between the tablet and phone main screens, and fills the options menu from its
 * menu resource.
 */
package com.ixnelio.holoweb;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/** The launcher activity: shows the phone or the tablet main screen. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getBoolean(R.bool.isTablet)
                ? R.layout.tablet_main_activity
                : R.layout.phone_main_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }
}
