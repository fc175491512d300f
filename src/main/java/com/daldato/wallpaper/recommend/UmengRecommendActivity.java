/*
 * Shows two tabs, each backed by an AdListPage that fills a container and a list view. onCreate
 * selects the first tab, makes its container visible and loads its page at once. The second page
 * is only constructed there, and its container is hidden. onClick swaps the selected state of the
 * two tab views and which container is visible. It starts the second page's load the first time
 * that tab is chosen.
 */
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

public class UmengRecommendActivity extends Activity implements
		View.OnClickListener {
	
	private Button mFirstTab;
	private Button mSecondTab;
	
	private ViewGroup mFirstContainer;
	private ListView mFirstList;
	
	private AdListPage mFirstPage;
	
	private ViewGroup mSecondContainer;
	private ListView mSecondList;

	private AdListPage mSecondPage;
	/**
	 * False until the second tab is first selected, and never cleared after that, so the second
	 * page loads at most once per activity instance.
	 */
	private boolean mSecondLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_main);
		
		View firstTab = findViewById(R.id.tab_1);
		firstTab.setOnClickListener(this);
		firstTab.setSelected(true);
		findViewById(R.id.tab_2).setOnClickListener(this);
		
		// page 1
		mFirstContainer = (ViewGroup) findViewById(R.id.tab_1_adview_container);
		mFirstList = (ListView) findViewById(R.id.tab_1_adview_list);
		
		AdParams firstParams = new AdParams("40598");
		
		mFirstPage = new AdListPage(this, firstParams);
		mFirstContainer.setVisibility(View.VISIBLE);
		mFirstPage.load(mFirstContainer, mFirstList);
		
		// page 2, loaded when its tab is first selected
		mSecondContainer = (ViewGroup) findViewById(R.id.tab_2_adview_container);
		mSecondList = (ListView) findViewById(R.id.tab_2_adview_list);
		// Hidden so that only the first tab's content shows at start; the matching load call waits
		// for onClick.
		mSecondContainer.setVisibility(View.GONE);
		
		AdParams secondParams = new AdParams("40599");
		
		mSecondPage = new AdListPage(this, secondParams);

		mFirstTab = (Button)findViewById(R.id.tab_1);
		mSecondTab = (Button)findViewById(R.id.tab_2);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tab_1) {
			findViewById(R.id.tab_1).setSelected(true);
			findViewById(R.id.tab_2).setSelected(false);
			mFirstContainer.setVisibility(View.VISIBLE);
			mSecondContainer.setVisibility(View.GONE);
		} else if (id == R.id.tab_2) {
			findViewById(R.id.tab_1).setSelected(false);
			findViewById(R.id.tab_2).setSelected(true);
			mFirstContainer.setVisibility(View.GONE);
			mSecondContainer.setVisibility(View.VISIBLE);
			// mSecondLoaded keeps the second page from loading again when the user switches back and
			// forth between tabs.
			if (!mSecondLoaded) {
				mSecondPage.load(mSecondContainer, mSecondList);				
			}
			mSecondLoaded = true;
		} 
	}
	
}
