/*
 * Adapts a list of Message items to rows of one shared layout, and the subject string given at
 * construction changes how rows are set up and filled. The ViewHolder applies per-subject layout
 * tweaks once. onBindViewHolder splits each message subject on '-' into an id, a count, a time and
 * a name key, then fills text, images, badges and, in friendList mode, click handlers. Those
 * handlers open a chat, broadcast a long click or show a profile dialog. The fields status,
 * extraName and requestOptions are shared scratch state that every bind and every dialog rewrites.
 * The class is also the Html.ImageGetter for its own htmlformString, so <img src='name'> tags
 * become drawable resources.
 */
package com.pridalin.CV;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridalin.GI;
import com.pridalin.LP;
import com.pridalin.Message;
import com.pridalin.MessageActivity;
import com.pridalin.R;
import com.pridalin.frag.RC;

import java.util.ArrayList;

public class RyA extends RecyclerView.Adapter<RyA.ViewHolder> implements Html.ImageGetter{
	private SM session;
	private Context mContext;
	private Activity activity;
	private ArrayList<Message>mMessages;
	/**
	 * Ids of selected rows, matched against the parsed status in select modes; Add_check replaces
	 * the whole list.
	 */
	private ArrayList<String> check=new ArrayList<>();
	private String extraName="";
	/**
	 * Rewritten on every bind and by showLargeImage; the dialog's click listener reads this field
	 * when clicked, not the value it had when the dialog opened.
	 */
	private String status;
	private String subject;
	/**
	 * One options object is changed before each Glide load, so every load sets its own override,
	 * placeholder and error first or inherits the last caller's values.
	 */
	RequestOptions requestOptions;

	public Message getItem(int position){
		return mMessages.get(position);
	}

	public RyA(Activity activity,Context context,  ArrayList<Message>Messages,String subject){
		mContext= context;
		mMessages=Messages;
		this.subject=subject;
		this.activity=activity;
		session = new SM(mContext);
		requestOptions=new RequestOptions();
		this.requestOptions.placeholder(R.drawable.square);
		requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
		this.requestOptions.error(R.drawable.square);
	}

	@Override
	public Drawable getDrawable(String name) {
		// Default is 17dp each way; "read" is tested before "rights" and "check", so a name
		// holding both gets the first match's size.
		int height=SM.dipToPixels(17) , width=SM.dipToPixels(17);
		if(name.contains("read")||name.contains("user_lock")){
			height=SM.dipToPixels(16);
			width=SM.dipToPixels(13);
		} else if (name.contains("rights")){
			height=SM.dipToPixels(19);
			width=SM.dipToPixels(13);
		} else if (name.contains("check")){
			height=SM.dipToPixels(17);
			width=SM.dipToPixels(12);
		}

		LevelListDrawable d = new LevelListDrawable();
		// getIdentifier gives 0 when no drawable of that name exists in the package.
		int identifier=    mContext.getResources().getIdentifier(name,"drawable", mContext.getPackageName());
		Drawable empty = ContextCompat.getDrawable(mContext, identifier);

		d.addLevel(0, 0, empty);
		// setBounds takes right then bottom, so the first value is the drawn width; "rights"
		// yields 19dp across by 13dp down.
		d.setBounds(0, 0, height, width);
		return d;
	}
	public class ViewHolder extends RecyclerView.ViewHolder{
		TextView message, times,last_times,cnumber;
		ImageView image,profile2,feel;
		LinearLayout topUp;
		CheckBox chx;

