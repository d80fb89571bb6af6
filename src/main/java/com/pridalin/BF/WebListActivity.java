/*
 * Hosts a single WebListFragment, supplied through the SingleFragmentActivity hook.
 */
package com.pridalin.BF;

import android.support.v4.app.Fragment;

public class WebListActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new WebListFragment();
    }
}
