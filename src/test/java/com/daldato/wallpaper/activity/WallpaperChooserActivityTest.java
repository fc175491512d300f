/*
 * Checks the path from the grid's top-bar action to a chosen picker app. Two fake pickers are
 * registered for ACTION_SET_WALLPAPER, and the action starts the chooser for a result with request
 * code 100. The chooser lists the pickers sorted by label and leaves out the app's own entry. The
 * picked app's intent comes back as the result, and the grid then starts exactly that intent.
 */
package com.daldato.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The chooser of the wallpaper-picking apps on the device. */
public class WallpaperChooserActivityTest extends WallpaperTestBase {
    /**
     * Builds a resolve entry whose activity and application share the package, with activity class
     * <pkg>.Picker, the name the result is later checked against; nonLocalizedLabel supplies the
     * label without resources.
     */
    static ResolveInfo picker(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Picker";
        return info;
    }

    @Test
    public void topBarActionOffersPickersByLabelAndStartsThePick() {
        Intent set = new Intent(Intent.ACTION_SET_WALLPAPER);
        // Zeta is registered before Alpha, so the alphabetical order in the dialog can't come from
        // registration order.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(set, picker("com.example.zeta", "Zeta"));
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(set, picker("com.example.alpha", "Alpha"));
        // With the app's own chooser (cts_excluded_components), three activities take the intent.
        assertEquals(3, ctx.getPackageManager().queryIntentActivities(set, 0).size());

        WallpaperManagerActivity grid = startGrid().get();
        // Looked up by a raw id rather than through R; the view must be visible before it is
        // clicked.
        View action = grid.topBar.findViewById(2131361890);
        assertTrue(action.isShown());
        action.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(100, asked.requestCode);
        assertEquals(WallpaperChooserActivity.class.getName(),
                ctx.getPackageManager().resolveActivity(asked.intent, 0).activityInfo.name);

        WallpaperChooserActivity chooser =
                Robolectric.buildActivity(WallpaperChooserActivity.class, asked.intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Adapter list = dialog.getListView().getAdapter();
        // Three activities answer the intent but the list holds two, so the chooser's own entry is
        // dropped.
        assertEquals(2, list.getCount());
        assertEquals("Alpha", ((AppInfo) list.getItem(0)).label);
        assertEquals("Zeta", ((AppInfo) list.getItem(1)).label);

        shadowOf(dialog).clickOnItem(0);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent pick = shadowOf(chooser).getResultIntent();
        assertEquals(Intent.ACTION_SET_WALLPAPER, pick.getAction());
        assertEquals("com.example.alpha.Picker", pick.getComponent().getClassName());

        // Clearing earlier starts makes sure the started activity checked next comes from
        // receiving the result.
        shadowOf(grid).clearNextStartedActivities();
        shadowOf(grid).receiveResult(asked.intent, Activity.RESULT_OK, pick);
        // The grid must start the intent it got back from the chooser, not a rebuilt one.
        assertEquals(pick, shadowOf(grid).getNextStartedActivity());
    }
}
