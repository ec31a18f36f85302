/*
 * Instead of naming an activity, the code finds the launcher entry through the package manager,
 * runs that activity through its lifecycle and drains the main looper. It then draws the window's
 * decor view into a bitmap and writes it out as a lossless PNG.
 */
package com.obnevel.paperrace2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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

import java.io.FileOutputStream;

/**
 * Starts the game as a device would (the launcher activity from the manifest) under Robolectric and
 * saves the screen shown to target/start-screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class StartExample {

    @Test
    public void start() throws Exception {
        Dispositivo.prepara();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; if no activity is marked as launcher the list is empty and
        // this throws IndexOutOfBoundsException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> classe = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(classe, launcher).setup().get();
        // Runs messages posted to the main thread during setup, so their effects are in the drawn
        // screen.
        shadowOf(Looper.getMainLooper()).idle();

        View schermo = activity.getWindow().getDecorView();
        // The sizes come from the layout done by setup(); createBitmap throws
        // IllegalArgumentException if either is zero.
        Bitmap immagine = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
        schermo.draw(new Canvas(immagine));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or this throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            immagine.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + classe.getSimpleName() + " saved to target/start-screen.png");
    }
}
