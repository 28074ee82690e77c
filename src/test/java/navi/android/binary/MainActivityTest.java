/*
 * Checks MainActivity, the home screen where taps on a zero zone and a one zone followed by Done
 * form a binary key that starts the app stored for it. setUp stores isFirst false so that starts
 * skip settings. It also opens a ShortcutStore on the same database file the activity reads, so
 * rows added here are the activity's shortcuts. The static helpers are shared with AppSelectorTest
 * and SettingsActivityTest through a static import. Each test installs launchable apps, builds the
 * activity and drives it with clicks, looper idles and lifecycle calls.
 */
package navi.android.binary;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app;
    SharedPreferences sp;
    ShortcutStore store;

    @Before
    public void setUp() {
        // Runs each AsyncTask's background work at once; onPostExecute waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences("sp", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is in place before any activity in the test
        // reads it.
        sp.edit().putBoolean("isFirst", false).commit();
        store = new ShortcutStore(app);
    }

    /**
     * Registers one activity named pkg + ".Main" that answers MAIN with LAUNCHER, so launcher
     * queries find it and the lists show that class name, as in "x.app.Main"; an existing activity
     * is not added twice.
     */
    static void install(String pkg) {
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, filter);
    }

    static void idle() {
        // Runs the main looper's queued tasks, which is where the AsyncTask results land after the
        // executor override in setUp.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each start is seen only once;
        // null means nothing has started since the last call.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getPackageName();
    }

    static void tap(String key, View zero, View one, View done) {
        // '0' clicks zero and any other character clicks one, so "011" becomes zero, one, one,
        // then Done.
        for (char c : key.toCharArray())
            (c == '0' ? zero : one).performClick();
        done.performClick();
    }

    static List<String> names(AppsAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((ContentValues) adapter.getItem(i)).getAsString("name"));
        return names;
    }

    MainActivity start() {
        // setup() runs create, start and resume; idle() then lets the app list finish loading.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    @Test
    public void keyEntryStartsTheMatchingAppInBothDirections() {
        install("x.app");
        store.add("01", "x.app");
        MainActivity a = start();
        // The same checks run on the vertical zones and then on the horizontal h- zones of one
        // activity.
        for (View[] zones : new View[][]{{a.viewZero, a.viewOne, a.viewDone}, {a.hViewZero, a.hViewOne, a.hViewDone}}) {
            tap("01", zones[0], zones[1], zones[2]);
            assertEquals("x.app", started(a));
            // "011" matches no stored key, so nothing starts.
            tap("011", zones[0], zones[1], zones[2]);
            assertNull(started(a));
            // The entry starts afresh after a key that matched nothing.
            tap("01", zones[0], zones[1], zones[2]);
            assertEquals("x.app", started(a));
            // A long-press on Done clears what was entered.
            zones[1].performClick();
            zones[2].performLongClick();
            // The long press vibrates and drops the pending "1"; without the clear, the next entry
            // would be "101" and start nothing.
            assertTrue(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
            tap("01", zones[0], zones[1], zones[2]);
            assertEquals("x.app", started(a));
        }
    }

    @Test
    public void showAllAppsListsSortsFiltersAndStartsApps() {
        install("zeta.app");
        install("Beta.app");
        store.add("1", "Show All Apps");
        MainActivity a = start();
        // The list stays hidden until the key stored for "Show All Apps" is entered.
        assertEquals(View.GONE, a.llMainApps.getVisibility());
        tap("1", a.viewZero, a.viewOne, a.viewDone);
        assertEquals(View.VISIBLE, a.llMainApps.getVisibility());
        // Unlike the list in AppSelector, this list has no "Show All Apps" row.
        assertEquals(Arrays.asList("Beta.app.Main", "Binary", "zeta.app.Main"), names(a.adapter));

        // This app is installed after the first load, so it appears only once the refresh runs.
        install("alpha.app");
        // A second tap before the first refresh is done still lists each app once.
        a.ivRefresh.performClick();
        a.ivRefresh.performClick();
        idle();
        // Uppercase letters sort before lowercase here, so "Beta" and "Binary" come before
        // "alpha.app.Main", which comes before "zeta.app.Main".
        assertEquals(Arrays.asList("Beta.app.Main", "Binary", "alpha.app.Main", "zeta.app.Main"), names(a.adapter));

        a.etMainAppsSearch.setText("ALP");
        idle();
        assertEquals(Arrays.asList("alpha.app.Main"), names(a.adapter));
        // After the filter, alpha.app.Main is the only row, at position 0.
        a.lvMain.performItemClick(null, 0, 0);
        assertEquals("alpha.app", started(a));
    }

    @Test
    public void backAndHomeHideTheListAndClearTheEntry() {
        install("x.app");
        store.add("1", "Show All Apps");
        store.add("0", "x.app");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        tap("1", a.viewZero, a.viewOne, a.viewDone);
        a.etMainAppsSearch.setText("zzz");
        a.viewOne.performClick();
        // Back must clear the "1" entered after the search; otherwise the next key would read "10"
        // and not match "0".
        a.onBackPressed();
        assertEquals(View.GONE, a.llMainApps.getVisibility());
        assertEquals("", a.etMainAppsSearch.getText().toString());
        tap("0", a.viewZero, a.viewOne, a.viewDone);
        assertEquals("x.app", started(a));

        tap("1", a.viewZero, a.viewOne, a.viewDone);
        a.etMainAppsSearch.setText("zzz");
        // A new home intent while the activity is up acts like back: the list is hidden and the
        // search is cleared.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        assertEquals(View.GONE, a.llMainApps.getVisibility());
        assertEquals("", a.etMainAppsSearch.getText().toString());
    }

    @Test
    public void aRemovedAppIsDroppedFromTheList() {
        install("gone.app");
        MainActivity a = start();
        // The count is taken while the app is still installed, to show that the click removes
        // exactly one row.
        int count = a.adapter.getCount();
        // The launcher still names the app, but its activity is gone.
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        spm.removePackage("gone.app");
        ResolveInfo stale = new ResolveInfo();
        stale.activityInfo = new ActivityInfo();
        stale.activityInfo.packageName = "gone.app";
        stale.activityInfo.name = "gone.app.Main";
        spm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage("gone.app"), stale);
        // Robolectric then fails starts of activities that are no longer registered, as a device
        // would, and the click below must handle that.
        shadowOf(app).checkActivities(true);

        // Drawn in a recycled row, it shows its own name and no icon.
        int row = names(a.adapter).indexOf("gone.app.Main");
        // 1 - row picks the other of the first two rows; a view built for that row is then rebound
        // to the gone app, proving that its old title and icon do not linger.
        View recycled = a.adapter.getView(1 - row, null, a.lvMain);
        a.adapter.getView(row, recycled, a.lvMain);
        assertEquals("gone.app.Main", ((TextView) recycled.findViewById(R.id.tv_title)).getText().toString());
        assertNull(((ImageView) recycled.findViewById(R.id.iv_icon)).getDrawable());

        a.lvMain.performItemClick(null, names(a.adapter).indexOf("gone.app.Main"), 0);
        assertEquals("App might be removed !", ShadowToast.getTextOfLatestToast());
        // The failed start drops the row from the adapter and shows a toast.
        assertEquals(count - 1, a.adapter.getCount());
        assertFalse(names(a.adapter).contains("gone.app.Main"));
    }

    @Test
    public void longPressOnARowOffersAppInfoAndUninstall() {
        install("x.app");
        MainActivity a = start();
        int row = names(a.adapter).indexOf("x.app.Main");
        for (int option = 0; option < 2; option++) {
            // Option 0 opens app details and option 1 the uninstall action, both with a package:
            // URI.
            a.lvMain.getOnItemLongClickListener().onItemLongClick(a.lvMain, null, row, row);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(option == 0 ? Settings.ACTION_APPLICATION_DETAILS_SETTINGS : "android.intent.action.UNINSTALL_PACKAGE", next.getAction());
            assertEquals("package:x.app", next.getDataString());
        }
    }

    @Test
    public void longPressOnZeroVibratesAndShowsALoadedAdUnlessHidden() {
        // The count lives in an array so the anonymous listener can change it. It is shared by
        // both passes, so a value still at 1 after the "ttmm" true pass means no second ad was
        // shown.
        final int[] closed = {0};
        for (boolean hidden : new boolean[]{false, true}) {
            sp.edit().putBoolean("ttmm", hidden).commit();
            MainActivity a = start();
            assertTrue(a.ads.isLoaded());
            // show() on this InterstitialAd calls onAdClosed at once, so the count moves as soon
            // as the ad is shown.
            a.ads.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    closed[0]++;
                }
            });
            a.hViewZero.performLongClick();
            assertTrue(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
            assertEquals(1, closed[0]);
        }
    }

    @Test
    public void comingBackFromSettingsAppliesItsChoices() {
        install("x.app");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        assertNotEquals(Color.TRANSPARENT, ((GradientDrawable) a.indicationOne.getBackground()).getColor().getDefaultColor());

        a.viewOne.performLongClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        store.add("1", "x.app");
        // Writes what Settings would save while MainActivity is away.
        sp.edit().putInt("views_direction", R.id.rb_ltr).putBoolean("indication", false).commit();
        // The restart path must reread the direction, indication and shortcuts: the horizontal
        // layout shows, its marker turns transparent, and the new "1" key works.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, a.llScrollHorizontal.getVisibility());
        assertEquals(View.GONE, a.llScrollVertical.getVisibility());
        assertEquals(Color.TRANSPARENT, ((GradientDrawable) a.hIndicationTwo.getBackground()).getColor().getDefaultColor());
        tap("1", a.hViewZero, a.hViewOne, a.hViewDone);
        assertEquals("x.app", started(a));

        // Through the home intent, and back to the defaults.
        a.hViewOne.performLongClick();
        sp.edit().putInt("views_direction", R.id.rb_ttb).putBoolean("indication", true).commit();
        // A plain MAIN intent arrives before the return, and the default values bring back the
        // vertical layout with a coloured marker.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, a.llScrollVertical.getVisibility());
        assertEquals(View.GONE, a.llScrollHorizontal.getVisibility());
        assertNotEquals(Color.TRANSPARENT, ((GradientDrawable) a.indicationOne.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void everyStartOpensSettingsUntilIsFirstIsStoredFalse() {
        // Clearing removes isFirst, which counts as a first start.
        sp.edit().clear().commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(SettingsActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // The direction chosen on that first visit shows on return.
        sp.edit().putInt("views_direction", R.id.rb_ltr).commit();
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, controller.get().llScrollHorizontal.getVisibility());

        // No SettingsActivity has run, so isFirst is still unset and a fresh start opens settings
        // again.
        assertEquals(SettingsActivity.class.getName(), shadowOf(start()).getNextStartedActivity().getComponent().getClassName());
        sp.edit().putBoolean("isFirst", false).commit();
        assertNull(shadowOf(start()).getNextStartedActivity());
    }
}
