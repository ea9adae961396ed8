/*
 * Checks the first screen: the launch intent must name MenuActivity, its list must hold 28 rows
 * with Pronunciation at 8 and Settings at 27, and launching must request MusicPlayerService.
 */
package com.belbelio.edu.practice.listening;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belbelio.edu.practice.listening.service.MusicPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Cleared so singletons left by other test classes in the same class loader do not leak
        // in.
        TestSupport.resetSingletons();
    }

    @Test
    public void launcherShowsMenuAndStartsPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MenuActivity.class.getName(), launch.getComponent().getClassName());

        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(28, list.getAdapter().getCount());
        assertEquals("Pronunciation", rowTitle(list, 8));
        assertEquals("Settings", rowTitle(list, 27));
        assertEquals(MusicPlayerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static String rowTitle(ListView list, int position) {
        // Asks the adapter for a fresh row, passing no convertView, so positions off screen can be
        // read too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
