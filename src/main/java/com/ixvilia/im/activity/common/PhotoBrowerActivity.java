/*
 * Shows a swipeable gallery of photos inside a PopupWindow; each photo is a map with url, photoId
 * and type entries. One initPhotoBrower inflates the pager layout and returns a new popup for the
 * caller to show; the other binds to a view and popup the caller already holds. Both attach the
 * inner adapter, register this activity for page changes so the indicator follows the pager, and
 * jump to the starting page. Tapping a photo hides it and closes the popup, and pages of type 3
 * also get a buy button that posts an EventBus event.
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
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.PersonInfoActivity;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.util.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBrowerActivity extends BaseNewActivity implements ViewPager.OnPageChangeListener {
	private PhotoBrowerViewPager photoBrowerViewPager;
	private TextView photoBrowerIndicator;
	/**
	 * The adapter reads this through getPhotoUrlList on every call, so setPhotoUrlList changes
	 * what getCount and instantiateItem see.
	 */
	private List<Map<String, String>> photoUrlList = null;
	/**
	 * Used only by the tap handlers; when it is null, a tap just hides the photo.
	 */
	private PopupWindow popupWindow;
	protected View photoContainerView;

	/**
	 * currentpager is a zero-based index into photoUrlList. The final true makes the popup
	 * focusable, and the caller still has to show the returned window.
	 */
	public PopupWindow initPhotoBrower(Context ctx, List<Map<String, String>> photoUrlList, int currentpager) {
		photoContainerView = LayoutInflater.from(ctx).inflate(R.layout.activity_photo_brower_view_pager, null);
		photoBrowerViewPager = (PhotoBrowerViewPager) photoContainerView.findViewById(R.id.photo_brower_view_pager);
		popupWindow = new PopupWindow(photoContainerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.photoUrlList = photoUrlList;
		photoBrowerViewPager = (PhotoBrowerViewPager) photoContainerView.findViewById(R.id.photo_brower_view_pager);
		photoBrowerViewPager.setAdapter(new PhotoBrowerViewPagerAdapter());
		photoBrowerViewPager.addOnPageChangeListener(this);
		photoBrowerViewPager.setCurrentItem(currentpager);
		photoBrowerIndicator = (TextView) photoContainerView.findViewById(R.id.photo_brower_view_pager_indicator);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return popupWindow;
	}

	/**
	 * view must contain the pager and indicator ids from the gallery layout; this method neither
	 * creates nor shows the popup.
	 */
	public void initPhotoBrower(List<Map<String, String>> photoUrlList, View view, PopupWindow popupWindow, int currentpager) {
		this.photoUrlList = photoUrlList;
		this.popupWindow = popupWindow;
		photoContainerView = view;

		photoBrowerViewPager = (PhotoBrowerViewPager) view.findViewById(R.id.photo_brower_view_pager);
		photoBrowerViewPager.setAdapter(new PhotoBrowerViewPagerAdapter());
		photoBrowerViewPager.addOnPageChangeListener(this);
		photoBrowerViewPager.setCurrentItem(currentpager);
		photoBrowerIndicator = (TextView) view.findViewById(R.id.photo_brower_view_pager_indicator);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The indicator is one-based: at position 2 of a five-item list it reads "3 / 5". A null
		// or empty list shows "0/0". This callback is the only place the text is written.
		if (photoBrowerIndicator != null && CollectionUtils.isNotEmpty(photoUrlList)) {
			photoBrowerIndicator.setText(position + 1 + " / " + photoUrlList.size());
		} else if (photoBrowerIndicator != null) {
			photoBrowerIndicator.setText("0/0");
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public List<Map<String, String>> getPhotoUrlList() {
		return photoUrlList;
	}

	public void setPhotoUrlList(List<Map<String, String>> photoUrlList) {
		this.photoUrlList = photoUrlList;
	}

	class PhotoBrowerViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return getPhotoUrlList().size();
		}

		@Override
		public View instantiateItem(final ViewGroup container, int position) {
			// Each page builds its own tap listener around its own photoView, so a tap hides only
			// the page that was tapped.
			final Map<String, String> photo = getPhotoUrlList().get(position);
			final String url = photo.get("url");
			final String photoId = photo.get("photoId");
			// type 3 is a private photo that has to be bought before viewing
			if (String.valueOf(3).equals(photo.get("type"))) {
				FrameLayout view = (FrameLayout) (((LayoutInflater) XApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.common_photoself, null));
				view.setTag("photoself_" + photoId);
				final PhotoView photoView = (PhotoView) view.findViewById(R.id.common_photoself_image);
				XApplication.getImageLoader().displayImage(url, photoView);
				PhotoViewAttacher viewAttacher = new PhotoViewAttacher(photoView, true);
				viewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						photoView.setVisibility(View.GONE);
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				});
				View buyButton = view.findViewById(R.id.common_photoself_buy);
				buyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The event carries 1 when this screen is a PersonInfoActivity and 4
						// otherwise. photoId is parsed as a long, so it must be a decimal number
						// or Long.valueOf throws.
						if (PhotoBrowerActivity.this instanceof PersonInfoActivity) {
							EventBus.getDefault().post(new AmayaEvent.AUTH_PHOTOSELF_BUTTON_CLICK(1, Long.valueOf(photoId)));
						} else {
							EventBus.getDefault().post(new AmayaEvent.AUTH_PHOTOSELF_BUTTON_CLICK(4, Long.valueOf(photoId)));
						}
					}
				});
				// Both branches add the page to the container and return the page view itself as
				// its key; isViewFromObject and destroyItem depend on this.
				container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return view;
			} else {
				final PhotoView photoView = new PhotoView(container.getContext());
				XApplication.getImageLoader().displayImage(url, photoView);
				PhotoViewAttacher viewAttacher = new PhotoViewAttacher(photoView);
				viewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						photoView.setVisibility(View.GONE);
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				});
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return photoView;
			}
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
