/*
 * Builds the root menu from two parallel string arrays. The positions in SECTIONS become headers
 * and the rest become entries. It also starts the music service, so other screens can reach it. A
 * tap on an entry opens the rate flow, the settings screen, or a MainActivity for that position.
 */
package com.belbelio.edu.practice.listening;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbelio.edu.practice.listening.adapter.MenuAdapter;
import com.belbelio.edu.practice.listening.common.EntryItem;
import com.belbelio.edu.practice.listening.common.Item;
import com.belbelio.edu.practice.listening.common.SectionItem;
import com.belbelio.edu.practice.listening.database.KEYConstants;
import com.belbelio.edu.practice.listening.parent.BASEActivity;
import com.belbelio.edu.practice.listening.service.MusicPlayerService;
import com.belbelio.edu.practice.listening.util.StoreUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The root screen. Each row's position is the section number that MainActivity receives as
 * EXTRAS_POS; the rows at SECTIONS are headers.
 */
public class MenuActivity extends BASEActivity implements KEYConstants {
    /**
     * Header positions. These rows use no subtitle and ignore taps.
     */
    private static final List<Integer> SECTIONS = Arrays.asList(0, 7, 13, 25);
    /**
     * Fixed positions of the rate and settings rows. They must stay in step with the order of
     * menu_titles.
     */
    private static final int ROW_RATE = 26;
    private static final int ROW_SETTINGS = 27;

    @BindView(android.R.id.list)
    ListView listView;
    @BindView(R.id.adsView)
    LinearLayout adsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        ButterKnife.bind(this);

        initAds();
        loadADS(this);
        admobBanner(getApplicationContext(), adsView);
        // Started here, on the entry screen, so the service already exists when the player screens
        // look it up through its static instance.
        startService(new Intent(this, MusicPlayerService.class));

        String[] titles = getResources().getStringArray(R.array.menu_titles);
        String[] subtitles = getResources().getStringArray(R.array.menu_subtitles);
        ArrayList<Item> items = new ArrayList<>();
        // subtitles must have at least as many entries as titles, because each entry row reads
        // subtitles[i] at the same index.
        for (int i = 0; i < titles.length; i++) {
            items.add(SECTIONS.contains(i) ? new SectionItem(titles[i]) : new EntryItem(titles[i], subtitles[i]));
        }
        listView.setAdapter(new MenuAdapter(this, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds one item per title, so the tapped position indexes titles
                // directly.
                openRow(position, titles[position]);
            }
        });
    }

    private void openRow(int position, String title) {
        if (SECTIONS.contains(position)) return;
        if (position == ROW_RATE) {
            StoreUtil.rateApp(this);
        } else if (position == ROW_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(KEY_EXTRAS_POS, position);
            intent.putExtra(KEY_TITLE, title);
            startActivity(intent);
        }
    }
}
