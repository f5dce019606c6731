/*
 * Shows one fixed page of the loader screen by inflating its layout; it keeps no state.
 */
package com.ixvilia.im.fragments.loaderpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvilia.im.R;

public class LoaderFragment1 extends Fragment {


    public LoaderFragment1() {
    }

    /**
     * Passing false keeps the view unattached, because the fragment manager adds it to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_loader_fragment1, container, false);
    }

}
