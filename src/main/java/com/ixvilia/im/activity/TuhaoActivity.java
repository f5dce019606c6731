/*
 * A ranking screen that pages UserBrief entries from TuhaoModel into a ListView. initOther shows a
 * loading dialog and requests the first page at offset 0. Stopping a scroll at the bottom requests
 * the next page at offset list.size(), and each page is appended to the same list the adapter
 * shows. loadingView's visibility marks a request in flight, and its tag holds the last bottom
 * position that started a load, so the same position does not load twice. Tapping an avatar whose
 * tag holds a user id opens PersonInfoActivity.
 */
package com.ixvilia.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixvilia.im.R;
import com.ixvilia.im.activity.common.BaseNewActivity;
import com.ixvilia.im.adapter.TuhaoAdapter;
import com.ixvilia.im.model.AmayaModel;
import com.ixvilia.im.model.TuhaoModel;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 好(豪)大叔排行榜
 * 
 */
public class TuhaoActivity extends BaseNewActivity 
									implements View.OnClickListener,AbsListView.OnScrollListener {
	private static final String TAG = TuhaoActivity.class.getSimpleName();
	
	private ListView listView;
	private List<UserBrief> list;
	private TuhaoAdapter adapter;
	private View loadingView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_tuhao);
		initSubView();
		initOther();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		hideTitleSplit();
		setTitle("好(豪)大叔排行榜", getResources().getColor(R.color.yellow_fedba3));
		setTitleViewBgColor(R.color.red_packet);
		
		listView = (ListView) findViewById(R.id.tuhao_list);
		loadingView = findViewById(R.id.tuhao_item_loading);
		// A tag of 0 means no page load has been started from a scroll position yet.
		loadingView.setTag(0);
	}

	@Override
	protected void initOther() {
		super.initOther();
		EventBus.getDefault().register(this);
		DialogUtil.showLodingView(this,"加载中...");
		// 64 is only the starting capacity; pages are appended past it.
		list = new ArrayList<UserBrief>(64);
		adapter = new TuhaoAdapter(this,list);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		
		TuhaoModel.instance().tuhaoList(0,
				new AmayaModel.SUCCESS_LIST<UserBrief>() {
					@Override
					public void success(List<UserBrief> tuhaoList) {
						// New entries are appended to the list the adapter already holds, and the
						// first-page loading dialog is closed.
						list.addAll(tuhaoList);
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						DialogUtil.dismissLodingView();
						loadingView.setVisibility(View.GONE);
					}
				},new AmayaModel.ERROR() {
					@Override
					public void error(int code, String errorMsg) {
						DialogUtil.dismissLodingView();
						// Resetting the tag to 0 lets the same bottom position start a load again.
						loadingView.setTag(0);
						loadingView.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		Object tag = v.getTag();
		if (R.id.tuhao_avatar==viewId && tag != null) {
			// The tag is converted through its string form, so any tag whose text is a number
			// works.
			long userViewId = Long.valueOf(String.valueOf(tag));
			Intent intentPerson = new Intent(TuhaoActivity.this,PersonInfoActivity.class);
			intentPerson.putExtra("viewId", userViewId);
			startActivity(intentPerson);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Example: with 20 rows, a last visible position of 19 is >= 19, so the list is at its
			// end.
			if (view.getLastVisiblePosition() >= view.getCount() - 1) {
				MyLog.i(TAG,"view.getLastVisiblePosition() : " + view.getLastVisiblePosition());
				boolean isloading = (loadingView.getVisibility() == View.VISIBLE);
				if (!isloading) {
					int lastReloadingIndex = StringUtil.toIntValue(loadingView.getTag());
					// Example: if the load started at position 19 added no rows, stopping at 19
					// again returns here without another request.
					if (lastReloadingIndex == view.getLastVisiblePosition()) return;
					loadingView.setVisibility(View.VISIBLE);
					loadingView.setTag(view.getLastVisiblePosition());
					// The offset is the number of rows already loaded, so each request continues
					// after the last row.
					TuhaoModel.instance().tuhaoList(list.size(),
							new AmayaModel.SUCCESS_LIST<UserBrief>() {
								@Override
								public void success(List<UserBrief> tuhaoList) {
									list.addAll(tuhaoList);
									adapter.setList(list);
									adapter.notifyDataSetChanged();
									loadingView.setVisibility(View.GONE);
								}
							},new AmayaModel.ERROR() {
								@Override
								public void error(int code, String errorMsg) {
									loadingView.setTag(0);
									loadingView.setVisibility(View.GONE);
								}
							});
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
}
