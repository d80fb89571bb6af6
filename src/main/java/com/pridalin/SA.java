/*
 * Main screen. It builds a navigation drawer whose header shows the profile picture, name, number,
 * status, follower and following counts and a progress line toward the next follower ring, and
 * three pages reached through tabs. onCreate wires the views and ends with setFollower, which also
 * loads message_pref, the preferences object the click listeners and onResume rely on. onResume
 * refreshes status, feeling, name and picture each time the screen returns. A local broadcast on
 * "SA_Activity" either recomputes the follower header or shows the network status. The static txts
 * field lets the static setNotiBack update the notification badge from any context.
 */
package com.pridalin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pridalin.BF.WebListActivity;
import com.pridalin.CV.Constants;
import com.pridalin.CV.SM;
import com.pridalin.FileTransfer.TrebleShot.activity.HomeActivity;
import com.pridalin.HF.pin.Pin;
import com.pridalin.NF.NewsF;
import com.pridalin.frag.FL;
import com.pridalin.frag.RC;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SA extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    public static final int RequestPermissionCode1 = 1;
    DrawerLayout mDrawerLayout;
    SharedPreferences message_pref;
    SM session;
    HashMap<String, String> user;
    Animation shake;
    ImageView imgs,feelings,noti;
    /**
     * Static so the pager outlives the instance, and it keeps pointing at this activity's views.
     */
    @SuppressLint("StaticFieldLeak")
    static ViewPager viewPager;
    /**
     * Pages and their titles are parallel lists filled by ViewPagerAdapter.addFrag, so a page and
     * its title share one index.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    TextView txtInfo, myNames, myNumber, status, istatus, active, follow, following;
    /**
     * Counts are kept in fields and only overwritten when the matching preference is non-empty.
     */
    int followerCount = 0,followingCount = 0;
    NavigationView navigationView;
    RequestOptions requestOptions;
    FirebaseDatabase mFirebaseInstance = FirebaseDatabase.getInstance();
    DatabaseReference mFirebaseDatabase = mFirebaseInstance.getReference("users");
    /**
     * registerbroad records whether mMessageReceiver is registered, so onResume does not register
     * it twice.
     */
    String subject = "SA"; Boolean registerbroad = true;
    /**
     * Null until onCreate runs; setNotiBack checks for that before touching the badge.
     */
    static TextView txts;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo);
        requestOptions = new RequestOptions();
        // The receiver is registered before any view is wired, so a broadcast can arrive early.
        // Its net == 0 branch calls setFollower, which needs the header views and session, both
        // set later in this method.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("SA_Activity"));
        registerbroad= true;
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        txts = findViewById(R.id.noti_counts);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        View header = navigationView.inflateHeaderView(R.layout.nav_main);

        session = new SM(SA.this);
        session.fileCheckor();
        user = session.getUserDetails();
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        String brand = Build.BRAND;

        // The start page depends on the recent-chat preference. With no stored username it opens
        // index 1 ("Phone"), otherwise index 2 ("Chats"). These indices follow the order of pages
        // in setupViewPager.
        SharedPreferences pref_chats = getSharedPreferences("recenet_chat", MODE_PRIVATE);
        String all_data = pref_chats.getString("username","");
        if(all_data.equals(""))
        {
            viewPager.setCurrentItem(1);
        }
        else {
            viewPager.setCurrentItem(2);
        }
        // A limit of 3 is at least the page count, so all three fragments stay alive while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        noti = findViewById(R.id.noti);
        noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(SA.this, v, "transition");
                // The reveal point is the centre of the tapped bell. For example, x 100 and width
                // 40 give revealX = 100 + 40 / 2 = 120.
                int revealX = (int) (v.getX() + v.getWidth() / 2);
                int revealY = (int) (v.getY() + v.getHeight() / 2);
                Intent intent = new Intent(SA.this, VF.class);
                intent.putExtra("EXTRA_CIRCULAR_REVEAL_X", revealX);
                intent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", revealY);
                intent.putExtra("subject","notification");
                startActivity(intent);
            }
        });
        imgs = header.findViewById(R.id.imgicon);
        feelings = header.findViewById(R.id.feelings);
        txtInfo = header.findViewById(R.id.txtInfo);
        status = header.findViewById(R.id.status);
        istatus = header.findViewById(R.id.istatus);
        follow = header.findViewById(R.id.follow);
        following = header.findViewById(R.id.following);
        View btnEdits = header.findViewById(R.id.imageButton);
        btnEdits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SA.this, CG.class);
                intent.putExtra("userid", "status");
                startActivity(intent);
            }
        });
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SA.this, Follow.class);
                intent.putExtra("title","Follower");
                intent.putExtra("user_id",session.getBackData("mynumber"));
                // message_pref is read when the button is tapped; it is assigned in setFollower,
                // which runs at the end of onCreate.
                intent.putExtra("all_follow",message_pref.getString("follower",""));
                startActivity(intent);
            }
        });
        following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SA.this, Follow.class);
                intent.putExtra("title","Following");
                intent.putExtra("user_id",session.getBackData("mynumber"));
                intent.putExtra("all_follow",message_pref.getString("following",""));
                startActivity(intent);
            }
        });
        myNames = header.findViewById(R.id.myNames);
        myNumber = header.findViewById(R.id.myNumber);
        active = header.findViewById(R.id.active);
        active.setText("Last Active at :- " + AppController.getInstance().lastLogin);
        myNames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SA.this, CG.class);
                intent.putExtra("userid", "name");
                startActivity(intent);
            }
        });
        // Must run before any click listener or onResume reads message_pref, because this is where
        // that field is assigned.
        setFollower();
    }
    /**
     * Counts entries in the comma-separated "follower" and "following" preferences, writes both
     * counts into the header, picks the colour of the ring drawn behind the profile picture and
     * states how many followers are left for the next ring. Tiers, by follower count: 0 gives no
     * ring and a limit of 1; 1–9 gives green (limit 10); 10–99 blue (100); 100–999 orange (1000);
     * 1000–9999 red (10000); 10000–99999 purple (100000).
     */
    private void setFollower()
    {
        message_pref = getSharedPreferences(SM.PREF_NAME, MODE_PRIVATE);
        findViewById(R.id.nav).setVisibility(View.VISIBLE);
            if(!message_pref.getString("follower","").equals(""))
            {
                // String.split drops trailing empty strings, so "a,b,c" and "a,b,c," both count 3.
                followerCount = message_pref.getString("follower","").split(",").length;
            }
            if(!message_pref.getString("following","").equals(""))
            {
                followingCount = message_pref.getString("following","").split(",").length;
            }
                follow.setText(session.htmlformString("<center>" + followerCount + "<center> <br/> <font color='#808080'>Follower</font>"));
                following.setText(session.htmlformString("<center>" + followingCount + "<center><br/><font color='#808080'>Following</font>"));
                String followerWord = "followers";
                String nextRing = "";
                int limit = 0;
                // With 0 followers no background is set, and the text reads "1 follower left for
                // green ring".
                if (followerCount == 0) {
                    followerWord = "follower";
                    nextRing = "green";
                    limit = 1;
                } else if (followerCount > 0 && followerCount < 10) {
                    // The singular "follower" is used only when exactly one is left. For example,
                    // 9 followers gives 10 − 9 = 1 and "1 follower left for blue ring", while 5
                    // gives "5 followers left for blue ring".
                    if (10 - followerCount == 1) {
                        followerWord = "follower";
                    }
                    imgs.setBackgroundResource(R.drawable.gr_green);
                    nextRing = "blue";
                    limit = 10;
                } else if (followerCount > 9 && followerCount < 100) {
                    if (100 - followerCount == 1) {
                        followerWord = "follower";
                    }
                    imgs.setBackgroundResource(R.drawable.gr_blue);
                    nextRing = "orange";
                    limit = 100;
                } else if (followerCount > 99 && followerCount < 1000) {
                    if (1000 - followerCount == 1) {
                        followerWord = "follower";
                    }
                    imgs.setBackgroundResource(R.drawable.gr_orange);
                    nextRing = "red";
                    limit = 1000;
                } else if (followerCount > 999 && followerCount < 10000) {
                    if (10000 - followerCount == 1) {
                        followerWord = "follower";
                    }
                    imgs.setBackgroundResource(R.drawable.gr_red);
                    nextRing = "purple";
                    limit = 10000;
                } else if (followerCount > 9999 && followerCount < 100000) {
                    if (100000 - followerCount == 1) {
                        followerWord = "follower";
                    }
                    imgs.setBackgroundResource(R.drawable.gr_purple);
                    nextRing = "silver";
                    limit = 100000;
                }
                txtInfo.setText((limit - followerCount) + " " + followerWord + " left for " + nextRing + " ring");
                txtInfo.setVisibility(View.VISIBLE);
    }
    //Opening or Closing of Drawer in SA
    @SuppressLint("RtlHardcoded")
    public void openNav(View v)
    {
        // Toggles the left drawer: it closes it if open and opens it otherwise.
        if(mDrawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
        else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }
    /**
     * Shows the badge only when count is higher than the last count stored under "noti". For
     * example, with 3 stored, a count of 5 shows "5", stores 5 and animates the bell; a later call
     * with 5 or less hides the badge. Nothing happens if SA has not created its views yet.
     */
    public static void setNotiBack(int count,Context context)
    {
        SharedPreferences message_settings = context.getSharedPreferences(SM.PREF_NAME, Context.MODE_PRIVATE);
        int back_count = message_settings.getInt("noti",0);
        if(SA.txts != null) {
            if (count > back_count) {
                SA.txts.setVisibility(View.VISIBLE);
                SA.txts.setText("" + count);
                SharedPreferences.Editor editor = message_settings.edit();
                editor.putInt("noti", count);
                editor.apply();

                Drawable d = context.getResources().getDrawable(R.drawable.avd_anim_bell);
                ((ImageView) ((View) SA.txts.getParent()).findViewById(R.id.noti)).setImageDrawable(d);
                // The drawable may be the support-library compat class or, on Lollipop and later,
                // the platform AnimatedVectorDrawable; each is started through its own type, and
                // any other drawable is shown without animation.
                if(d instanceof AnimatedVectorDrawableCompat)
                {
                    AnimatedVectorDrawableCompat bell = (AnimatedVectorDrawableCompat)d;
                    bell.start();
                }
                else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && d instanceof AnimatedVectorDrawable) {
                    AnimatedVectorDrawable animated = (AnimatedVectorDrawable) d;
                    animated.start();
                }
            }
            else
            {
                SA.txts.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Opens LP for the signed-in user with subject "direct".
     */
    public void EditPics(View view)
    {
        Intent intent = new Intent(SA.this, LP.class);
        intent.putExtra("subject", "direct");
        intent.putExtra("userid", session.getBackData("mynumber"));
        startActivity(intent);
    }
    /**
     * Same target as EditPics but with subject "indirect". The shared-element transition from the
     * header picture is used only on API levels strictly above Lollipop, so level 21 itself gets a
     * plain start.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void watToLP(View view)   {
        Intent intent = new Intent(SA.this, LP.class);
        intent.putExtra("subject", "indirect");
        intent.putExtra("userid", session.getBackData("mynumber"));
        if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
        {
            Bundle option = ActivityOptions.makeSceneTransitionAnimation(SA.this,findViewById(R.id.imgicon),"profileTransition").toBundle();
            startActivity(intent,option);
        }
        else
        {
            startActivity(intent);
        }
    }

    /**
     * Page order is 0 news, 1 FL ("Phone"), 2 RC ("Chats"); the setCurrentItem calls in onCreate
     * depend on this order.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(newInstance(0), "Viral Web");
        adapter.addFrag(new FL(),"Phone");
        adapter.addFrag(new RC(),"Chats");
        viewPager.setAdapter(adapter);
    }
    /**
     * Serves the fragments and titles held in the activity's lists. getItem returns the stored
     * instance rather than creating a new one.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
        }
        @Override
        public Fragment getItem(int position)
        {
            return  mFragmentList.get(position);
        }
        @Override
        public int getCount()
        {
            return mFragmentList.size();
        }

        private void addFrag(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position)
        {
            return mFragmentTitleList.get(position);
        }
    }
    /**
     * Creates a NewsF and puts the given index in its arguments under "index".
     */
    public static  com.pridalin.NF.NewsF newInstance(int index)
    {
        NewsF f = new NewsF();
        Bundle b = new Bundle();
        b.putInt("index", index);
        f.setArguments(b);
        return f;
    }
    @Override
    @SuppressLint("SetTextI18n")
    public void onResume()
    {
        super.onResume();
        // onCreate already registered the receiver and set the flag, so this only registers again
        // if the flag is false.
        if(!registerbroad)
        {
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("SA_Activity"));
            registerbroad = true;
        }
        try {
            // A non-empty session "Status" is passed through retStatus, clear_string and
            // htmlformString before display. An empty status, or an exception in any of those
            // steps, shows the default text and saves it under "Status" in message_pref.
            if (!session.geParams("Status").equals("")) {
                String  st = session.retStatus(session.geParams("Status"));
                st = session.clear_string(st);
                status.setText(session.htmlformString(st));
            } else {
                status.setText("I am new to PridaLin");
                SharedPreferences.Editor editor=message_pref.edit();
                editor.putString("Status","I am new to PridaLin");
                editor.apply();
            }
        }
        catch (Exception e)
        {
            status.setText("I am new to PridaLin");
            SharedPreferences.Editor editor=message_pref.edit();
            editor.putString("Status","I am new to PridaLin");
            editor.apply();
        }
        // The feeling icon is shown only when a feeling is stored; its value names the GIF to
        // fetch from remote storage.
        String feeling = message_pref.getString(Constants.feeling,"");
        if(!feeling.equals(""))
        {
            feelings.setVisibility(View.VISIBLE);
            Glide.with(SA.this).setDefaultRequestOptions(requestOptions).asGif().load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/%2B100kickapp%2FFeeling%2F"+feeling+".gif?alt=media").into(feelings);
        }
        myNames.setText("Name: " + session.getBackData("name"));
        myNumber.setText("Number: " + session.geParams("phone_number"));
        // A locally saved picture takes priority over the remote image URL.
        File imgFile = new File(session.fileCheckor() + "/Pridalin/profilepic.png");
        if (imgFile.exists())
        {
            requestOptions.placeholder(R.drawable.account);
            requestOptions.error(R.drawable.account);
            // The memory cache is skipped and the signature is built from the file's size and
            // modification time. For example, "2048@5000" changes whenever the file is rewritten,
            // so Glide reloads the new image instead of serving a stale cached one.
            requestOptions.skipMemoryCache(true);
            requestOptions.signature(new ObjectKey(imgFile.length() + "@" + imgFile.lastModified()));
            // requestOptions is one shared field that is changed on each resume and passed as the
            // default options for this request.
            Glide.with(SA.this).setDefaultRequestOptions(requestOptions).asBitmap().load(imgFile).into(new BitmapImageViewTarget(imgs) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    imgs.setImageDrawable(circularBitmapDrawable);
                }
            });
        } else
            {
            String dpUrl = session.geParams("image_url");
            // The default remote picture is not loaded; the stock account icon is shown instead.
            if (!dpUrl.equals("http://www.app-host.example/images/dl.png"))
            {
                requestOptions.placeholder(R.drawable.account);
                requestOptions.error(R.drawable.account);
                requestOptions.skipMemoryCache(true);
                // "large" is removed from the stored URL before loading. Once the bitmap arrives
                // it is shown as a circle, then the folder chain under "Pridalin" (keyed by md5 of
                // the user number and of "mypic") is created and the bitmap is saved through
                // session.newFile, so the next resume finds a local file.
                Glide.with(SA.this).setDefaultRequestOptions(requestOptions).asBitmap().load(dpUrl.replace("large", "")).into(new BitmapImageViewTarget(imgs) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imgs.setImageDrawable(circularBitmapDrawable);
                        session.createFile(session.fileCheckor() + "/Pridalin");
                        session.createFile(session.fileCheckor() + "/Pridalin/" + session.md5(session.getBackData("mynumber")));
                        session.createFile(session.fileCheckor() + "/Pridalin/" + session.md5(session.getBackData("mynumber")) + "/" + session.md5("mypic"));
                        session.newFile(resource);
                    }
                });
            }
            else {
                imgs.setImageResource(R.drawable.account);
            }
        }
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
    @Override
    public void onBackPressed()
    {
        // If the drawer is open it is closed, and in every case the task then moves to the back
        // instead of the activity finishing, so the screen stays alive.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        super.moveTaskToBack(true);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 1. Both of the first two results must be granted to show
        // "Permission Granted"; otherwise it shows "Permission Denied".
        if (requestCode == RequestPermissionCode1)
        {
            if (grantResults.length > 0)
            {
                boolean check1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean check2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (check1 && check2)
                {
                    Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * The "net" extra selects the action and defaults to 0. A value of 0 recomputes the follower
     * header from preferences; any other value shows AppController's current network status.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int net = intent.getIntExtra("net",0);
            if(net == 0) {
                setFollower();
            }
            else
            {
                istatus.setText("Status: " + AppController.getInstance().NetStatus);
            }
        }
    };

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item)
    {
        // Each menu id opens its own screen. Extras gets subject "contact" and Pin gets sub_pin
        // "SA"; ids not listed here do nothing.
        switch (item.getItemId()) {

            case R.id.ew:
                startActivity(new Intent(this, HomeActivity.class));
                break;

            case R.id.nav_extras:
                Intent inte = new Intent(SA.this, Extras.class);
                inte.putExtra("subject", "contact");
                startActivity(inte);
                break;

            case R.id.browse:
                startActivity(new Intent(this, WebListActivity.class));
                break;

            case R.id.nav_hide:
                Intent intent = new Intent(SA.this, Pin.class);
                intent.putExtra("sub_pin","SA");
                startActivity(intent);
                break;
        }
        // Returns true for every item, including ones that matched no case, so the drawer always
        // marks the tapped item as selected.
        return true;
    }
}
