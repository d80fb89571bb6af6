/*
 * The constructor builds the whole content: a horizontal row with an indeterminate ProgressBar and
 * a TextView to its right, padded 16 dp. setMessage and setIndeterminate only pass their values on
 * to those two views.
 */
package com.pridalin.CV;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog showing a spinning progress circle beside a message. Cancel, dismiss and
 * setCancelable come from Dialog.
 */
public class ProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView messageView;

    public ProgressDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 16 dp converted to pixels for this screen; at density 2 this gives 32 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);

        setContentView(layout);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }
}
