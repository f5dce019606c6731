/*
 * Shows a list of photos full-screen inside a PopupWindow as a swipeable pager, with a "position /
 * total" indicator. One of the initPhotoBrower overloads must run before the pager is used. It
 * stores the photo list, attaches an adapter, registers this fragment as page listener and jumps
 * to the starting page. Each photo is a map read by the inner adapter through getPhotoUrlList:
 * entries typed "3" get a layout with a buy button that posts an EventBus event, and others get a
 * plain zoomable image. Tapping any image hides it and dismisses the popup, as does destroying the
 * fragment's view.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.fragments.BaseFragment;
import com.ixvilia.im.fragments.MyFragment;
import com.ixvilia.im.fragments.home.NewestListFragment;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.util.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoSelfBrowerFragrement extends BaseFragment implements ViewPager.OnPageChangeListener {
	
    /**
     * Each map is read by the adapter under the keys "url", "photoId" and "type". The list is set
     * by either initPhotoBrower overload or by setPhotoUrlList.
     */
    private List<Map<String, String>> photoUrlList = null;
	/**
	 * Dismissed by image taps and by onDestroyView. It is either created here or supplied by the
	 * caller.
	 */
	private PopupWindow popupWindow;
	protected View photoContainerView;
	private PhotoBrowerViewPager photoBrowerViewPager;
	private TextView photoBrowerIndicator;
	
	/**
	 * Inflates the pager layout and builds a full-screen, focusable popup around it. The popup is
	 * returned unshown, so the caller chooses where to display it.
	 */
	public PopupWindow initPhotoBrower(Context context , List<Map<String, String>> urlList, int currentpager) {
    	photoContainerView = LayoutInflater.from(context).inflate(R.layout.activity_photo_brower_view_pager, null);
		photoBrowerViewPager = (PhotoBrowerViewPager) photoContainerView.findViewById(R.id.photo_brower_view_pager);
		popupWindow = new PopupWindow(photoContainerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
    	// The list must be set before setAdapter below, because the adapter's getCount reads it at
    	// once and would fail on null.
    	photoUrlList = urlList;
		photoBrowerViewPager = (PhotoBrowerViewPager) photoContainerView.findViewById(R.id.photo_brower_view_pager);
		photoBrowerViewPager.setAdapter(new PhotoBrowerViewPagerAdapter());
		photoBrowerViewPager.addOnPageChangeListener(this);
		// Selects the starting page, which should lie between 0 and size - 1.
		photoBrowerViewPager.setCurrentItem(currentpager);
		photoBrowerIndicator= (TextView) photoContainerView.findViewById(R.id.photo_brower_view_pager_indicator);

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return popupWindow;
	}
	
    /**
     * Does the same setup as the other overload but reuses a view and popup owned by the caller.
     * containerView must contain both the pager id and the indicator id.
     */
    public void initPhotoBrower(List<Map<String, String>> urlList,View containerView, PopupWindow popHost, int currentpager) {
    	photoUrlList = urlList;
    	this.popupWindow = popHost;
    	this.photoContainerView = containerView;
		photoBrowerViewPager = (PhotoBrowerViewPager) containerView.findViewById(R.id.photo_brower_view_pager);
		photoBrowerViewPager.setAdapter(new PhotoBrowerViewPagerAdapter());
		photoBrowerViewPager.addOnPageChangeListener(this);
		photoBrowerViewPager.setCurrentItem(currentpager);
		photoBrowerIndicator= (TextView) containerView.findViewById(R.id.photo_brower_view_pager_indicator);
	}
    
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(photoBrowerIndicator != null && CollectionUtils.isNotEmpty(photoUrlList)){
			photoBrowerIndicator.setText((position + 1) + " / " + photoUrlList.size());
		}else if(photoBrowerIndicator != null){
			photoBrowerIndicator.setText("0/0");
		}
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null && popupWindow.isShowing()) {
        	popupWindow.dismiss();
        }
    }
    
	
	public List<Map<String, String>> getPhotoUrlList() {
		return photoUrlList;
	}
	public void setPhotoUrlList(List<Map<String, String>> photoUrlList) {
		this.photoUrlList = photoUrlList;
	}
	
	/**
	 * Builds one page per map in the photo list. The view each page adds to the container is also
	 * its key object, which destroyItem and isViewFromObject rely on.
	 */
	class PhotoBrowerViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return getPhotoUrlList().size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			
			Map<String, String> photo = getPhotoUrlList().get(position);
			String url = photo.get("url");
			final String photoId = photo.get("photoId");
			View itemView;
			PhotoView photoView;
			// Entries whose "type" is the string "3" get the layout with a buy button. Every other
			// type, including a missing one, gets a bare PhotoView.
			if(String.valueOf(3).equals(photo.get("type"))){
				LayoutInflater inflater = (LayoutInflater) XApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				FrameLayout view = (FrameLayout) inflater.inflate(R.layout.common_photoself, null);
				itemView = view;
				
				// The tag pairs the page view with its photo id; for example, id 42 gives
				// "photoself_42".
				view.setTag("photoself_"+photoId);
				photoView = (PhotoView) view.findViewById(R.id.common_photoself_image);
				
				XApplication.getImageLoader().displayImage(url, photoView);
				PhotoViewAttacher attacher = new PhotoViewAttacher(photoView, true);
				attacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				final PhotoView finalPhotoView = photoView;
				// A tap hides the image and closes the popup. The popup field is read at tap time,
				// so this uses whichever popup the last init call stored.
				attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						finalPhotoView.setVisibility(View.GONE);
						if (popupWindow != null && popupWindow.isShowing()) {
				        	popupWindow.dismiss();
				        }
					}
				});
				
				View buyButton = view.findViewById(R.id.common_photoself_buy);
				buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The event code depends on which fragment subclass hosts this browser: 2
						// for NewestListFragment and 5 for MyFragment. Any other host posts
						// nothing.
						if(PhotoSelfBrowerFragrement.this instanceof NewestListFragment){
							// Long.valueOf throws NumberFormatException if photoId is missing or
							// not numeric.
							EventBus.getDefault().post(new AmayaEvent.AUTH_PHOTOSELF_BUTTON_CLICK(2, Long.valueOf(photoId)));
						}else if(PhotoSelfBrowerFragrement.this instanceof MyFragment){
							EventBus.getDefault().post(new AmayaEvent.AUTH_PHOTOSELF_BUTTON_CLICK(5, Long.valueOf(photoId)));//我
						}
					}
				});
				// Added at full width and height so the page fills the pager.
				container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}else{
				photoView = new PhotoView(XApplication.getContext());
				final PhotoView finalPhotoView = photoView;
				// Uses the default attacher and sets no scale type, unlike the type "3" branch,
				// which uses CENTER_INSIDE.
				final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
				attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						finalPhotoView.setVisibility(View.GONE);
						if (popupWindow != null && popupWindow.isShowing()) {
				        	popupWindow.dismiss();
				        }
					}
				});
				XApplication.getImageLoader().displayImage(url, photoView);
				
				container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				itemView = photoView;
			}
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the exact view that instantiateItem returned, since that view is the page's
			// key.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
