/*
 * Posted by DXHotTopBar, this Runnable gives the ad button an animation background and starts it;
 * the cast needs that resource to be an AnimationDrawable.
 */
package com.daldato.wallpaper.view;

import android.graphics.drawable.AnimationDrawable;

/**
 * 启动广告按钮动画
 */
class AnimationStarter implements Runnable {

    final DXHotTopBar topBar;

    AnimationStarter(DXHotTopBar topBar) {
        this.topBar = topBar;
    }

    @Override
    public void run() {
        topBar.adButton.setBackgroundResource(2130837606);
        AnimationDrawable anim = (AnimationDrawable) topBar.adButton.getBackground();
        anim.start();
    }
}
