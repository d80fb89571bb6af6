/*
 * Lets the user type a folder name and creates that folder inside AppUtil.FOLDER, creating
 * AppUtil.FOLDER first if it is missing. It then closes itself and opens HF_MAinActivity.
 */
package com.pridalin.HF.pin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pridalin.HF.HF_MAinActivity;
import com.pridalin.HF.utils.AppUtil;
import com.pridalin.R;

import java.io.File;

public class AddDirectory extends AppCompatActivity {

    Button mCreateDirectory;
    Button mBack;
    EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_directory);

        mEditText = findViewById(R.id.et_directory_name);
        mCreateDirectory = findViewById(R.id.btn_create_directory);
        mBack = findViewById(R.id.btn_cancel);

        mCreateDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String mName = mEditText.getText().toString();

                // An empty name does nothing and the screen stays open.
                if(!mName.isEmpty()){

                    if(!AppUtil.FOLDER.exists()){
                        // mkdir creates only one level; if it fails, the subfolder is not made and
                        // the screen stays open.
                        if(AppUtil.FOLDER.mkdir()){
                            File file = new File(AppUtil.FOLDER, mName);
                            // The mkdir result is ignored, so a name that already exists, or that
                            // cannot be created, still returns to the main screen.
                            file.mkdir();
                            Intent mIntent = new Intent(AddDirectory.this, HF_MAinActivity.class);
                            finish();
                            startActivity(mIntent);
                        }
                    } else {
                        File file = new File(AppUtil.FOLDER,  mName);
                        file.mkdir();
                        // finish() only marks this activity to close, so the startActivity call
                        // after it still runs.
                        finish();
                        Intent mIntent = new Intent(AddDirectory.this, HF_MAinActivity.class);
                        startActivity(mIntent);
                    }
                }
            }
        });


    }
}
