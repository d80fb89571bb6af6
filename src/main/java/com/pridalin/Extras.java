/*
 * An activity showing two tabbed pages, phone number search and contact backup, in a ViewPager
 * linked to a TabLayout. Both pages are created once and kept in lists owned by the activity. The
 * adapter hands them out by position, and setupWithViewPager takes the tab titles from its
 * getPageTitle.
 */
package com.pridalin;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.pridalin.frag.CF_frag;
import com.pridalin.frag.Searchphone_frag;

import java.util.ArrayList;
import java.util.List;

public class Extras extends AppCompatActivity {
	/**
	 * Static, so it refers to the pager of the most recently created instance.
	 */
	static ViewPager viewPager;
	/**
	 * Parallel lists: a page and its tab title share the same index.
	 */
	private final List<Fragment> mFragmentList = new ArrayList<>();
	private final List<String> mFragmentTitleList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extras);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		viewPager = findViewById(R.id.viewpager1);
		setupViewPager(viewPager);
		TabLayout tabLayout = findViewById(R.id.tabs1);
		// Called after the adapter is set, so the tabs are built from its page titles.
		tabLayout.setupWithViewPager(viewPager);
		// A limit of 2 keeps both pages alive while the other is shown.
		viewPager.setOffscreenPageLimit(2);
	}
	private void setupViewPager(ViewPager viewPager) {
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFrag(new Searchphone_frag(), "Search PhoneNumber");
		adapter.addFrag(new CF_frag(), "Contact Backup");
		viewPager.setAdapter(adapter);
	}
	private class ViewPagerAdapter extends FragmentPagerAdapter {
		private ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		/**
		 * Called before the adapter is attached, so getCount already covers both pages.
		 */
		private void addFrag(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}

}
