/*
 * Shows a dialog listing the activities that handle ACTION_SET_WALLPAPER, minus any whose package
 * or class name appears in the cts_excluded_components array, and returns the user's pick to the
 * caller. onCreate loads the exclusion array first. It then builds the list through
 * getWallpaperChoices and addMatchingActivities, wraps it in an AppListAdapter and shows the
 * dialog. A tap returns RESULT_OK with the intent from AppInfo.createLaunchIntent for that row.
 * Cancelling returns RESULT_CANCELED.
 */
package com.daldato.wallpaper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.daldato.wallpaper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WallpaperChooserActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener{
	
    /** Wallpaper intent */
    final Intent wallpaperIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
    
    AlertDialog.Builder dialogBuilder;
    
    private AppListAdapter adapter;
    private String[] excludedComponents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be loaded before getWallpaperChoices below, because addMatchingActivities loops
        // over this array for every candidate.
        excludedComponents = getResources().getStringArray(R.array.cts_excluded_components);
 
        List list = getWallpaperChoices();
        
        adapter = new AppListAdapter(this,list);
        
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.choose_wallpaper_title);
        // The row position the adapter shows is what onClick later receives as which, and
        // getIntentForItem maps it back through this same adapter.
        dialogBuilder.setAdapter(adapter, this);
        dialogBuilder.setOnCancelListener(this);
        
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        
    }

    protected List getWallpaperChoices() {

        final ArrayList appInfoList = new ArrayList();
        
        if (wallpaperIntent != null) {
            addMatchingActivities(wallpaperIntent, appInfoList);
        }

        return appInfoList;
    }

    protected void addMatchingActivities(Intent intent, List out) {
    	
        final PackageManager pm = getPackageManager();
        List infoList = pm.queryIntentActivities(intent, 0);
        // Sorted by display label through the package manager, so the dialog rows, and therefore
        // the adapter positions, follow that order.
        Collections.sort(infoList, new ResolveInfo.DisplayNameComparator(pm));
        for (int i = 0, N = infoList.size(); i < N; i++) {
            
            String pkgname = ((ResolveInfo)infoList.get(i)).activityInfo.packageName;
            String classname = ((ResolveInfo)infoList.get(i)).activityInfo.name;
            boolean offer = true;
            
            // An entry with a null package name is never added, not just left unfiltered.
            if( pkgname !=null ){
            	
            	// skip activities whose package or class is excluded
            	for (int j = 0; j < excludedComponents.length; j++) {
            		
            		// A match on either the package or the activity class name excludes the entry;
            		// an array entry equal to a package name hides every activity of that package.
            		if (pkgname.equals(excludedComponents[j]) || classname.equals(excludedComponents[j])) {
                        offer = false;
                        break;
                    }
            		
            	}
            	
            	if (offer) {
                    final ResolveInfo info = (ResolveInfo) infoList.get(i);
                    out.add(new AppInfo(this, pm, info));
                }
            }
            
        }
    }

    /**
     * Builds the intent that launches the chosen item.
     *
     * @param which Position within the list
     * @return An intent to launch the specified item.
     */
    protected Intent getIntentForItem(int which) {
        final AppInfo applicationInfo = ((AppInfo)adapter.getItem(which));
        return applicationInfo.createLaunchIntent(wallpaperIntent);
    }


    public void onClick(DialogInterface dialog, int which) {
        // The launch intent for the chosen row goes back as the result data.
        setResult(RESULT_OK, getIntentForItem(which));
        finish();
    }

    public void onDismiss(DialogInterface dialog) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onCancel(DialogInterface dialog) {
        // A back press or other cancel of the dialog closes the screen without a choice, reported
        // as RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }	 
	
}
