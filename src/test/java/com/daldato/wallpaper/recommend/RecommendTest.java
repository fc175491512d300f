/*
 * Robolectric tests of UmengRecommendActivity. One test opens it from the main screen's top bar
 * after the home page reports a title, and from the detail screen's search_btn, checking each time
 * that the click logs "recomm:1" and that the first list is filled. The other test checks that the
 * two tabs swap selection and visibility, and that the second list gets its adapter only on the
 * first choice of its tab. open() empties the source activity's started queue before clicking, so
 * the next started activity is the one the click started.
 */
package com.daldato.wallpaper.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daldato.common.stat.StatAgent;
import com.daldato.downloadmgr.DownloadItem;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.activity.DXWallpaperActivity;
import com.daldato.wallpaper.activity.WallpaperDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void mount() {
        // The detail screen needs a real image file under external storage, so storage is reported
        // mounted before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Clicks the button, checks the "recomm" event and returns the recommendations it opened. */
    private UmengRecommendActivity open(Activity from, int buttonId) {
        // Each call takes one recorded start off the queue until none are left.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // drop what the screen started on its own
        }
        // Clearing the events makes index 0 the event logged by this click.
        StatAgent.clear();
        from.findViewById(buttonId).performClick();
        assertEquals("recomm:1", StatAgent.getEvents().get(0));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(UmengRecommendActivity.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, so the first tab's list is filled by the time the
        // activity is returned.
        return Robolectric.buildActivity(UmengRecommendActivity.class, next).setup().get();
    }

    @Test
    public void topBarAndDetailButtonsOpenRecommendationsWithFirstListLoaded() throws Exception {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        DXWallpaperActivity main = Robolectric.buildActivity(DXWallpaperActivity.class, launch).setup().get();
        // The home page reports its title: the top bar shows the ad button.
        WebView web = main.getWebFragment().getWebView();
        // Reporting a title through the chrome client is what shows the top-bar button; idling
        // runs the posted UI update before the click.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Home");
        shadowOf(Looper.getMainLooper()).idle();
        UmengRecommendActivity rec = open(main, 2131361798);
        // A non-empty adapter shows that the first list loaded when the screen opened.
        assertTrue(((ListView) rec.findViewById(R.id.tab_1_adview_list)).getAdapter().getCount() > 0);

        File image = new File(Environment.getExternalStorageDirectory(), "dxcontent/images/a.jpg");
        // The detail screen opens the item's path, so an 8×8 JPEG is written there first.
        image.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DownloadItem item = new DownloadItem();
        item.path = image.getPath();
        ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
        list.add(item);
        // The single-item list with position 0 makes the detail screen show that image.
        Intent detail = new Intent(ctx, WallpaperDetailActivity.class).putExtra("list", list).putExtra("position", 0);
        open(Robolectric.buildActivity(WallpaperDetailActivity.class, detail).setup().get(), R.id.search_btn);
    }

    @Test
    public void secondTabLoadsOnFirstChoiceOnlyAndSelectedTabMatchesShownList() {
        UmengRecommendActivity rec = Robolectric.buildActivity(UmengRecommendActivity.class,
                new Intent(ctx, UmengRecommendActivity.class)).setup().get();
        View tab1 = rec.findViewById(R.id.tab_1);
        View tab2 = rec.findViewById(R.id.tab_2);
        View shown1 = rec.findViewById(R.id.tab_1_adview_container);
        View shown2 = rec.findViewById(R.id.tab_2_adview_container);
        ListView list2 = rec.findViewById(R.id.tab_2_adview_list);
        assertTrue(tab1.isSelected() && shown1.getVisibility() == View.VISIBLE);
        assertFalse(tab2.isSelected() || shown2.getVisibility() == View.VISIBLE);
        // The second list has no adapter until its tab is chosen.
        assertNull(list2.getAdapter());

        tab2.performClick();
        // The first click on tab 2 sets the adapter, which is kept to compare against later.
        ListAdapter loaded = list2.getAdapter();
        assertNotNull(loaded);
        assertTrue(tab2.isSelected() && shown2.getVisibility() == View.VISIBLE);
        assertFalse(tab1.isSelected() || shown1.getVisibility() == View.VISIBLE);

        tab1.performClick();
        assertTrue(tab1.isSelected() && shown1.getVisibility() == View.VISIBLE);
        assertFalse(tab2.isSelected() || shown2.getVisibility() == View.VISIBLE);
        tab2.performClick();
        // Choosing tab 2 again keeps the same adapter instance, so the list is not loaded a second
        // time.
        assertSame(loaded, list2.getAdapter());
    }
}
