package com.belbelio.edu.practice.listening;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belbelio.edu.practice.listening.service.MusicPlayerService;
import com.belbelio.edu.practice.listening.views.PredicateLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Before
    public void setUp() throws Exception {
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
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void predicateLayoutWrapsChildrenWithGaps() {
        PredicateLayout layout = new PredicateLayout(RuntimeEnvironment.getApplication());
        int[][] sizes = {{100, 30}, {100, 40}, {150, 30}, {50, 10}};
        for (int[] size : sizes) {
            View child = new View(layout.getContext()) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    setMeasuredDimension(resolveSize(size[0], widthSpec), resolveSize(size[1], heightSpec));
                }
            };
            // As SpeakAdapter adds its entries: the 20 px are the gaps, not the size.
            layout.addView(child, new ViewGroup.LayoutParams(20, 20));
        }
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
