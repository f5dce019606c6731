/*
 * Shows one full-size image loaded from the "url" argument. A tap on it posts a ClosePic event on
 * the default EventBus, and a subscriber elsewhere reacts to that event.
 */
package com.ixvilia.im.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.AmayaEvent;

import de.greenrobot.event.EventBus;

public class BigImageFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private ImageView imageView;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_big_image, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.big_image);
        // The fragment must be created with arguments that hold a "url" string, which the app-wide
        // image loader fetches into the view.
        XApplication.getImageLoader().displayImage(getArguments().getString("url"), imageView);
        imageView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new AmayaEvent.ClosePic(""));
    }
}
