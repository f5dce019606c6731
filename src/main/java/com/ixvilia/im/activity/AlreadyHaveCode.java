/*
 * Shows the activity_alreadyhavecode layout in the base activity's content area and adds no
 * behavior of its own.
 */
package com.ixvilia.im.activity;

import android.os.Bundle;

import com.ixvilia.im.BaseActivity;
import com.ixvilia.im.R;

public class AlreadyHaveCode  extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_alreadyhavecode);
    }

}
