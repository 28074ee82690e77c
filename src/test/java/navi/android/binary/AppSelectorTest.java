/*
 * Checks AppSelector, which lists launchable apps and assigns a binary key to one of them. setUp
 * installs two apps through MainActivityTest.install, opens the selector with "11" passed as a key
 * already in use, and idles so the app list has loaded before each test.
 */
package navi.android.binary;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static navi.android.binary.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSelectorTest {

    AppSelector selector;

    @Before
    public void setUp() {
        // Background work runs on the calling thread during setup; its results arrive on the main
        // looper at idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("zeta.app");
        install("Beta.app");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AppSelector.class);
        open.putStringArrayListExtra("keys", new ArrayList<>(Arrays.asList("11")));
        selector = Robolectric.buildActivity(AppSelector.class, open).setup().get();
        idle();
    }

    @Test
    public void listsShowAllAppsFirstThenAppsByNameAndFilters() {
        // "Show All Apps" leads the list, and "Binary" sits between "Beta.app.Main" and
        // "zeta.app.Main".
        assertEquals(Arrays.asList("Show All Apps", "Beta.app.Main", "Binary", "zeta.app.Main"), names(selector.adapter));
        // The search matches "ZETA" to "zeta" regardless of case and leaves out the "Show All
        // Apps" row.
        selector.etSearch.setText("ZETA");
        idle();
        assertEquals(Arrays.asList("zeta.app.Main"), names(selector.adapter));
    }

    @Test
    public void keyDialogReturnsTheAppAndANewKeyOnly() {
        // Position 3 is zeta.app.Main in the list above, so the key dialog opens for it.
        selector.lvList.performItemClick(null, 3, 3);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        selector.tvOne.performClick();
        selector.tvOne.performClick();
        assertEquals("11", selector.tvEnteredKey.getText().toString());
        selector.tvDone.performClick();
        // "11" is among the keys passed in, so it is refused and the selector stays open.
        assertEquals("Key already exists !\nRemove it or Enter new key !", ShadowToast.getTextOfLatestToast());
        assertFalse(selector.isFinishing());

        // A long press on Done clears the entry, so "10" is typed from empty.
        selector.tvDone.performLongClick();
        assertEquals("", selector.tvEnteredKey.getText().toString());
        selector.tvOne.performClick();
        selector.tvZero.performClick();
        selector.tvDone.performClick();
        assertTrue(selector.isFinishing());
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(selector).getResultCode());
        Intent result = shadowOf(selector).getResultIntent();
        assertEquals("zeta.app", result.getStringExtra("returnedApp"));
        assertEquals("10", result.getStringExtra("returnedKey"));
    }

    @Test
    public void longPressOnARowOffersAppInfoAndUninstall() {
        for (int option = 0; option < 2; option++) {
            // Position 1 is Beta.app; option 0 opens the app details screen and option 1 the
            // delete action, each with a package: URI.
            selector.lvList.getOnItemLongClickListener().onItemLongClick(selector.lvList, null, 1, 1);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
            Intent next = shadowOf(selector).getNextStartedActivity();
            assertEquals(option == 0 ? Settings.ACTION_APPLICATION_DETAILS_SETTINGS : Intent.ACTION_DELETE, next.getAction());
            assertEquals("package:Beta.app", next.getDataString());
        }
    }
}
