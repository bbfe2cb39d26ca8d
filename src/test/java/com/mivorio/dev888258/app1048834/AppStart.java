/*
 * Boots the app under Robolectric from the package's launch intent and drives the main looper for
 * about a second so queued work lands. It then draws the decor view into a bitmap and writes it
 * out as a PNG.
 */
package com.mivorio.dev888258.app1048834;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, with Robolectric as the host: starts the activity that the manifest marks
 * MAIN/LAUNCHER as a launcher would, lets it settle and saves the screen as a PNG under target/.
 * Run by the README's start command only (the name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the resolved component's name, so the test follows whatever
        // activity the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the window is laid out
        // before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Background loads post their results to the main looper: give them time to arrive.
        for (int i = 0; i < 40; i++) {
            // 40 rounds of 25 ms, about one second in all, idling the looper between sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view; with the w360dp-h640dp-xhdpi qualifier that is 720 by 1280
        // px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; if target/ does not exist, FileOutputStream throws
        // FileNotFoundException.
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file);
    }
}
