/*
 * Locks a screen behind a PIN. Each keypad press appends or removes a digit in a TextView, and
 * after every press the current text is hashed and compared with the value stored under "password"
 * in the "Password" preferences. The hash is the first 16 bytes of the SHA-1 digest,
 * Base64-encoded. On a match, the "sub_pin" extra chooses the next screen: "RC" opens SecretList
 * or AM, and "SA" opens HF_MAinActivity. When no value is stored yet, a dialog that cannot be
 * dismissed by tapping outside asks for a 4-character PIN twice and stores its hash the same way.
 */
package com.pridalin.HF.pin;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalin.AM;
import com.pridalin.CV.SM;
import com.pridalin.HF.HF_MAinActivity;
import com.pridalin.R;
import com.pridalin.SecretList;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Pin extends AppCompatActivity implements View.OnClickListener {

    Button b0, b1, b2, b3, b4, b5, b6, b7, b8, b9, bBack, bClear, okBtn, cancelBtn;
    TextView mShowPin;
    EditText enterPassword, reEnterPassword;
    String pin = "1234";
    /**
     * Filled from the "sub_pin" extra only after a PIN match.
     */
    String subject = "";
    Dialog pinDialog;
    /**
     * Created only when setup in onCreate throws.
     */
    SM session;
    /**
     * Gives a view an oval background with its fill and 1-pixel stroke in the same colour;
     * setBackground needs API 16.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static void customView(View view, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(color);
        gradientDrawable.setStroke(1, color);
        view.setBackground(gradientDrawable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen after a successful match starts the entry from empty. The null
        // check covers the case where onCreate failed before mShowPin was found.
        if (mShowPin != null)
            mShowPin.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        int color = Color.parseColor("#ef4581");

        pinDialog = new Dialog(this);
        // Any exception during the preference lookup or keypad wiring ends up here; setup stops,
        // and the keys after the failing point get no listener.
        try {
            SharedPreferences getPref = getSharedPreferences("Password", MODE_PRIVATE);
            final SharedPreferences.Editor editor = getPref.edit();
            String password = getPref.getString("password", null);
            // first launch: ask the user to choose a pin
            if (password == null) {
                // The setup dialog opens before the keypad is wired; its layout is separate from
                // the activity's, so the keypad finds below are not affected.
                dialog();
            }

            mShowPin = findViewById(R.id.tv_pin);
            b1 = findViewById(R.id.btn_1);
            b2 = findViewById(R.id.btn_2);
            b3 = findViewById(R.id.btn_3);
            b4 = findViewById(R.id.btn_4);
            b5 = findViewById(R.id.btn_5);
            b6 = findViewById(R.id.btn_6);
            b7 = findViewById(R.id.btn_7);
            b8 = findViewById(R.id.btn_8);
            b9 = findViewById(R.id.btn_9);
            b0 = findViewById(R.id.btn_0);
            bBack = findViewById(R.id.btn_x);
            bClear = findViewById(R.id.btn_clear);

            b1.setOnClickListener(this);
            b2.setOnClickListener(this);
            b3.setOnClickListener(this);
            b4.setOnClickListener(this);
            b5.setOnClickListener(this);
            b6.setOnClickListener(this);
            b7.setOnClickListener(this);
            b8.setOnClickListener(this);
            b9.setOnClickListener(this);
            b0.setOnClickListener(this);
            bBack.setOnClickListener(this);
            bClear.setOnClickListener(this);
        } catch (Exception e) {
            session = new SM(this);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_0:
                mShowPin.setText(mShowPin.getText() + "0");
                break;

            case R.id.btn_1:
                mShowPin.setText(mShowPin.getText() + "1");
                break;

            case R.id.btn_2:
                mShowPin.setText(mShowPin.getText() + "2");
                break;

            case R.id.btn_3:
                mShowPin.setText(mShowPin.getText() + "3");
                break;

            case R.id.btn_4:
                mShowPin.setText(mShowPin.getText() + "4");
                break;

            case R.id.btn_5:
                mShowPin.setText(mShowPin.getText() + "5");
                break;

            case R.id.btn_6:
                mShowPin.setText(mShowPin.getText() + "6");
                break;

            case R.id.btn_7:
                mShowPin.setText(mShowPin.getText() + "7");
                break;

            case R.id.btn_8:
                mShowPin.setText(mShowPin.getText() + "8");
                break;

            case R.id.btn_9:
                mShowPin.setText(mShowPin.getText() + "9");
                break;

            case R.id.btn_clear:
                mShowPin.setText("");
                break;
            // Backspace drops the last character; on empty text it sets empty text again.
            case R.id.btn_x:
                String txt = mShowPin.getText().toString();
                if (!txt.isEmpty()) {
                    txt = txt.substring(0, txt.length() - 1);
                }
                mShowPin.setText(txt);
                break;
        }

        // The check runs after every key press, including clear and backspace, so no separate
        // confirm step is needed. For example, with "1234" stored, typing 1, 2, 3 gives no match,
        // and the fourth digit opens the target screen.
        SharedPreferences getPref = getSharedPreferences("Password", MODE_PRIVATE);
        final SharedPreferences.Editor editor = getPref.edit();
        String password = getPref.getString("password", null);
        String enter = mShowPin.getText().toString();
        try {
            // stored pin is the Base64 of the first 16 bytes of its SHA-1
            byte[] bytesOfMessage = enter.getBytes("UTF-8");
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            byte[] thedigest = messageDigest.digest(bytesOfMessage);
            // A SHA-1 digest is 20 bytes; keeping 16 and encoding them with NO_WRAP gives a
            // 24-character string ending in "==", which must match the format written by dialog().
            byte[] keyBytes = Arrays.copyOf(thedigest, 16);
            enter = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
            if (password.equals(enter)) {
                subject = getIntent().getStringExtra("sub_pin");
                // Values other than "RC" and "SA" match no case, so a correct PIN does nothing.
                switch (subject) {
                    case "RC":
                        SharedPreferences sharedPreferences = getSharedPreferences("hide", MODE_PRIVATE);
                        // A non-empty "allid" in the "hide" preferences opens SecretList; an empty
                        // value opens AM with "Secret" as the subject and fid extras and an empty
                        // image.
                        String allid = sharedPreferences.getString("allid", "");
                        if (!allid.equals("")) {
                            startActivity(new Intent(this, SecretList.class));
                        } else {
                            Intent intent = new Intent(this, AM.class);
                            intent.putExtra("subj_id", "Secret");
                            intent.putExtra("image", "");
                            intent.putExtra("fid", "Secret");
                            startActivity(intent);
                        }
                        break;
                    case "SA":
                        startActivity(new Intent(this, HF_MAinActivity.class));
                        break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the first-time PIN setup dialog. The Done key and the OK button run the
     * same length, match and hash checks. On a mismatch this method is called again, which
     * re-inflates the layout, so both fields return empty with fresh listeners.
     */
    public void dialog() {
        pinDialog.setContentView(R.layout.pin_lock);
        enterPassword = pinDialog.findViewById(R.id.enter1);
        reEnterPassword = pinDialog.findViewById(R.id.enter2);
        // Not cancelable, so the back key does not close it; only OK with valid input or the
        // cancel button does.
        pinDialog.setCancelable(false);
        cancelBtn = pinDialog.findViewById(R.id.pin_cancel);
        okBtn = pinDialog.findViewById(R.id.pin_ok);
        SharedPreferences getPref = getSharedPreferences("Password", MODE_PRIVATE);
        // Both handlers write through this one editor; the key path saves with apply() and the
        // button path with commit().
        final SharedPreferences.Editor editor = getPref.edit();
        // Raw input type shows a phone-style keypad; setEms(4) sizes each field for about four
        // characters. Neither limits the entry to digits.
        enterPassword.setRawInputType(InputType.TYPE_CLASS_PHONE);
        enterPassword.setEms(4);
        reEnterPassword.setRawInputType(InputType.TYPE_CLASS_PHONE);
        reEnterPassword.setEms(4);
        reEnterPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // && binds tighter than ||, so a Done action is accepted as is, and otherwise the
                // null check guards getKeyCode for actions that come without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    try {
                        String pass = enterPassword.getText().toString();
                        String repass;
                        // Both entries must be exactly 4 characters. If the first is 4 and the
                        // second is not, nothing happens and no message is shown; the length toast
                        // appears only when the first entry is the wrong length.
                        if (pass.length() == 4) {
                            repass = reEnterPassword.getText().toString();
                            if (repass.length() == 4) {
                                if (repass.equals(pass)) {
                                    byte[] bytesOfMessage = pass.getBytes("UTF-8");
                                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                                    byte[] thedigest = messageDigest.digest(bytesOfMessage);
                                    byte[] keyBytes = Arrays.copyOf(thedigest, 16);
                                    pass = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
                                    editor.putString("password", pass);
                                    editor.apply();
                                    pinDialog.dismiss();

                                } else {
                                    Toast.makeText(Pin.this, "Passwords don't match", Toast.LENGTH_LONG).show();
                                    dialog();
                                }
                            }
                        } else {
                            repass = reEnterPassword.getText().toString();
                            if (pass.length() != 4 || repass.length() != 4) {
                                Toast.makeText(Pin.this, "Please enter a 4 digit pin", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Returning false leaves the editor action unconsumed, so the keyboard's
                    // default handling still runs.
                    return false;
                }
                return false;

            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String pass = enterPassword.getText().toString();
                    String repass;
                    if (pass.length() == 4) {
                        repass = reEnterPassword.getText().toString();
                        if (repass.length() == 4) {
                            if (repass.equals(pass)) {
                                byte[] bytesOfMessage = pass.getBytes("UTF-8");
                                MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                                byte[] thedigest = messageDigest.digest(bytesOfMessage);
                                byte[] keyBytes = Arrays.copyOf(thedigest, 16);
                                pass = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
                                editor.putString("password", pass);
                                editor.commit();
                                pinDialog.dismiss();
                            } else {
                                Toast.makeText(Pin.this, "Passwords don't match", Toast.LENGTH_LONG).show();
                                dialog();
                            }
                        }
                    } else {
                        repass = reEnterPassword.getText().toString();
                        if (pass.length() != 4 || repass.length() != 4) {
                            Toast.makeText(Pin.this, "Please enter a 4 digit pin", Toast.LENGTH_SHORT).show();
                        }
                        // After the length message the dialog is set up and shown again with a
                        // transparent background.
                        pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        pinDialog.show();
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinDialog.dismiss();
                // Leaves the screen with no PIN stored, so the next launch finds "password" still
                // null and opens the setup dialog again.
                onBackPressed();
            }
        });

        // A transparent window background means only the pin_lock layout's own drawing is visible
        // around its content.
        pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pinDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
