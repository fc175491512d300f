package com.daldato.wallpaper.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.daldato.wallpaper.R;
import com.es.ad.AdParams;
import com.es.view.AdListPage;

/**
 * Two tabs of ad lists. The first list loads in onCreate; the second loads only when its tab is
 * first chosen.
 */
public class UmengRecommendActivity extends Activity implements
		View.OnClickListener {
	
	private Button mFirstTab;
	private Button mSecondTab;
	
	private ViewGroup mTabContainer;
	private ListView mList;
	
	private AdListPage mFirstPage;
	
	private ViewGroup mTabContainer1;
	private ListView mList1;

	private AdListPage mSecondPage;
	private boolean mLoaded1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_main);
		
		View firstTab = findViewById(R.id.tab_1);
		firstTab.setOnClickListener(this);
		firstTab.setSelected(true);
		findViewById(R.id.tab_2).setOnClickListener(this);
		
		// page 1
		mTabContainer = (ViewGroup) findViewById(R.id.tab_1_adview_container);
		mList = (ListView) findViewById(R.id.tab_1_adview_list);
		
		AdParams adParam = new AdParams("40598");
		
		mFirstPage = new AdListPage(this, adParam);
		mTabContainer.setVisibility(View.VISIBLE);
		mFirstPage.load(mTabContainer, mList);
		
		// page 2, loaded when its tab is first selected
		mTabContainer1 = (ViewGroup) findViewById(R.id.tab_2_adview_container);
		mList1 = (ListView) findViewById(R.id.tab_2_adview_list);
		// Only one container is visible at a time. The second stays hidden until tab_2 is clicked.
		mTabContainer1.setVisibility(View.GONE);
		
		AdParams adParam1 = new AdParams("40599");
		
		mSecondPage = new AdListPage(this, adParam1);

		mFirstTab = (Button)findViewById(R.id.tab_1);
		mSecondTab = (Button)findViewById(R.id.tab_2);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each branch sets both the tab highlight and both containers, so the selected tab always
		// matches the list that is shown.
		if (id == R.id.tab_1) {
			findViewById(R.id.tab_1).setSelected(true);
			findViewById(R.id.tab_2).setSelected(false);
			mTabContainer.setVisibility(View.VISIBLE);
			mTabContainer1.setVisibility(View.GONE);
		} else if (id == R.id.tab_2) {
			findViewById(R.id.tab_1).setSelected(false);
			findViewById(R.id.tab_2).setSelected(true);
			mTabContainer.setVisibility(View.GONE);
			mTabContainer1.setVisibility(View.VISIBLE);
			// mLoaded1 keeps the second page from loading again when the user switches back and
			// forth between tabs.
			if (!mLoaded1) {
				mSecondPage.load(mTabContainer1, mList1);				
			}
			mLoaded1 = true;
		} 
	}
	
}
