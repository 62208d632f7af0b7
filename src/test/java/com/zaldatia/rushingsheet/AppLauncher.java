package com.zaldatia.rushingsheet;

import static com.zaldatia.rushingsheet.TestSupport.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine, run by the README's command and not by the test suite: starts
 * the app through the manifest's launcher intent, as a phone would, against the work-order server
 * on this machine; delivers a push notification for each sheet number in -Dsheets, as the push
 * service would; waits for the downloads, then writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        final RushingsheetApplication app = (RushingsheetApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launcher intent, so the start follows whatever the
        // manifest declares.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Numbers may be separated by spaces or commas. An empty -Dsheets splits into one empty
        // string, which is skipped.
        for (final String sheet : System.getProperty("sheets", "").trim().split("[ ,]+")) {
            if (sheet.isEmpty())
                continue;
            app.sendBroadcast(TestSupport.arrived(sheet));
            // && binds tighter than ||. The wait ends either when the mission is stored or when
            // the download is marked failed, so a failed download does not hang the start.
            waitUntil(() -> app.dbManager.getMission(sheet) != null || app.dbManager.getSheet(sheet) != null
                    && "MISSION_NOT_DOWNLOAD".equals(app.dbManager.getSheet(sheet).state));
        }
        TestSupport.settle();

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the window has no laid-out size yet.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
