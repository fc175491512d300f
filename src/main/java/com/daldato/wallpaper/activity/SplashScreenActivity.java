package com.daldato.wallpaper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.daldato.wallpaper.R;

/**
 * Splash shown over the main screen at launch; it closes after 3 s or on a tap.
 */
public class SplashScreenActivity extends Activity {
    /** Cleared by a tap, which ends the wait early. */
    volatile boolean isActive = true;
    volatile boolean isPaused;
    private SplashWaitThread waitThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.icon);
        logo.setScaleType(ImageView.ScaleType.CENTER);
        setContentView(logo);
        waitThread = new SplashWaitThread(this);
        waitThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // The wait ended while paused, so the splash closes now.
        if (!waitThread.isAlive()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            isActive = false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    final boolean isActivityFinishing() {
        return isFinishing();
    }
}
