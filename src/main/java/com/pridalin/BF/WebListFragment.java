/*
 * Shows the open web tabs in a RecyclerView and lets the user open, close or add one. Tab data
 * comes from the shared WebTabLab instance. WebTabAdapter binds each WebTab to a WebTabHolder, and
 * each row's close icon removes its tab and redraws through updateUI. Tapping a row or choosing
 * the new-tab menu item starts WebTabPagerActivity with the tab's UUID.
 */
package com.pridalin.BF;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalin.R;

import java.util.List;

public class WebListFragment extends Fragment {

  private RecyclerView mWebTabRecyclerView;
  private WebTabAdapter mAdapter;
  private TextView mNewTextView;

  /**
   * Turning the options menu on here is what makes onCreateOptionsMenu run. With no tabs at all, a
   * blank tab is added and opened at once, and the host activity is finished so an empty list is
   * never shown.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    //start blank page
    if(WebTabLab.get(getActivity()).getWebTabs().isEmpty()){
      WebTab webTab = new WebTab();
      WebTabLab.get(getActivity()).addTab(webTab);
      final Intent intent = WebTabPagerActivity.newIntent(getActivity(), webTab.getId());
      startActivity(intent);
      getActivity().finish();
    }

  }


  /**
   * The RecyclerView needs its LinearLayoutManager before updateUI attaches the adapter. The
   * toolbar is installed as the support action bar before its title and Up button are set.
   */
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_web_tab_list, container, false);

    Toolbar toolbar = view.findViewById(R.id.toolbar_list);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

    mNewTextView = view.findViewById(R.id.click_new_tab);

    mWebTabRecyclerView = view.findViewById(R.id.web_tab_recycler_view);
    mWebTabRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    updateUI();

    AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.getSupportActionBar().setTitle("Tabs");
    activity.setSupportActionBar(toolbar);
    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    return view;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_main, menu);
  }

  /**
   * Home behaves like Back. New tab adds a blank WebTab, opens it in the pager and finishes this
   * activity. True is returned for every item, including those passed to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        getActivity().onBackPressed();
        break;

      case R.id.new_tab:
        WebTab tab = new WebTab();
        WebTabLab.get(getActivity()).addTab(tab);
        final Intent intent2 = WebTabPagerActivity.newIntent(getActivity(), tab.getId());
        startActivity(intent2);
        getActivity().finish();
        break;

      default:
        super.onOptionsItemSelected(item);
    }

    return true;
  }

  /**
   * Refreshes the list each time the fragment resumes. The new-tab hint is hidden while at least
   * one tab exists.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (WebTabLab.get(getActivity()).getWebTabs().size() != 0) {
      mNewTextView.setVisibility(View.GONE);
    }

    updateUI();
  }

  /**
   * The first call creates the adapter over the list WebTabLab returns, and later calls only
   * notify it. The adapter keeps that first list, so it shows later changes only as far as that
   * list reflects them.
   */
  private void updateUI() {
    WebTabLab webTabLab = WebTabLab.get(getActivity());
    List<WebTab> webTabs = webTabLab.getWebTabs();

    if (mAdapter == null) {
      mAdapter = new WebTabAdapter(webTabs);
      mWebTabRecyclerView.setAdapter(mAdapter);
    } else {
      mAdapter.notifyDataSetChanged();
    }
  }

  private class WebTabHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener {

    private TextView mTitleTextView;
    private ImageView mCloseImageView;
    private WebTab mWebTab;
    private TextView mAddressTextView;

    WebTabHolder(LayoutInflater inflater, ViewGroup parent) {
      super(inflater.inflate(R.layout.list_item_web_tab, parent, false));

      itemView.setOnClickListener(this);

      mTitleTextView = itemView.findViewById(R.id.web_tab_title);
      mAddressTextView = itemView.findViewById(R.id.web_tab_address);
      mCloseImageView = itemView.findViewById(R.id.close_tab);

    }

    /**
     * Stores the tab so a tap opens whichever tab this recycled holder was last bound to.
     */
    public void bind(WebTab webTab) {
      mWebTab = webTab;
      mTitleTextView.setText(mWebTab.getTitle());
      mAddressTextView.setText(mWebTab.getWebAddress());
    }

    /**
     * Unlike the new-tab menu item, this leaves the list activity running.
     */
    @Override
    public void onClick(View view) {
      final Intent intent = WebTabPagerActivity
          .newIntent(getActivity(), mWebTab.getId());
      Log.i("listview", mWebTab.getId().toString());
      startActivity(intent);
    }

  }

  private class WebTabAdapter extends RecyclerView.Adapter<WebTabHolder> {

    private List<WebTab> mWebTabs;

    WebTabAdapter(List<WebTab> webTabs) {
      mWebTabs = webTabs;
    }

    @Override
    public WebTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
      return new WebTabHolder(layoutInflater, parent);
    }

    /**
     * The close listener captures the tab rather than the position, so it removes exactly this
     * tab; updateUI then refreshes every row.
     */
    @Override
    public void onBindViewHolder(WebTabHolder holder, int position) {
      final WebTab webTab = mWebTabs.get(position);
      holder.bind(webTab);
      holder.mCloseImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          WebTabLab.get(getActivity()).removeTab(webTab);

          updateUI();
        }
      });
    }

    @Override
    public int getItemCount() {
      return mWebTabs.size();
    }

  }

}
