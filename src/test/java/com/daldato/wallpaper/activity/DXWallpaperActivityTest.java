package com.daldato.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DXWallpaperActivityTest {
    @Test
    public void launcherStartsMainScreenWithTopBarAndWebFragment() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        assertEquals(DXWallpaperActivity.class.getName(), name);

        DXWallpaperActivity activity = Robolectric.buildActivity(DXWallpaperActivity.class, launch).setup().get();
        assertTrue(DXWallpaperActivity.isResumed);
        assertNotNull(activity.topBar.findViewById(2131361889));
        assertTrue(activity.getWebFragment().isAdded());
    }
}
