/*
 * Orders app rows by their "name" label using String.compareTo, so uppercase labels sort before
 * lowercase ones.
 */
package navi.android.binary;

import android.content.ContentValues;

import java.util.Comparator;

public class AppsNameComparator implements Comparator<ContentValues> {

    @Override
    public int compare(ContentValues cv1, ContentValues cv2) {
        String app1 = cv1.getAsString("name");
        String app2 = cv2.getAsString("name");
        return app1.compareTo(app2);
    }

}
