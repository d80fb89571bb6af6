/*
 * Testing does its work in onSaveInstanceState: it sets the testing_demo layout and builds a JSON
 * object from fixed message fields, the session time and name, and a timestamp. Delete, a nested
 * activity, only shows the intro layout.
 */
package com.pridalin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.pridalin.CV.SM;

import org.json.JSONObject;

public class Testing extends AppCompatActivity {
    SM session;

    @Override
    protected void onSaveInstanceState(@Nullable Bundle outState) {
        super.onSaveInstanceState(outState);
        setContentView(R.layout.testing_demo);
        session = new SM(this);
        try {
            JSONObject object = new JSONObject();
            object.put("complete_mess", "");
            object.put("image_url", "");
            object.put("subject", "emotions");
            object.put("id_no", "");
            object.put("time", session.Ctime());
            object.put("extraStr", "");
            object.put("file_size", "");
            object.put("bmpstring", "");
            object.put("viral_name", session.geParams("name"));
            // Current epoch milliseconds plus 10000, a moment ten seconds ahead.
            object.put("a", System.currentTimeMillis()+10000);
            object.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Being a static nested class, this activity needs no Testing instance to exist.
     */
    public static class Delete extends AppCompatActivity {
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_intro);
        }
    }


}
