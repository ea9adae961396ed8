/*
 * A Robolectric test of adding a word from the lesson detail screen. It opens a lesson while a
 * MusicPlayerService is running and triggers the ADD item of the WebView's floating selection
 * menu. It then calls the page's JavaScript bridge directly, to check that an empty selection
 * starts nothing and that a word starts the system user-dictionary insert screen carrying that
 * word.
 */
package com.belbelio.edu.practice.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.belbelio.edu.practice.listening.database.DatabaseIO;
import com.belbelio.edu.practice.listening.service.MusicPlayerService;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DetailAddWordTest {

    private ServiceController<MusicPlayerService> service;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset so that no instance cached by an earlier test carries over into
        // this one.
        TestSupport.resetSingletons();
        // The controller is kept so that tearDown destroys this same service instance.
        service = Robolectric.buildService(MusicPlayerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void addHandsSelectedWordToDictionaryScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject lesson = DatabaseIO.database(context).getLessons(1, false).get(0);
        TestSupport.addAudio(lesson.getString("audio"));
        Intent intent = new Intent(context, DetailActivity.class)
                .putExtra("EXTRAS", lesson.toString()).putExtra("EXTRAS_POS", 1);
        // setup() drives the activity through create, start and resume, so its views exist before
        // the waits below.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Once playing, the auto-cache step has asked for the storage permission: drop that request.
        TestSupport.waitFor(() -> service.get().isPlaying());
        while (shadowOf(activity).getNextStartedActivity() != null) ;

        WebView webView = activity.findViewById(R.id.webView);
        // Selecting text in the page opens the floating selection bar: ADD runs the page script.
        ActionMode mode = webView.startActionMode(new ActionMode.Callback() {
            // Returning true here lets the mode start; the test then drives the mode's menu
            // itself, so the other callbacks do nothing.
            public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode m) { }
        }, ActionMode.TYPE_FLOATING);
        // The item uses the platform's addToDictionary id, and its visible label is checked as
        // ADD.
        assertEquals("ADD", mode.getMenu().findItem(android.R.id.addToDictionary).getTitle().toString());
        mode.getMenu().performIdentifierAction(android.R.id.addToDictionary, 0);
        // Pressing the item only evaluates script in the page; the word comes back through the
        // JSInterface bridge, which is why the test then calls the bridge by hand.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("JSInterface.getText(txt)"));

        Object js = shadowOf(webView).getJavascriptInterface("JSInterface");
        Method getText = js.getClass().getMethod("getText", String.class);
        // setAccessible lets the reflective call reach the method even when the bridge's class is
        // not public.
        getText.setAccessible(true);
        ShadowActivity screen = shadowOf(activity);

        // An empty selection must start no activity at all.
        getText.invoke(js, "");
        assertNull(screen.getNextStartedActivity());

        getText.invoke(js, "latte");
        Intent started = screen.getNextStartedActivity();
        // The platform's user-dictionary insert action is used, and the selected word travels in
        // the "word" extra.
        assertEquals("com.android.settings.USER_DICTIONARY_INSERT", started.getAction());
        assertEquals("latte", started.getStringExtra("word"));
    }
}
