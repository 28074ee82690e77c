/*
 * Drives the home screen and settings together, the way a user moves between them. setUp builds
 * MainActivity, which opens settings on its first start, and backs out of settings so isFirst is
 * stored false. showSettings takes the intent home just started, stops home and builds
 * SettingsActivity from it; back finishes settings and restarts home so it applies what changed.
 * The tests check that choices reach the home screen and reappear in settings, and that a shortcut
 * added through AppSelector starts its app until it is removed.
 */
package navi.android.binary;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import static navi.android.binary.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    ActivityController<MainActivity> home;
    MainActivity main;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        // The first start opens settings.
        back(showSettings());
    }

    SettingsActivity showSettings() {
        Intent open = shadowOf(main).getNextStartedActivity();
        // Home is paused and stopped before settings is built, the order used when a new activity
        // covers it, so back can restart it.
        home.pause().stop();
        return Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
    }

    SettingsActivity openSettings() {
        // A long press on the one zone is how the home screen opens settings.
        main.viewOne.performLongClick();
        return showSettings();
    }

    void back(SettingsActivity settings) {
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        home.restart().start().resume();
    }

    @Test
    public void choicesShowOnTheHomeScreenAndWhenSettingsOpensAgain() {
        // Settings has been shown, so a later start goes straight to the home screen.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
        SettingsActivity settings = openSettings();
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_ttb)).isChecked());
        assertTrue(settings.cbIndication.isChecked());
        // Both clicks go through the listeners, which save at once, so nothing depends on how
        // settings is left.
        settings.findViewById(R.id.rb_ltr).performClick();
        settings.cbIndication.performClick();
        back(settings);
        assertEquals(View.VISIBLE, main.llScrollHorizontal.getVisibility());
        assertEquals(View.GONE, main.llScrollVertical.getVisibility());
        // With indication off, the horizontal marker is transparent.
        assertEquals(Color.TRANSPARENT, ((GradientDrawable) main.hIndicationOne.getBackground()).getColor().getDefaultColor());

        settings = openSettings();
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_ltr)).isChecked());
        assertFalse(settings.cbIndication.isChecked());
    }

    @Test
    public void shortcutsAreAddedThroughAppSelectorAndRemovedByLongPress() {
        install("x.app");
        SettingsActivity settings = openSettings();
        settings.tvAdd.performClick();
        Intent select = shadowOf(settings).getNextStartedActivity();
        AppSelector selector = Robolectric.buildActivity(AppSelector.class, select).setup().get();
        idle();
        int row = names(selector.adapter).indexOf("x.app.Main");
        // Opens the key dialog for x.app; one then zero enters "10".
        selector.lvList.performItemClick(null, row, row);
        selector.tvOne.performClick();
        selector.tvZero.performClick();
        selector.tvDone.performClick();
        // Hands the selector's result to onActivityResult as the system would, which stores the
        // key and reloads the list.
        shadowOf(settings).receiveResult(select, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals("10 : x.app", settings.lvShortcuts.getItemAtPosition(0));
        // The key in use goes to the next AppSelector, which refuses it.
        settings.tvAdd.performClick();
        assertEquals(Arrays.asList("10"), shadowOf(settings).getNextStartedActivity().getStringArrayListExtra("keys"));
        back(settings);
        tap("10", main.viewZero, main.viewOne, main.viewDone);
        assertEquals("x.app", started(main));

        settings = openSettings();
        // Removes key "10" from the store and leaves the list empty.
        settings.lvShortcuts.getOnItemLongClickListener().onItemLongClick(settings.lvShortcuts, null, 0, 0);
        assertEquals(0, settings.lvShortcuts.getCount());
        back(settings);
        // The removed key no longer starts x.app.
        tap("10", main.viewZero, main.viewOne, main.viewDone);
        assertNull(started(main));
    }
}
