package com.pridalin;

import android.content.Context;

import com.pridalin.CV.ProgressDialog;

/**
 * The feed's busy dialog: a spinning circle with a message (show, setMessage, dismiss).
 */
public class CirCularProgress extends ProgressDialog {

    public CirCularProgress(Context context) {
        super(context);
    }
}
