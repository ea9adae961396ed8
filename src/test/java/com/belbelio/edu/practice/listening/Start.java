/*
 * Starts the service with a start command before any activity exists, then resolves the launcher
 * class from the launch intent instead of naming it. After the main looper idles, it prints each
 * adapter row and draws the laid-out decor view to a PNG.
 */
package com.belbelio.edu.practice.listening;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belbelio.edu.practice.listening.common.EntryItem;
import com.belbelio.edu.practice.listening.common.SectionItem;
import com.belbelio.edu.practice.listening.service.MusicPlayerService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way Android would, under Robolectric: the application, the service that
 * startService asks for, then the manifest's launcher activity. Prints the menu rows and saves the
 * screen to target/start.png. Not part of the test run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Flags 0 and start id 1, as a first startService call would deliver.
        Robolectric.buildService(MusicPlayerService.class).create().startCommand(0, 1);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loaded by reflection so whichever activity the manifest marks as launcher is built;
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        System.out.println("Started " + launcher.getSimpleName() + ": " + activity.getTitle());
        ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Index padded to two places; section rows print as "== title ==", and every other row
            // is cast to EntryItem.
            System.out.println(item instanceof SectionItem
                    ? String.format("%2d == %s ==", i, ((SectionItem) item).getTitle())
                    : String.format("%2d    %s: %s", i, ((EntryItem) item).getTitle(), ((EntryItem) item).getSubtitle()));
        }

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view after setup's layout pass; a zero width or height makes
        // createBitmap throw, and NATIVE graphics mode is what yields real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory; the target folder must already exist or
        // FileOutputStream throws.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
