/*
 * Shows the signed-in user's own page. The title is the nickname, a right-hand "设置" text button
 * opens MySettingActivity, and a MyFragment built from the current user's view id fills
 * common_view_content.
 */
package com.ixvilia.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.common.BaseNewFragmentActivity;
import com.ixvilia.im.fragments.MyFragment;

/** 
 * 我的视图Activity
 */ 
public class MyActivity extends BaseNewFragmentActivity {

	private final String TAG = MyActivity.class.getSimpleName();

	private FragmentManager manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = getSupportFragmentManager();
		// The title is the nickname of the user from XApplication.getCurrentUser().
		setTitle(XApplication.getCurrentUser().getNickname());

		setTextButtonRight("设置", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyActivity.this, MySettingActivity.class);
				startActivity(intent);
			}
		});

		MyFragment fragmentMy = new MyFragment(XApplication.getCurrentUser().getViewId());
		FragmentTransaction transaction = manager.beginTransaction();
		// replace swaps out any fragment already in the container rather than stacking a second
		// one.
		transaction.replace(R.id.common_view_content, fragmentMy);
		transaction.commit();
		initSubView();
		initOther();
	}



}
