/*
 * Click handler for the top bar's ad button: it reports a "recomm" stat event with value 1, then
 * starts the recommend activity from the bar's activity.
 */
package com.daldato.wallpaper.view;

import android.content.Intent;
import android.view.View;

import com.daldato.common.stat.StatAgent;
import com.daldato.wallpaper.recommend.UmengRecommendActivity;

/**
 * 推荐监听
 */
class RecommendClickListener implements View.OnClickListener {

    final DXHotTopBar topBar;

    RecommendClickListener(DXHotTopBar topBar) {
        this.topBar = topBar;
    }

    @Override
    public void onClick(View v) {
    	StatAgent.reportEvent("recomm", 1);
        Intent i = new Intent(topBar.getContext(), UmengRecommendActivity.class);
        topBar.activity.startActivity(i);
    }
}
