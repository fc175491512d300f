/*
 * Uses the test runner as a launcher rather than as a check: the single method picks an intent
 * from the activity system property, resolves it and builds that activity. It then runs the main
 * looper in rounds before drawing the screen. There are no assertions; an unknown or non-activity
 * class ends the run with an exception, and the results are the PNG file and the printed lines.
 */
package com.daldato.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;


import com.daldato.wallpaper.activity.DXWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): does the host's part, as a device's launcher and `am start` would.
 * Resolves the launcher activity (or the class named by -Dactivity) through the manifest, starts it
 * with external storage mounted, lets it settle, saves a PNG of the screen under target/ and prints
 * what the top bar shows and the URL the web view loads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // An empty value, the default, selects the package's launch intent; any other value is
        // taken as a class name in this package.
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        // A class not declared in the manifest resolves to nothing, and the run stops here.
        String resolved = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(
                Class.forName(resolved).asSubclass(Activity.class), intent).setup().get();
        // Each of eight rounds runs looper tasks due within 500 ms, then sleeps 100 ms of real
        // time, so work finished by background threads is run in the following round.
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screen qualifiers in @Config fix
        // its dimensions.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and named after the activity's simple
        // class name, so a rerun overwrites it.
        File png = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + resolved + "; screen saved to " + png);
        if (activity instanceof DXWallpaperActivity) {
            DXWallpaperActivity main = (DXWallpaperActivity) activity;
            // The title view is found by its raw id in the activity's topBar.
            System.out.println("Top bar title: " + ((android.widget.TextView) main.topBar.findViewById(2131361889)).getText());
            System.out.println("Web view URL: " + org.robolectric.Shadows.shadowOf(main.getWebFragment().getWebView()).getLastLoadedUrl());
        }
    }
}
