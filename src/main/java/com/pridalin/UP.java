/*
 * Shows one user's profile: name, status, photo with its like count, follower and following
 * counts, their posts, the images shared in chat with them, and follow, chat, mute and hide-time
 * controls. The profile id comes from the intent extra "id", or falls back to the signed-in
 * number. Cached values from the SharedPreferences file user_id + "info" are shown first. Firebase
 * listeners under "users" and "profile" then refresh the counts and button states, and rewrite the
 * cached comma lists that the click handlers pass to Follow. backgroundTaskManager does no
 * background work: its onPostExecute rereads the stored likes to relabel the count and the like
 * state. The "for_myself" listener stays attached until onDestroy removes it.
 */
package com.pridalin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pridalin.CV.Constants;
import com.pridalin.CV.MI;
import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.SM;
import com.pridalin.CV.Sticker;
import com.pridalin.database.ChatList;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UP extends AppCompatActivity {

	/**
	 * Id of the profile being shown. It keys the Firebase nodes under users, the per-user
	 * preference files (user_id + "info", user_id + "stared") and the local chat table name.
	 */
	String user_id;
	Button followButton;
	SM session;
	TextView follower;
	Sticker postsAdapter;
	SwitchCompat hideTimeSwitch;
	SharedPreferences message_prefs;
	TextView following;
	String myFollowing;
	String myFollowers;
	TextView likeCount;
	LikeButton likeButton;
	String stay;
	String likes;
	final Context context = this;
	TextView statusText;
	RequestOptions requestOptions;
	String img_urls = "";
	String followers = "";
	RecyclerView postsList;
	/**
	 * Comma-terminated list of the ids that liked the profile picture. Each key is prepended with
	 * a trailing comma, so likes a then b give "b,a,". It is stored as "like" for the count label
	 * and the likes list screen.
	 */
	String dataReturn = "";
	boolean dataChange = false;
	/**
	 * Becomes true once the offline snapshot has set the hide-time switch. Until then the switch
	 * listener ignores changes, so the initial state is never written back to Firebase.
	 */
	boolean off_data_change = false;
	DataSnapshot offlineEntry = null;
	/**
	 * Like count for the profile picture. It is seeded from the likes children of the photo's
	 * profile node, then moved up or down locally by the like button without rereading Firebase.
	 */
	int _likes = 0;
	TextView title;
	MenuItem item = null;
	/**
	 * Latest follow subtree of the shown user's for_myself node. setFollows reads the counts from
	 * it, and the follow button decides between follow and unfollow from it.
	 */
	DataSnapshot followData;
	/**
	 * Kept so onDestroy can detach this same listener from the for_myself reference.
	 */
	ValueEventListener followListener;
	String number;
	ProgressBar progressBar1;
	ChatList chatList;
	/**
	 * Paths of images from the local chat with this user that still exist on disk. They feed the
	 * card strip, and an empty list hides that strip.
	 */
	ArrayList<String> imageScroll = new ArrayList<>();
	Drawable drawable;
	ProgressDialog pDialog;
	ImageView _chat;
	ImageView imgs;
	private DatabaseReference mFirebaseDatabase;

	@SuppressLint("SetTextI18n")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile);
		requestOptions = new RequestOptions();

		requestOptions.placeholder(R.drawable.square);
		requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
		requestOptions.error(R.drawable.square);


		session = new SM(this);
		number = session.getBackData("mynumber");


		// With no extras the activity shows the signed-in user's own profile; otherwise the caller
		// passes the profile id as "id".
		if (getIntent().getExtras() == null) {

			this.user_id = number;


		} else {
			this.user_id = this.getIntent().getStringExtra("id");
		}
		AppController.getInstance().StartApp();



		title = findViewById(R.id.title);


		// This per-profile file holds the cached status, photo URL, like list, follow lists and
		// the showPic flag that the click handlers check.
		message_prefs = getSharedPreferences(user_id + "info", Context.MODE_PRIVATE);

		title.setText(session.getNames(user_id));
		stay = message_prefs.getString("status", "");
		// The cleaned status is rendered near the end of onCreate through call_toset.
		stay = session.clear_string(stay);
		img_urls = message_prefs.getString("photo", "");
		likes = session.geParams("like");


		statusText = findViewById(R.id.textView2);


		likeCount = findViewById(R.id.edtxt);

		likeButton = findViewById(R.id.button1);

		_chat = findViewById(R.id._chat);
		drawable = ContextCompat.getDrawable(this, R.drawable.myicons);
		drawable.setBounds(0, 0, 0, 0);

		imgs = findViewById(R.id.pic);


		// The chat table name is "c" plus the id with every "+" dropped, so +123 gives c123.
		// Column 1 is the message type and column 4 the local path. Inserting at index 0 reverses
		// the cursor order, and files no longer on disk are skipped.
		chatList = new ChatList(this, "c" + user_id.replace("+", ""));
		Cursor res = chatList.getAllData();
		if (res != null) {
			while (res.moveToNext()) {
				if ((res.getString(1).equals("Image"))) {
					File filename = new File(res.getString(4));

					if (filename.exists()) {
						imageScroll.add(0, res.getString(4));
					}

				}
			}
		}


		FirebaseDatabase mFirebaseInstance = FirebaseDatabase.getInstance();
		mFirebaseDatabase = mFirebaseInstance.getReference("users");
		// Only with a network connection is the stored info for this user refreshed from the users
		// node.
		if (session.NetWorkDetect(null) != null) {
			session.saveUserInfo(user_id, mFirebaseDatabase);
		}

		follower = findViewById(R.id.follower);
		following = findViewById(R.id.following);
		followButton = findViewById(R.id.followButton);

		// The button stays disabled and shows a loading label until the first follow snapshot
		// arrives and setFollows enables it.
		followButton.setEnabled(false);
		followButton.setText("loading......");
		followButton.setTextColor(Color.parseColor("#000000"));
		followButton.setBackgroundResource(R.drawable.editbox_background_normal);


		// myFollowers is the signed-in user's own stored follower list; watToChat checks it for
		// user_id to test for a mutual follow.
		SharedPreferences prefs = getSharedPreferences(SM.PREF_NAME, MODE_PRIVATE);
		myFollowing = prefs.getString("following", "");
		myFollowers = prefs.getString("follower", "");


		// Stays attached for the activity's life, so every follow or unfollow reruns setFollows
		// with the new snapshot. followData must be assigned first, because setFollows reads that
		// field.
		mFirebaseDatabase.child(user_id).child("for_myself").addValueEventListener(followListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				followData = dataSnapshot.child(Constants.follow);

				// A verified child appends an inline image tag to the name, rendered through
				// htmlformString.
				if (dataSnapshot.child(Constants.verified).exists()) {
					title.setText(session.htmlformString(session.getNames(user_id) + " <img src='verified'>"));
				}


				setFollows();

			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});


		// The first run fills the like label and button state from the cached list, before any
		// network result.
		new backgroundTaskManager().execute();

		SharedPreferences pref = getSharedPreferences(user_id + "stared", Context.MODE_PRIVATE);
		// The star icon appears only when starred messages are stored for this user.
		if (!pref.getString("staredMsg", "").equals("")) {
			findViewById(R.id._star).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.follower).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the follower list from the comma list setFollows last stored. The showPic
				// flag in the same file suppresses this and the other profile clicks.
				message_prefs = getSharedPreferences(user_id + "info", Context.MODE_PRIVATE);
				if (!message_prefs.getBoolean("showPic", false)) {
					Intent all = new Intent(UP.this, Follow.class);
					all.putExtra("title", "Follower");
					all.putExtra("user_id", user_id);
					all.putExtra("all_follow", message_prefs.getString(Constants.follower, ""));
					startActivity(all);

				}

			}
		});


		// The photo's file name without ".jpg" is its key under the profile node, so .../abc.jpg
		// gives abc. The like button later reads and writes likes under the same key through the
		// final file.
		Uri uri = Uri.parse(img_urls);
		final File file = new File(uri.getPath());
		session.showLog(file.getName().replace(".jpg", ""));
		mFirebaseInstance.getReference("profile").child(file.getName().replace(".jpg", "")).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				if (dataSnapshot.exists()) {

					long n_comment = dataSnapshot.child("comment").getChildrenCount();
					_likes = (int) dataSnapshot.child("likes").getChildrenCount();


					// A count of 0 shows just " like" with no number; 1 is singular and anything
					// else plural.
					if (_likes == 0) {
						likeCount.setText(" like");
					} else if (_likes == 1) {
						likeCount.setText(_likes + " like");
					} else {
						likeCount.setText(_likes + " likes");
					}


					// The trailing comma after each key is what onPostExecute counts on, and what
					// the check for email + "," matches.
					for (DataSnapshot child1 : dataSnapshot.child("likes").getChildren()) {
						dataReturn = child1.getKey() + "," + dataReturn;
					}

					SharedPreferences.Editor editor = getSharedPreferences(user_id + "info", MODE_PRIVATE).edit();
					editor.putString("like", dataReturn);
					editor.apply();

					// Rerunning the task after storing the list makes onPostExecute replace the
					// label with the stored count and set the like state for the signed-in email.
					new backgroundTaskManager().execute();

					dataChange = false;

				} else {
					session.showLog("file not");
				}


			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});

		findViewById(R.id.following).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				message_prefs = getSharedPreferences(user_id + "info", Context.MODE_PRIVATE);
				if (!message_prefs.getBoolean("showPic", false)) {
					Intent all = new Intent(UP.this, Follow.class);
					all.putExtra("title", "Following");
					all.putExtra("user_id", user_id);
					all.putExtra("all_follow", message_prefs.getString(Constants.following, ""));
					startActivity(all);


				}
			}
		});

		findViewById(R.id.edtxt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the list of ids that liked the photo, using the "like" list stored by the
				// profile listener.
				SharedPreferences pref = getSharedPreferences(user_id + "info", Context.MODE_PRIVATE);
				if (!pref.getBoolean("showPic", false)) {
					Intent all = new Intent(UP.this, Follow.class);
					all.putExtra("title", "People who likes");
					all.putExtra("user_id", user_id);
					all.putExtra("all_follow", pref.getString("like", ""));
					startActivity(all);


				}

			}
		});

		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// followData is assigned only in the "for_myself" listener. The button stays
				// disabled until setFollows enables it, so this click cannot run before the first
				// snapshot arrives.
				if (!followData.child(Constants.follower).child(session.geParams("email")).exists()) {
					// Following writes the same time value on both sides. The target's follower
					// list gets the signed-in email and the signed-in user's following list gets
					// user_id. The for_myself listener then fires and setFollows relabels the
					// button.
					mFirebaseDatabase.child(user_id).child("for_myself").child(Constants.follow).child(Constants.follower).child(session.geParams("email")).setValue(session.getTimes());
					mFirebaseDatabase.child(session.geParams("email")).child("for_myself").child(Constants.follow).child(Constants.following).child(user_id).setValue(session.getTimes());

					Map<String, Object> update = new HashMap<>();
					// The key is the current time in whole seconds, so all five notification
					// fields land under one child of notification.
					String  key= System.currentTimeMillis() / 1000L+"";
					mFirebaseDatabase.child(user_id).child("for_myself").child("notification").child(key).child("number").setValue(session.geParams("email"));
					mFirebaseDatabase.child(user_id).child("for_myself").child("notification").child(key).child("post_id").setValue("");
					mFirebaseDatabase.child(user_id).child("for_myself").child("notification").child(key).child("post_img").setValue("");
					mFirebaseDatabase.child(user_id).child("for_myself").child("notification").child(key).child("status").setValue("Followed you");
					mFirebaseDatabase.child(user_id).child("for_myself").child("notification").child(key).child("topic").setValue("follow");
					try {
						// The follow message is serialized as JSON and placed with the target id
						// under send_activity of the signed-in user, merged in with
						// updateChildren.
						JSONObject stringMessage = new JSONObject();
						stringMessage.put("complete_mess", "");
						stringMessage.put("image_url", "");
						stringMessage.put("subject", "follow");
						stringMessage.put("id_no", "78566");
						stringMessage.put("time", session.Ctime());
						stringMessage.put("extraStr", session.geParams("email"));
						stringMessage.put("file_size", "");
						stringMessage.put("bmpstring", "");

						stringMessage.put("viral_name", session.geParams("name"));
						stringMessage.put("sender_id", session.geParams("email"));
						stringMessage.put("a", "");

						update.put("id", user_id);
						update.put("message", stringMessage.toString());

						mFirebaseDatabase.child(user_id).child("for_myself").child("notification").child(key).child("topic").setValue("follow");

						mFirebaseDatabase.child(session.geParams("email")).child("send_activity").updateChildren(update, new DatabaseReference.CompletionListener() {
							@Override
							public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}


				} else {
					// Unfollowing removes both mirrored entries written by the follow branch; the
					// listener again refreshes the button.
					mFirebaseDatabase.child(user_id).child("for_myself").child(Constants.follow).child(Constants.follower).child(session.geParams("email")).removeValue();
					mFirebaseDatabase.child(session.geParams("email")).child("for_myself").child(Constants.follow).child(Constants.following).child(user_id).removeValue();
				}

			}
		});

		likeButton.setOnLikeListener(new OnLikeListener() {
			@Override
			public void liked(LikeButton likeButton) {

				// The count moves locally before the write, so the label updates at once; going
				// from 0 to 1 shows "1 like".
				_likes++;

				if (_likes == 1) {
					likeCount.setText(_likes + " like");
				} else {
					likeCount.setText(_likes + " likes");
				}

				// The like is stored under profile/<photo key>/likes/<signed-in email>, with the
				// time as its value.
				mFirebaseInstance.getReference("profile").child(file.getName().replace(".jpg", "")).child("likes").child(session.geParams("email")).setValue(session.getTimes() + "");

				// Liking one's own picture records the like but sends no notification.
				if (!user_id.equals(session.geParams("email"))) {
					try {
						JSONObject stringMessage = new JSONObject();
						stringMessage.put("complete_mess", "Liked your profile pics");
						stringMessage.put("image_url", "");
						stringMessage.put("subject", "like_picture");
						stringMessage.put("id_no", 6456);
						stringMessage.put("time", session.Ctime());
						stringMessage.put("extraStr", session.geParams("email"));
						stringMessage.put("file_size", "");
						stringMessage.put("bmpstring", "");
						stringMessage.put("viral_name", session.geParams("name"));
						stringMessage.put("a", "");

						Map<String, Object> update = new HashMap<>();
						stringMessage.put("sender_id", session.geParams("email"));

						update.put("id", user_id);
						update.put("message", stringMessage.toString());
						// The notification goes under the target's for_myself/real_time, keyed by
						// the sender's email and then the time.
						mFirebaseInstance.getReference("users").child(user_id).child("for_myself").child("real_time").child(session.geParams("email")).child(session.getTimes() + "").setValue(update);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}


			}

			@Override
			public void unLiked(LikeButton likeButton) {


				// Unliking mirrors liked: the count drops locally, and the same likes child is
				// removed.
				_likes--;

				if (_likes == 0) {
					likeCount.setText(" like");
				} else if (_likes == 1) {
					likeCount.setText(_likes + " like");
				} else {
					likeCount.setText(_likes + " likes");
				}

				mFirebaseInstance.getReference("profile").child(file.getName().replace(".jpg", "")).child("likes").child(session.geParams("email")).removeValue();


			}
		});


		hideTimeSwitch = findViewById(R.id.toggleButton1);
		// Reads once which profiles the signed-in user has in their offline list under for_others.
		// An entry for user_id starts the switch on and sets MessageActivity.hideTime to true.
		mFirebaseDatabase.child(session.geParams("email")).child("for_others").child(Constants.offline).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {

				offlineEntry = dataSnapshot.child(user_id);
				if (!off_data_change) {
					if (!offlineEntry.exists()) {
						hideTimeSwitch.setChecked(false);
						MessageActivity.hideTime = false;

					} else {
						hideTimeSwitch.setChecked(true);
						MessageActivity.hideTime = true;
					}
					off_data_change = true;
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
		hideTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// After initialization, checking adds user_id with the time to the offline list
				// and unchecking removes it, keeping MessageActivity.hideTime in step.
				if (off_data_change) {
					if (isChecked) {

						MessageActivity.hideTime = true;
						mFirebaseDatabase.child(session.geParams("email")).child("for_others").child(Constants.offline).child(user_id).setValue(session.getTimes());
					} else {
						MessageActivity.hideTime = false;
						mFirebaseDatabase.child(session.geParams("email")).child("for_others").child(Constants.offline).child(user_id).removeValue();

					}

				}
			}
		});

		RecyclerView cardView = findViewById(R.id.card_recycler_view);


		postsList = findViewById(R.id.recv);
		// listofId, postId and subject stay parallel. Each post is inserted at index 0 of all
		// three, so a click position picks the image URL, id and topic of the same post.
		final ArrayList<String> listofId = new ArrayList<>();
		final ArrayList<String> subject = new ArrayList<>();


		LinearLayoutManager linearLayout2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		postsList.setLayoutManager(linearLayout2);
		postsList.setItemAnimator(new DefaultItemAnimator());

		// This adapter shows listofId, which the posts listener fills later before calling
		// notifyDataSetChanged.
		postsAdapter = new Sticker("http_square", this, listofId);
		postsList.setAdapter(postsAdapter);


		final ArrayList<String> postId = new ArrayList<>();
		postsList.setNestedScrollingEnabled(false);

		postsList.addOnItemTouchListener(new RecyclerItemClickListener(this, postsList, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {

				// A tapped post opens Comments with its topic and post id.
				Intent intent = new Intent(UP.this, Comments.class);
				intent.putExtra("topic", subject.get(position));
				intent.putExtra("id", postId.get(position));

				startActivity(intent);

			}

			@Override
			public void onLongItemClick(View view, int position) {
			}
		}));

		cardView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		cardView.setNestedScrollingEnabled(false);
		cardView.setAdapter(new Sticker("GP", this, imageScroll));
		// With no chat images, the strip and its label are hidden and no click listener is
		// attached.
		if (imageScroll.size() == 0) {
			cardView.setVisibility(View.GONE);
			findViewById(R.id.acts).setVisibility(View.GONE);

		} else {

			cardView.addOnItemTouchListener(new RecyclerItemClickListener(this, cardView, new RecyclerItemClickListener.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {

					// MI gets the tapped index as a string and user_id as subject.
					Intent intent = new Intent(getApplicationContext(), MI.class);
					intent.putExtra("Data_send", position + "");
					intent.putExtra("subject", user_id);
					startActivity(intent);
				}

				@Override
				public void onLongItemClick(View view, int position) {
				}
			}));
		}


		// Posts load only with a network connection; the progress bar shows until the listener
		// finishes or is cancelled.
		if (session.NetWorkDetect(null) != null) {
			progressBar1 = findViewById(R.id.progressBar1);
			progressBar1.setVisibility(View.VISIBLE);


			mFirebaseDatabase.child(user_id).child(Constants.post).addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {

					if (dataSnapshot.exists()) {

						if (dataSnapshot.getChildrenCount() == 0) {
							findViewById(R.id.imk).setVisibility(View.VISIBLE);
							findViewById(R.id.post).setVisibility(View.VISIBLE);
						} else {

							for (DataSnapshot dsp : dataSnapshot.getChildren()) {

								// Each child's value is a one-entry map whose text looks like
								// {abc123=photo}. Stripping the braces and splitting on = gives
								// the post id abc123 and the topic photo.
								String value[] = dsp.getValue().toString().replace("{", "").replace("}", "").split("=");

								// short keys are valid post ids, anything else is stale and gets removed
								if (value[0].length() < 10) {
									// The URL names the storage object user_id/post/topic/id.jpg.
									// "+" is encoded as %2B and slashes as %2F, and alt=media
									// fetches the file content.
									String url = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/" + user_id.replace("+", "%2B") + "%2Fpost%2F" + value[1] + "%2F" + value[0] + ".jpg?alt=media";

									listofId.add(0, url);
									postId.add(0, value[0]);
									subject.add(0, value[1]);
								} else {
									mFirebaseDatabase.child(user_id).child(Constants.post).child(dsp.getKey()).removeValue();
								}

							}

							progressBar1.setVisibility(View.GONE);
							postsAdapter.notifyDataSetChanged();

						}


					} else {
						// With no post node at all, the empty-state views appear only if nothing
						// has been loaded into the list.
						if (listofId.size() == 0) {
							progressBar1.setVisibility(View.GONE);
							findViewById(R.id.imk).setVisibility(View.VISIBLE);
							findViewById(R.id.post).setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {

					// On cancel only the progress bar is hidden; the list stays as it was.
					progressBar1.setVisibility(View.GONE);

				}
			});


		}


		imgs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the photo opens LP with subject "indirect" for this user, unless showPic
				// is set, and slides in from the right.
				message_prefs = getSharedPreferences(user_id + "info", Context.MODE_PRIVATE);
				if (!message_prefs.getBoolean("showPic", false)) {
					Intent all = new Intent(UP.this, LP.class);
					all.putExtra("subject", "indirect");
					all.putExtra("userid", user_id);
					startActivity(all);

					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});

		// Status text goes through retStatus and then call_toset.
		call_toset(session.retStatus(stay));

		// Loading is skipped when no photo is stored or it is the default dl.png, and the account
		// drawable shows instead. The like button becomes visible only once a real photo loads.
		if (!img_urls.equals("") && !img_urls.equals(SM.urls + "images/dl.png")) {

			// These calls change the shared requestOptions to an 80dp square with the account
			// drawable as placeholder and error image.
			requestOptions.override(session.dpToPx(80), session.dpToPx(80));
			requestOptions.placeholder(R.drawable.account);
			requestOptions.error(R.drawable.account);
			Glide.with(this).setDefaultRequestOptions(requestOptions)
					.asBitmap()
					.load(img_urls)
					.into(new BitmapImageViewTarget(imgs) {
						@Override
						protected void setResource(Bitmap resource) {
							super.setResource(resource);

							likeButton.setVisibility(View.VISIBLE);
							RoundedBitmapDrawable circularBitmapDrawable =
									RoundedBitmapDrawableFactory.create(getResources(), session.addBorder(resource, 2));
							circularBitmapDrawable.setCircular(true);
							imgs.setImageDrawable(circularBitmapDrawable);


						}
					});
		} else {
			imgs.setImageResource(R.drawable.account);
		}

		SwitchCompat muteSwitch = findViewById(R.id.toggleButton);

		SharedPreferences prefs_mute = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The "mute" entry lists ids, each followed by a comma, such as "a,b,". The switch starts
		// checked when user_id + "," occurs in it.
		String muteUnmuteUser = prefs_mute.getString("mute", "");
		if (!muteUnmuteUser.contains(user_id + ",")) {
			muteSwitch.setChecked(false);
		} else {
			muteSwitch.setChecked(true);
		}


		muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				SharedPreferences prefs_mute = getSharedPreferences("setting", Context.MODE_PRIVATE);
				SharedPreferences.Editor editoring_to_mute = prefs_mute.edit();
				String muteUnmuteUser = prefs_mute.getString("mute", "");
				// Each change flips membership in the stored list rather than reading isChecked.
				// An absent id c is prepended, giving "c,a,b,", and a present one has its "id,"
				// removed.
				if (!muteUnmuteUser.contains(user_id + ",")) {
					editoring_to_mute.putString("mute", user_id + "," + prefs_mute.getString("mute", ""));
				} else {
					editoring_to_mute.putString("mute", prefs_mute.getString("mute", "").replace(user_id + ",", ""));
				}
				editoring_to_mute.apply();
			}
		});


		if (session.NetWorkDetect(null) != null) {
			// A third run refreshes the like label when online.
			new backgroundTaskManager().execute();
		}


	}


	/**
	 * doInBackground returns null, so all work happens in onPostExecute on the UI thread. It
	 * rereads the stored like list to set the count label and like state. Each execute call uses a
	 * new instance, so nlike starts at 0.
	 */
	private class backgroundTaskManager extends AsyncTask<String, String, String> {
		int nlike = 0;

		@SuppressLint("SetTextI18n")
		@Override
		protected void onPostExecute(String result) {

			SharedPreferences pref_follow = getSharedPreferences(user_id + "info", Context.MODE_PRIVATE);
			String likes = pref_follow.getString("like", "");

			if (!likes.equals("")) {

				// With limit -1 the trailing empty piece is kept, so "a,b," splits into three
				// parts and nlike is 2. An empty list skips this and shows 0.
				String[] value = likes.split(",", -1);
				nlike = value.length - 1;


			}


			likeCount.setText(session.htmlformString("<center>" + nlike + "<center> <br/> <font color='#bbbbbb'><small>Like</small></font>"));

			// Matching email + "," needs the comma-terminated list format that the profile
			// listener writes.
			if (likes.contains(session.geParams("email") + ",")) {
				likeButton.setLiked(true);
			} else {
				likeButton.setLiked(false);

			}

		}

		@Override
		protected String doInBackground(String... strings) {
			return null;
		}
	}


	/**
	 * Fills the follower and following counts from followData. It labels the follow button follow
	 * or unfollow depending on whether the signed-in email is among the followers, then enables
	 * it. Both lists are stored as comma-terminated strings in message_prefs for the list screens,
	 * and followers stays in the field that watToChat reads.
	 */
	@SuppressLint("SetTextI18n")
	public void setFollows() {


		// This requires followData to be set. It is called only from the value listener, right after the
		// assignment.
		DataSnapshot dsp = followData.child(Constants.follower);
		DataSnapshot dsp_following = followData.child(Constants.following);

		follower.setText(session.htmlformString("<center>" + dsp.getChildrenCount() + "<center> <br/> <font color='#bbbbbb'><small>Follower</small></font>"));
		following.setText(session.htmlformString("<center>" + dsp_following.getChildrenCount() + "<center><br/><font color='#bbbbbb'><small>Following</small></font>"));

		if (!followData.child(Constants.follower).child(session.geParams("email")).exists()) {
			followButton.setText("follow");
			followButton.setBackgroundResource(R.drawable.left_chat);
			followButton.setTextColor(Color.parseColor("#ffffff"));

		} else {
			followButton.setText("unfollow");
			followButton.setBackgroundResource(R.drawable.editbox_background_normal);
			followButton.setTextColor(Color.parseColor("#999999"));

		}

		followButton.setEnabled(true);

		// The field is reset on each call, so it reflects only the current snapshot.
		followers = "";
		for (DataSnapshot dsp_ : dsp.getChildren()) {

			followers = dsp_.getKey() + "," + followers;
		}
		String follow = "";

		for (DataSnapshot dsp_ : dsp_following.getChildren()) {

			follow = dsp_.getKey() + "," + follow;
		}

		SharedPreferences.Editor editor = message_prefs.edit();
		editor.putString(Constants.following, follow);
		editor.putString(Constants.follower, followers);

		editor.apply();


		// ring colour around the profile picture depends on the follower count
		long get_total_follows = dsp.getChildrenCount();
		// 1–9 followers give green, 10–99 blue, 100–999 orange, 1000–9999 red and 10000–99999
		// purple. 0, or 100000 and more, leaves the background as it was.
		if (get_total_follows > 0 && get_total_follows < 10) {
			imgs.setBackgroundResource(R.drawable.gr_green);

		} else if (get_total_follows > 9 && get_total_follows < 100) {
			imgs.setBackgroundResource(R.drawable.gr_blue);

		} else if (get_total_follows > 99 && get_total_follows < 1000) {
			imgs.setBackgroundResource(R.drawable.gr_orange);

		}

		if (get_total_follows > 999 && get_total_follows < 10000) {
			imgs.setBackgroundResource(R.drawable.gr_red);

		} else if (get_total_follows > 9999 && get_total_follows < 100000) {
			imgs.setBackgroundResource(R.drawable.gr_purple);

		}


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button acts as back, and the item still goes to super.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();

		}
		return super.onOptionsItemSelected(item);
	}


	public void StaredChat(View view) {

		// Opens StaredM for this user with tab number "4".
		Intent refresh = new Intent(this, StaredM.class);

		refresh.putExtra("id", this.user_id);
		refresh.putExtra("tabNo", "4");

		refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(refresh);

	}

	public void watToChat(View view) {

		SharedPreferences prefes = getSharedPreferences("loginDetail", Context.MODE_PRIVATE);

		SharedPreferences pref = getSharedPreferences("recenet_chat", Context.MODE_PRIVATE);


		// Chat opens when the follow is mutual: the signed-in email is in this profile's
		// followers, and user_id is in the signed-in user's stored follower list. It also opens
		// when user_id appears in the stored loginDetail or recenet_chat strings. Otherwise a
		// toast explains the follow-back rule. followers stays empty until setFollows has run.
		if ((followers.contains(session.geParams("email")) && myFollowers.contains(user_id)) || (prefes.getString("yourStringName", "").contains(user_id)) || pref.getString("username", "").contains(user_id)) {
			session.Enter_Chat(user_id, "2");
		} else {
			session.showToast("Can't chat Untill " + session.getNames(user_id) + " Follows you back");
		}

	}


	public void call_toset(String value) {
		// If the HTML-formatted status throws, the same status is set as plain text instead.
		try {
			statusText.setText(session.htmlformString(session.setStatus(value)));
		} catch (Exception e) {
			statusText.setText(session.setStatus(value));
		}
	}


	public void backPressUP(View view) {
		onBackPressed();
		// Below Lollipop, the back navigation also gets the slide animation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();


	}

	@Override
	public void onStop() {
		super.onStop();

	}


	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Detaches the follow listener from the same for_myself reference it was added to, so
		// snapshots stop reaching setFollows once the activity is destroyed.
		mFirebaseDatabase.child(user_id).child("for_myself").removeEventListener(followListener);
		session.clearMemory();

	}

}
