/*
 * Lays out a header and body container and puts a NavigationBarFragment in the header slot on
 * first creation. Back-press handling comes from BackPressHandleActivity.
 */
package com.telmenex.navigationbar.base;

import android.os.Bundle;
import android.view.View;

import com.telmenex.navigationbar.NavigationBarFragment;
import com.telmenex.navigationbar.R;
import com.telmenex.navigationbar.back.BackPressHandleActivity;

public class NavigationActivity extends BackPressHandleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_header_body_container);
        // On recreation the fragment manager restores the existing bar, so adding it again would
        // duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_header_body_container_header, NavigationBarFragment.newInstance(), NavigationBarFragment.TAG)
                    .commit();
        }
    }

    /**
     * GONE removes the header from layout, not just from view.
     */
    public final void hideNavigationBar() {
        findViewById(R.id.activity_header_body_container_header).setVisibility(View.GONE);
    }
}
