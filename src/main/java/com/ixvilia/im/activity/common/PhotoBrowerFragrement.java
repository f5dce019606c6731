/*
 * Works like the activity gallery but pages through plain image URL strings and has no paid
 * photos. Either initPhotoBrower call connects the pager, adapter and indicator; the first also
 * inflates the layout and returns a new focusable PopupWindow. Tapping a photo hides it and closes
 * the popup if it is showing.
 */
package com.ixvilia.im.activity.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.fragments.BaseFragment;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBrowerFragrement extends BaseFragment implements ViewPager.OnPageChangeListener {
	private PhotoBrowerViewPager photoBrowerViewPager;
	private TextView indicator;
	/**
	 * Both init calls store this value, but nothing else here reads it; setCurrentItem is what
	 * moves the pager.
	 */
	private int currentpager = 0;
	private List<String> photoUrlList = null;
	private PopupWindow popupWindow;
	private View photoContainerView;
	
	
	
	/**
	 * currentpager is a zero-based index; the caller must show the returned window.
	 */
	public PopupWindow initPhotoBrower(Context ctx, List<String> photoUrlList, int currentpager) {
		photoContainerView = LayoutInflater.from(ctx).inflate(R.layout.activity_photo_brower_view_pager, null);
		photoBrowerViewPager = (PhotoBrowerViewPager) photoContainerView.findViewById(R.id.photo_brower_view_pager);
		popupWindow = new PopupWindow(photoContainerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.photoUrlList = photoUrlList;
		this.currentpager = currentpager;
		photoBrowerViewPager = (PhotoBrowerViewPager) photoContainerView.findViewById(R.id.photo_brower_view_pager);
		photoBrowerViewPager.setAdapter(new PhotoBrowerViewPagerAdapter());
		photoBrowerViewPager.addOnPageChangeListener(this);
		photoBrowerViewPager.setCurrentItem(currentpager);
		indicator = (TextView) photoContainerView.findViewById(R.id.photo_brower_view_pager_indicator);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return popupWindow;
	}

	/**
	 * view must contain the pager and indicator ids; popupWindow is used only to close the gallery
	 * on tap.
	 */
	public void initPhotoBrower(List<String> photoUrlList, View view, PopupWindow popupWindow, int currentpager) {
		this.photoUrlList = photoUrlList;
		this.popupWindow = popupWindow;
		this.photoContainerView = view;
		this.currentpager = currentpager;
		photoBrowerViewPager = (PhotoBrowerViewPager) view.findViewById(R.id.photo_brower_view_pager);
		photoBrowerViewPager.setAdapter(new PhotoBrowerViewPagerAdapter());
		photoBrowerViewPager.addOnPageChangeListener(this);
		photoBrowerViewPager.setCurrentItem(currentpager);
		indicator = (TextView) view.findViewById(R.id.photo_brower_view_pager_indicator);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Unlike the activity version, this has no null check, so an init call must run first.
		// Example: position 0 in a four-item list shows "1 / 4".
		indicator.setText(position + 1 + " / " + photoUrlList.size());
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public List<String> getPhotoUrlList() {
		return photoUrlList;
	}

	public void setPhotoUrlList(List<String> photoUrlList) {
		this.photoUrlList = photoUrlList;
	}

	class PhotoBrowerViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reads the list each time, so the list must be non-null once the adapter is attached.
			return getPhotoUrlList().size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page is a new PhotoView that the app's image loader fills from the URL at that
			// position; the view also serves as the page key.
			final PhotoView photoView = new PhotoView(container.getContext());
			XApplication.getImageLoader().displayImage(getPhotoUrlList().get(position), photoView);
			PhotoViewAttacher viewAttacher = new PhotoViewAttacher(photoView);
			viewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					photoView.setVisibility(View.GONE);
					if(popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view returned by instantiateItem, so removing it detaches that
			// page.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
