/*
 * Shows the home screen as two tabs, each a child fragment placed in home_view_pager and switched
 * by hiding one and showing the other rather than replacing it. The static FRAGMENT_CHECKED holds
 * the tag of the tab on screen. The title button's label and the filter popup read and write the
 * preference keys of that tab, so each tab keeps its own gender and distance filter. Tapping the
 * title button opens the popup. Each choice stores its code, posts MAIN_FILTER_CLICK on the
 * default EventBus, restyles its row and rewrites the label.
 */
package com.ixvilia.im.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.fragments.home.NewestListFragment;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import de.greenrobot.event.EventBus;

public class HomeFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = HomeFragment.class.getSimpleName();

	/**
	 * Distance codes stored under the distance preference keys. The popup writes only these two
	 * values, but a missing wish-tab key reads as 0 in the title label.
	 */
	public static final int LIKE_DISTANCE_NEARBY = 1;
	/**
	 * 查看全部
	 */
	public static final int LIKE_DISTANCE_ALL = 2;

	/**
	 * Each tag names a child in the child fragment manager and is also the value kept in
	 * FRAGMENT_CHECKED. Looking a child up by tag finds one added earlier, including one the
	 * manager restored after recreation.
	 */
	public static final String FRAGMENT_PERSON = "FRAGMENT_PERSON";
	public static final String FRAGMENT_WISH = "FRAGMENT_WISH";

	/**
	 * Static, so every instance shares it and it outlives the view. onCreateView resets it to
	 * FRAGMENT_WISH through activeWishFragment, and the popup handlers read it at click time to
	 * choose which tab's keys to write.
	 */
	public static String FRAGMENT_CHECKED = FRAGMENT_WISH;

	private View containerView;
	/**
	 * The filter popup drops down under this view.
	 */
	private View titleView;

	/**
	 * Child fragment manager. It is null until onCreateView sets it, and the tab switchers do
	 * nothing while it is null.
	 */
	private FragmentManager fragmentManager;

	/**
	 * Static, so it refers to the title button of the most recently created view. initSearchLike
	 * sets its label and text size.
	 */
	private static Button buttonRight;

	private Button wishButton;
	private Button personButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without attaching, because the fragment framework adds the returned view to
		// container itself.
		containerView = inflater.inflate(R.layout.fragment_home, container,
				false);

		titleView = containerView.findViewById(R.id.fragment_home_title);
		buttonRight = (Button) containerView.findViewById(R.id.home_title_menu);
		wishButton = (Button) containerView
				.findViewById(R.id.home_wish_button_newes);
		personButton = (Button) containerView
				.findViewById(R.id.home_wish_button_rank);

		Button leftButton = (Button) containerView
				.findViewById(R.id.home_title_left);

		leftButton.setOnClickListener(this);
		buttonRight.setOnClickListener(this);

		// The manager must be set before activeWishFragment runs, since that method returns
		// without doing anything while it is null. It also styles wishButton and personButton, so
		// those must be found first.
		fragmentManager = getChildFragmentManager();
		activeWishFragment();

		wishButton.setOnClickListener(this);
		personButton.setOnClickListener(this);
		wishButton.setTag("");
		// Sets the label from the wish tab's stored filter, matching the tab just shown.
		initSearchLike(FRAGMENT_WISH);

		MyLog.i(TAG, "onCreateView");
		return containerView;
	}

	/**
	 * Builds the title label from the stored filter: "附近" when distance is LIKE_DISTANCE_NEARBY,
	 * otherwise "筛选", plus a gender suffix. For example, distance 1 and gender 2 give "附近(女)" at
	 * 12sp. With nothing stored, the wish tab reads both keys as 0 and shows "筛选" at 14sp; the
	 * person tab reads its distance as LIKE_DISTANCE_NEARBY, as its list and popup do, and shows
	 * "附近".
	 */
	private void initSearchLike(String initFragment) {
		StringBuilder text = new StringBuilder();
		// endsWith is tested against the fixed wish tag, so only FRAGMENT_WISH itself takes this
		// branch. FRAGMENT_PERSON or any other value reads the person keys.
		if(FRAGMENT_WISH.endsWith(initFragment)){
			int like_distance = SharedPrefrenceUtil.getInt(
					XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_WISH_DISTANCE, 0);
			if(like_distance == LIKE_DISTANCE_NEARBY){
				text.append("附近");
			}else{
				text.append("筛选");
			}
			
			int like_gender = SharedPrefrenceUtil.getInt(
					XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_WISH_GENDER, 0);
			if (like_gender == 1) {
				buttonRight.setTextSize(12f);
				text.append("(男)");
			} else if (like_gender == 2) {
				buttonRight.setTextSize(12f);
				text.append("(女)");
			} else if (like_gender == 3) {
				buttonRight.setTextSize(12f);
				text.append("(叔)");
			} else {
				buttonRight.setTextSize(14f);
			}
		}else{
			int like_distance = SharedPrefrenceUtil.getInt(
					XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_PERSON_DISTANCE, LIKE_DISTANCE_NEARBY);
			if(like_distance == LIKE_DISTANCE_NEARBY){
				text.append("附近");
			}else{
				text.append("筛选");
			}
			int like_gender = SharedPrefrenceUtil.getInt(
					XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_PERSON_GENDER, 0);
			if (like_gender == 1) {
				buttonRight.setTextSize(12f);
				text.append("(男)");
			} else if (like_gender == 2) {
				buttonRight.setTextSize(12f);
				text.append("(女)");
			} else if (like_gender == 3) {
				buttonRight.setTextSize(12f);
				text.append("(叔)");
			} else {
				buttonRight.setTextSize(14f);
			}
		}
		// Every branch above sets a text size: 12sp when a gender suffix is added, 14sp otherwise.
		buttonRight.setText(text.toString());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_title_left:
			break;
		// The button in wishButton carries this id and shows the FRAGMENT_WISH child. The button
		// in personButton shows the FRAGMENT_PERSON child.
		case R.id.home_wish_button_newes:
			initSearchLike(FRAGMENT_CHECKED);
			activeWishFragment();
			// Runs after the switch, so the label shows the filter of the tab now on screen.
			initSearchLike(FRAGMENT_WISH);
			break;
		case R.id.home_wish_button_rank:
			initSearchLike(FRAGMENT_CHECKED);
			activePersonFragment();
			initSearchLike(FRAGMENT_PERSON);
			break;
		case R.id.home_title_menu:
			showPopupWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * Makes the wish tab current and styles its button as selected and the other as plain. In one
	 * transaction it hides both children, then shows the wish child, adding a new
	 * NewestListFragment under FRAGMENT_WISH the first time.
	 */
	private void activeWishFragment() {
		if (fragmentManager != null) {
			FRAGMENT_CHECKED = FRAGMENT_WISH;
			wishButton.setBackgroundResource(R.mipmap.icon_index_wish_newes);
			wishButton.setTextColor(Color.WHITE);
			personButton.setBackgroundResource(R.mipmap.icon_null);
			personButton.setTextColor(Color.BLACK);
			FragmentTransaction transaction = hideAllFragment();
			// 获取 newest的fragment
			Fragment fragmentNew = fragmentManager
					.findFragmentByTag(FRAGMENT_WISH);
			if (fragmentNew != null) {
				transaction.show(fragmentNew);
			} else {
				fragmentNew = new NewestListFragment();
				transaction
						.add(R.id.home_view_pager, fragmentNew, FRAGMENT_WISH);
			}
			// commitAllowingStateLoss lets the switch go through even after the host has saved its
			// state, at the cost that such a change may not be restored.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Mirrors activeWishFragment for the person tab, creating a NearbyFragment under
	 * FRAGMENT_PERSON when none exists yet.
	 */
	private void activePersonFragment() {
		if (fragmentManager != null) {
			FRAGMENT_CHECKED = FRAGMENT_PERSON;
			personButton.setBackgroundResource(R.mipmap.icon_index_wish_rank);
			personButton.setTextColor(Color.WHITE);
			wishButton.setBackgroundResource(R.mipmap.icon_null);
			wishButton.setTextColor(Color.BLACK);
			FragmentTransaction transaction = hideAllFragment();
			// 获取 nearby的fragment
			Fragment fragmentNear = fragmentManager
					.findFragmentByTag(FRAGMENT_PERSON);
			if (fragmentNear != null) {
				transaction.show(fragmentNear);
			} else {
				fragmentNear = new NearbyFragment();
				transaction.add(R.id.home_view_pager, fragmentNear,
						FRAGMENT_PERSON);
			}
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Starts a transaction that hides whichever of the two children exist; the caller adds its
	 * show or add step and commits. It returns null only when fragmentManager is null, and both
	 * callers check for that first.
	 */
	private FragmentTransaction hideAllFragment() {
		FragmentTransaction transaction = null;
		if (fragmentManager != null) {
			transaction = fragmentManager.beginTransaction();
			Fragment fragmentNew = fragmentManager
					.findFragmentByTag(FRAGMENT_WISH);
			Fragment fragmentNear = fragmentManager
					.findFragmentByTag(FRAGMENT_PERSON);
			if (fragmentNew != null) {
				transaction.hide(fragmentNew);
			}
			if (fragmentNear != null) {
				transaction.hide(fragmentNear);
			}
		}
		return transaction;
	}

	/**
	 * Builds a fresh popup on each tap. Its rows start in the unselected style and are then marked
	 * from the stored values of the current tab.
	 */
	private void showPopupWindow() {

		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentView = layoutInflater.inflate(
				R.layout.popup_window_nearby, null);

		// The clearing must come before initSelected, because initSelected only sets the selected
		// background on the chosen rows and never resets the others.
		clearGenderSelected(contentView);
		clearDistanceSelected(contentView);
		initSelected(contentView);

		final TextView g_all = (TextView) contentView
				.findViewById(R.id.gender_all);
		final TextView g_male = (TextView) contentView
				.findViewById(R.id.gender_male);
		final TextView g_female = (TextView) contentView
				.findViewById(R.id.gender_female);
		final TextView g_dashu = (TextView) contentView
				.findViewById(R.id.gender_dashu);

		final TextView d_all = (TextView) contentView
				.findViewById(R.id.distancce_all);
		final TextView d_nearby = (TextView) contentView
				.findViewById(R.id.distancce_nearby);

		// Full width and content height under the title. The final argument makes the popup
		// focusable.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// Gender codes are 0 for all, then 1, 2 and 3. They must match the codes read in
		// initSearchLike and initSelected.
		g_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// FRAGMENT_CHECKED is read when the row is clicked, so the choice goes to
				// whichever tab is current then; any value other than the wish tag writes the
				// person key.
				if (FRAGMENT_CHECKED.endsWith(FRAGMENT_WISH)) {
					SharedPrefrenceUtil.putInt(getActivity(),
							SharedPrefrenceUtil.KEY_MY_LIKE_WISH_GENDER, 0);
				} else {
					SharedPrefrenceUtil.putInt(getActivity(),
							SharedPrefrenceUtil.KEY_MY_LIKE_PERSON_GENDER, 0);
				}
				EventBus.getDefault().post(new AmayaEvent.MAIN_FILTER_CLICK());
				// Only the gender rows are cleared, so the distance selection keeps its highlight.
				// Nothing here dismisses the popup, so it stays open after a choice.
				clearGenderSelected(contentView);
				g_all.setBackgroundResource(R.drawable.common_radius_1_bg_c1c1c1);
				// Refreshes the title label at once. For example, choosing code 1 on the wish tab
				// with distance 1 stored gives 附近(男).
				initSearchLike(FRAGMENT_CHECKED);
			}
		});
		g_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (FRAGMENT_CHECKED.endsWith(FRAGMENT_WISH)) {
					SharedPrefrenceUtil.putInt(getActivity(),
							SharedPrefrenceUtil.KEY_MY_LIKE_WISH_GENDER, 1);
				} else {
					SharedPrefrenceUtil.putInt(getActivity(),
							SharedPrefrenceUtil.KEY_MY_LIKE_PERSON_GENDER, 1);
				}
				EventBus.getDefault().post(new AmayaEvent.MAIN_FILTER_CLICK());
				clearGenderSelected(contentView);
				g_male.setBackgroundResource(R.drawable.common_radius_1_bg_c1c1c1);
				initSearchLike(FRAGMENT_CHECKED);
			}
		});
		g_female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (FRAGMENT_CHECKED.endsWith(FRAGMENT_WISH)) {
					SharedPrefrenceUtil.putInt(getActivity(),
							SharedPrefrenceUtil.KEY_MY_LIKE_WISH_GENDER, 2);
				} else {
					SharedPrefrenceUtil.putInt(getActivity(),
							SharedPrefrenceUtil.KEY_MY_LIKE_PERSON_GENDER, 2);
				}
				EventBus.getDefault().post(new AmayaEvent.MAIN_FILTER_CLICK());
				clearGenderSelected(contentView);
				g_female.setBackgroundResource(R.drawable.common_radius_1_bg_c1c1c1);
				initSearchLike(FRAGMENT_CHECKED);
			}
		});
		g_dashu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (FRAGMENT_CHECKED.endsWith(FRAGMENT_WISH)) {
					SharedPrefrenceUtil.putInt(getActivity(),
							SharedPrefrenceUtil.KEY_MY_LIKE_WISH_GENDER, 3);
				} else {
					SharedPrefrenceUtil.putInt(getActivity(),
							SharedPrefrenceUtil.KEY_MY_LIKE_PERSON_GENDER, 3);
				}
				EventBus.getDefault().post(new AmayaEvent.MAIN_FILTER_CLICK());
				clearGenderSelected(contentView);
				g_dashu.setBackgroundResource(R.drawable.common_radius_1_bg_c1c1c1);
				initSearchLike(FRAGMENT_CHECKED);
			}
		});
		// The distance handlers follow the same steps, writing LIKE_DISTANCE_ALL or
		// LIKE_DISTANCE_NEARBY and clearing only the distance rows.
		d_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (FRAGMENT_CHECKED.endsWith(FRAGMENT_WISH)) {
					SharedPrefrenceUtil.putInt(getActivity(),
							SharedPrefrenceUtil.KEY_MY_LIKE_WISH_DISTANCE, LIKE_DISTANCE_ALL);
				} else {
					SharedPrefrenceUtil.putInt(getActivity(),
							SharedPrefrenceUtil.KEY_MY_LIKE_PERSON_DISTANCE, LIKE_DISTANCE_ALL);
				}
				EventBus.getDefault().post(new AmayaEvent.MAIN_FILTER_CLICK());
				clearDistanceSelected(contentView);
				d_all.setBackgroundResource(R.drawable.common_radius_1_bg_c1c1c1);
				initSearchLike(FRAGMENT_CHECKED);
			}
		});
		d_nearby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (FRAGMENT_CHECKED.endsWith(FRAGMENT_WISH)) {
					SharedPrefrenceUtil.putInt(getActivity(),
							SharedPrefrenceUtil.KEY_MY_LIKE_WISH_DISTANCE, LIKE_DISTANCE_NEARBY);
				} else {
					SharedPrefrenceUtil.putInt(getActivity(),
							SharedPrefrenceUtil.KEY_MY_LIKE_PERSON_DISTANCE, LIKE_DISTANCE_NEARBY);
				}
				EventBus.getDefault().post(new AmayaEvent.MAIN_FILTER_CLICK());
				clearDistanceSelected(contentView);
				d_nearby.setBackgroundResource(R.drawable.common_radius_1_bg_c1c1c1);
				initSearchLike(FRAGMENT_CHECKED);
			}
		});
		popupWindow.setTouchable(true);
		// Returning false consumes no touch here and leaves each one to the popup's own handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_window_bg));
		// Offsets of 0 and 0 place the popup's top-left corner directly below the bottom-left
		// corner of titleView.
		popupWindow.showAsDropDown(titleView, 0, 0);
	}

	/**
	 * Marks the stored gender and distance of the current tab. With nothing stored, the wish tab
	 * highlights gender_all and distancce_all, and the person tab highlights gender_all and
	 * distancce_nearby. A gender outside 0 to 3, or a distance other than 1 or 2, leaves that
	 * group with no highlight.
	 */
	private void initSelected(View contentView) {
		int genderSelect = 0;
		if (FRAGMENT_CHECKED.endsWith(FRAGMENT_WISH)) {
			genderSelect = SharedPrefrenceUtil.getInt(getActivity(),
					SharedPrefrenceUtil.KEY_MY_LIKE_WISH_GENDER, 0);
		} else {
			genderSelect = SharedPrefrenceUtil.getInt(getActivity(),
					SharedPrefrenceUtil.KEY_MY_LIKE_PERSON_GENDER, 0);
		}
		int distanceSelected = 0;
		if (FRAGMENT_CHECKED.endsWith(FRAGMENT_WISH)) {
			distanceSelected = SharedPrefrenceUtil.getInt(getActivity(),
					SharedPrefrenceUtil.KEY_MY_LIKE_WISH_DISTANCE, LIKE_DISTANCE_ALL);
		} else {
			distanceSelected = SharedPrefrenceUtil.getInt(getActivity(),
					SharedPrefrenceUtil.KEY_MY_LIKE_PERSON_DISTANCE, LIKE_DISTANCE_NEARBY);
		}
		final TextView g_all = (TextView) contentView
				.findViewById(R.id.gender_all);
		final TextView g_male = (TextView) contentView
				.findViewById(R.id.gender_male);
		final TextView g_female = (TextView) contentView
				.findViewById(R.id.gender_female);
		final TextView g_dashu = (TextView) contentView
				.findViewById(R.id.gender_dashu);

		final TextView d_all = (TextView) contentView
				.findViewById(R.id.distancce_all);
		final TextView d_nearby = (TextView) contentView
				.findViewById(R.id.distancce_nearby);

		if (genderSelect == 0) {
			g_all.setBackgroundResource(R.drawable.common_radius_1_bg_c1c1c1);
		} else if (genderSelect == 1) {
			g_male.setBackgroundResource(R.drawable.common_radius_1_bg_c1c1c1);
		} else if (genderSelect == 2) {
			g_female.setBackgroundResource(R.drawable.common_radius_1_bg_c1c1c1);
		} else if (genderSelect == 3) {
			g_dashu.setBackgroundResource(R.drawable.common_radius_1_bg_c1c1c1);
		}

		if (distanceSelected == LIKE_DISTANCE_NEARBY) {
			d_nearby.setBackgroundResource(R.drawable.common_radius_1_bg_c1c1c1);
		} else if (distanceSelected == LIKE_DISTANCE_ALL) {
			d_all.setBackgroundResource(R.drawable.common_radius_1_bg_c1c1c1);
		}
	}

	/**
	 * Gives every gender row the unselected border background. It runs when the popup opens and
	 * again on each gender click, before a single row is marked.
	 */
	private void clearGenderSelected(View contentView) {
		final View g_all = contentView.findViewById(R.id.gender_all);
		final View g_male = contentView.findViewById(R.id.gender_male);
		final View g_female = contentView.findViewById(R.id.gender_female);
		final View g_dashu = contentView.findViewById(R.id.gender_dashu);
		g_all.setBackgroundResource(R.drawable.common_border_1_color_d1d1d1_bg_color_white);
		g_male.setBackgroundResource(R.drawable.common_border_1_color_d1d1d1_bg_color_white);
		g_female.setBackgroundResource(R.drawable.common_border_1_color_d1d1d1_bg_color_white);
		g_dashu.setBackgroundResource(R.drawable.common_border_1_color_d1d1d1_bg_color_white);
	}

	/**
	 * Does the same for the two distance rows, leaving the gender rows untouched.
	 */
	private void clearDistanceSelected(View contentView) {
		final View d_all = contentView.findViewById(R.id.distancce_all);
		final View d_nearby = contentView.findViewById(R.id.distancce_nearby);
		d_all.setBackgroundResource(R.drawable.common_border_1_color_d1d1d1_bg_color_white);
		d_nearby.setBackgroundResource(R.drawable.common_border_1_color_d1d1d1_bg_color_white);
	}
}
