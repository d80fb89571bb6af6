/*
 * Shows every web tab from WebTabLab in a swipeable pager with a tab strip, opening on the tab
 * whose UUID came in the launch intent. onCreate reads that UUID, builds a
 * FragmentStatePagerAdapter over the list (one WebTabFragment per tab, labels from each tab's
 * title), selects the matching page, then registers a local broadcast receiver. Both that receiver
 * and onResume call notifyDataSetChanged so the tab labels are read again from the list. A
 * fragment can take over the Back key through setOnBackPressedListener; onDestroy unregisters the
 * receiver and drops the listener.
 */
package com.pridalin.BF;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.pridalin.R;

import java.util.List;
import java.util.UUID;

public class WebTabPagerActivity extends AppCompatActivity {
    /**
     * Private key: only newIntent writes it and only onCreate reads it, so this activity must be
     * started through newIntent.
     */
    private static final String EXTRA_WEBTAB_ID = "com.web.web_id";
    /**
     * Used as the broadcast action in the receiver's IntentFilter; a sender must broadcast locally
     * with this action and a "title" string extra.
     */
    public static final String EXTRA_TAB_NAME = "com.web.web_title";

    private ViewPager mViewPager;
    private List<WebTab> mWebTabs;
    protected OnBackPressedListener onBackPressedListener;

    /**
     * Needs a non-null "title" extra, since isEmpty is called on it directly; an empty title skips
     * the refresh but is still logged.
     */
    private BroadcastReceiver mTitleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            if(!title.isEmpty()) {
                mViewPager.getAdapter().notifyDataSetChanged();
            }
            Log.d("receiver", "Got title: " + title);
        }
    };

    public interface OnBackPressedListener {
        void doBack();
    }

    public static Intent newIntent(Context packageContext, UUID webTabId) {
        Intent intent = new Intent(packageContext, WebTabPagerActivity.class);
        intent.putExtra(EXTRA_WEBTAB_ID, webTabId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_tab_pager);

        // The UUID travels as a Serializable extra; without it webTabId is null and the toString
        // calls below throw.
        UUID webTabId = (UUID) getIntent().getSerializableExtra(EXTRA_WEBTAB_ID);
        Log.i("history",webTabId.toString());
        Log.i("listview",webTabId.toString());

        mViewPager = findViewById(R.id.web_tab_pager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        mWebTabs = WebTabLab.get(this).getWebTabs();
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // FragmentStatePagerAdapter keeps only the saved state of pages far from the current one
        // and rebuilds their fragments through getItem when they come back.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                WebTab webTab = mWebTabs.get(position);
                return WebTabFragment.newInstance(webTab.getId());
            }

            @Override
            public int getCount() {
                return mWebTabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                WebTab webTab = mWebTabs.get(position);
                return webTab.getTitle();
            }
        });

        // Linear search by UUID; if no tab matches, the pager stays on page 0.
        for (int i = 0; i < mWebTabs.size(); i++) {
            if (mWebTabs.get(i).getId().equals(webTabId)) {
                mViewPager.setCurrentItem(i);
                break;
            }
        }

        // Registered here and unregistered in onDestroy, so title broadcasts are handled for the
        // activity's whole life, including while it is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTitleReceiver, new IntentFilter(WebTabPagerActivity.EXTRA_TAB_NAME));
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    protected void onResume() {
        super.onResume();      // Always call the superclass method first
        // With the default getItemPosition, existing fragments are kept; this refresh mainly
        // updates the page count and tab labels.
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    // If a listener is registered, it handles back presses instead of the activity.
    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null)
            onBackPressedListener.doBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTitleReceiver);
        // Clears the reference so the activity no longer holds the fragment that registered it.
        onBackPressedListener = null;
        super.onDestroy();
    }
}
