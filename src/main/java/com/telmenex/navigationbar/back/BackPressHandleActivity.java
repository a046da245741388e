/*
 * Lets one registered fragment intercept Back before the activity's default handling runs.
 */
package com.telmenex.navigationbar.back;

import android.support.v4.app.FragmentActivity;

public class BackPressHandleActivity extends FragmentActivity implements BackPressHandlerInterface {

    /**
     * Only one fragment is held at a time. Setting another replaces it, and setting null clears
     * it.
     */
    private BackPressHandleFragment selectedFragment;

    @Override
    public void setSelectedFragment(BackPressHandleFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The selected fragment may consume the Back-Press first
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // This runs when no fragment is selected or the selected one returns false. A true
            // return keeps the activity open.
            super.onBackPressed();
        }
    }
}
