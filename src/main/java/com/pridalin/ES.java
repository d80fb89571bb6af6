/*
 * An activity that lets the user edit a status text of at most 150 characters and save it to the
 * Firebase realtime database under users, the stored number and the status key. On create it loads
 * the saved status from the session, shows it in the editor and attaches a value listener to that
 * same database node. postStatus writes the new text and sets dataChange. The listener acts only
 * while that flag is set: it stores the new value in the session and closes the screen. A tab
 * pager below the editor hosts Frag pages that are given the editor's view id, and newData is what
 * onBackPressed returns to the caller.
 */
package com.pridalin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridalin.CV.Constants;
import com.pridalin.CV.SM;
import com.pridalin.frag.Frag;

import java.util.HashMap;

public class ES extends AppCompatActivity {
	EditText editText1;
	TabLayout tabLayout;
	/**
	 * The status read from the session when the screen opens; it also seeds newData, so backing
	 * out without posting returns the unchanged status.
	 */
	String stay = "";
	String pid,number,img,ccode, newData;
	String likes;
	ViewPager StickerVP;
	SM session;
	/**
	 * True only between postStatus starting a write and the listener handling it; the listener's
	 * first callback, which delivers the existing value on attach, arrives while this is false and
	 * is ignored.
	 */
	boolean dataChange=false ;
	ProgressDialog pDialog = null;
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" }) @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status);
		session = new SM(this);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		editText1 = findViewById(R.id.editText1);
		// Returning false leaves touch handling to the EditText's default behaviour.
		editText1.setOnTouchListener((view, event) -> false);
		TextWatcher tw = new TextWatcher(){
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count){
				// Keeps the cursor at the end and shows the remaining count as an error hint, e.g.
				// 40 typed characters give "110 Character left".
				editText1.setSelection(editText1.getText().length());
				editText1.setError((150 - editText1.getText().toString().length()) + " Character left");
			}
		};
		findViewById(R.id.ScrollTab).setVisibility(View.VISIBLE);
		editText1.addTextChangedListener(tw);
		HashMap<String, String> user = session.getUserDetails();
		number = session.getBackData("mynumber");
		pid = user.get("name");
		findViewById(R.id.imageView32).setVisibility(View.INVISIBLE);
		// The stored status is passed through the session's helpers before it is shown.
		stay = session.clear_string(session.setStatus(session.retStatus(user.get("Status"))));
		newData=stay;
		FirebaseDatabase.getInstance().getReference("users").child(number).child(Constants.status).addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if(dataChange){
					newData = (String) dataSnapshot.getValue();
					session.showToast("Status updated");
					// Rewrites the session's saved user data with the new status, keeping the
					// other fields.
					session.createLoginSession(pid,number,ccode,img,newData,likes,session.geParams("phone_number"),session.geParams(Constants.feeling));
					finish();
					pDialog.dismiss();
					pDialog = null;
					dataChange = false;
				}
			}

			@Override
			public void onCancelled(DatabaseError error) {

			}
		});
		ccode = user.get("country_code");
		likes= user.get("like");
		img = user.get("image_url");
		// The 150-character cap matches the count used in the text watcher.
		editText1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
		editText1.setSingleLine(false);
		call_toset(stay);
		toolbar.setTitle("Edit status");
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		tabLayout = findViewById(R.id.tab_layout);

		StickerVP=findViewById(R.id.pager);
		setupViewPager(StickerVP);
	}

	/**
	 * Sends a single key-down event to the editor, so the space is inserted as if typed and the
	 * watcher updates the counter.
	 */
	public void AddSpace(View v){
        editText1.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
    }
    public void AddEnter(View v){
        editText1.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
    public void BackSpace(View v){
        editText1.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }
private void setupViewPager(ViewPager StickerVP) {
	// The page count comes from the tabs defined in the layout, and each page receives subject 1.
	PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(),1);
	StickerVP.setAdapter(adapter);
	// Together with the tab listener below, this keeps the swiped page and the selected tab in
	// step in both directions.
	StickerVP.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
	tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			StickerVP.setCurrentItem(tab.getPosition());
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
		}
	});
}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.post:
				postStatus();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	private void postStatus() {
		// Proceeds only when the session's network check returns a non-null result.
		if(session.NetWorkDetect("No Internet connection")!=null) {
			String status = session.spannedToHtml(editText1.getText());
			// Empty text is not posted and the screen stays open.
			if (status.equals("")) {
			} else {
				pDialog = new ProgressDialog(this);
				pDialog.setMessage("Updating..");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				// Set before the write so the listener treats the resulting change as this post.
				dataChange=true;
				// Double quotes and hyphens are replaced with placeholder tokens before storing,
				// e.g. a-b becomes a&nxx&b.
				newData = session.clear_string(status).replace("\"", "&v&sp;").replace("-", "&nxx&");
				session.updateRDB(session.getBackData("mynumber"),Constants.status,newData);
				pDialog.dismiss();
			}
		}
	}

		@Override
		public void onBackPressed(){
			Intent returnIntent = new Intent();
			// After a successful post this is the value the listener read back from the database.
			returnIntent.putExtra(Constants.status, newData);
			setResult(RESULT_OK, returnIntent);
			finish();
			super.onBackPressed();
		}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	/**
	 * Tries to render the status as HTML; on any exception it falls back to the plain text.
	 */
	public void call_toset(String stay){
		try {
			editText1.setText(session.htmlformString(session.setStatus(stay)));
		}catch (Exception e){
			editText1.setText(session.setStatus(stay));
		}
	}
	/**
	 * Builds a new Frag page each time the pager asks for a position.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter {
		int mNumOfTabs, subject;
		private PagerAdapter(FragmentManager fm, int NumOfTabs,int subject) {
			super(fm);
			this.mNumOfTabs = NumOfTabs;
			this.subject = subject;
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			args.putInt("tab", position);
			args.putInt("subject",subject);
			// Each page is given the editor's view id along with its tab index.
			args.putInt("edt_id",R.id.editText1);
			Frag cv = new Frag();
			cv.setArguments(args);
			return cv;
		}

		@Override
		public int getCount() {
			return mNumOfTabs;
		}
	}

}
