package com.pridalin;

import android.os.Bundle;

/**
 * TC's ".BKS" shortcut starts it, with no extras, for the contact backup: VF's "contact" mode.
 */
public class BKS extends VF
{

    public BKS()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (getIntent().getStringExtra("subject") == null)
            getIntent().putExtra("subject", "contact");
        super.onCreate(savedInstanceState);
    }
}
