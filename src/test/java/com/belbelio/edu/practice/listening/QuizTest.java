/*
 * Checks the quiz screen for questions 1 and 2. It holds AsyncTask's serial executor so that the
 * questions load only after the screen is built, then ticks answers and checks the score shown by
 * the Done dialog and the effect of its two other buttons. Rows are found by their answer text in
 * the expandable list, so all rows must be laid out at once.
 */
package com.belbelio.edu.practice.listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
// Tall enough that all eight rows of the two questions show at once.
@Config(qualifiers = "h800dp")
public class QuizTest {

    /**
     * The six answers of both questions in display order; checked() reports ticked answers in this
     * order.
     */
    private static final List<String> ANSWERS = Arrays.asList("A small tea", "A medium latte", "A large espresso",
            "Two fifty", "Three fifty", "Four fifty");

    private TestActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void doneScoresAgainClearsCompareChecksRightAnswers() throws Exception {
        // As DetailActivity's FAB opens it for lesson 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("question", "[1,2]");
        CountDownLatch start = new CountDownLatch(1);
        // This blocking task is queued first on the serial executor, so any task the screen queues
        // behind it waits until start.countDown().
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                start.await();
            } catch (InterruptedException ignored) {
            }
        });
        activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        list = activity.findViewById(android.R.id.list);
        // Once the questions are read in the background, the lists that the screen shows are
        // still untouched: they change on the UI thread only.
        start.countDown();
        CountDownLatch read = new CountDownLatch(1);
        // On the serial executor this task runs only after every earlier task, so once it runs the
        // questions have been read; the adapter still has 0 groups because the result reaches the
        // lists only when the UI thread runs.
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        assertTrue(read.await(5, TimeUnit.SECONDS));
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        TestSupport.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2 && row("Four fifty") != null);

        // Tapping an answer's text ticks its box just as tapping the box does, as the next assert
        // checks.
        row("A small tea").findViewById(R.id.list_item_text).performClick();
        row("A medium latte").findViewById(R.id.list_item_cb).performClick();
        row("Four fifty").findViewById(R.id.list_item_text).performClick();
        assertEquals(Arrays.asList("A medium latte", "Four fifty"), checked());

        AlertDialog dialog = done();
        // Scoring 1 of 2: the neutral button later shows the right answers are "A medium latte"
        // and "Three fifty", so the latte counts and "Four fifty" does not.
        assertEquals("You got 1 of 2 right.", shadowOf(dialog).getMessage().toString());
        // The positive button clears every tick, so a second Done scores 0 of 2.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(), checked());
        assertEquals("You got 0 of 2 right.", shadowOf(dialog = done()).getMessage().toString());

        // The neutral button ticks exactly the right answers, so Done then scores 2 of 2.
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("A medium latte", "Three fifty"), checked());
        assertEquals("You got 2 of 2 right.", shadowOf(done()).getMessage().toString());
    }

    private View row(String answer) {
        ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, answer, View.FIND_VIEWS_WITH_TEXT);
        // The parent is the row that holds both the text and its checkbox; null means the row is
        // not laid out yet, which waitFor uses to keep waiting.
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    private List<String> checked() {
        List<String> checked = new ArrayList<>();
        for (String answer : ANSWERS) {
            if (((CheckBox) row(answer).findViewById(R.id.list_item_cb)).isChecked()) checked.add(answer);
        }
        return checked;
    }

    private AlertDialog done() {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Done", View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view with the text Done.
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
