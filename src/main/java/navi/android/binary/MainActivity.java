/*
 * A launcher screen where the user types a binary code by tapping a "zero" pad and a "one" pad,
 * then taps a "done" pad to launch the shortcut saved for that code or to show a searchable list
 * of every launchable app. Each tap appends to the shared query string, and lookForApp compares it
 * with the shortcuts read from ShortcutStore and then clears it. A vertical and a horizontal pad
 * layout carry the same handlers, and the "views_direction" preference picks which one is visible,
 * both at startup and after a visit to settings. AppsLoader fills the app list off the UI thread,
 * and long-pressing a row opens a dialog for app info or uninstall, after which the list reloads.
 */
package navi.android.binary;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MainActivity extends Activity {

    LinearLayout llMainApps, llScrollHorizontal, llScrollVertical;
    ListView lvMain;
    PackageManager pm;
    View viewZero, viewOne, viewDone, indicationOne, indicationTwo, hViewZero, hViewOne, hViewDone, hIndicationOne, hIndicationTwo;
    EditText etMainAppsSearch;
    ImageView ivRefresh;
    SharedPreferences sp;
    AlertDialog ad;
    Intent appInfo, appDelete;
    /**
     * Set to true wherever SettingsActivity is started from here; onNewIntent and onRestart
     * reapply the pad direction only while it is true, then reset it.
     */
    boolean isSettingsOpened = false;
    ShortcutStore store;
    /**
     * Each shortcut row carries "binary_" (the code) and "app_" (a package name or the marker
     * "Show All Apps"); each row in apps carries "package" and "name".
     */
    List<ContentValues> shortcuts, apps;
    /**
     * Digits entered so far, one character per tap: tapping one, zero, one gives "101". It is
     * cleared by a long press on done, by lookForApp and by back.
     */
    String query = "";
    AppsAdapter adapter;
    /**
     * The row last long-pressed in the list; it is set before the dialog is shown so the dialog's
     * handler builds its package URI from it.
     */
    ContentValues selected;
    InterstitialAd ads;
    /**
     * Read once from the "ttmm" preference in onCreate; while true, neither a done tap nor a long
     * press on zero shows the interstitial.
     */
    boolean isToHideAds;
    Intent setts;
    ObjectAnimator animVerticle, animHorizontal;
    Vibrator v;
    GradientDrawable gd;
    Random ran;
    /**
     * Palette for the indicator dots; a random index from 0 to 7 is drawn with
     * nextInt(colors.length).
     */
    int colors[] = new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.YELLOW, Color.MAGENTA, Color.CYAN,Color.DKGRAY};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        llScrollVertical = findViewById(R.id.ll_scroll_vertical);
        viewZero = llScrollVertical.findViewById(R.id.view_zero);
        viewOne = llScrollVertical.findViewById(R.id.view_one);
        viewDone = llScrollVertical.findViewById(R.id.view_done);

        indicationOne = llScrollVertical.findViewById(R.id.indication_one);
        indicationTwo = llScrollVertical.findViewById(R.id.indication_two);

        llMainApps = findViewById(R.id.ll_main_apps);
        lvMain = llMainApps.findViewById(R.id.lv_main_apps);
        etMainAppsSearch = llMainApps.findViewById(R.id.et_main_apps_search);
        ivRefresh = llMainApps.findViewById(R.id.iv_refresh);

        llScrollHorizontal = findViewById(R.id.ll_scroll_horizontal);
        hViewZero = llScrollHorizontal.findViewById(R.id.horizontal_view_zero);
        hViewOne = llScrollHorizontal.findViewById(R.id.horizontal_view_one);
        hViewDone = llScrollHorizontal.findViewById(R.id.horizontal_view_done);

        hIndicationOne=llScrollHorizontal.findViewById(R.id.h_indication_one);
        hIndicationTwo=llScrollHorizontal.findViewById(R.id.h_indication_two);




        // Private preferences file; this screen reads the keys "ttmm", "isFirst",
        // "views_direction" and "indication" from it.
        sp = getApplicationContext().getSharedPreferences("sp", Context.MODE_PRIVATE);

        pm = getPackageManager();
        setts = new Intent(this, SettingsActivity.class);

        isToHideAds = sp.getBoolean("ttmm", false);

        apps = new ArrayList<>();
        // The adapter is built around this same list instance, and AppsLoader changes it in place
        // with clear and addAll rather than assigning a new list to the field.
        adapter = new AppsAdapter(this, apps);
        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        lvMain.setAdapter(adapter);
        // The list view stays empty until this first load reaches onPostExecute.
        new AppsLoader().execute(pm);


        viewZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query += "0";
            }
        });


        viewOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                query += "1";
            }
        });


        // A long press on one opens settings; the flag is set first so the return path knows to
        // re-read the direction preference.
        viewOne.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isSettingsOpened = true;
                startActivity(setts);
                return true;
            }
        });


        hViewZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                query += "0";
            }
        });


        hViewOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                query += "1";
            }
        });



        hViewOne.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isSettingsOpened = true;
                startActivity(setts);
                return true;
            }
        });



        // Flashes the done pad from transparent to dark gray and back over 500 ms as feedback for
        // a reset; the ArgbEvaluator blends colour channels, since plain int interpolation of
        // packed colours would give wrong in-between colours.
        animVerticle = ObjectAnimator.ofInt(viewDone, "backgroundColor", Color.TRANSPARENT, Color.DKGRAY, Color.TRANSPARENT);
        animVerticle.setDuration(500);
        animVerticle.setEvaluator(new ArgbEvaluator());



        animHorizontal = ObjectAnimator.ofInt(hViewDone, "backgroundColor", Color.TRANSPARENT, Color.DKGRAY, Color.TRANSPARENT);
        animHorizontal.setDuration(500);
        animHorizontal.setEvaluator(new ArgbEvaluator());





        viewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lookForApp();
            }
        });



        hViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lookForApp();
            }
        });



        // Builds the dialog that the list's long-press handler shows, so it has to exist before
        // any row can be long-pressed.
        makeDlg();

        // A long press on done discards the partial code, with a vibration and a flash to confirm
        // it.
        viewDone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                vibrate();
                query = "";
                animVerticle.start();
                return true;
            }
        });




        hViewDone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                vibrate();
                query = "";
                animHorizontal.start();
                return true;
            }
        });



        store = new ShortcutStore(this);

        // Shortcuts are read here once, and read again in onNewIntent and onRestart.
        shortcuts = store.getAll();


        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ContentValues cv = (ContentValues) adapterView.getItemAtPosition(i);
                try {
                    // No launch intent (null) or no activity means the entry is stale, so it is
                    // dropped from the list instead of only reporting an error.
                    startActivity(pm.getLaunchIntentForPackage(cv.getAsString("package")));
                } catch (ActivityNotFoundException | NullPointerException ex) {
                    apps.remove(cv);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(MainActivity.this, "App might be removed !", Toast.LENGTH_SHORT).show();

                } catch (Exception ex) {
                    Toast.makeText(MainActivity.this, "Oops !\nError : " + ex.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Returning true consumes the long press, so the row's click handler does not also launch
        // the app.
        lvMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                selected = (ContentValues) adapterView.getItemAtPosition(i);
                ad.show();

                return true;
            }
        });


        // With no stored value the default true applies, so settings opens at startup.
        if (sp.getBoolean("isFirst", true)) {
            isSettingsOpened = true;
            startActivity(setts);
        }


        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        ads = new InterstitialAd(this);
        ads.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Reloading when an ad is closed keeps a fresh ad ready; the show calls check isLoaded
        // first.
        ads.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }
        });
        loadAd();



        // The preference holds a radio button id. Only the left-to-right choice changes visibility
        // here; otherwise the layout's own visibility stands.
        if (sp.getInt("views_direction", R.id.rb_ttb) == R.id.rb_ltr) {

            llScrollVertical.setVisibility(View.GONE);
            llScrollHorizontal.setVisibility(View.VISIBLE);
        }



        etMainAppsSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke filters the list through the adapter's Filter; clearing the text
                // on hide re-runs this with an empty string.
                adapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        // A long press on zero only vibrates and shows an ad when allowed and loaded; the query is
        // left untouched.
        viewZero.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                vibrate();
                if (!isToHideAds)
                    if (ads.isLoaded())
                        ads.show();
                return true;
            }
        });



        hViewZero.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                vibrate();
                if (!isToHideAds)
                    if (ads.isLoaded())
                        ads.show();
                return true;
            }
        });



        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh AsyncTask is created for each refresh because one AsyncTask instance can
                // be executed only once.
                new AppsLoader().execute(pm);
            }
        });

        // Creates ran and gd, which onRestart uses later. The single GradientDrawable is shared by
        // all four indicators, so recolouring it recolours every one of them.
        getIndicationBg();

        if (!sp.getBoolean("indication", true))
            gd.setColor(Color.TRANSPARENT);

        indicationOne.setBackground(gd);
        indicationTwo.setBackground(gd);
        hIndicationOne.setBackground(gd);
        hIndicationTwo.setBackground(gd);



        // Both intents are built once and reused; the dialog sets their package URI on each use.
        appInfo = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appDelete = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        // Asks the uninstaller to send a result back, which lets onActivityResult trigger the
        // reload.
        appDelete.putExtra(Intent.EXTRA_RETURN_RESULT, true);

    }



    /**
     * Vibrates for 200 ms, using VibrationEffect on API 26 and above and the older millisecond
     * overload below it.
     */
    void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            v.vibrate(200);
    }



    // Launches the shortcut whose binary code matches the entered query, then resets the query.
    void lookForApp() {
        try {
            // When ads are allowed, an ad is shown on every done tap, before the code is looked
            // up.
            if (!isToHideAds)
                if (ads.isLoaded())
                    ads.show();

            // The first shortcut whose code equals the query exactly wins; "01" and "1" are
            // different codes. If none matches, nothing opens.
            for (ContentValues val : shortcuts) {
                // A shortcut without a "binary_" value, or a package with no launch intent, raises
                // a NullPointerException, which the first catch ends without a message.
                if (val.getAsString("binary_").equals(query)) {
                    String app = val.getAsString("app_");

                    // This marker value opens the full app list instead of launching a package.
                    if (app.equals("Show All Apps")) {
                        Log.i("all", "triggered");
                        llMainApps.setVisibility(View.VISIBLE);
                    } else
                        startActivity(pm.getLaunchIntentForPackage(app));
                    break;
                }
            }


        } catch (ActivityNotFoundException | NullPointerException ex) {

        } catch (Exception e) {
            Toast.makeText(this, "Oops ! Error: " + e.toString(), Toast.LENGTH_SHORT).show();
        }
        // Clearing after the try means an unmatched or failed code also starts the next entry from
        // empty.
        query = "";
    }




    void loadAd() {
        // Builds a default request; it runs at startup and after each ad is closed.
        ads.loadAd(new AdRequest.Builder().build());
    }




    void makeDlg() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        // Index 0 is "App Info"; any other index takes the uninstall branch.
        b.setItems(new CharSequence[]{"App Info", "Uninstall"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                try {
                    if (i == 0) {
                        // Settings expects a "package:" URI, such as "package:com.example.app" for
                        // that package name.
                        appInfo.setData(Uri.parse("package:" + selected.getAsString("package")));
                        startActivity(appInfo);
                    } else {
                        appDelete.setData(Uri.parse("package:" + selected.getAsString("package")));
                        // The app list reloads in onActivityResult, once the uninstall is done.
                        startActivityForResult(appDelete, 0);
                    }
                } catch (Exception ex) {
                    Toast.makeText(MainActivity.this, "Oops something wrong ! Refresh apps !\n" + ex.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        });


        ad = b.create();
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads for any request code and any result, so it matches the installed apps
        // whether the uninstall was confirmed or cancelled.
        super.onActivityResult(requestCode, resultCode, data);
        new AppsLoader().execute(pm);
    }




    /**
     * Without a call to super, back never closes this screen; it only hides the list, clears the
     * search and resets the query.
     */
    @Override
    public void onBackPressed() {
        if (llMainApps.getVisibility() == View.VISIBLE) {
            etMainAppsSearch.setText("");
            llMainApps.setVisibility(View.GONE);
        }

        query = "";
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent hides the app list and clears its search, the same as back.
        if (llMainApps.getVisibility() == View.VISIBLE) {
            etMainAppsSearch.setText("");
            llMainApps.setVisibility(View.GONE);
        }

        if (shortcuts == null)
            shortcuts = new ArrayList<>();
        shortcuts.clear();
        if (store == null)
            store = new ShortcutStore(this);

        // The cleared list is replaced by a new one from the store, so only this assignment
        // decides what lookForApp sees.
        shortcuts = store.getAll();

        // The flag is set only where settings is opened, so the layout direction is
        // reapplied only after a visit there. Shortcuts are reloaded on every return because
        // settings may have changed them.
        if (isSettingsOpened) {
            isSettingsOpened = false;
            if (sp.getInt("views_direction", R.id.rb_ttb) == R.id.rb_ltr) {

                llScrollVertical.setVisibility(View.GONE);
                llScrollHorizontal.setVisibility(View.VISIBLE);
            } else {

                llScrollHorizontal.setVisibility(View.GONE);
                llScrollVertical.setVisibility(View.VISIBLE);
            }
        }


    }




    /**
     * Does the same reload as onNewIntent each time the activity comes back from being stopped,
     * and also draws a new random indicator colour.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (shortcuts == null)
            shortcuts = new ArrayList<>();
        shortcuts.clear();
        if (store == null)
            store = new ShortcutStore(this);

        shortcuts = store.getAll();


        if (isSettingsOpened) {
            isSettingsOpened = false;
            if (sp.getInt("views_direction", R.id.rb_ttb) == R.id.rb_ltr) {

                llScrollVertical.setVisibility(View.GONE);
                llScrollHorizontal.setVisibility(View.VISIBLE);
            } else {

                llScrollHorizontal.setVisibility(View.GONE);
                llScrollVertical.setVisibility(View.VISIBLE);
            }

        }

        // The "indication" preference is read again here, so turning it off in settings makes the
        // dots transparent on return.
        if (sp.getBoolean("indication", true))
            gd.setColor(colors[ran.nextInt(colors.length)]);
        else
            gd.setColor(Color.TRANSPARENT);


        indicationOne.setBackground(gd);
        indicationTwo.setBackground(gd);
        hIndicationOne.setBackground(gd);
        hIndicationTwo.setBackground(gd);


    }



    /**
     * Must run before onRestart, which uses ran and gd; onCreate calls it once.
     */
    void getIndicationBg() {
        ran = new Random();
        gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(colors[ran.nextInt(colors.length)]);
    }



    /**
     * Runs the launcher query off the UI thread. The shared apps list is only touched in
     * onPostExecute, which runs on the UI thread, so the adapter never sees it change from the
     * background.
     */
    @SuppressLint("StaticFieldLeak")
    class AppsLoader extends AsyncTask<PackageManager, Void, List<ContentValues>> {
        @Override
        protected List<ContentValues> doInBackground(PackageManager... pm_) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // pm_[0] is the PackageManager passed to execute; every call in this class passes pm.
            List<ResolveInfo> l = pm_[0].queryIntentActivities(intent, 0);
            List<ContentValues> list = new ArrayList<>();
            for (ResolveInfo info : l) {
                ContentValues val = new ContentValues();
                val.put("package", info.activityInfo.packageName);
                val.put("name", info.loadLabel(pm_[0]).toString());
                list.add(val);
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<ContentValues> l) {
            super.onPostExecute(l);
            // Clearing here, not before the query, lets a refresh replace entries even when
            // loaders overlap.
            apps.clear();
            apps.addAll(l);
            // Sorted with AppsNameComparator before the adapter is notified, so the view never
            // shows the unsorted order.
            Collections.sort(apps, new AppsNameComparator());
            adapter.notifyDataSetChanged();
        }
    }


}
