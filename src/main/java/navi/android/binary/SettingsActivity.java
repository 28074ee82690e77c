/*
 * Lets the user pick the key layout direction and whether indication is on, writing each change to
 * the "sp" preferences as soon as it is made, and manages the key-to-app shortcuts held in
 * ShortcutStore. onCreate restores the saved choices and fills the list. Tapping the add row
 * starts AppSelector with the keys already in use, onActivityResult stores the key and app it
 * returns, and a long press deletes a row's key. After every store change loadShortcuts rereads
 * the table, so the shortcuts list and the displayed rows stay at matching positions.
 */
package navi.android.binary;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the layout direction and indication choices that MainActivity reads, and adds shortcuts
 * picked in AppSelector or removes them with a long press.
 */
public class SettingsActivity extends Activity {

    RadioGroup rgDirection;
    CheckBox cbIndication;
    TextView tvAdd;
    ListView lvShortcuts;
    SharedPreferences sp;
    ShortcutStore store;
    /**
     * loadShortcuts fills this list and rows together in the same order, so position i in rows
     * describes shortcuts.get(i); the long-press handler depends on that match.
     */
    List<ContentValues> shortcuts;
    List<String> rows;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        rgDirection = findViewById(R.id.rg_direction);
        cbIndication = findViewById(R.id.cb_indication);
        tvAdd = findViewById(R.id.tv_add_app);
        lvShortcuts = findViewById(R.id.lv_shortcuts);

        sp = getApplicationContext().getSharedPreferences("sp", Context.MODE_PRIVATE);
        // Settings has been shown, so later starts go straight to the home screen.
        sp.edit().putBoolean("isFirst", false).apply();

        // The direction is stored as the checked RadioButton's view id, and rb_ttb is checked when
        // nothing is stored; indication defaults to true. Both are restored before the listeners
        // below are attached, so restoring them writes nothing back.
        rgDirection.check(sp.getInt("views_direction", R.id.rb_ttb));
        cbIndication.setChecked(sp.getBoolean("indication", true));

        store = new ShortcutStore(this);
        rows = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        lvShortcuts.setAdapter(adapter);
        // This must come after the adapter exists, since loadShortcuts refills rows and notifies
        // adapter.
        loadShortcuts();

        rgDirection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                sp.edit().putInt("views_direction", checkedId).apply();
            }
        });

        cbIndication.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sp.edit().putBoolean("indication", isChecked).apply();
            }
        });

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AppSelector refuses the keys already in use.
                ArrayList<String> keys = new ArrayList<>();
                for (ContentValues val : shortcuts)
                    keys.add(val.getAsString("binary_"));
                Intent select = new Intent(SettingsActivity.this, AppSelector.class);
                select.putStringArrayListExtra("keys", keys);
                startActivityForResult(select, 0);
            }
        });

        lvShortcuts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Removes every row with the tapped key, then reloads so the positions match
                // again; returning true consumes the press.
                store.remove(shortcuts.get(i).getAsString("binary_"));
                loadShortcuts();
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled AppSelector returns another result code, so nothing is stored; requestCode
        // is not checked.
        if (resultCode == RESULT_OK) {
            store.add(data.getStringExtra("returnedKey"), data.getStringExtra("returnedApp"));
            loadShortcuts();
        }
    }

    void loadShortcuts() {
        shortcuts = store.getAll();
        // rows is cleared and refilled in place because the adapter holds that same list; a row
        // reads like "10 : x.app".
        rows.clear();
        for (ContentValues val : shortcuts)
            rows.add(val.getAsString("binary_") + " : " + val.getAsString("app_"));
        adapter.notifyDataSetChanged();
    }
}
