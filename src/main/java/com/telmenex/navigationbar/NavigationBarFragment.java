/*
 * Provides a navigation bar made of a single Back button, built in code. A click goes through the
 * hosting activity's onBackPressed, so any Back handling the activity adds also applies to the
 * button.
 */
package com.telmenex.navigationbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class NavigationBarFragment extends Fragment {
    /**
     * The tag is the fully qualified class name. NavigationActivityTest finds the bar fragment by
     * this tag.
     */
    public static final String TAG = NavigationBarFragment.class.getName();

    public static NavigationBarFragment newInstance() {
        return new NavigationBarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button back = new Button(getActivity());
        back.setText(R.string.navigation_bar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return back;
    }
}
