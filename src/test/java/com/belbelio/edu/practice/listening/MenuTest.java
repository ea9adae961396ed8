/*
 * Robolectric tests that drive the app from MenuActivity. They tap list rows, follow the started
 * intents by building the target activity themselves, and check titles, extras, the saved
 * playlist, database writes and audio playback. Controllers made through build() are collected so
 * that tearDown can shut them down. Every ShadowMediaPlayer created is recorded by a create
 * listener, so waitPlaying can find the one started on a given URL. Two tests stand apart from the
 * menu: one feeds DatabaseIO a failing upgrade script through a custom AssetManager, and the other
 * checks PredicateLayout's wrapping with fixed-size children.
 */
package com.belbelio.edu.practice.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.belbelio.edu.practice.listening.database.DatabaseIO;
import com.belbelio.edu.practice.listening.util.FileUtils;
import com.belbelio.edu.practice.listening.util.StorageUtil;
import com.belbelio.edu.practice.listening.views.PredicateLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Holds every controller built by build(), in build order; tearDown pauses, stops and destroys
     * each one.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Filled by the create listener in creation order, so the last entry is the newest player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        // The listener is set before any activity is built, so no player the app creates goes
        // unrecorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // Stops the players' polling threads.
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
    }

    private <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        // Idling runs whatever setup posted to the main thread before the test inspects the views.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /** Taps the row and returns the intent it started, or null. */
    private static Intent tap(Activity activity, int position) {
        // performItemClick invokes the list's item click listener; idling afterwards lets any
        // posted work run before the intent is read.
        shadowOf(list(activity)).performItemClick(position);
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity consumes the intent, so each tap returns only what that tap
        // started, and null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a menu row and builds the screen it opens. */
    private Activity openRow(int position) throws Exception {
        // A fresh MenuActivity is built on every call, so each row is tapped in a newly set-up
        // menu.
        return follow(tap(build(MenuActivity.class, null), position));
    }

    private Activity follow(Intent intent) throws Exception {
        // The target class comes from the intent's component name and gets the same intent, so the
        // screen sees the extras the row set; an intent without a component makes this throw.
        return build(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static List<String> titles(Activity activity) throws Exception {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list(activity).getAdapter();
        // Each adapter item must be a JSONObject with a title; a different item type or a missing
        // key fails the test.
        for (int i = 0; i < adapter.getCount(); i++) titles.add(((JSONObject) adapter.getItem(i)).getString("title"));
        return titles;
    }

    private void waitPlaying(String url) throws Exception {
        // Both sides are compared as DataSource values, and the wait ends once any recorded player
        // with this source is in STARTED.
        DataSource source = DataSource.toDataSource(url);
        TestSupport.waitFor(() -> players.stream().anyMatch(p -> source.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED));
    }

    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        MenuActivity menu = build(MenuActivity.class, null);
        // The banner is requested through the stand-ins, which answer "no ad", so it stays hidden.
        ViewGroup ads = menu.findViewById(R.id.adsView);
        assertTrue(ads.getChildCount() == 1 && ads.getVisibility() == View.GONE);
        // Tapping the rows at positions 0, 7, 13 and 25 starts no activity.
        for (int header : new int[]{0, 7, 13, 25}) assertNull(tap(menu, header));

        // Row 2 opens MainActivity with its own position as EXTRAS_POS, and the screen it opens
        // lists two lessons in this order.
        Intent section = tap(menu, 2);
        assertEquals(MainActivity.class.getName(), section.getComponent().getClassName());
        assertEquals(2, section.getIntExtra("EXTRAS_POS", -1));
        assertEquals(Arrays.asList("At the Coffee Shop", "Asking for Directions"), titles(follow(section)));

        // Row 26 opens the store through the market scheme, so the intent is an ACTION_VIEW on
        // this package's details URI.
        Intent rate = tap(menu, 26);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), rate.getDataString());
        assertEquals(SettingsActivity.class.getName(), tap(menu, 27).getComponent().getClassName());

        // Topic rows open a second level of the same screen with the topic as EXTRAS.
        Activity phrases = follow(tap(openRow(10), 1));
        // The second topic under row 10 opens a screen titled with that topic's name, holding a
        // single phrase.
        assertEquals("Shopping", phrases.getTitle().toString());
        assertEquals(Arrays.asList("How much does this cost?"), titles(phrases));
        Intent topic = tap(openRow(15), 0);
        // Under row 15 the first topic carries the menu position and a JSON row with id 1, and the
        // level it opens lists two entries.
        assertEquals(15, topic.getIntExtra("EXTRAS_POS", -1));
        assertEquals(1, new JSONObject(topic.getStringExtra("EXTRAS")).getInt("id"));
        assertEquals(2, list(follow(topic)).getAdapter().getCount());
        assertEquals(Arrays.asList("Time flies", "In the nick of time"), titles(follow(tap(openRow(19), 1))));

        Activity tenses = openRow(22);
        // Under row 22, tapping row 2 starts nothing and shows a dialog in place of a new screen.
        assertNull(tap(tenses, 2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String content = DatabaseIO.database(context).getContentWithId(3, 22);
        // The content must not be empty, so the comparison below cannot pass with two empty
        // strings.
        assertTrue(content.length() > 0);
        TextView message = dialog.findViewById(android.R.id.message);
        // The dialog shows what getContentWithId(3, 22) returns, rendered from HTML to plain text.
        assertEquals(Html.fromHtml(content).toString(), message.getText().toString());
    }

    @Test
    public void conversationRowOpensLessonWithPlaylist() throws Exception {
        Activity travel = openRow(3);
        // The tap alone, before its intent is followed, has already saved the section's two
        // lessons as the playlist and the tapped index 1.
        Intent lesson = tap(travel, 1);
        assertEquals(DetailActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(3, lesson.getIntExtra("EXTRAS_POS", -1));
        JSONObject row = new JSONObject(lesson.getStringExtra("EXTRAS"));
        assertEquals(4, row.getInt("id"));
        assertEquals("http://media.example/lessons/lesson4.mp3", row.getString("audio"));
        ArrayList<JSONObject> saved = StorageUtil.loadAudio(context, StorageUtil.PREFS_AUDIO_LIST);
        assertEquals(2, saved.size());
        assertEquals("Asking for Directions", saved.get(1).getString("title"));
        assertEquals(1, StorageUtil.loadInt(context, StorageUtil.PREFS_AUDIO_INDEX));

        // Once an empty file exists at FileUtils' path for lesson2.mp3, row 6 lists exactly one
        // lesson, and tapping it opens DetailActivity.
        File stored = new File(FileUtils.filePath(context, "lesson2.mp3"));
        assertTrue(stored.createNewFile());
        Activity downloads = openRow(6);
        assertEquals(Arrays.asList("Checking In at a Hotel"), titles(downloads));
        assertEquals(DetailActivity.class.getName(), tap(downloads, 0).getComponent().getClassName());
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        Activity all = openRow(1);
        SearchView search = (SearchView) shadowOf(all).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // The list narrows to the one matching title while the query is set; an empty query brings
        // back all four rows.
        search.setQuery("hotel", false);
        assertEquals(Arrays.asList("Checking In at a Hotel"), titles(all));
        search.setQuery("", false);
        assertEquals(4, list(all).getAdapter().getCount());
    }

    @Test
    public void favouriteStarWritesTheDatabase() throws Exception {
        Activity idioms = openRow(14);
        DatabaseIO db = DatabaseIO.database(context);
        // The section under row 14 starts with one favourite in the database.
        assertEquals(1, db.getLessons(14, true).size());
        View star = list(idioms).getChildAt(0).findViewById(R.id.favoriteButton);
        // One click on the first row's star adds that lesson, and it comes back first in the
        // favourites query.
        star.performClick();
        List<JSONObject> favourites = db.getLessons(14, true);
        assertEquals(2, favourites.size());
        assertEquals("Break the ice", favourites.get(0).getString("title"));
        // A second click on the same star removes it again, back to one favourite.
        star.performClick();
        assertEquals(1, db.getLessons(14, true).size());
    }

    @Test
    public void speakButtonPlaysAPhrase() throws Exception {
        String url = "http://media.example/phrases/how-are-you.mp3";
        TestSupport.addAudio(url);
        Activity phrases = openRow(9);
        // The first phrase's speak button must start a player on the registered URL.
        list(phrases).getChildAt(0).findViewById(R.id.speak).performClick();
        waitPlaying(url);
    }

    @Test
    public void pronunciationListsCategoriesAndOpensAnEntry() throws Exception {
        TestSupport.addAudio("http://media.example/pronun/th-voiceless.mp3", "http://media.example/pronun/see.mp3");
        Activity pronunciation = openRow(8);
        ListView categories = list(pronunciation);
        assertEquals(3, categories.getAdapter().getCount());
        // Entry counts per category in list order: two, two and one, each shown as a child of that
        // row's PredicateLayout.
        int[] entries = {2, 2, 1};
        for (int i = 0; i < 3; i++) {
            assertEquals(entries[i], ((PredicateLayout) categories.getChildAt(i).findViewById(R.id.predicate_layout)).getChildCount());
        }
        ViewGroup vowels = categories.getChildAt(0).findViewById(R.id.predicate_layout);
        // Entry 2 has no audio, so no speak button.
        assertEquals(View.GONE, vowels.getChildAt(1).findViewById(R.id.speak).getVisibility());
        ViewGroup consonants = categories.getChildAt(1).findViewById(R.id.predicate_layout);
        consonants.getChildAt(0).findViewById(R.id.speak).performClick();
        waitPlaying("http://media.example/pronun/th-voiceless.mp3");

        vowels.getChildAt(0).findViewById(R.id.title).performClick();
        // The start is recorded on the application's shadow, so the intent is read there and not
        // from the activity.
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PronDeActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("/iː/ sheep", new JSONObject(entry.getStringExtra("EXTRAS")).getString("title"));

        PronDeActivity detail = (PronDeActivity) follow(entry);
        ListView rows = list(detail);
        // Header, three detail rows and the entry's own audio.
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 5);
        TestSupport.waitFor(() -> rows.getOnItemClickListener() != null);
        // Tapping detail row 1 starts no activity but plays the entry's audio.
        assertNull(tap(detail, 1));
        waitPlaying("http://media.example/pronun/see.mp3");
        SeekBar seekBar = detail.findViewById(R.id.seekbar);
        View play = detail.findViewById(R.id.btn_player_play);
        // The wait ends once the seek bar's max is 60000 and the play button carries the pause
        // drawable as its tag.
        TestSupport.waitFor(() -> seekBar.getMax() == 60000 && Integer.valueOf(R.drawable.ic_pause_normal).equals(play.getTag()));
    }

    @Test
    public void pronunciationEntryWithoutAudioShowsPlayerThatReplaysAnEndedRow() throws Exception {
        String url = "http://media.example/pronun/see.mp3";
        TestSupport.addAudio(url);
        // An entry as SpeakAdapter hands it on, here without audio of its own.
        JSONObject entry = DatabaseIO.database(context).getItems(7, "Vowels", false).get(0);
        // Without audio the screen shows four rows, one fewer than the five seen for an entry that
        // has its own audio.
        entry.remove("audio");
        PronDeActivity detail = build(PronDeActivity.class, new Intent(context, PronDeActivity.class).putExtra("EXTRAS", entry.toString()));
        ListView rows = list(detail);
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 4);
        // The player stays visible even though the entry itself has no audio.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.player).getVisibility());

        assertNull(tap(detail, 1));
        waitPlaying(url);
        // The row plays to its end; the play button starts it again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // After 61 s of idle time the newest player must report PLAYBACK_COMPLETED.
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(players.size() - 1).getState());
        // A null View is passed, which works only while the handler does not use its argument.
        detail.btnPlayOnClick(null);
        waitPlaying(url);
    }

    @Test
    public void failedUpgradeScriptKeepsTheOldDatabase() throws Exception {
        // An upgrade script whose second statement fails, in an asset path of its own.
        File zip = new File(context.getCacheDir(), "upgrade.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The zip holds an assets tree so that addAssetPath can serve
            // databases/upgrade_1-2.sql; the first statement succeeds and the second inserts into
            // a table that does not exist.
            out.putNextEntry(new ZipEntry("assets/databases/upgrade_1-2.sql"));
            out.write("CREATE TABLE added (x);\nINSERT INTO missing VALUES (1);\n".getBytes("UTF-8"));
        }
        // A bare AssetManager holding only this zip is built by reflection, because its
        // constructor and addAssetPath are not public API.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
        context.deleteDatabase("app.db");
        File path = context.getDatabasePath("app.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // An empty app.db stamped at version 1 makes the next open run the upgrade from version 1.
        old.setVersion(1);
        old.close();

        // Only getAssets is overridden, so DatabaseIO reads the upgrade script from the zip and
        // everything else from the application.
        DatabaseIO database = new DatabaseIO(new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        // The first query opens the database and runs the upgrade.
        database.getLessons(1, false);
        database.close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, db.getVersion());
        // The version is still 1 and the table from the first statement is gone, so the failed
        // script left nothing behind.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = 'added'"));
        db.close();
    }

    @Test
    public void predicateLayoutWrapsChildrenWithGaps() {
        PredicateLayout layout = new PredicateLayout(RuntimeEnvironment.getApplication());
        int[][] sizes = {{100, 30}, {100, 40}, {150, 30}, {50, 10}};
        for (int[] size : sizes) {
            View child = new View(layout.getContext()) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    // Each child reports its fixed size, which resolveSize trims only when the
                    // spec's bound is smaller.
                    setMeasuredDimension(resolveSize(size[0], widthSpec), resolveSize(size[1], heightSpec));
                }
            };
            // As SpeakAdapter adds its entries: the 20 px are the gaps, not the size.
            layout.addView(child, new ViewGroup.LayoutParams(20, 20));
        }
        // EXACTLY 300 wide with unbounded height, so wrapping depends only on the width.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 300, layout.getMeasuredHeight());

        // Line 1: 0-100, 120-220 (the third no longer fits); line 2 starts 40 + 20 down.
        int[][] expected = {{0, 0, 100, 30}, {120, 0, 220, 40}, {0, 60, 150, 90}, {170, 60, 220, 70}};
        for (int i = 0; i < expected.length; i++) {
            View child = layout.getChildAt(i);
            assertEquals("child " + i, expected[i][0], child.getLeft());
            assertEquals("child " + i, expected[i][1], child.getTop());
            assertEquals("child " + i, expected[i][2], child.getRight());
            assertEquals("child " + i, expected[i][3], child.getBottom());
        }
        assertEquals(300, layout.getMeasuredWidth());
        assertEquals(90, layout.getMeasuredHeight());
    }
}
