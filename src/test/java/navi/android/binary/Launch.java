/*
 * Resolves the activity that answers a home intent and starts it from create to resume with that
 * intent. It then draws the window into a bitmap using native graphics and writes it to
 * target/home.png. Finally it prints the file path and the next activity the started one launched.
 */
package navi.android.binary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone's home button would, with Robolectric as the host: not a test, and
 * left out of the plain test command. Run it with `mvn test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
        // If no manifest activity answers the home intent, resolveActivity returns null and this
        // line throws.
        Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, home).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view as laid out by setup(); createBitmap throws on a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + png.getAbsolutePath());
        // In fresh preferences isFirst is unset, so, as MainActivityTest checks, the activity
        // started next is SettingsActivity.
        System.out.println("Started next: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
