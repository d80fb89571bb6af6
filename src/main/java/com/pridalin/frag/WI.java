/*
 * Lists phone numbers stored as "uninvited" in the "loginDetail" shared preferences and lets the
 * user send each one an invitation through WhatsApp. onCreate splits the comma-separated string
 * into one Message per number, with the display name taken from session.getContactName, and hands
 * the list to RyA in "no_pic" mode. Tapping a row passes that row's getSubject() value to
 * whatsapp. whatsapp asks for confirmation in a dialog and then launches a plain-text share intent
 * aimed at the com.whatsapp package, with a "jid" extra built from the number. The toolbar's up
 * arrow simply goes back.
 */
package com.pridalin.frag;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;
import com.pridalin.Message;
import com.pridalin.R;

import java.util.ArrayList;

public class WI extends AppCompatActivity {
    RecyclerView Listvs;   SM session;  Toolbar toolbar;
    private RyA adapter;   ArrayList<Message> messages;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonlist);
        messages = new ArrayList<>();
        session=new SM(this);
        Listvs=findViewById(R.id.my_recycler_view);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Invite WhatsApp friends");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        SharedPreferences loginDetail = getSharedPreferences("loginDetail", MODE_PRIVATE);
        // The "" default means the key was never written; in that case no rows are built and no
        // adapter or touch listener is attached.
        String uninvited=loginDetail.getString("uninvited","");
        if(!uninvited.equals("")) {
            // Example: "+15550001,+15550002" yields two numbers; nothing is trimmed, so a space
            // after a comma stays in the number, and "a,,b" produces an empty middle entry.
            String[] keys =uninvited.split(",");
            for (String number : keys) {
                // Apart from the display name, every field is set to the raw number; the tap
                // handler relies on getSubject() to get that number back.
                messages.add(new Message(session.htmlformString(session.getContactName(number)),number,number,number,number,number));
            }
            adapter = new RyA(this,this,messages,"no_pic");
            adapter.notifyDataSetChanged();
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            Listvs.setLayoutManager(layoutManager);
            Listvs.setItemAnimator(new DefaultItemAnimator());
            Listvs.setAdapter(adapter);
            Listvs.addOnItemTouchListener(new RecyclerItemClickListener(this, Listvs,
                    new RecyclerItemClickListener.OnItemClickListener() {
                        @Override public void onItemClick(View view, final int position) {
                            // position indexes messages directly, which matches the adapter's rows
                            // because both use the same list object.
                            whatsapp(messages.get(position).getSubject());
                        }
                        @Override public void onLongItemClick(View view, int position) {
                        }
                    }));
        }
    }
    /**
     * Only shows the confirmation dialog; the share intent is built when the "share" button is
     * pressed, and the number is captured as a final parameter for that callback.
     */
    public void whatsapp(final String phone_Number)
    {
        AlertDialog.Builder alert = session.alertManager(this, "Share this app on whatsapp", "");
        alert.setPositiveButton("share", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                PackageManager pm = getPackageManager();
                try {
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");
                    // Throws NameNotFoundException when WhatsApp is not installed
                    PackageInfo info = pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    // Removes every '+', so "+15550001" becomes "15550001"; that digit string is
                    // then joined with "@s.whatsapp.net" to form the "jid" extra.
                    String number = phone_Number.replace("+", "");
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_MAIN);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // The invitation is sent as EXTRA_TEXT with plain-text type, matching the
                        // type set on the intent.
                        shareIntent.putExtra(Intent.EXTRA_TEXT,"Download the new and the best App (PridaLin) from https://play.google.com/store/apps/details?id=com.pridalin\n "+
                                "Whats new :- 1) Time message (Scheduled message) \n2) get ready for the funniest kick \n3) Image search online \n4) Auto log comment \n5) File transfer " +
                                "\n6) online friend list \n7) Call blocker \n8) Phone number search \n9) Photo editor \n10) Password protected Message and auto comment message \n" +
                                "11) Browser \n12) Live tv (Star Sports , Sony , SAB , Colors etc.. ) \n13) Youtube downloader \n14) Hide Photos \n15) Live cricket score \n" +
                                "16) Hidden Chat mode \nAnd 15 more new thing so what are you waiting for Just download the app from https://play.google.com/store/apps/details?id=com.pridalin");
                        shareIntent.putExtra("jid", number + "@s.whatsapp.net");
                        // setPackage limits the send to that one app, so no chooser appears; any
                        // failure when starting it is caught just below and shown as a toast
                        // containing the exception text.
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        Toast.makeText(WI.this, "Error\n" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                    // Reached when the package lookup above fails, before any share intent is
                    // started.
                    session.showToast("WhatsApp not Installed");
                }
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling only dismisses the dialog; nothing is sent.
                dialog.cancel();
            }
        }); alert.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // This is the up arrow enabled in onCreate; it behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
