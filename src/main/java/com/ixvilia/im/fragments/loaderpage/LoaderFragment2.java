/*
 * Shows the second fixed loader page, the same as the first except for the layout resource.
 */
package com.ixvilia.im.fragments.loaderpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvilia.im.R;

public class LoaderFragment2 extends Fragment {


    /**
     * The framework re-creates fragments through this public no-argument constructor.
     */
    public LoaderFragment2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loader_fragment2, container, false);
    }

}