		public ViewHolder(View v) {
			super(v);
			message = v.findViewById(R.id.tvName);
			cnumber = v.findViewById(R.id.cnumber);
			times = v.findViewById(R.id.tvEmailId);
			image = v.findViewById(R.id.profile);
			profile2 = v.findViewById(R.id.profile2);
			feel = v.findViewById(R.id.feel);
			last_times = v.findViewById(R.id.last_times);
			topUp = v.findViewById(R.id.topUp);
			chx = v.findViewById(R.id.chkSelected);
			// Runs once per holder; subjects not listed keep the layout's defaults.
			switch (subject){
				case "menu":
					image.setVisibility(View.INVISIBLE);
					LinearLayout main = v.findViewById(R.id.main);
					// Negative padding pulls the row content outward in menu mode, where the
					// profile image is hidden but still takes space.
					main.setPadding(-40,-11,0,-11);
					message.setTextColor(Color.parseColor("#34a596"));
					break;
				case "comment":
					message.setSingleLine(true);
					times.setSingleLine(false);
					image.getLayoutParams().width= SM.dipToPixels(50);
					image.getLayoutParams().height= SM.dipToPixels(50);
					message.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					break;
				case "friendList":
					message.setSingleLine(true);
					times.setSingleLine(true);
					message.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					break;
				case "webList":
					message.setSingleLine(true);
					times.setSingleLine(true);
					message.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					break;
				case "select":
					chx.setVisibility(View.VISIBLE);
					message.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					break;
				case "select_4dp":
					chx.setVisibility(View.VISIBLE);
					message.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					break;
				case "no_pic":
					chx.setVisibility(View.GONE);
					message.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					break;
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View  v = LayoutInflater.from(mContext).inflate(R.layout.common_adapter, parent, false);
		return new ViewHolder(v);
	}

	@SuppressLint("RecyclerView") @Override
	public void onBindViewHolder(final ViewHolder holder,  final int position) {
		String num;
		try {
			final Message message=getItem(position);
			Spanned smsTab= message.getMessage();
			status= message.getSubject();

			// the subject may carry extra fields separated by '-'
			if(status.contains("-")) {
				// For "abc-3-10:00-k", status is "abc", num "3", last_times "10:00" and extraName
				// is getNames("k") plus " - ". A subject like "abc-" splits to one element, so
				// arr[1] throws and the outer catch leaves the row partly bound.
				String arr[] = status.split("-");
				status=arr[0];num=arr[1];
				try {
					// A subject with only two parts lands in the catch and clears the text rather
					// than keeping a recycled value.
					holder.last_times.setText(arr[2]);
				} catch (Exception e) {
					holder.last_times.setText("");
				}
				try {
					extraName = session.getNames(arr[3])+" - ";
				} catch (Exception e) {
					extraName ="";
				}
			} else {holder.last_times.setText(""); num="0"; extraName="";}

			//$$$$$$$$$$$$$$$$$$$$$$$$ Lock List $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
			SharedPreferences sharedPreferences=mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
			// Plain substring test on status plus a comma, so id "12" also matches inside "112,".
			String hideList=sharedPreferences.getString("hideList","");
			if(hideList.contains(status+",")){
				holder.last_times.setText(session.htmlformString("<img src='user_lock'>  "+holder.last_times.getText().toString()));
			}
			if(subject.equals("comment")){
				holder.last_times.setText(session.htmlformString(holder.last_times.getText().toString()));
			}
			// Addlist rows past index 4 decode a bitmap string stored in the image-url field; all
			// other rows load through Glide.
			if(subject.equals("Addlist")&&position>4){
				Bitmap bitmap = session.StringToBitMap(message.getImg_url());
				holder.image.setImageBitmap(bitmap);
			}
			else{
				// Clears the recycled picture before the asynchronous load so a previous row's
				// image does not linger.
				holder.image.setImageBitmap(null);
				try {
					// The time field, unescaped by setStatus, is the default second line; the
					// cases below replace it.
					Spanned spanned=session.htmlformString(setStatus(message.getTime()));
					switch (subject){
						case "notification":
							spanned=session.fromHtml(message.getExtra());
							final ImageView profile2=holder.profile2;
							// The notification's second image is sized 55dp; the main image later
							// resets the override to 50dp.
							requestOptions.override(session.dpToPx(55),session.dpToPx(55));
							requestOptions.placeholder(R.drawable.square);
							requestOptions.error(R.drawable.square);
							Glide.with(mContext).setDefaultRequestOptions(requestOptions)
									.asBitmap().load(message.getTime()).into(new BitmapImageViewTarget(profile2) {
								@Override
								protected void setResource(Bitmap resource) {
									super.setResource(resource);
									profile2.setImageBitmap(resource);
								}
							});
							break;
						case "follow":
							spanned=session.fromHtml("<font color='#cccccc'>Click to View Profile</font>");
							break;
						case "contact":
							holder.cnumber.setText("1");
							holder.cnumber.setBackgroundResource(R.drawable.war);
							// The badge "1" shows only when getContactName returns the same string
							// it was given.
							if(session.getContactName(message.getTime()).equals(message.getTime())){
								holder.cnumber.setVisibility(View.VISIBLE);
							}else{
								holder.cnumber.setVisibility(View.GONE);
							}
							break;
						case "friendList":
							// Uses this adapter's htmlformString, so image tags resolve through
							// getDrawable above.
							spanned=htmlformString("<b>"+extraName+"</b>"+session.setStatus(message.getTime()));
							break;
						case "challenge":
							spanned=session.fromHtml(message.getExtra());
							Bitmap bitmap = session.StringToBitMap(message.getTime());
							holder.profile2.setImageBitmap(bitmap);
							break;
						case "select":
							spanned=session.fromHtml("Click to Add");
							break;
						case "select_4dp":
							spanned=session.fromHtml("Click to Add");
							break;
						case "blockList":
							spanned=session.fromHtml("Click Here to unblock user");
							break;
						default:
							break;
					}
					// An exception inside the switch skips this, leaving the recycled holder's old
					// text.
					holder.times.setText(spanned);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example: status "+123" keeps the account icon; status "g1" with url "x.png" gets
				// the group icon; url "!" always keeps account.
				int placeHolder=R.drawable.account;
				if(!status.startsWith("+")&&
						!message.getImg_url().equals("!")){
					placeHolder=R.drawable.group;
				}
				// An empty url or the default host image loads the placeholder resource itself,
				// circle-cropped.
				if(message.getImg_url().equals("") ||
						message.getImg_url().equals("http://www.images-host.example/images/dl.png")){
					requestOptions.override(session.dpToPx(50),session.dpToPx(50));
					requestOptions.placeholder(placeHolder);
					requestOptions.error(placeHolder);
					Glide.with(mContext).setDefaultRequestOptions(requestOptions)
							.asBitmap().load(placeHolder).apply(RequestOptions.circleCropTransform())
							.into(holder.image);
				}else {
					requestOptions.override(session.dpToPx(50),session.dpToPx(50));
					requestOptions.placeholder(placeHolder);
					requestOptions.error(placeHolder);
					// The remote bitmap is circle-cropped by Glide and then wrapped again in a
					// circular RoundedBitmapDrawable.
					Glide.with(mContext).setDefaultRequestOptions(requestOptions)
							.asBitmap().load(message.getImg_url())
							.apply(RequestOptions.circleCropTransform())
							.into(new BitmapImageViewTarget(holder.image) {
								@Override
								protected void setResource(Bitmap resource) {
									super.setResource(resource);
									RoundedBitmapDrawable circularBitmapDrawable =
											RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
									circularBitmapDrawable.setCircular(true);
									holder.image.setImageDrawable(circularBitmapDrawable);
								}
							});
				}
			}

			//$$$$$$$$$$$$$$$$$$$$$$$$$$$ ICON $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$
			if((subject.equals("notification") && !message.getExtra().contains("Followed you"))
					|| (subject.equals("challenge"))){
				// Shown for every challenge row and for notifications whose extra text lacks
				// "Followed you".
				holder.profile2.setVisibility(View.VISIBLE);
			} else {
				holder.profile2.setVisibility(View.GONE);
			}
			if(subject.equals("select") || subject.equals("select_4dp")){
				// Set on every bind because holders are recycled and would otherwise keep another
				// row's tick.
				if(check.contains(status)){
					holder.chx.setChecked(true);
				} else {
					holder.chx.setChecked(false);
				}
			}
			holder.message.setText(smsTab);

			if(!message.getExtra().equals("") && subject.equals("friendList")){
				// The extra field names the feeling gif to load.
				Glide.with(mContext)
						.load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/%2B100kickapp%2FFeeling%2F"+message.getExtra()+".gif?alt=media")
						.into(holder.feel);
				holder.feel.setVisibility(View.VISIBLE);
			} else {
				holder.feel.setVisibility(View.GONE);
			}

			// A num containing "<" is treated as markup and drawn without the circle background;
			// contact rows keep the badge set up in their case above.
			if(!num.equals("0") && subject.equals("friendList")){
				if(num.contains("<")){
					holder.cnumber.setBackgroundResource(0);
				}else{
					holder.cnumber.setBackgroundResource(R.drawable.badge_circle);
				}

				holder.cnumber.setText(session.htmlformString(num));
				holder.cnumber.setVisibility(View.VISIBLE);
			} else if(!subject.equals("contact")){
				holder.cnumber.setVisibility(View.GONE);
			}

			// Hides the second line when it is blank after trimming, so rows without it collapse.
			if(holder.times.getText().toString().trim().equals("")){
				holder.times.setVisibility(View.GONE);
			}else{
				holder.times.setVisibility(View.VISIBLE);
			}
			if(subject.equals("friendList")){
				// Handlers exist only in friendList mode; each repeats the '-' split to take the
				// id, and both plain clicks pass tab "3".
				holder.topUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String str= message.getSubject();
						String userId;
						if (str.contains("-")) {
							String arr[] = str.split("-");
							userId = arr[0];
						} else{userId=str;}
						String tabNo="3";session.Enter_Chat(userId,tabNo);
					}
				});

				holder.message.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String str= message.getSubject();
						String userId;
						if (str.contains("-")) {
							String arr[] = str.split("-");
							userId = arr[0];
						} else{userId=str;}
						String tabNo="3";Enter_Chat_Message(userId,tabNo);
					}
				});

