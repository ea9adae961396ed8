/*
 * Lists the rows of one section from the local database and reacts to them. onCreate reads the
 * section number and an optional topic row, sent as JSON text, from the intent. loadList then
 * picks the adapter: a SpeakAdapter or DetailAdapter, whose rows play their audio through the
 * shared OtherPlayer via adapterCallback, or a MainAdapter, whose rows can be searched and tapped.
 * A tap on a MainAdapter row does one of three things: it hands the shown list to the music
 * service and opens DetailActivity, opens this screen again one level down with the row as the
 * topic, or shows a meaning dialog. The player is stopped when the screen is destroyed.
 */
package com.belbelio.edu.practice.listening;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbelio.edu.practice.listening.adapter.DetailAdapter;
import com.belbelio.edu.practice.listening.adapter.MainAdapter;
import com.belbelio.edu.practice.listening.adapter.SpeakAdapter;
import com.belbelio.edu.practice.listening.database.DatabaseIO;
import com.belbelio.edu.practice.listening.database.KEYConstants;
import com.belbelio.edu.practice.listening.listener.CallbackListener;
import com.belbelio.edu.practice.listening.parent.BASEActivity;
import com.belbelio.edu.practice.listening.player.OtherPlayer;
import com.belbelio.edu.practice.listening.util.DialogUtil;
import com.belbelio.edu.practice.listening.util.FileUtils;
import com.belbelio.edu.practice.listening.util.StorageUtil;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one menu section (EXTRAS_POS). A row of a topic list comes back here with the row as
 * EXTRAS, and then its items are shown.
 */
public class MainActivity extends BASEActivity implements KEYConstants {

    /**
     * Both views are assigned by MainActivity_ViewBinding during ButterKnife.bind, so they are
     * null before that call in onCreate.
     */
    @BindView(android.R.id.list)
    ObservableListView listView;
    @BindView(R.id.adsView)
    LinearLayout adsView;

