package com.belneza.locationtracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import trackerapi.TrackerApiServer;

/**
 * Starts the app as a device does: the launcher activity from the manifest, with a MAIN/LAUNCHER
 * intent, and each activity that it hands over to; the tracker API replacement runs at the
 * address of the tracker.api setting. The screen that shows is written to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String address = System.getProperty("tracker.api");
        TrackerApiServer server = new TrackerApiServer(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
                // A device always has one; Robolectric leaves it unset.
                Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7e21b04d68");
            }
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ActivityInfo launcher = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setClassName(launcher.packageName, launcher.name);
            Activity shown = null;
            while (intent != null) {
                shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                intent = shown.isFinishing() ? shadowOf(shown).getNextStartedActivity() : null;
            }
            View screen = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Showing " + shown.getClass().getSimpleName() + ": " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
