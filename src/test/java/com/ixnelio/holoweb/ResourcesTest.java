/*
 * Reflection-driven checks that every constant in the app's R class and in the add-on framework's
 * R class names a real compiled resource, and that those resources load: drawables, animations,
 * animators, the raw changelog, layouts, menus, string arrays and preference screens. A
 * MainActivity started before each test provides the Resources and LayoutInflater used for every
 * lookup. The helper constants() gathers the int fields of an R nested class, and most tests loop
 * over them, so a new resource is covered without editing the test. A few tests pin specific
 * values: paired array lengths, the six settings headers and the history row's look.
 */
package com.ixnelio.holoweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/** Both R classes against the resources that aapt compiled from src/main/res. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Both classes resolve through the same Resources object, so framework constants are checked
     * exactly like the app's own.
     */
    private static final Class<?>[] R_CLASSES = {R.class, org.quatavio.addons.framework.R.class};
    /**
     * Namespace URI used to read android:id attributes from menu XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private Activity activity;
    private Resources resources;

    @Before
    public void setUp() {
        // Each test gets a fresh activity, so fragments added by one test do not carry into
        // another.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        resources = activity.getResources();
    }

    /**
     * Only public int fields are kept; int[] fields such as styleable arrays fail the int.class
     * check, so on styleable only the index constants remain.
     */
    private static List<Field> constants(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (field.getType() == int.class) fields.add(field);
        }
        return fields;
    }

    @Test
    public void everyConstantIsTheResourceOfItsTypeAndName() throws Exception {
        for (Class<?> rClass : R_CLASSES) {
            for (Class<?> type : rClass.getClasses()) {
                // Styleable fields are attribute indexes, not resource ids, so they are checked
                // separately by styleablesListTheirAttributes.
                if (type.getSimpleName().equals("styleable")) continue;
                for (Field field : constants(type)) {
                    int id = field.getInt(null);
                    String where = rClass.getName() + "." + type.getSimpleName() + "." + field.getName();
                    assertEquals(where, type.getSimpleName(), resources.getResourceTypeName(id));
                    // Field names use underscores where resource names have dots, so an entry
                    // named A.B has field A_B; the entry name is mapped the same way before
                    // comparing.
                    assertEquals(where, field.getName(), resources.getResourceEntryName(id).replace('.', '_'));
                }
            }
        }
    }

    @Test
    public void styleablesListTheirAttributes() throws Exception {
        for (Class<?> rClass : R_CLASSES) {
            Class<?> styleable = Class.forName(rClass.getName() + "$styleable");
            for (Field index : constants(styleable)) {
                String name = index.getName();
                // An index field such as Foo_bar points into the int[] field Foo named by the text
                // before the first underscore. Example: Foo_android_text with value 2 means Foo[2]
                // must be the id of the attribute entry text.
                int[] attrs = (int[]) styleable.getField(name.substring(0, name.indexOf('_'))).get(null);
                // Platform attributes appear as android_<name> in the field, while
                // getResourceEntryName returns only <name>, so that prefix is removed.
                String attr = name.substring(name.indexOf('_') + 1).replace("android_", "");
                assertEquals(name, attr, resources.getResourceEntryName(attrs[index.getInt(null)]));
            }
        }
    }

    @Test
    public void fileResourcesLoad() throws Exception {
        for (Field field : constants(R.drawable.class)) {
            // A null theme resolves the drawable without theme attributes; each drawable,
            // animation and animator constant goes through its own loader, so a file that exists
            // but cannot be parsed fails.
            assertNotNull(field.getName(), resources.getDrawable(field.getInt(null), null));
        }
        for (Field field : constants(R.anim.class)) {
            assertNotNull(field.getName(), AnimationUtils.loadAnimation(activity, field.getInt(null)));
        }
        for (Field field : constants(R.animator.class)) {
            assertNotNull(field.getName(), AnimatorInflater.loadAnimator(activity, field.getInt(null)));
        }
        try (InputStream changelog = resources.openRawResource(R.raw.changelog)) {
            // read() returns -1 on an empty stream and 0 for a zero byte, so this requires the
            // changelog to begin with a nonzero byte.
            assertTrue(changelog.read() > 0);
        }
    }

    @Test
    public void pairedArraysHaveEqualLengths() {
        // Each row pairs a display-text array with its stored-value array, whose entries are
        // matched by position, so their lengths must agree.
        int[][] pairs = {
            {R.array.PreferenceBubblePositionEntries, R.array.PreferenceBubblePositionValues},
            {R.array.PreferenceSwitchTabsMethodEntries, R.array.PreferenceSwitchTabsMethodValues},
            {R.array.PreferencePluginsEntries, R.array.PreferencePluginsValues},
            {R.array.DefaultBookmarksTitles, R.array.DefaultBookmarksUrls},
        };
        for (int[] pair : pairs) {
            String[] first = resources.getStringArray(pair[0]);
            // Only the first array must be nonempty; equal length then makes the second nonempty
            // too.
            assertTrue(first.length > 0);
            assertEquals(resources.getResourceEntryName(pair[0]), first.length, resources.getStringArray(pair[1]).length);
        }
    }

    /**
     * Adds the id of the view and of every descendant, depth first; views without an id add
     * View.NO_ID, which only pads the set.
     */
    private static void collectIds(View view, Set<Integer> ids) {
        ids.add(view.getId());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectIds(group.getChildAt(i), ids);
        }
    }

    @Test
    public void everyLayoutInflatesAndEveryIdIsFound() throws Exception {
        Set<Integer> ids = new HashSet<>();
        LayoutInflater inflater = activity.getLayoutInflater();
        for (Field field : constants(R.layout.class)) {
            // A null parent lets each layout inflate on its own; an inflation error in any layout
            // fails the whole test.
            collectIds(inflater.inflate(field.getInt(null), null), ids);
        }
        // Menus keep their groups, which may hold no item, so their ids are read from the menu files.
        for (Field field : constants(R.menu.class)) {
            XmlResourceParser menu = resources.getXml(field.getInt(null));
            while (menu.next() != XmlPullParser.END_DOCUMENT) {
                // Every start tag is read, not just item and group, and a tag without android:id
                // adds the default 0.
                if (menu.getEventType() == XmlPullParser.START_TAG) ids.add(menu.getAttributeResourceValue(ANDROID, "id", 0));
            }
        }
        for (Class<?> rClass : R_CLASSES) {
            for (Field field : constants(Class.forName(rClass.getName() + "$id"))) {
                // Every id constant of both R classes must appear in some layout or menu, so an id
                // that is declared but used by none of them fails here.
                assertTrue(field.getName(), ids.contains(field.getInt(null)));
            }
        }
    }

    @Test
    public void historyRowShowsTheBookmarkStateAndTheFaviconFrame() {
        View row = activity.getLayoutInflater().inflate(R.layout.history_row, null);
        CheckBox star = row.findViewById(R.id.HistoryRow_BookmarkStar);
        star.setChecked(true);
        // getCurrent() returns the state-list child drawn for the present checked state; checked
        // and unchecked must pick different drawables.
        Drawable bookmarked = star.getButtonDrawable().getCurrent();
        star.setChecked(false);
        assertNotSame(bookmarked, star.getButtonDrawable().getCurrent());
        // The cast requires the thumbnail background to be a GradientDrawable, whose fill and
        // corner radius must match the color and dimension resources.
        GradientDrawable frame = (GradientDrawable) row.findViewById(R.id.ThumbnailContainer).getBackground();
        assertEquals(resources.getColor(R.color.bookmarkListFaviconBackground, null), frame.getColor().getDefaultColor());
        assertEquals(resources.getDimension(R.dimen.list_favicon_corner_radius), frame.getCornerRadius(), 0);
    }

    /** The settings activity that lists the headers. */
    public static class SettingsActivity extends PreferenceActivity {
    }

    @Test
    public void headersHaveSixTitles() {
        // The activity is only created; the headers are parsed straight from the XML by this call,
        // not through onBuildHeaders.
        PreferenceActivity preferences = Robolectric.buildActivity(SettingsActivity.class).create().get();
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        preferences.loadHeadersFromResource(R.xml.preferences_headers, headers);
        int[] titles = {
            R.string.PreferenceHeaderGeneralSettingsTitle, R.string.PreferenceHeaderBrowserSettingsTitle,
            R.string.PreferenceHeaderPrivacySettingsTitle, R.string.PreferenceHeaderAccessibilityTitle,
            R.string.PreferenceHeaderAddonsTitle, R.string.PreferenceHeaderAboutTitle,
        };
        assertEquals(titles.length, headers.size());
        // Header i must carry title resource i, so reordering the headers file fails even if all
        // six titles remain.
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], headers.get(i).titleRes);
    }

    /** A settings screen, as the settings activity shows it. */
    public static class ScreenFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The screen's XML id comes from the "screen" argument, so setArguments must be called
            // before the fragment is added; without it getArguments() returns null and this line
            // throws.
            addPreferencesFromResource(getArguments().getInt("screen"));
        }
    }

    /**
     * Walks a preference tree depth first, asserting that each ListPreference has as many entries
     * as entry values, and returns how many preferences were visited, counting groups as well as
     * their children. Example: a screen with one category holding two lists returns 3.
     */
    private static int checkListPreferences(PreferenceGroup group) {
        int count = 0;
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) count += checkListPreferences((PreferenceGroup) preference);
            if (preference instanceof ListPreference) {
                ListPreference list = (ListPreference) preference;
                // A missing entries or values array makes .length throw, so each list must declare
                // both.
                assertEquals(list.getKey(), list.getEntries().length, list.getEntryValues().length);
            }
            count++;
        }
        return count;
    }

    @Test
    public void everySettingsScreenLoads() throws Exception {
        for (Field field : constants(R.xml.class)) {
            // The headers file is a header list rather than a preference screen, so it is not
            // loaded as one.
            if (field.getInt(null) == R.xml.preferences_headers) continue;
            ScreenFragment screen = new ScreenFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("screen", field.getInt(null));
            screen.setArguments(arguments);
            // commitNow() adds the fragment at once, so onCreate has run and the preference screen
            // is filled before it is counted; each screen is added to the same container on top of
            // the earlier ones.
            activity.getFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
            // A count of zero means the screen file held no preferences.
            assertTrue(field.getName(), checkListPreferences(screen.getPreferenceScreen()) > 0);
        }
    }
}
