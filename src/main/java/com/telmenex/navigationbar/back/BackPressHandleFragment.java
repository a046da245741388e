package com.telmenex.navigationbar.back;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base for fragments that want the back press first. Each one reports itself to the hosting
 * activity as selected.
 */
public abstract class BackPressHandleFragment extends Fragment {

    protected BackPressHandlerInterface backHandlerInterface;

    protected BackPressHandleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must implement BackPressHandlerInterface
        if (this.getActivity() instanceof BackPressHandlerInterface) {
            backHandlerInterface = (BackPressHandlerInterface) getActivity();
        } else {
            throw new ClassCastException("Hosting activity must implement " +
                    "BackPressHandlerInterface");
        }
    }

    @Override
    public void onStart() {
        // Registration repeats on every start, so the most recently started fragment is the
        // selected one.
        super.onStart();
        // Mark this fragment as the selected Fragment.
        backHandlerInterface.setSelectedFragment(this);
    }

    /**
     * Called when the back button is pressed while this fragment is selected.
     *
     * @return boolean - true=this Fragment will "consume" the Back-Press
     * -ie, Back-Press goes no further. False=ignore the Back-Press.
     */
    public abstract boolean onBackPressed();
}
