/*
 * Asks the package manager for the launcher intent and builds that activity through Robolectric's
 * full startup. It then alternates real sleeps with main-looper idling for about three seconds, so
 * work from other threads can land.
 */
package com.renberio.camtechfpv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as Android would: the application from the manifest,
 * then the manifest's launcher activity, on a 960x540 landscape screen. It writes the screen to
 * target/screen.png and prints the texts that show. Not a test: run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name is read from the manifest at run time, so the launcher can change without
        // editing this code.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and becoming visible, as a real
        // launch would.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            // Sleeping lets background threads run, and idle then executes what they posted to the
            // main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        View content = activity.findViewById(android.R.id.content);
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        printTexts(content);
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone stops the walk, so nothing inside it prints.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews and print too, while empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
