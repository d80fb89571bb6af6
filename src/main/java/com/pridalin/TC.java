/*
 * Entry activity that routes on the id string extra. An id containing a digit opens a chat through
 * SM. Otherwise, markers in the id choose an image picker, a backup screen or a password prompt
 * for hidden photos, and any other id is loaded as a class name and launched. Screens started with
 * request code 0 end the app when they return and send the user home, while the picker's result
 * under code 100 passes the chosen image path to IE.
 */
package com.pridalin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.pridalin.CV.ProgressDialog;
import com.pridalin.CV.SM;

import java.io.File;

public class TC extends Activity {
    final Context context = this;
    SM session;
    SharedPreferences prefs;
    ProgressDialog pDialog;
    String user_id, password;
    /**
     * Zero means password mode; a nonzero value switches the prompt to a numeric OTP and also
     * accepts that number.
     */
    int otp = 0;
    /**
     * Real file path of the picked image, set in onActivityResult before IE is launched.
     */
    String imageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SM(this);
        // Any exception from startup or routing is printed and shown through the session log
        // instead of ending the activity.
        try {
            user_id = getIntent().getStringExtra("id");
            AppController.getInstance().StartApp();
            inz();
        } catch (Exception e) {
            e.printStackTrace();
            session.showLog(e.getMessage());
        }
    }

    public void inz() {
        // A null id extra makes the next line throw, which lands in onCreate's catch.
        user_id = getIntent().getStringExtra("id");

        // A digit anywhere sends the id to chat: 12ab matches, com.pridalin.IE does not.
        if (user_id.matches(".*\\d.*")) {
            prefs = getSharedPreferences("loginDetail", Context.MODE_PRIVATE);
            session.Enter_Chat(user_id, "7");
        } else {
            try {
                // The checks run in order, so an id containing both .IE and .IL takes the image
                // branch.
                if (user_id.contains(".IE")) {
                    try {
                        // If nothing handles ACTION_PICK, this throws and the catch offers a
                        // chooser with GET_CONTENT plus the same pick intent, also under request
                        // code 100.
                        Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickImageIntent, 100);
                    } catch (Exception e) {
                        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        getContentIntent.setType("image/*");

                        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickIntent.setType("image/*");

                        Intent chooserIntent = Intent.createChooser(getContentIntent, "Select Image");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

                        startActivityForResult(chooserIntent, 100);
                    }

                } else if (user_id.contains(".BKS")) {
                    SharedPreferences prefs = getSharedPreferences("loginDetail", Context.MODE_PRIVATE);
                    String contactPassword = prefs.getString("contactPassword", "");
                    // A saved contact password opens BKS directly; otherwise EV first collects an
                    // email and password.
                    if (!contactPassword.equals("")) {
                        enterActivity(BKS.class, "0");
                    } else {
                        Intent intent = new Intent(this, EV.class);
                        intent.putExtra("sub", "backup");
                        intent.putExtra("toolbar", "Email and password");
                        startActivity(intent);
                    }

                } else if (user_id.contains(".IL")) {
                    SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
                    // The path is built from MD5 hashes of the stored number and fixed names under
                    // the Pridalin folder.
                    final File passwordFile = new File(session.fileCheckor() + "/Pridalin/" + session.md5(session.getBackData("mynumber")) + "/" + session.md5("PridalinHidden") + "/" + session.md5("password"));
                    // Both the hidePhotos setting and the password file must exist, or EV is shown
                    // to set them up.
                    if (prefs.getString("hidePhotos", null) == null || !passwordFile.exists()) {
                        Intent intent = new Intent(this, EV.class);
                        intent.putExtra("sub", "hide_photos");
                        intent.putExtra("toolbar", "Email and password");
                        startActivity(intent);
                    } else {
                        final EditText input = new EditText(this);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        if (otp != 0) {
                            builder.setMessage("Enter your otp from email");
                            input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        } else {
                            builder.setMessage("Enter your password");
                        }
                        builder.setView(input);
                        builder.setPositiveButton("enter", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                password = input.getText().toString();
                                // Matches when the MD5 of the input equals the file's content; the
                                // OTP comparison runs only when otp is nonzero, so parseInt is
                                // never reached in password mode.
                                if (!session.md5(password).equals(session.call_for_fileMade(passwordFile)) && !(otp != 0 && otp == Integer.parseInt(password))) {
                                    session.showToast("wrong password");
                                }
                            }
                        });
                        builder.setNegativeButton("forgot password", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                } else {
                    // Any other id is taken as a fully qualified class name; a name that doesn't
                    // load throws, and the empty catch below drops it.
                    enterActivity(Class.forName(user_id), user_id);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Extras depend on markers in id: .Browser adds a fixed userid, and .IE passes the picked
     * image path with subject editpic; request code 0 ties the return to app exit.
     */
    public void enterActivity(Class activityClass, String id) {
        Intent intent = new Intent(this, activityClass);

        if (id.contains(".Browser"))
            intent.putExtra("userid", "newgroup");
        else if (id.contains(".IE")) {
            intent.putExtra("imageName", imageName);
            intent.putExtra("subject", "editpic");
        }

        startActivityForResult(intent, 0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returning from any screen started through enterActivity sends the user to the home
        // screen, finishes this activity and ends the process.
        if (requestCode == 0) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            System.exit(0);
        } else if (requestCode == 100) {
            // A cancelled pick returns null data, so nothing is launched.
            if (intent != null) {
                Uri selectedImage = intent.getData();
                imageName = session.getRealPathFromURI(selectedImage, this);
                enterActivity(IE.class, user_id);
            }
        }
    }
}
