/*
 * Runs a top bar whose left side shows either a logo or a back button, next to a title, an action
 * button, a badge and an ad button. setActivity must be called once the child views exist, because
 * it looks them up and applies defaults that bind relies on. bind then sets visibility, title and
 * action background from the url, mode and category. onClick sends the back and action buttons to
 * navigation that depends on the host activity. AnimationStarter and RecommendClickListener read
 * the package-private activity and adButton fields directly.
 */
package com.daldato.wallpaper.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.wallpaper.activity.DXWallpaperActivity;
import com.daldato.wallpaper.activity.WallpaperChooserActivity;
import com.daldato.wallpaper.activity.WallpaperManagerActivity;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.wallpaper.image.Prefs;
import com.daldato.wallpaper.recommend.UmengRecommendActivity;

/**
 * 自定义top bar
 */
public class DXHotTopBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Host activity, read by onClick and RecommendClickListener; once clearActivity sets it to
     * null, the back button does nothing.
     */
    Activity activity;

    private ImageView logoView;
    Button adButton;

    private Button backButton;

    private TextView titleView;

    private Button actionButton;

    private TextView badgeView;

    /**
     * Saved by bind for onClick: mode -1 makes the action button open the chooser, and otherwise
     * category picks the target.
     */
    private int mode;
    private String category;

    public DXHotTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setActivity(Activity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * The ids compared in onClick are the ones used here for backButton and actionButton.
     */
    private void initViews() {

        logoView = (ImageView) this.findViewById(2131361887);
        backButton = (Button) this.findViewById(2131361888);
        titleView = (TextView) this.findViewById(2131361889);
        actionButton = (Button) this.findViewById(2131361890);
        actionButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        badgeView = (TextView) this.findViewById(2131361891);
        adButton = (Button) this.findViewById(2131361798);
        //默认全局壁纸
        titleView.setText(2131230720);
        logoView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
    }

    /**
     * 绑定数据
     * @param mode 模式
     * @param url 页面的url
     * @param title 显示titile
     * @param category 分类
     * @param showBack 是否显示后退
     * @param checkForAd 是否播放广告动画
     */
    private void updateBar(int mode, String url, String title, String category,
            boolean showBack, boolean checkForAd) {
        // hide the action and ad buttons
        actionButton.setVisibility(View.GONE);
        // Both buttons start hidden so that each branch turns them back on. When the "ad_check"
        // preference reads true, the ad button ends up visible on every path, through showAdButton
        // in the category branch or the check at the end.
        adButton.setVisibility(View.GONE);

        // For any non-empty category other than the four named ones, mode -1 shows the chooser
        // action, and mode 2 or a WallpaperManagerActivity host leaves the bar as bind set it. The
        // four named categories get the action button with its own background.
        if (category != null && !"".equals(category)) {
            if (!"theme".equals(category) && !"lockscreen".equals(category)
                    && !"plugin".equals(category) && !"wallpaper".equals(category)) {
                if (mode == -1) {
                	//设置壁纸
                    logoView.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                    actionButton.setVisibility(View.VISIBLE);

                    actionButton.setBackgroundResource(2130837638);
                    actionButton.setText(2131230736);

                } else if (mode != 2
                        && !"WallpaperManagerActivity".equals(this.activity.getClass().getSimpleName())) {
                    showAdButton(checkForAd);
                    logoView.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    titleView.setText(2131230720);
                }
            } else {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(2130837511);
                actionButton.setOnClickListener(this);
            }
        } else if (mode == -1) {
        	//设置壁纸
            logoView.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            titleView.setText(title);
            actionButton.setVisibility(View.VISIBLE);

            actionButton.setBackgroundResource(2130837638);
            actionButton.setText(2131230736);

        } else if (mode == 2) {
        	//查看壁纸
            logoView.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else if (showBack) {
            logoView.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            // The back button stays only when the url is non-empty and AppConfig.isAllowedUrl
            // rejects it; otherwise the logo returns.
            if (AppConfig.isAllowedUrl(url) || "".equals(url)) {
                logoView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
            }
            titleView.setText(title);
        } else {
        	//网页列表
            logoView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            titleView.setText(2131230720);
        }
        // When a branch has already shown the ad button, only the action listener is attached
        // again here.
        if (adButton.getVisibility() == View.GONE) {
            showAdButton(checkForAd);
        }else {
        	 actionButton.setOnClickListener(this);
        }
    }

    /**
     * Wires the ad button to RecommendClickListener only when the "ad_check" preference is true;
     * checkForAd also schedules AnimationStarter to start its animation.
     */
    private void showAdButton(boolean checkForAd) {
        boolean showAd = Prefs.getBoolean(getContext(), "ad_check", true);
        if (showAd) {
            adButton.setVisibility(View.VISIBLE);
            adButton.setText("");
            adButton.setBackgroundResource(2130837535);
            adButton.setOnClickListener(new RecommendClickListener(this));
            if (checkForAd) {
                scheduleAdCheck(true);
            }
        }
    }

    private void scheduleAdCheck(boolean animate) {
        // View.postDelayed runs the animation starter on the UI thread after 1000 ms when animate
        // is true, or 10 ms otherwise; the only call here passes true.
        this.postDelayed(new AnimationStarter(this), animate ? 1000 : 10);
    }

    /**
     * 绑定数据
     * @param mode  
     * @param title
     * @param category
     * @param url
     * @param showBack
     * @param checkForAd
     */
    public void bind(int mode, String title, String category, String url,
            boolean showBack, boolean checkForAd) {
        // Stores mode and category for onClick and sets the logo or back button and the title from
        // the url; updateBar then refines the same views and may override these choices.
        this.mode = mode;
        this.category =category;
        //判断是否是我们网站的呢？
        if (AppConfig.isAllowedUrl(url) || "".equals(url)) {
        	//全部图片界面
            logoView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            titleView.setText(2131230720);
            updateBar(mode, url, title, category, showBack, checkForAd);
        } else {
        	//网页
            logoView.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            titleView.setText(title);
            updateBar(mode, url, title, category, showBack, checkForAd);
        }

    }

    public void setBadgeVisible(boolean show) {
        if (show) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing DXWallpaperActivity in the task to the front,
     * finishes the activities above it, and delivers the intent through onNewIntent instead of
     * recreating it; need_plash is sent as false.
     */
    private void openWallpaperActivity(Context context){
    	Intent wallpaperIntent = new Intent();
		wallpaperIntent.setClass(context, DXWallpaperActivity.class);
		wallpaperIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    wallpaperIntent.putExtra("need_plash", false);
		context.startActivity(wallpaperIntent);
	    
    }

    @Override
    public void onClick(View v) {
        // Only the back and action button ids are handled; clicks from any other view fall
        // through.
        switch (v.getId()) {
            case 2131361888:
                if (activity == null) {
                    break;
                }

                // From WallpaperManagerActivity, unless it was opened with fromCategory, this
                // package is first asked to open a new wallpaper window; a failed start is ignored
                // so that finish still runs.
                if (activity instanceof WallpaperManagerActivity) {
                    if (!activity.getIntent().getBooleanExtra("fromCategory", false)) {
                        Intent i = new Intent("com.daldato.dxhot.action.openNewWindow");
                        i.putExtra("type", "wallpaper");
                        i.setPackage(activity.getPackageName());

                        try {
                            activity.startActivity(i);
                        } catch (Exception e) {
                        }
                    }

                    activity.finish();
                } else if (activity instanceof DXWallpaperActivity) {
                    DXWallpaperActivity wallpaperActivity = (DXWallpaperActivity) activity;

                    // Nothing happens when the activity has no web fragment.
                    WebViewFragment fragment = wallpaperActivity.getWebFragment();
                    if (fragment != null) {
                        // The fragment's back handling runs when the page is past level 1 and was
                        // not opened from a notification or home, or when the WebView has history;
                        // otherwise the wallpaper list opens at once and the activity finishes.
                        if ((fragment.getLevel() != 1
                        		&& !wallpaperActivity.getIntent().getBooleanExtra("activity_start_from_notification", false)
                        		&& !wallpaperActivity.getIntent().getBooleanExtra("activity_start_from_home", false)) 
                        		|| fragment.getWebView().canGoBack()) {
                        	// When handleBack returns true the activity stays open; on false it
                        	// finishes, opening the wallpaper list first for level 1 or a
                        	// notification or home launch.
                        	if(!fragment.handleBack()){
                        		if (fragment.getLevel() == 1
                                		|| wallpaperActivity.getIntent().getBooleanExtra("activity_start_from_notification", false)
                                		|| wallpaperActivity.getIntent().getBooleanExtra("activity_start_from_home", false)) {
                        			//打开全局壁纸列表
                        			openWallpaperActivity(wallpaperActivity);
                        		}
                        		
                                activity.finish();
                        	}
                        } else {
                        	//打开全局壁纸列表
                        	openWallpaperActivity(wallpaperActivity);
                            wallpaperActivity.finish();
                        }
                    }
                }

                break;
           
            case 2131361890:
            	// The recommend activity stays the target when category matches none of the four
            	// names below; on the mode -1 path this intent is never used.
            	Intent intent = new Intent(activity,UmengRecommendActivity.class);
                if (mode == -1) {
                	//设置壁纸
                    Intent i = new Intent(activity, WallpaperChooserActivity.class);
                    i.setPackage(activity.getPackageName());
                    activity.startActivityForResult(i, 100);
                }else {
                	//点击主题、锁屏、插件或者壁纸
                	if ("theme".equals(category)) {
                		//跳转到theme list
                		intent = new Intent("daldato.intent.action.ThemePreview");
                    } else if ("wallpaper".equals(category)) {
                    	//跳转到wallpaper list
                    	intent = new Intent(getContext(), WallpaperManagerActivity.class);
                    }else if ("plugin".equals(category)) {
                    	//跳转到plugin list
                    	intent = new Intent("daldato.intent.action.PluginPreviews");
                    }else if ("lockscreen".equals(category)) {
                    	//跳转到lockscreen list
                    	intent = new Intent("daldato.intent.action.LockScreenPreviewsActivity");
                    }
                	intent.setPackage(activity.getPackageName());
                	// fromCategory makes a WallpaperManagerActivity opened this way just finish on
                	// back, as the back case above checks.
                	intent.putExtra("fromCategory", true);
                	activity.startActivity(intent);
                }
                break;
            	default :
        }
    }

    /**
     *清空activity
     */
    public void clearActivity() {
        activity = null;
    }
}