    /**
     * Section number from EXTRAS_POS. loadList and the click handler choose what to do only by
     * comparing it with fixed numbers.
     */
    private int section;
    /**
     * The topic row this list belongs to, or null on a section's first level.
     */
    private JSONObject topic;
    /**
     * Set for the lists whose rows are tapped and searched; pronunciation and phrase items act
     * through their speak buttons.
     */
    private MainAdapter mainAdapter;
    /**
     * Plays the audio that SpeakAdapter and DetailAdapter rows request through adapterCallback. It
     * is stopped in onDestroy.
     */
    private OtherPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Falls back to section 1 when the intent has no EXTRAS_POS extra.
        section = getIntent().getIntExtra(KEY_EXTRAS_POS, 1);
        setTitle(getIntent().getStringExtra(KEY_TITLE));
        // Created before loadList, because the adapters built there call back into it through
        // adapterCallback.
        player = new OtherPlayer(getApplicationContext(), null);
        listView.setScrollViewCallbacks(this);
        listView.setOnItemClickListener(onItemClickListener);
        loadADS(this);
        admobBanner(getApplicationContext(), adsView);
        // If the EXTRAS text is not valid JSON, the exception comes before loadList runs, so the
        // list gets no adapter and the error is only logged.
        try {
            String extras = getIntent().getStringExtra(KEY_EXTRAS);
            topic = extras == null ? null : new JSONObject(extras);
            loadList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only MainAdapter lists get the search menu, because filtering goes through
        // mainAdapter.filter.
        if (mainAdapter != null) {
            getMenuInflater().inflate(R.menu.main, menu);
            SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting and each change of the query text filter the same way, so the
                    // list narrows while the user types.
                    mainAdapter.filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    mainAdapter.filter(newText);
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stops any audio started from this screen's rows, so it does not keep playing once the
        // screen is gone.
        player.stop();
        super.onDestroy();
    }

    private void loadList() throws JSONException {
        DatabaseIO db = DatabaseIO.database(getApplicationContext());
        // Section 8 lists the categories from getPCategory in a SpeakAdapter. mainAdapter stays
        // null, so this list has no search menu and row taps are ignored.
        if (section == 8) {
            listView.setAdapter(new SpeakAdapter(this, db.getPCategory(), adapterCallback));
            return;
        }
        // Sections 9 and 11 show their items at once, with a null topic id. Sections 10 and 12 do
        // so only on their second level, after a topic row was tapped.
        if (section == 9 || section == 11 || (topic != null && (section == 10 || section == 12))) {
            String topicId = topic == null ? null : topic.getString(KEY_ID);
            listView.setAdapter(new DetailAdapter(this, R.layout.pron_detail_list_item, db.getItems(section, topicId, false), adapterCallback));
            return;
        }
        // Every other case becomes a tappable, searchable MainAdapter list: the section's lessons
        // on the first level, or a topic's entries on the second.
        ArrayList<JSONObject> rows;
        if (topic == null) {
            rows = db.getLessons(section, false);
        } else if (section == 19) {
            // On its second level, section 19 looks up its entries by the topic's title rather
            // than its id.
            rows = db.getIdioms(section, topic.getString(KEY_TITLE), false);
        } else {
            rows = db.getItems(section, topic.getString(KEY_ID), false);
        }
        if (section == 6) {
            // Downloads: only the lessons whose audio file is on the device.
            ArrayList<JSONObject> stored = new ArrayList<>();
            for (JSONObject row : rows) {
                if (FileUtils.fileExists(getApplicationContext(), row.optString(KEY_AUDIO))) {
                    stored.add(row);
                }
            }
            // From here on, the adapter, the filter and the list handed to the player see only the
            // stored lessons.
            rows = stored;
        }
        mainAdapter = new MainAdapter(this, R.layout.list_item_row, rows);
        mainAdapter.setTableIndex(section);
        // Fills filterList with every row the adapter starts with.
        mainAdapter.filterList.addAll(rows);
        listView.setAdapter(mainAdapter);
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Returns early for SpeakAdapter and DetailAdapter lists, where mainAdapter was never
            // set.
            if (mainAdapter == null) return;
            try {
                JSONObject row = mainAdapter.getItem(position);
                DatabaseIO db = DatabaseIO.database(getApplicationContext());
                // Any section whose lesson table is the dialog table opens the player. This test
                // comes first, so it wins over the topic and meaning cases below.
                if (KEY_TABLE_DIALOG.equals(db.getLessonTable(section))) {
                    // The player walks through the list as shown.
                    StorageUtil.storeAudio(getApplicationContext(), mainAdapter.jsonObjects, StorageUtil.PREFS_AUDIO_LIST);
                    // The tapped position becomes PREFS_AUDIO_INDEX, which
                    // MusicPlayerService.skipTo reads as its starting point when it moves through
                    // the stored list.
                    StorageUtil.storeInt(getApplicationContext(), StorageUtil.PREFS_AUDIO_INDEX, position);
                    Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                    intent.putExtra(KEY_EXTRAS, row.toString());
                    intent.putExtra(KEY_EXTRAS_POS, section);
                    startActivity(intent);
                } else if (topic == null && (section == 10 || section == 12 || section == 15 || section == 19)) {
                    // On the first level of sections 10, 12, 15 and 19, a tap opens this same
                    // screen with the tapped row, which loadList then uses as the topic.
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    intent.putExtra(KEY_EXTRAS, row.toString());
                    intent.putExtra(KEY_EXTRAS_POS, section);
                    intent.putExtra(KEY_TITLE, row.getString(KEY_TITLE));
                    startActivity(intent);
                } else if (section >= 22) {
                    // Sections from 22 up show the row's content in a dialog, looked up by the
                    // row's id. Taps in any other section do nothing.
                    DialogUtil.meaningDialog(MainActivity.this, db.getContentWithId(row.getInt(KEY_ID), section)).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rows of SpeakAdapter and DetailAdapter lists call back here to play their audio through the
     * shared player, or to ask for an interstitial ad.
     */
    private final CallbackListener.AdapterCallback adapterCallback = new CallbackListener.AdapterCallback() {
        @Override
        public void onCallback(JSONObject jsonObject) {
            try {
                // A row without an audio key throws JSONException. The exception is logged and
                // nothing plays.
                player.play(jsonObject.getString(KEY_AUDIO));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void showAds() {
            showAdmobInterstitialAd();
        }
    };
}
