/*
 * Lists the launchable apps so the user can pick one and bind it to a binary key typed in a
 * dialog, then returns both to the calling activity. onCreate builds the list, both dialogs and
 * the search box, then starts an AsyncTask that queries launcher activities off the main thread.
 * When the query finishes, the task sorts the apps by label and puts a "Show All Apps" row on top.
 * Tapping a row stores it in selected and opens the key dialog, while long-pressing opens an App
 * Info/Uninstall menu. A key already in the caller's "keys" list is refused; otherwise the package
 * and key become the result and the activity finishes.
 */
package navi.android.binary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppSelector extends Activity {

    TextView tvEnteredKey, tvZero, tvOne, tvDone, tvAdd;
    /**
     * Digits build up across openings of the key dialog, because dismissing the dialog does not
     * reset this field.
     */
    String binaryKey = "";
    EditText etSearch;
    ListView lvList;

    ProgressDialog pd;
    AlertDialog ad, ad2;
    Intent result;

    List<ContentValues> apps;
    List<String> keysList;
    AppsAdapter adapter;
    /**
     * Both dialogs read the "package" value of this row, so a row click must set it before ad or
     * ad2 is shown.
     */
    ContentValues selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shortcuts_layout);
        etSearch = findViewById(R.id.et_search);
        tvAdd = findViewById(R.id.tv_add_app);
        tvAdd.setVisibility(View.GONE);
        lvList = findViewById(R.id.lv_shortcuts);

        // init vars
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        apps = new ArrayList<>();
        // The adapter wraps this same list instance, so rows the loader adds later appear once
        // notifyDataSetChanged is called.
        adapter = new AppsAdapter(this, apps);
        lvList.setAdapter(adapter);

        // Keys the caller already uses; the Done handler checks against it to refuse a duplicate.
        keysList = getIntent().getStringArrayListExtra("keys");

        // event handling
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selected = (ContentValues) arg0.getItemAtPosition(arg2);
                ad.show();
            }
        });
        // ad and ad2 are built once here and reused by the click listeners for every row.
        makeDlg();
        makeAppDlg();
        lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selected = (ContentValues) arg0.getItemAtPosition(arg2);
                ad2.show();
                return true;
            }
        });

        // The progress dialog shown by the loader cannot be cancelled, so the screen stays blocked
        // until onPostExecute dismisses it.
        new AppsLoader2().execute(getPackageManager());

        // add text change listener for search box.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // getFilter returns a new AppsFilter on each keystroke; it matches the typed text
                // against labels from the full, unfiltered list.
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    void makeDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Binary Key");
        View v = getLayoutInflater().inflate(R.layout.ask_key_layout, null);
        tvEnteredKey = v.findViewById(R.id.tv_entered_key);
        tvZero = v.findViewById(R.id.key_view_zero);
        tvOne = v.findViewById(R.id.key_view_one);
        tvDone = v.findViewById(R.id.key_view_done);

        // event handling
        tvZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap appends one digit, so tapping 1, 0, 1 gives "101".
                binaryKey += "0";
                tvEnteredKey.setText(binaryKey);
            }
        });
        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binaryKey += "1";
                tvEnteredKey.setText(binaryKey);
            }
        });
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the check, so after a duplicate the user must tap a row
                // again, and the old digits remain until Done is long-pressed.
                ad.dismiss();
                if (keysList.contains(binaryKey)) {
                    Toast.makeText(AppSelector.this, "Key already exists !\nRemove " +
                            "it or Enter new key !", Toast.LENGTH_SHORT).show();
                } else {
                    result = new Intent();
                    // If the "Show All Apps" row was chosen, returnedApp is that literal text
                    // rather than a package name.
                    result.putExtra("returnedApp", selected.getAsString("package"));
                    result.putExtra("returnedKey", binaryKey);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });
        tvDone.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // This is the only place the entered digits are cleared; returning true consumes
                // the long press so no click follows it.
                binaryKey = "";
                tvEnteredKey.setText(binaryKey);
                return true;
            }
        });

        builder.setView(v);
        ad = builder.create();
    }

    void makeAppDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new CharSequence[]{"App Info", "Uninstall"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into the setItems array: 0 is App Info and 1 is Uninstall.
                if (which == 0) {
                    Intent oInt = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + selected.getAsString("package")));
                    startActivity(oInt);
                } else if (which == 1) {
                    Intent oInt = new Intent(Intent.ACTION_DELETE,
                            Uri.parse("package:" + selected.getAsString("package")));
                    startActivity(oInt);
                }
            }
        });
        ad2 = builder.create();
    }

    /**
     * The task is an inner class so it can reach the activity's pd, apps and adapter.
     */
    @SuppressLint("StaticFieldLeak")
    class AppsLoader2 extends AsyncTask<PackageManager, Void, List<ContentValues>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setTitle("Please wait");
            pd.setMessage("Loading apps...");
            pd.show();
        }

        @Override
        protected List<ContentValues> doInBackground(PackageManager... args) {
            // creating an intent to query all launchable apps.
            Intent i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // queryIntentActivities returns one ResolveInfo per launcher activity, so a package
            // with two launcher activities gives two rows.
            List<ResolveInfo> infos = args[0].queryIntentActivities(i, 0);
            List<ContentValues> result = new ArrayList<>();
            for (ResolveInfo info : infos) {
                ContentValues cv = new ContentValues();
                cv.put("package", info.activityInfo.packageName);
                // The label becomes the "name" value that sorting and search filtering both use.
                cv.put("name", info.loadLabel(args[0]).toString());
                result.add(cv);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<ContentValues> result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, where the list behind the adapter can be
            // changed and the list view refreshed.
            apps.addAll(result);
            // Sorting happens before the extra row is inserted, so "Show All Apps" stays at index
            // 0 whatever the labels are.
            Collections.sort(apps, new AppsNameComparator());
            ContentValues cv = new ContentValues();
            cv.put("package", "Show All Apps");
            cv.put("name", "Show All Apps");
            apps.add(0, cv);
            adapter.notifyDataSetChanged();
            pd.dismiss();
        }

    }

}
