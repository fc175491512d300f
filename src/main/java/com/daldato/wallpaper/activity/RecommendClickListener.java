/*
 * On click, reports a "recomm" event with value 1 to the stats agent, then starts the
 * recommendation activity from the clicked view's context.
 */
package com.daldato.wallpaper.activity;

import android.content.Intent;
import android.view.View;

import com.daldato.common.stat.StatAgent;
import com.daldato.wallpaper.recommend.UmengRecommendActivity;

class RecommendClickListener implements View.OnClickListener {
    final WallpaperDetailActivity activity;

    RecommendClickListener(WallpaperDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatAgent.reportEvent("recomm", 1);
        Intent it = new Intent(v.getContext(), UmengRecommendActivity.class);
        v.getContext().startActivity(it);
    }
}