				holder.topUp.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						String str= message.getSubject();
						String userId;
						if (str.contains("-")) {
							String arr[] = str.split("-");
							userId = arr[0];
						} else{userId=str;}
						// The snapshot goes into the static RC.Btmp before the broadcast so the
						// receiver of "recent" can read it alongside userId and pos.
						RC.Btmp= SM.loadBitmapFromView(holder.image);
						Intent intent=new Intent("recent");
						intent.putExtra("subject","longClick");
						intent.putExtra("userId",userId);
						intent.putExtra("pos",position);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						// Returning true consumes the long click, so lifting the finger does not
						// also open the chat.
						return true;
					}
				});

				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Reads the holder's current position at click time instead of the one
						// captured at bind.
						int pos = holder.getAdapterPosition();
						showLargeImage(pos);
					}
				});
			}
			// Runs last and replaces the capitalising input types set in the ViewHolder.
			holder.message.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Strips paragraph and underline tags, then parses with this adapter as the image getter.
	 */
	public Spanned htmlformString(String html){
		return Html.fromHtml(html.replace("&nbxp;",",").replace("<p dir=\"ltr\">","").replace("</p>","")
				.replace("<p>","").replace("<p dir=ltr>","").replace("<u>","").replace("</u>",""),this,null);
	}

	/**
	 * Swaps the list without notifying, so checkbox states change only when rows are next bound.
	 */
	public void Add_check(ArrayList<String> check){
		this.check=check;
	}
	/**
	 * Replaces the backing list and redraws every row.
	 */
	public void hideChat(ArrayList<Message> messages){
		mMessages=messages;
		this.notifyDataSetChanged();
	}

	private void showLargeImage(int pos) {
		String names;
		final Message mesData=getItem(pos);
		// Overwrites the shared status field with this row's id.
		status= mesData.getSubject();
		if(status.contains("-")) {
			String arr[] = status.split("-");
			status=arr[0];
		}
		// Preferences file named after the id plus "info". For a group, a status of "a,b,c" gives
		// "3 member(s) in this group", and an empty status still splits into one element and gives
		// "1 member(s)".
		final SharedPreferences sharedPreferences=mContext.getSharedPreferences(status+"info",Context.MODE_PRIVATE);
		if(status.startsWith("+")){
			names = sharedPreferences.getString("status", "");
		} else {
			names = sharedPreferences.getString("status", "").split(",").length+" member(s) in this group";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater =activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.profile_popup, null);
		builder.setView(view);

		final ImageView profpic=view.findViewById(R.id.profpic);
		ImageView feel=view.findViewById(R.id.feelings);
		TextView profname=view.findViewById(R.id.names);
		profname.setText(names);
		int placeHolder=R.drawable.account;
		if(!status.startsWith("+")){placeHolder=R.drawable.group;}
		// The cached bitmap shows at once and serves as Glide's placeholder while the remote
		// picture loads.
		Bitmap bitmap = session.StringToBitMap(sharedPreferences.getString("bmp",""));
		BitmapDrawable bmpDrawable1 = new BitmapDrawable(mContext.getResources(), bitmap);

		profpic.setImageBitmap(bitmap);
		// Leaves the shared options at 180dp; the next bind sets 50dp again before its own loads.
		requestOptions.override(session.dpToPx(180),session.dpToPx(180));
		requestOptions.placeholder(bmpDrawable1);
		requestOptions.error(placeHolder);
		Glide.with(mContext).setDefaultRequestOptions(requestOptions)
				.asBitmap().load(mesData.getImg_url()).into(new BitmapImageViewTarget(profpic) {
			@Override
			protected void setResource(Bitmap resource) {
				super.setResource(resource);
				profpic.setImageBitmap(resource);
			}
		});
		if(!mesData.getExtra().equals("")){
			feel.setVisibility(View.VISIBLE);
			Glide.with(mContext).setDefaultRequestOptions(requestOptions).asGif()
					.load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/%2B100kickapp%2FFeeling%2F"+mesData.getExtra()+".gif?alt=media").into(feel);
		}

		AlertDialog dialog = builder.create();
		dialog.getWindow().setLayout(SM.dipToPixels(140), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		profpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ids starting with "+" open LP on tab "11"; any other id opens GI.
				if(status.startsWith("+")){
					Intent lt = new Intent(mContext, LP.class);
					lt.putExtra("subject","indirect");
					lt.putExtra("userid",status);
					lt.putExtra("tab_no","11");
					mContext.startActivity(lt);
				}else{
					session.showLog(status);
					Intent gi = new Intent(mContext, GI.class);
					gi.putExtra("id",status);
					mContext.startActivity(gi);
				}
			}
		});
	}

	/**
	 * Opens the message screen with the id and tab as extras "id" and "tabNo".
	 */
	public void Enter_Chat_Message(String userId, String tab_no){
		Intent message = new Intent(mContext, MessageActivity.class);
		message.putExtra("id",userId);
		message.putExtra("tabNo",tab_no);
		mContext.startActivity(message);
	}

	/**
	 * Reverses a few entity-like tokens and strips the same tags as htmlformString, returning a
	 * string for later HTML parsing.
	 */
	private String setStatus(String stat) {
		return stat.replace("&nxbsp;", "'").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp", "&").replace("&nbxp;",",")
				.replace("<p dir=\"ltr\">","").replace("</p>","")
				.replace("<p>","").replace("<p dir=ltr>","")
				.replace("<u>","").replace("</u>","");
	}

	@Override
	public int getItemCount() {
		// In comment mode each count query also publishes the size as a string to
		// Constants.coments_count.
		if(subject.equals("comment")){
			Constants.coments_count=mMessages.size()+"";
		}
		return mMessages.size();
	}
}
