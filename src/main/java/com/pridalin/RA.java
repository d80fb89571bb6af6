/*
 * Runs the registration screen: a swipeable pager of ten feature images with dot indicators, above
 * a name, country-code and phone form. Send checks the form, asks for contacts permission where
 * the platform requires it, then confirms the number in a dialog; on YES with a network,
 * registerApp looks the number up under index/_memberid in Firebase Realtime Database. A known
 * number keeps its id and has its user record refreshed; a new one gets a fresh id, default fields
 * and a transactional increment of index/_count. Both paths store a login session through sm and
 * hand off to TAC through offToSet, which also closes the progress dialog that registerApp opened.
 * Form input is copied into shared String fields that later callbacks read, so the Send handler
 * must run before numberCorrect and registerApp.
 */
package com.pridalin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pridalin.CV.Constants;
import com.pridalin.CV.SM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The GoogleApiClient callbacks are implemented here, but this code only logs a failed connection
 * and does nothing on connect or suspend.
 */
public class RA
        extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "PhoneAuth";
    /**
     * Request code used to match the contacts permission reply in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private FirebaseDatabase mFirebaseInstance;
    /**
     * Points at the users node and is the parent of every per-user write below, under
     * child(uniqueId).
     */
    private DatabaseReference mFirebaseDatabase;
    private ViewPager viewPager;
    private GoogleApiClient mCredentialsApiClient;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    private Button btnSendCode;
    private Button btnNext;
    private Spinner spinner1;
    EditText fullName;
    /**
     * Shared state across the click handler, dialogs and database callbacks: countryCode first
     * holds the whole spinner label and is later cut down to the code; fullNumber is that code
     * followed by the typed number; status and feelings are the defaults written for a new user;
     * group_ids collects group keys for an existing user.
     */
    String fullNumber, countryCode,_fullName,_phoneNumber,uniqueId = "",status="I am new to PridaLin",
            feelings = "laugh",group_ids = "";
    /**
     * Both arrays are indexed by pager position, so each needs at least as many entries as imgSrc
     * has pages (ten).
     */
    int[] colorsActive, colorsInactive;
    EditText phoneNumber,verificationCode;
    LinearLayout verify_layout;
    TextView otpNumber;
    private Button resendOtp;
    /**
     * Created in registerApp and cancelled in offToSet, so offToSet must not run before
     * registerApp has shown it.
     */
    ProgressDialog pDialog;
    SM sm;
    RequestOptions options;
    private String mPhoneVerificationId;
    ArrayList<String> imgSrc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Lets the layout extend under the status bar; changeStatusBarColor later makes that bar
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_intro);
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference("users");
        // Pan mode shifts the window up instead of resizing it when the keyboard opens, so the
        // pager layout keeps its size.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        colorsActive = getResources().getIntArray(R.array.array_dot_active);
        colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        imgSrc = new ArrayList<>();
        // Builds ten image URLs, numbered 1 through 10; the list size sets both the page count and
        // the dot count.
        for (int i =1; i<11;i++){
            imgSrc.add("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/%2B100kickapp%2Ffeatures%2F"+i+".png?alt=media");
        }
        otpNumber = findViewById(R.id.otpNumber);
        sm = new SM(this);
        resendOtp = findViewById(R.id.resendCode);
        options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        btnSendCode = findViewById(R.id.sendOtp);
        viewPager = findViewById(R.id.view_pager);
        dotsLayout =  findViewById(R.id.layoutDots);
        btnNext =  findViewById(R.id.nextbtn);
        spinner1 = findViewById(R.id.spinner1);
        fullName = findViewById(R.id.txtName);
        phoneNumber = findViewById(R.id.mytext);
        verificationCode = findViewById(R.id.verificationCode);
        verify_layout = findViewById(R.id.verify_layout);
        List<String> listCodes = new ArrayList<>();
        // Starts at index 1, so spinner item p corresponds to Constants.code[p + 1]; each label is
        // the code, a space and the country, which numberCorrect later splits apart.
        for (int i = 1; i < Constants.country.length; i++) {
            listCodes.add( Constants.code[i] + " " + Constants.country[i]);
        }
        disableAutoFill();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner, listCodes);

        spinner1.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner1.setAdapter(dataAdapter);

        // The SIM-derived code is looked up in the full code array, and its position is shifted
        // down by one to match the spinner, which skips index 0; for example, a match at index 5
        // selects spinner item 4.
        int spinnerPosition = Arrays.asList(Constants.code).indexOf(GetCountryZipCode());

        spinner1.setSelection(spinnerPosition-1);
        addBottomDots(0);
        AppController.getInstance().firstLog=true;
        changeStatusBarColor();
        // Validation order: name and phone must not be blank, a country must be selected, a +91
        // code needs exactly 10 digits, any phone needs more than 5 characters and the name more
        // than 2. Only when all pass does showContacts run.
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            // The resend button stays disabled from the first send; only resendCode's countdown
            // enables it again.
            resendOtp.setEnabled(false);
            countryCode = String.valueOf(spinner1.getSelectedItem());
            _fullName = fullName.getText().toString();
            _phoneNumber = phoneNumber.getText().toString();
            if (_fullName.trim().length() > 0 && _phoneNumber.trim().length() > 0) {
                if(countryCode!=null) {
                    // Codes other than +91 skip the exact-length rule; for example, +91 with a
                    // 9-digit number stops here with the Proper Phone number error.
                    if (!countryCode.startsWith("+91") || (countryCode.startsWith("+91") && _phoneNumber.length() == 10)) {
                        if (_phoneNumber.length() > 0 && _phoneNumber.length() > 5) {
                            if (_fullName.length() > 0 && _fullName.length() > 2) {
                                 showContacts();
                            } else {
                                fullName.setError("Full name required!!");
                            }
                        } else {
                            phoneNumber.setError("Complete Phone number required!!");
                        }
                    } else {
                        phoneNumber.setError("Proper Phone number required!!");
                    }
                }else{
                    sm.showToast("please check the country code");
                }
            } else {
                // Reached only when a trimmed field is empty; the name is flagged first, so the
                // phone error appears only when the name is present.
                if (_fullName.trim().length() == 0 || _fullName.trim().length() < 3) {
                    fullName.requestFocus();
                    fullName.setError("error Proper name required");

                } else {
                    phoneNumber.requestFocus();
                    phoneNumber.setError("error proper phone number required");
                }
            }
        }
    });
    // The adapter and page listener are attached after the dots are first drawn for page 0, so the
    // initial indicator is already present.
    myViewPagerAdapter = new MyViewPagerAdapter();
    viewPager.setAdapter(myViewPagerAdapter);
    viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }
    /**
     * From Oreo on, the whole decor view tree is excluded from autofill, so the name and phone
     * fields get no suggestions.
     */
    private void disableAutoFill() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }
    /**
     * Hides the entry form and shows the code-entry views; onBackPressed reverses exactly this set
     * of visibility changes.
     */
    private void showOtpViews(){
        fullName.setVisibility(View.GONE);
        phoneNumber.setVisibility(View.GONE);
        btnSendCode.setVisibility(View.GONE);
        spinner1.setVisibility(View.GONE);
        countryCode = String.valueOf(spinner1.getSelectedItem());
        // Keeps only the part before the first space of the spinner label, leaving just the
        // dialling code.
        countryCode = countryCode.split(" ")[0];
        otpNumber.setVisibility(View.VISIBLE);
        otpNumber.setText("Otp has been send to "+ _phoneNumber);
        verificationCode.setVisibility(View.VISIBLE);
        verify_layout.setVisibility(View.VISIBLE);

    }
    @Override
    public void onBackPressed() {
        // While the code-entry layout is visible, Back returns to the form instead of leaving the
        // activity.
        if(verify_layout.getVisibility()==View.GONE){
            super.onBackPressed();
        }else {
            fullName.setVisibility(View.VISIBLE);
            phoneNumber.setVisibility(View.VISIBLE);
            btnSendCode.setVisibility(View.VISIBLE);
            spinner1.setVisibility(View.VISIBLE);
            otpNumber.setVisibility(View.GONE);
            verificationCode.setVisibility(View.GONE);
            verify_layout.setVisibility(View.GONE);
        }
    }
    /**
     * Only an empty code is handled here, by showing a message through sm.
     */
    public void verifyCode(View view){
        if(verificationCode.getText().toString().equals("")){
            sm.showToast("Code cannot be empty");

        }
    }
    public void resendCode(View view){
        resendOtp.setEnabled(false);
        // Twenty seconds counted in one-second ticks; the label shows the remaining whole seconds,
        // for example "Resend in: 19", then returns to "Resend" and re-enables the button.
        new CountDownTimer(20000, 1000) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                resendOtp.setText("Resend in: " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                resendOtp.setText("Resend");
                resendOtp.setEnabled(true);
            }
        }.start();


    }
    /**
     * Before Marshmallow permissions are granted at install, so the flow goes straight to
     * numberCorrect; on newer versions it proceeds only if READ_CONTACTS is already held,
     * otherwise it waits for onRequestPermissionsResult.
     */
    private void showContacts() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Check Permissions Now

            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // ask for permission

                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);

            } else {

                 numberCorrect();

            }
        } else {

            numberCorrect();

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            // an interrupted request delivers no results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                numberCorrect();

            } else {
                Toast.makeText(this, "Permission required for registeration", Toast.LENGTH_SHORT).show();
                }
        }
    }
    public void numberCorrect(){

        // Reduces countryCode to the dialling code in case it still holds the full spinner label;
        // calling it again on an already-split code leaves it unchanged.
        countryCode = countryCode.split(" ")[0];
        // For example, code "+12" and number "345678" give "+12345678", the key used under
        // index/_memberid.
        fullNumber = countryCode + _phoneNumber;
        AlertDialog.Builder builder = sm.alertManager(this,"NUMBER CONFIRMATION",countryCode+ "-"+_phoneNumber
        +"\n Is the phone number above correct?");
        // These title and message calls run after alertManager returns the builder, so they are
        // the ones the dialog shows.
        builder.setTitle("NUMBER CONFIRMATION");
        builder.setMessage(countryCode + "-" + _phoneNumber +"\n Is the above phone number correct?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int id) {
                // Without a network, registration does not start and the dialog closes with a
                // message from sm.
                if(sm.isNetworkAvailable())
                registerApp();
                else
                    sm.showToast("No Internet connection");
            }
        });

        // Edit only closes the dialog, leaving the form filled so the number can be corrected and
        // sent again.
        builder.setNegativeButton("Edit", new DialogInterface.OnClickListener()  {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });

        builder.show();

    }
    private void registerApp(){

        // The progress dialog cannot be dismissed by the user; it stays up until offToSet cancels
        // it after a login session is stored.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Processing.....");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        // This is called from a dialog click, which already runs on the UI thread, so the Runnable
        // runs there as well.
        runOnUiThread(new Runnable() {
            public void run()
            {
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();

                // A missing or empty messaging token blocks registration and leads to the relaunch
                // dialog in the else branch.
                if (refreshedToken!=null && !refreshedToken.equals("")) {

                    // The token is kept locally in the ah_firebase preferences under regId and is
                    // also written to the user record on both paths below.
                    SharedPreferences.Editor editor = getApplicationContext()
                            .getSharedPreferences("ah_firebase", MODE_PRIVATE).edit();
                    editor.putString("regId", refreshedToken);
                    editor.apply();
                    // Any user node keyed by the phone number itself is deleted; user records are
                    // keyed by uniqueId instead.
                    mFirebaseInstance.getReference("users").child(fullNumber).removeValue();
                    // A single read of index/_memberid/<fullNumber> decides the path: if the
                    // number already has an id it is reused, otherwise a new id is created.
                    mFirebaseInstance.getReference("index").child("_memberid")
                            .child(fullNumber).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()) {
                                // The stored id is turned into a String by concatenating it with
                                // an empty string.
                                uniqueId = dataSnapshot.getValue() + "";
                                mFirebaseInstance.getReference("users").child(uniqueId)
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // The previously stored display name is read so its
                                        // lowercase, space-free entry under the name node can be
                                        // removed.
                                        String localdb_name = dataSnapshot.child("for_others").child(Constants.name)
                                                .getValue().toString();
                                        // full_name holds the new name in lowercase with spaces
                                        // removed; for example, "Ana Li" is stored as "anali".
                                        mFirebaseInstance.getReference("full_name").child(uniqueId)
                                                .setValue(_fullName.trim().replace(" ", "").toLowerCase());
                                        mFirebaseInstance.getReference("name").child(localdb_name.trim().replace(" ", "")
                                                .toLowerCase()).child(uniqueId).removeValue();

                                        // Each group key is put in front of the text collected so
                                        // far, with a comma after it; keys a then b give "b,a,",
                                        // which is passed to TAC.
                                        if (dataSnapshot.child("all_groups").exists()) {
                                            for (DataSnapshot ds : dataSnapshot.child("all_groups").getChildren()) {
                                                String groupKey = ds.getKey();
                                                group_ids = groupKey + ","+group_ids;
                                            }
                                        }
                                        // Refreshes the device-specific fields of an existing
                                        // record: platform, number, name, package value from sm,
                                        // ANDROID_ID and the new token; the stored picture URL,
                                        // status and feel stay as they are.
                                        mFirebaseDatabase.child(uniqueId).child("for_others").child(Constants.os).setValue("android");
                                        mFirebaseDatabase.child(uniqueId).child(Constants.myNum).setValue(fullNumber);
                                        mFirebaseDatabase.child(uniqueId).child("for_others").child("name").setValue(_fullName);
                                        mFirebaseDatabase.child(uniqueId).child("version").setValue(sm.getPackage());
                                        mFirebaseDatabase.child(uniqueId).child("for_myself").child("device_id")
                                                .setValue(Settings.Secure.getString(getContentResolver(),
                                                        Settings.Secure.ANDROID_ID));
                                        mFirebaseDatabase.child(uniqueId).child("regId").setValue(refreshedToken);

                                        // Picture URL, status and feel are read from the stored
                                        // record and passed into the login session, so a returning
                                        // user keeps them.
                                        String dpUrl = (String) dataSnapshot.child("for_others").child(Constants.dp_url).getValue();
                                        String userStatus = (String) dataSnapshot.child("for_others").child(Constants.status).getValue();
                                        String feel = (String) dataSnapshot.child("for_others").child("feel").getValue();
                                        sm.createLoginSession(_fullName, uniqueId, countryCode, dpUrl, userStatus, "", fullNumber, feel);
                                        offToSet(group_ids);

                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }else {
                            sm.showLog("new number found");
                            // The new id is a plus sign followed by the value from sm.getNewId(),
                            // and it is written to the index first so later lookups of this number
                            // find it.
                            uniqueId = "+" + sm.getNewId();
                            mFirebaseInstance.getReference("index").child("_memberid").child(fullNumber).setValue(uniqueId);
                            // A new record gets default values: the status and feelings fields,
                            // secure picture off, online "0", empty sender, event "0" and an empty
                            // picture URL.
                            mFirebaseDatabase.child(uniqueId).child("for_others").child(Constants.status).setValue(status);
                            mFirebaseDatabase.child(uniqueId).child("for_others").child(Constants.os).setValue("android");
                            mFirebaseDatabase.child(uniqueId).child("for_others").child(Constants.feeling).setValue(feelings);
                            mFirebaseDatabase.child(uniqueId).child("for_others").child(Constants.securedp).setValue(false);
                            mFirebaseDatabase.child(uniqueId).child("for_others").child("online").setValue("0");
                            mFirebaseDatabase.child(uniqueId).child("for_others").child("sender").setValue("");
                            mFirebaseDatabase.child(uniqueId).child("for_others").child("event").setValue("0");
                            mFirebaseDatabase.child(uniqueId).child("for_others").child(Constants.dp_url).setValue("");
                            mFirebaseDatabase.child(uniqueId).child(Constants.myNum).setValue(fullNumber);
                            mFirebaseDatabase.child(uniqueId).child("for_others").child("name").setValue(_fullName);
                            mFirebaseDatabase.child(uniqueId).child("version").setValue(sm.getPackage());
                            mFirebaseDatabase.child(uniqueId).child("for_myself").child("device_id").setValue(Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID));
                            mFirebaseInstance.getReference("full_name").child(uniqueId).setValue(_fullName.trim().replace(" ", "").toLowerCase());
                            mFirebaseDatabase.child(uniqueId).child("regId").setValue(refreshedToken);

                            // The counter is changed in a transaction so that simultaneous
                            // registrations each read and increase the latest value.
                            mFirebaseInstance.getReference("index").child("_count")
                                    .runTransaction(new Transaction.Handler() {
                                        @Override
                                        public Transaction.Result doTransaction(MutableData mutableData) {
                                            Integer newValue;
                                            // An empty counter starts at 1; otherwise it goes up
                                            // by one, so 41 becomes 42.
                                            if (mutableData.getValue() == null) {
                                                newValue = 1;
                                                mutableData.setValue(newValue);
                                            } else {
                                                newValue = 1 + mutableData.getValue(Integer.class);
                                                mutableData.setValue(newValue);
                                            }
                                            return Transaction.success(mutableData);
                                        }

                                        @Override
                                        public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                            // The committed counter value is stored as unique_id
                                            // only when the transaction succeeded; the login
                                            // session and hand-off below run either way.
                                            if (b)
                                                mFirebaseDatabase.child(uniqueId).child("unique_id").setValue(dataSnapshot.getValue());
                                            // A new user's session gets an empty picture URL, the
                                            // default status and "heart" as the feeling value.
                                            sm.createLoginSession(_fullName, uniqueId, countryCode, "", status, "", fullNumber,
                                                    "heart");
                                            offToSet(group_ids);
                                        }
                                    });
                        }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }else {
                    // Both buttons of this dialog relaunch the app from its launcher intent with
                    // the existing task cleared; Cancel also closes the dialog first.
                    AlertDialog.Builder builder  = sm.alertManager(RA.this,"Error Device Cannot be registered " +
                            "Need to re-launched the app","");
                    builder.setPositiveButton("Re-Launch", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mStartActivity = getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mStartActivity);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent mStartActivity = getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mStartActivity);
                        }
                    });
                    builder.show();
                }
            }

        });

    }
    /**
     * Matches the SIM's country against the CountryCodes resource, whose entries are "code,ISO";
     * for example, an entry "7,AB" and SIM ISO "ab" give "+7". If no entry matches, the result is
     * an empty string.
     */
    public String GetCountryZipCode(){
        String CountryID="";
        String CountryZipCode="";

        TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM ISO code is upper-cased so it can be compared with the resource's ISO column,
        // which is trimmed before the comparison.
        CountryID= manager.getSimCountryIso().toUpperCase();
        String[] countryCodes=this.getResources().getStringArray(R.array.CountryCodes);
        // Stops at the first matching entry, so if two entries share an ISO code, the earlier one
        // wins.
        for(String g:countryCodes){
            String[] country=g.split(",");
            if(country[1].trim().equals(CountryID.trim())){
                CountryZipCode="+"+country[0];
                break;
            }
        }
        return CountryZipCode ;
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "GoogleApiClient failed to connect: " + connectionResult);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Adding bottom dots
     * */
    private void addBottomDots(int currentPage) {
        // The dot row is rebuilt from scratch on every page change; removeAllViews keeps dots from
        // piling up across calls.
        dots = new TextView[imgSrc.size()];

        dotsLayout.removeAllViews();
        for (int i = 0; i < imgSrc.size(); i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Every dot first takes the inactive colour for the current page, so all dots change
            // colour together as pages change.
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Only the current page's dot gets the active colour, and the Next button background
        // follows the same colour.
        if (imgSrc.size() > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
        btnNext.setBackgroundColor(colorsActive[currentPage]);
    }

    /**
     * Returns the pager index offset from the current page by i, for example 3 for current page 2
     * and i = 1.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Only page selection matters here: it redraws the dots, and the scroll callbacks are left
     * empty.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    /**
     * Each page is a freshly inflated welcome_slide2 view backed by one entry of imgSrc, so the
     * page count matches the list size.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        public MyViewPagerAdapter() {

        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The inflater is fetched again for every page, since the field is only set here.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = layoutInflater.inflate(R.layout.welcome_slide2, container, false);
            RelativeLayout back =  view.findViewById(R.id.back);
            // Each page's background uses the active colour at its own position, matching the dot
            // and button colour set when that page is selected.
            back.setBackgroundColor(colorsActive[position]);
            final ImageView bg_screen = view.findViewById(R.id.bg_screen);
            // Glide loads the image as a bitmap using the disk-cache-all options from onCreate,
            // and setResource puts the bitmap straight into the ImageView.
            Glide.with(RA.this).setDefaultRequestOptions(options).asBitmap().load(imgSrc.get(position)).into(new BitmapImageViewTarget(bg_screen){
                @Override
                protected void setResource(Bitmap resource) {
                    bg_screen.setImageBitmap(resource);
                }
            });
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return imgSrc.size();
        }

        /**
         * Identity comparison works because instantiateItem returns the page view itself as the
         * key object.
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        /**
         * Removes the page view that instantiateItem added, so pages scrolled out of range are
         * detached from the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);

        }
    }
    /**
     * Final step of both registration paths: hides the keyboard, closes the progress dialog and
     * opens TAC with the subject initialization and the collected group ids, which is empty for a
     * new user.
     */
    private void offToSet(String group_ids){
        InputMethodManager imm = (InputMethodManager) phoneNumber.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The phone field's window token is used to dismiss the soft keyboard before the next
        // screen opens.
        imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(),0);
        Intent intent = new Intent(getApplicationContext(), TAC.class);
        intent.putExtra("subject","initialization");
        intent.putExtra("groups_id",group_ids);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pDialog.cancel();
        startActivity(intent);
    }
    /**
     * From Lollipop on, the window draws its own system bar background and sets the status bar to
     * transparent, so with the flags from onCreate the pager shows through it.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
