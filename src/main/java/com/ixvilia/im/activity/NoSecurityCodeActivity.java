/*
 * Shows a static screen: it sets the no-security-code layout and title, hides the right title
 * button, and handles no clicks itself.
 */
package com.ixvilia.im.activity;

import android.os.Bundle;
import android.view.View;

import com.ixvilia.im.BaseActivity;
import com.ixvilia.im.R;

public class NoSecurityCodeActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_nosecuritycode);

        setTitle(R.string.title_nosecurity);
        hideButtonRight();
    }


}
