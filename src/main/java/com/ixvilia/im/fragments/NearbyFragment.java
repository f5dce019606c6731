/*
 * Shows nearby users in a grid with pull-to-refresh and load-more on scroll. loadData asks
 * NearByModel for users using the stored gender and distance preferences and the application's
 * location. Results come back as a NEARYBY_SUCCESS event whose type decides whether they replace,
 * prepend to or append to dataList. loadingView's visibility and tag are shared state that keep
 * the scroll listener from requesting the same page twice. EventBus is registered in initOther and
 * unregistered through unLoad when the view is destroyed.
 */
package com.ixvilia.im.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.PersonInfoActivity;
import com.ixvilia.im.adapter.NearbyAdapter;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.NearByModel;
import com.ixvilia.im.model.beans.User;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.util.StringUtil;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

public class NearbyFragment extends BaseNewFragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private static final String TAG = NearbyFragment.class.getSimpleName();
	private NearbyAdapter mAdapter;
	private GridView gridView;
	private List<User> dataList;
	/**
	 * Root view from the base class; every findViewById in this fragment searches it.
	 */
	private View viewContainer = null;
	PtrFrameLayout mPtrFrameLayout = null;
	/**
	 * Visible while a page request is in flight. Its tag holds the last visible position at which
	 * a page was last requested.
	 */
	private View loadingView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		viewContainer = super.onCreateView(inflater, container,
				savedInstanceState);
		setContentLayout(R.layout.fragment_nearby);

		// initOther runs before initSubView creates gridView and dataList. That works because
		// loadData(0) does not read dataList.
		initOther();
		initSubView();

		return viewContainer;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unLoad();
	}

	@Override
	public void onClick(View v) {
		// The avatar's tag is read as the index into dataList; a tag that gives an empty string is
		// ignored.
		if (v.getId() == R.id.nearby_item_avatar) {
			String tag = String.valueOf(v.getTag());
			if (StringUtil.isNotEmpty(tag)) {
				User user = dataList.get(Integer.valueOf(tag));
				Intent intent = new Intent(getActivity(),
						PersonInfoActivity.class);
				intent.putExtra("viewId", user.getViewId());
				startActivity(intent);
			}
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// Dismissed in the NEARYBY_SUCCESS handler.
		DialogUtil.showLodingView(getActivity(), "加载中");
		hideTitle();
		initPTRGridView();
		initGridView();
	}
	
	@Override
	protected void initOther() {
		super.initOther();
		EventBus.getDefault().register(this);
		loadingView = viewContainer.findViewById(R.id.wish_item_loading);
		loadData(0);
		hideTitle();
	}

	@Override
	protected void unLoad() {
		super.unLoad();
		EventBus.getDefault().unregister(this);
	}

	private void initPTRGridView() {
		// PtrFrameLayout
		mPtrFrameLayout = (PtrFrameLayout) viewContainer
				.findViewById(R.id.nearby_grid_ptr);
		// header
		final MaterialHeader header = new MaterialHeader(getContext());
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		header.setPtrFrameLayout(mPtrFrameLayout);

		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setDurationToCloseHeader(1000);
		mPtrFrameLayout.setHeaderView(header);
		mPtrFrameLayout.addPtrUIHandler(header);
		mPtrFrameLayout.autoRefresh(false);
		mPtrFrameLayout.setPinContent(false);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Pulling is allowed only when gridView itself can no longer scroll up, regardless
				// of the content view passed in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						gridView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				MyLog.i(TAG, "onRefreshBegin");
				loadData(0);
				// Clearing the tag lets load-more fire again at a position already used before the
				// refresh.
				loadingView.setTag(0);
			}
		});

	}

	private void initGridView() {
		gridView = (GridView) viewContainer.findViewById(R.id.nearby_grid);
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setText("这里很空，下拉刷新试试");
		dataList = new ArrayList<User>(32);
		mAdapter = new NearbyAdapter(this, dataList);
		gridView.setAdapter(mAdapter);
		gridView.setOnScrollListener(this);
	}

	public void onEventMainThread(AmayaEvent.MAIN_FILTER_CLICK wishFilterEvent) {
		// Resets the load-more guard, then reloads from the first item.
		loadingView.setTag(0);
		loadData(0);
	}

	/**
	 * Does nothing unless the HomeFragment check holds. Type 0 asks from offset 0; any other type
	 * uses the current item count as the offset. For example, with 40 users shown, loadData(2)
	 * asks from offset 40.
	 */
	private void loadData(int type) {
		if (HomeFragment.FRAGMENT_PERSON.endsWith(HomeFragment
				.FRAGMENT_CHECKED)) {
			int gender = SharedPrefrenceUtil.getInt(getActivity(),
					SharedPrefrenceUtil.KEY_MY_LIKE_PERSON_GENDER, 0);
			int distance = SharedPrefrenceUtil.getInt(getActivity(),
					SharedPrefrenceUtil.KEY_MY_LIKE_PERSON_DISTANCE, HomeFragment.LIKE_DISTANCE_NEARBY);
			double lon = XApplication.getLoc().getLon();
			double lat = XApplication.getLoc().getLat();
			if (type == 0)
				NearByModel.getInstance().getNearbyList(gender, distance, lon,
						lat, 0, type);
			else
				NearByModel.getInstance().getNearbyList(gender, distance, lon,
						lat, dataList.size(), type);
		}
	}

	public void onEventMainThread(AmayaEvent.NEARYBY_SUCCESS result) {
		DialogUtil.dismissLodingView();
		loadingView.setVisibility(View.GONE);
		// Ends any running pull-to-refresh, whichever kind of load produced this result.
		mPtrFrameLayout.refreshComplete();

		int type = result.getType();//0-刷新，1-插到前面，2-翻页
		List<User> resultData = result.getData();

		// Type 0 replaces the list and creates a new adapter. Type 1 appends the old items to the
		// result list itself, so old [C, D] and new [A, B] give [A, B, C, D]. Type 2 appends to
		// the end and scrolls to the last item. Other types only hide the loading indicators.
		if (type == 0) {
			dataList = resultData;
			mAdapter = new NearbyAdapter(this, dataList);
			gridView.setAdapter(mAdapter);
		}
		else if (type == 1) {
			resultData.addAll(dataList);
			dataList = resultData;
			mAdapter.setList(dataList);
			mAdapter.notifyDataSetChanged();
		}
		else if (type == 2) {
			dataList.addAll(resultData);
			mAdapter.setList(dataList);
			mAdapter.notifyDataSetChanged();
			gridView.setSelection(dataList.size() - 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more runs only when scrolling stops with the last item visible.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				MyLog.i(TAG, "view.getLastVisiblePosition() : " + view.getLastVisiblePosition());
				boolean isloading = loadingView.getVisibility() == View.VISIBLE;
				int lastReloadingIndex = 0;
				Object tag = loadingView.getTag();
				// A missing tag is stored as 0 and treated as 0.
				if (null == tag) {
					loadingView.setTag(0);
				} else {
					lastReloadingIndex = Integer.valueOf(String.valueOf(tag));
				}
				// Suppose 20 items are shown and the last visible position is 19 with the tag at
				// 0. A page is requested and the tag becomes 19. Stopping at 19 again cannot
				// repeat the request. Once more items arrive, the last position becomes 39, which
				// differs from the tag.
				if (dataList.size() > 0 && !isloading && lastReloadingIndex != view.getLastVisiblePosition()) {
					loadingView.setVisibility(View.VISIBLE);
					loadingView.setTag(view.getLastVisiblePosition());
					loadData(2);
				}
			}
		}
	}

	/**
	 * Required by AbsListView.OnScrollListener; loading is driven only by onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
