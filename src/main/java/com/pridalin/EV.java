/*
 * An activity for changing the account's phone number. It fills a spinner with country codes from
 * Constants, preselects the entry that matches the SIM's country, and prefills the number field
 * with the stored number minus its country code. continueto checks the entered number and then
 * sets users, email, myNumber to the new number. It also moves the index/_memberid entry from the
 * old number key to the new one and saves the new number in the SM preference file.
 */
package com.pridalin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.pridalin.CV.Constants;
import com.pridalin.CV.SM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EV extends AppCompatActivity {
SM session;
EditText phoneNumber;
TextView tmchat;
String subjects, countryCode,NewNumber,tool;
private Spinner spinner1;
private FirebaseDatabase mFirebaseInstance;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.email_verification);
	session = new SM(this);
	mFirebaseInstance = FirebaseDatabase.getInstance();	
	setAllIntz();
	setAllViews();
    setToolBar();
}
private void setAllViews(){
	List<String> countrycode= new ArrayList<>();
	// Starts at 1, so entry 0 is left out and each spinner position equals the array index minus
	// one.
	for (int a = 1; a< Constants.country.length; a++){
		countrycode.add(Constants.code[a]+" "+ Constants.country[a]);
	}
	ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
		android.R.layout.simple_spinner_item, countrycode);
	// Drop down layout style - list view with radio button
	spinner1.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
	dataAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spinner1.setAdapter(dataAdapter);
	// If the SIM's code is not in the array, indexOf gives -1 and the selection passed on is -2.
	int code = Arrays.asList(Constants.code).indexOf(GetCountryZipCode());
	spinner1.setSelection(code - 1);
}
public String GetCountryZipCode(){
	String CountryID="";
	String CountryZipCode="";

	TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	// The SIM country ISO is upper-cased so it matches the second field of each resource entry.
	CountryID= manager.getSimCountryIso().toUpperCase();
	String[] countryCodes=this.getResources().getStringArray(R.array.CountryCodes);
	for(String g:countryCodes){
		// Each entry is split on commas; the first field becomes the code with a plus sign, e.g.
		// "44,GB" with a GB SIM gives "+44". If no entry matches, the empty string is returned.
		String[] country=g.split(",");
		if(country[1].trim().equals(CountryID.trim())){
			CountryZipCode="+"+country[0];
			break;
		}
	}
	return CountryZipCode;
}
@SuppressLint("SetTextI18n") 
private void setAllIntz(){
	Intent i = getIntent();
	subjects =i.getStringExtra("sub");
	tool=i.getStringExtra("toolbar");
	tmchat=findViewById(R.id.tmchat);
	tmchat.setText(session.htmlformString("Changing your phone number will migrate your account info, groups, Viral web and settings<br/><br/><br/>Before Proceeding, Please confirm that you are able to recieve SMS at your new number"));
	phoneNumber=findViewById(R.id.number);
	// Shows the stored number with the stored country code removed from it.
	phoneNumber.setText(session.geParams("phone_number").replace(session.geParams("country_code"),""));
	spinner1=findViewById(R.id.spinner1);
}
private void setToolBar(){
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle("Change Number");
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
	}
	return super.onOptionsItemSelected(item);
}
public void continueto(View v){
	countryCode=String.valueOf(spinner1.getSelectedItem());
	// Spinner items are "code country", so the first space-separated token is the code.
	countryCode = countryCode.split(" ")[0];
	NewNumber = countryCode + phoneNumber.getText().toString();
	// Rejects a trimmed number of five characters or fewer, and a +91 number whose untrimmed
	// length is not exactly 10.
	if (phoneNumber.getText().toString().trim().length() <= 5 || (countryCode.equals("+91") && phoneNumber.getText().length() != 10)) {
		phoneNumber.setError("Complete Phone number required!!");
		return;
	}

	// The three database writes are started one after another and none of them is awaited.
	mFirebaseInstance.getReference("users").child(session.geParams("email")).child("myNumber").setValue(NewNumber);
	// Removes the old number's index entry, then adds an entry for the new number that points to
	// the same email.
	mFirebaseInstance.getReference("index").child("_memberid").child(session.geParams("phone_number")).removeValue();
	mFirebaseInstance.getReference("index").child("_memberid").child(NewNumber).setValue(session.geParams("email"));
	// Writes the new number directly into the SM preference file under phone_number.
	SharedPreferences.Editor editor = getSharedPreferences(SM.PREF_NAME, MODE_PRIVATE).edit();
	editor.putString("phone_number", NewNumber);
	editor.apply();
	session.showToast("Number Changed");
}
}
