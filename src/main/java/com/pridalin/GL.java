/*
 * Shows the user's groups as a list and opens a group chat when a row is tapped. onCreate reads a
 * comma-separated id list stored under "groups_id" in the "ah_firebase" preferences. For each id
 * it reads name, photo and status from a preference file named after that id, and puts a Message
 * at the front of messages, the list handed to the RyA adapter. A tap takes that row's subject,
 * which holds the group id, and passes it to SM.Enter_Chat.
 */
package com.pridalin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pridalin.CV.RecyclerItemClickListener;
import com.pridalin.CV.RyA;
import com.pridalin.CV.SM;

import java.util.ArrayList;

public class GL extends AppCompatActivity
{
    EditText textV;

    String userId;
    ArrayList<Message> messages;
    Toolbar toolbar;
    SM session;
    RecyclerView list;
    ListView Listvs;

    /**
     * Ids split from the "groups_id" value; stays null when that value is empty or missing.
     */
    String[] groupIds;
    Spanned htmlData;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonlist);
        toolbar = findViewById(R.id.toolbar);
        session = new SM(this);

        Listvs = findViewById(android.R.id.list);
        toolbar.setTitle("Group List");
        messages = new ArrayList<>();

        textV = findViewById(R.id.text);

        userId = session.getBackData("mynumber");

        list = findViewById(R.id.my_recycler_view);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        list.setLayoutManager(llm);
        list.setItemAnimator(new DefaultItemAnimator());

        final RyA com = new RyA(this, this, messages, "friendList");
        list.setAdapter(com);

        // A tap uses the row position to index messages, so rows and list entries must stay in the
        // same order.
        list.addOnItemTouchListener(new RecyclerItemClickListener(this, list, new RecyclerItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // The subject is the group id stored when the list was built. Only the text before
                // the first hyphen is passed on, so "g7-abc" gives "g7", and an id without a
                // hyphen is passed whole.
                String orig = messages.get(position).getSubject();
                String s;
                if(orig.contains("-"))
                {
                    String st[] = orig.split("-");
                    s = st[0];
                }
                else
                    s = orig;

                // The id is passed with the fixed second argument "3".
                session.Enter_Chat(s, "3");
            }

            @Override
            public void onLongItemClick(View view, int position)
            {

            }
        }));

        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
         String config = pref.getString("groups_id", "");
        // An empty or missing value skips the loop, and the list stays empty.
        if (!config.equals(""))
        {
            groupIds = config.split(",");


            for (String s : groupIds)
            {
                // Each group has its own preference file named id + "info". Missing keys read as
                // "", so rows for unknown ids still appear with blank text.
                SharedPreferences groupInfo = getSharedPreferences(s + "info", MODE_PRIVATE);
                String name = groupInfo.getString("name", "");
                String photo = groupInfo.getString("photo", "");
                String status = groupInfo.getString("status", "");
                htmlData = session.htmlformString(name);
                // Status is counted as comma-separated entries: "a,b,c" gives "3 Member", and an
                // empty status still gives "1 Member" because splitting "" yields one element.
                // Inserting at index 0 shows the last stored id first.
                messages.add(0, new Message(htmlData, "", status.split(",").length + " Member", s, photo));
            }
        }

        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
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
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
