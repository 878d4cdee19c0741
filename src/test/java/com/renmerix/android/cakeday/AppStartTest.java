/*
 * Robolectric test of a first launch: native graphics mode makes View drawing produce real pixels,
 * the activity is driven through its lifecycle, the paused main looper's clock is advanced, three
 * views are checked and the drawn decor view is saved as a PNG.
 */
package com.renmerix.android.cakeday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.renmerix.android.cakeday.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start: MainActivity launched as a tap on the launcher icon would, the splash let run,
 * and the screen it reaches written to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherStartShowsSplashWithGetStartedOnFirstRun() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume; visible() attaches the window so the decor view
        // is laid out with a nonzero size, which createBitmap needs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        // Runs every main-looper task scheduled within the next 1.5 seconds of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.appLogo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appTitle).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.getStartedButton).getVisibility());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        // Passes when the folder already exists or is created here.
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
