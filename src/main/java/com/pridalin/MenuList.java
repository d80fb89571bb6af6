/*
 * Settings screen that lists seven fixed titles and opens a screen, dialog or web page for the
 * tapped one. Each title is shown as a row and also serves as the switch key in the click handler,
 * so a title string must match its case label exactly. A granted permission result leads to EV
 * with the "hideApp" extras through wayToEv. Going back also calls session.clearMemory.
 */
package com.pridalin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuList extends AppCompatActivity
{
    SM session;

    RyA adapter;

    String number;
    /**
     * Array order is row order: a tapped position indexes straight into this array.
     */
    private static String[] titles = {"App Settings", "BlockList", "Change Number", "Temporary Disable App", "About", "FAQ", "Website"};
    ArrayList<Message> messages;

    /**
     * Identifies the request whose result onRequestPermissionsResult handles; other request codes
     * are ignored there.
     */
    int PERMISSIONS_REQUEST_OUTGOING_CALLS = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonlist);

        session = new SM(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        messages = new ArrayList<>();

        HashMap<String, String> user = session.getUserDetails();
        // The "email" entry of the session's user details is kept as number.
        number = user.get("email");
        RecyclerView list = findViewById(R.id.my_recycler_view);
        for(String s : titles) {
            // Each row is a Message with only its text set; the other four fields are "".
            messages.add(new Message(session.fromHtml(s), "", "", "", ""));
        }
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setPadding(10,0,0,10);
        adapter = new RyA(this,this, messages,"menu");
        list.setAdapter(adapter);

        list.addOnItemTouchListener(new RecyclerItemClickListener(this, list, new RecyclerItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Indexing titles by position works only because messages was built from titles in
                // the same order and gets nothing else added.
                switch (titles[position])
                {
                    case "App Settings":
                        // Opens Setting with "Settings" under the "subject" extra.
                        sendActivity(Setting.class, "Settings");
                        break;
                    case "BlockList":
                        Intent i = new Intent(MenuList.this, Bk.class);
                        startActivity(i);
                        break;
                    case "Change Number":
                        Intent i2 = new Intent(MenuList.this, EV.class);
                        startActivity(i2);
                        break;
                    case "Temporary Disable App":
                        // The dialog comes from the session helper; the title and buttons are
                        // added here before show.
                        AlertDialog.Builder alert = session.alertManager(MenuList.this, "Are you sure sure you want to disable Pridalin. You can enable Pridalin by reopening pridalin", "");
                        alert.setTitle("Disable Pridalin");

                        alert.setPositiveButton("Disable",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // Disabling writes IsLoggedIn = false to the session
                                        // preference file. apply writes to disk in the background,
                                        // and the activity stays open.
                                        SharedPreferences pref = getSharedPreferences(SM.PREF_NAME, MODE_PRIVATE);
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putBoolean("IsLoggedIn", false);
                                        editor.apply();
                                    }
                                });

                        alert.setNegativeButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });

                        alert.show();
                        break;
                    case "About":
                        AlertDialog.Builder alert2 = session.alertManager(MenuList.this, "All right reserved and copyright 2018 \n Developed and Maintained by Team Pridalin" , "");
                        alert2.setTitle("About Pridalin");

                        alert2.setPositiveButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });

                        alert2.show();
                        break;
                    case "FAQ":
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // FAQ and Website both send an ACTION_VIEW intent for SM.urls;
                        // startActivity throws ActivityNotFoundException if no installed app can
                        // handle it.
                        intent.setData(Uri.parse(SM.urls));
                        startActivity(intent);
                        break;
                    case "Website":
                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setData(Uri.parse(SM.urls));
                        startActivity(intent2);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLongItemClick(View view, int position)
            {

            }
        }));

        // Hides the views element of the shared commonlist layout on this screen.
        findViewById(R.id.views).setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if(requestCode==PERMISSIONS_REQUEST_OUTGOING_CALLS)
        {
            // Only the first grant result is checked. On denial a toast is shown and nothing is
            // opened.
            if(grantResults[0] ==PackageManager.PERMISSION_GRANTED )
                wayToEv();
            else {
                Toast.makeText(this,"Permission required to Proceed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens EV with sub "hideApp" and a toolbar title extra, unlike the "Change Number" row, which
     * opens EV with no extras.
     */
    private void wayToEv()
    {
        Intent i = new Intent(this, EV.class);
        i.putExtra("sub","hideApp");
        i.putExtra("toolbar","Password to hide app");
        startActivity(i);
    }

    /**
     * Starts any activity class and puts val under the "subject" extra.
     */
    public void sendActivity(Class a, String val)
    {
        Intent i = new Intent(this, a);
        i.putExtra("subject", val);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the activity is already finishing when the session
        // memory is cleared.
        session.clearMemory();
    }
}
