/*
 * Shows a pull-to-refresh list of wishes that loads more rows when scrolled to the end, and
 * handles taps on its rows. Each page comes back through a WishesModel callback. A first load or a
 * refresh replaces the `wishes` list, while a load at the bottom appends to it, and shared
 * preferences pick the nearby or the newest feed on every request. Row taps open profile, chat,
 * report or payment screens, batch likes, or start sign-up, help and paid-photo checks. Help and
 * photo checks answer later as EventBus events, which the `onEventMainThread` methods match back
 * to wishes by id. The fragment registers with EventBus in `init` and unregisters in `onDestroy`.
 */
package com.ixvilia.im.fragments.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.ChatActivity;
import com.ixvilia.im.activity.PayCornActivity;
import com.ixvilia.im.activity.PayDashuActivity;
import com.ixvilia.im.activity.PersonInfoActivity;
import com.ixvilia.im.activity.ReportActivity;
import com.ixvilia.im.activity.common.PhotoSelfBrowerFragrement;
import com.ixvilia.im.adapter.HomePageListAdapter;
import com.ixvilia.im.fragments.HomeFragment;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.AmayaModel;
import com.ixvilia.im.model.AuthModel;
import com.ixvilia.im.model.WishesModel;
import com.ixvilia.im.model.beans.NWish;
import com.ixvilia.im.util.CollectionUtils;
import com.ixvilia.im.util.DeviceUtil;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.EncryptUtils;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.util.StringUtil;
import com.ixvilia.im.view.MediaManager;
import com.ixvilia.im.view.common.PeriscopeLayout;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is both the adapter's click listener and the list's scroll listener. Row views send
 * their taps here, told apart by view id, and each carries its row position in its view tag.
 */
public class NewestListFragment extends PhotoSelfBrowerFragrement implements View.OnClickListener, AbsListView.OnScrollListener {

	private static final String TAG = NewestListFragment.class.getSimpleName();

	/**
	 * Root of the inflated layout. It is also the anchor for every popup this fragment shows at
	 * the top of the screen.
	 */
	private View containerView = null;

	PtrFrameLayout mPtrFrameLayout = null;
	private ListView listView = null;
	/**
	 * Footer shown while a bottom load is in flight. Its tag holds the last list position that
	 * started such a load, and 0 means none. The tag is parsed back as an integer, so it must stay
	 * numeric.
	 */
	private View loadingView = null;

	/**
	 * Built over the first list instance. Every later replacement of `wishes` is handed over
	 * through `updateDataList` before `notifyDataSetChanged`.
	 */
	private HomePageListAdapter homePageListAdapter = null;
	/**
	 * Reassigned to a new list on every successful load, so a reference kept from an earlier load
	 * can point at rows no longer shown.
	 */
	private List<NWish> wishes = null;

	/** Taps not yet sent, by wish id. */
	private static Map<Long, Integer> zanCount = new HashMap<Long, Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates without attaching, as the fragment machinery adds the returned view itself.
		containerView = inflater.inflate(R.layout.fragment_newest_list, container, false);
		init();
		return containerView;
	}

	/**
	 * Runs on every onCreateView. It registers for events (once: the registration lasts until
	 * onDestroy, and a view made again for the same fragment must not register twice), builds the
	 * adapter over a fresh list, configures the refresh header and starts the first load behind a
	 * loading dialog.
	 */
	private void init() {
		MyLog.i(TAG, "init");
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		ButterKnife.bind(this.getActivity());

		// The 64 is only an initial capacity. This list is replaced by the first page that
		// arrives.
		wishes = new ArrayList<NWish>(64);

		mPtrFrameLayout = (PtrFrameLayout) containerView.findViewById(R.id.wish_item_prt_list_view);
		listView = (ListView) containerView.findViewById(R.id.wish_item_list);
		loadingView = containerView.findViewById(R.id.wish_item_loading);
		// Starts the bottom-load guard in `onScrollStateChanged` from position 0.
		loadingView.setTag(0);

		homePageListAdapter = new HomePageListAdapter(this.getActivity(), wishes);
		listView.setAdapter(homePageListAdapter);
		// Row clicks from the adapter arrive in `onClick` below.
		homePageListAdapter.setOnClickListener(NewestListFragment.this);
		listView.setOnScrollListener(NewestListFragment.this);

		// header
		final MaterialHeader header = new MaterialHeader(this.getContext());
		// Full width, with the height taken from the header's own content.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The header needs its frame to drive its pull and refresh animations.
		header.setPtrFrameLayout(mPtrFrameLayout);
		// A refresh keeps its header for at least 1000 ms even when data come back sooner, and the
		// header takes 1000 ms to close.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setDurationToCloseHeader(1000);
		mPtrFrameLayout.setHeaderView(header);
		mPtrFrameLayout.addPtrUIHandler(header);
		mPtrFrameLayout.autoRefresh(false);
		mPtrFrameLayout.setPinContent(false);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
				// Checks the list itself rather than the passed content view, so a pull starts a
				// refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// Always asks for the first page (offset 0) and replaces the whole list with the
				// result, dropping any rows appended by bottom loads.
				MyLog.i(TAG, "onRefreshBegin");
				// 下拉刷新
				int gender = SharedPrefrenceUtil.getInt(NewestListFragment.this.getActivity(), SharedPrefrenceUtil.KEY_MY_LIKE_WISH_GENDER, 0);
				int distanceWish = SharedPrefrenceUtil.getInt(NewestListFragment.this.getActivity(), SharedPrefrenceUtil.KEY_MY_LIKE_WISH_DISTANCE, HomeFragment.LIKE_DISTANCE_ALL);
				if (distanceWish == HomeFragment.LIKE_DISTANCE_NEARBY) {

					WishesModel.instance().getNearbyWishes(0, gender, new WishesModel.WISH_CALLBACK() {
						@Override
						public void success(List<NWish> page) {
							// Replaces the list outright and does not merge it with the old one.
							wishes = page;
							homePageListAdapter.updateDataList(wishes);
							homePageListAdapter.notifyDataSetChanged();
							// 刷新完成
							mPtrFrameLayout.refreshComplete();
						}

						@Override
						public void error(String msg) {
							// On failure the old rows stay, and only the footer and header are
							// reset.
							loadingView.setVisibility(View.GONE);
							loadingView.setTag(0);
							// 刷新完成
							mPtrFrameLayout.refreshComplete();
						}
					});
				} else {

					WishesModel.instance().getNewWishesList(0, gender, new WishesModel.WISH_CALLBACK() {
						@Override
						public void success(List<NWish> page) {
							wishes = page;

							homePageListAdapter.updateDataList(wishes);
							homePageListAdapter.notifyDataSetChanged();
							// 刷新完成
							mPtrFrameLayout.refreshComplete();
						}

						@Override
						public void error(String msg) {
							loadingView.setVisibility(View.GONE);
							loadingView.setTag(0);
							// 刷新完成
							mPtrFrameLayout.refreshComplete();
						}
					});
				}
				// These run as soon as the request is sent, not when it returns. They clear the
				// footer and its tag so that a bottom load can start from the list about to
				// arrive.
				loadingView.setVisibility(View.GONE);
				loadingView.setTag(0);
			}
		});
		// The dialog is dismissed in the success and error callbacks of `initData`.
		DialogUtil.showLodingView(getActivity(), "加载中...");
		initData();
	}

	/**
	 * Loads the first page behind the loading dialog. It is called from `init` and again when a
	 * filter event arrives.
	 */
	private void initData() {
		// 加载数据
		if (HomeFragment.FRAGMENT_WISH.endsWith(HomeFragment.FRAGMENT_CHECKED)) {
			int gender = SharedPrefrenceUtil.getInt(this.getActivity(), SharedPrefrenceUtil.KEY_MY_LIKE_WISH_GENDER, 0);
			int distanceWish = SharedPrefrenceUtil.getInt(NewestListFragment.this.getActivity(), SharedPrefrenceUtil.KEY_MY_LIKE_WISH_DISTANCE, HomeFragment.LIKE_DISTANCE_ALL);
			if (distanceWish == HomeFragment.LIKE_DISTANCE_NEARBY) {

				WishesModel.instance().getNearbyWishes(0, gender, new WishesModel.WISH_CALLBACK() {
					@Override
					public void success(List<NWish> page) {
						// Hides the footer and the dialog before swapping in the new rows.
						loadingView.setVisibility(View.GONE);
						DialogUtil.dismissLodingView();
						wishes = page;
						homePageListAdapter.updateDataList(wishes);
						homePageListAdapter.notifyDataSetChanged();
						// 刷新完成
						mPtrFrameLayout.refreshComplete();
					}

					@Override
					public void error(String msg) {
						loadingView.setVisibility(View.GONE);
						DialogUtil.dismissLodingView();
						loadingView.setTag(0);
						// 刷新完成
						mPtrFrameLayout.refreshComplete();
					}
				});
			} else {

				// Only this newest-feed success path goes on to the one-time popup further down.
				// The nearby path never shows it.
				WishesModel.instance().getNewWishesList(0, gender, new WishesModel.WISH_CALLBACK() {
					@Override
					public void success(List<NWish> page) {
						loadingView.setVisibility(View.GONE);
						DialogUtil.dismissLodingView();
						wishes = page;

						homePageListAdapter.updateDataList(wishes);
						homePageListAdapter.notifyDataSetChanged();
						// 刷新完成
						mPtrFrameLayout.refreshComplete();

						// 女生不用领取红包 或者 已经领取过了，直接返回
						if (XApplication.getCurrentUser().getGender() == 2 || StringUtil.isNotEmpty(SharedPrefrenceUtil.getString(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_WISH_REDPACKET_CLICK, ""))) {
							return;
						}

						// Closes any popup still open before a new one is built.
						DialogUtil.dismisPopupWindow(NewestListFragment.this.getActivity());
						if (NewestListFragment.this == null || NewestListFragment.this.getActivity() == null) {
							return;
						}

						LayoutInflater layoutInflater = (LayoutInflater) NewestListFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View popupWindowView = layoutInflater.inflate(R.layout.popup_masking_leading, null);
						ImageView bgView = (ImageView) popupWindowView.findViewById(R.id.popup_bg);

						ViewGroup.LayoutParams params = bgView.getLayoutParams();
						// Sizes the background image to the full device width and height so it
						// covers the screen.
						params.width = DeviceUtil.getDeviceWidth(NewestListFragment.this.getActivity());
						params.height = DeviceUtil.getDeviceHeight(NewestListFragment.this.getActivity());
						bgView.setLayoutParams(params);

						PopupWindow popupWindow = DialogUtil.getPopupWindow(NewestListFragment.this.getActivity(), popupWindowView);
						// Placed at the top of the root view with no offset.
						popupWindow.showAtLocation(containerView, Gravity.TOP, 0, 0);

						View sendButton = popupWindowView.findViewById(R.id.main_cycle_star);
						sendButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtil.dismisPopupWindow(NewestListFragment.this.getActivity());
								// Writes the flag checked above. Closing the popup any other way
								// leaves the flag empty, so the popup returns on the next load.
								SharedPrefrenceUtil.putString(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_WISH_REDPACKET_CLICK, "clicked");
							}
						});
					}

					@Override
					public void error(String msg) {
						loadingView.setVisibility(View.GONE);
						DialogUtil.dismissLodingView();
						loadingView.setTag(0);
						// 刷新完成
						mPtrFrameLayout.refreshComplete();
					}
				});
			}
		}
	}



	/**
	 * Dispatches on the tapped view's id. Most branches read a row position from the view tag and
	 * ignore any position at or beyond the current size of `wishes`, since the list may have been
	 * replaced after the row was bound.
	 */
	@Override
	public void onClick(final View v) {
		int id = v.getId();
		final Object tag = v.getTag();

		if (id == R.id.common_wish_item_header) {
			// Integer.valueOf throws NumberFormatException if the tag is not a number.
			int position = Integer.valueOf(String.valueOf(v.getTag()));
			if (position < wishes.size()) {
				final NWish wish = wishes.get(position);
				Intent intent = new Intent(this.getActivity(), PersonInfoActivity.class);
				intent.putExtra("viewId", wish.getUser().getViewId());
				startActivity(intent);
			}
		} else if (id == R.id.common_wish_item_image) {
			int position = Integer.valueOf(String.valueOf(v.getTag()));
			if (position < wishes.size()) {
				List<Map<String, String>> urlList = wishes.get(position).getBgUrl();
				if (CollectionUtils.isNotEmpty(urlList)) {
					// The photo browser opens at the first photo, index 0.
					PopupWindow photoBrowerPopupWindow = initPhotoBrower(getActivity(), urlList, 0);
					photoBrowerPopupWindow.showAtLocation(containerView, Gravity.TOP, 0, 0);
				}
			}
		} else if (id == R.id.wish_item_zan_container) {
			int position = Integer.valueOf(String.valueOf(v.getTag()));
			if (position < wishes.size()) {
				final NWish wish = wishes.get(position);

				// 添加动画
				TextView countText = (TextView) v.findViewById(R.id.common_wish_item_zan_count);
				// The count on screen and in the model rises by one at once, e.g. 41 becomes 42,
				// with no server reply.
				int count = wish.getLikeCount();
				countText.setText(NWish.formatWishZanCount(count + 1));
				wish.setLikeCount(count + 1);

				PeriscopeLayout periscope = ButterKnife.findById(containerView, R.id.periscope);
				// Plays the heart animation from the shared periscope view in the root layout.
				periscope.addHeart();
				// Taps are counted per wish in a static map and sent together. Each tap schedules a
				// send 3 s later that passes its wish's total and then clears it, e.g. three taps
				// within 3 s send 3 once and the two later runnables send 0. The shown count rises
				// at once, before the server is told.
				Integer taps = zanCount.get(wish.getId());
				zanCount.put(wish.getId(), taps == null ? 1 : taps + 1);
				// A Handler made here uses the main looper, so the static map is read and written
				// on that one thread only.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Integer taps = zanCount.remove(wish.getId());
						WishesModel.instance().zanWish(wish.getId(), taps == null ? 0 : taps);
					}
				}, 3000);
			}
		} else if (id == R.id.common_wish_item_more) {
			int position = Integer.valueOf(String.valueOf(v.getTag()));
			if (position < wishes.size()) {
				final NWish wish = wishes.get(position);

				// The dialog index follows this order: 0 opens the profile, 1 opens the report
				// screen.
				List<String> list = new ArrayList<String>(3);
				list.add("个人中心");
				list.add("举报用户");
				DialogUtil.showNotitleListDialog(NewestListFragment.this.getActivity(), list, new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
						if (which == 1) {
							Intent intent = new Intent(NewestListFragment.this.getActivity(), ReportActivity.class);
							// The report carries type 1, the current user as reporter, the wish's
							// owner as target and the wish id.
							intent.putExtra("type", 1);
							intent.putExtra("fromUserid", XApplication.getCurrentUser().getViewId());
							intent.putExtra("toUserid", wish.getUser().getViewId());
							intent.putExtra("reportId", wish.getId());
							startActivity(intent);
						} else if (which == 0) {
							Intent intent = new Intent(NewestListFragment.this.getActivity(), PersonInfoActivity.class);
							intent.putExtra("viewId", wish.getUser().getViewId());
							startActivity(intent);
						}
					}
				});
			}
		} else if (id == R.id.wish_item_help) {
			int position = Integer.valueOf(String.valueOf(v.getTag()));
			if (position < wishes.size()) {
				final NWish wish = wishes.get(position);
				// Users of the same gender get a toast and no request. Otherwise `checkHelpAble`
				// is sent with tag 1, and its answer arrives as an AUTH_HELP_ABLE event.
				if (XApplication.getCurrentUser().getGender() == wish.getUser().getGender()) {
					Toast.makeText(this.getContext(), "异性才可以相互 \"帮忙\" 哦", Toast.LENGTH_SHORT).show();
				} else {
					if (wish != null) {
						AuthModel.instance().checkHelpAble(1, wish.getUser().getViewId(), wish.getId());
					}
				}
			}
		} else if (id == R.id.wish_item_chat) {
			int position = Integer.valueOf(String.valueOf(v.getTag()));
			if (position < wishes.size()) {
				final NWish wish = wishes.get(position);
				Intent chatIn = new Intent(this.getActivity(), ChatActivity.class);
				chatIn.putExtra("userId", wish.getUser().getViewId());
				this.startActivity(chatIn);
			}
		} else if (id == R.id.wish_item_signup) {
			// Reads the tag through `StringUtil.toIntValue` instead of Integer.valueOf.
			int position = StringUtil.toIntValue(v.getTag());
			if (position < wishes.size()) {
				// Both callbacks dismiss this dialog. Success opens a chat with the wish owner,
				// and failure shows the server's message in an error dialog.
				DialogUtil.showLodingView(getActivity(), "报名中...");
				final NWish wish = wishes.get(position);
				WishesModel.instance().signupWish(wish.getId(), new AmayaModel.SUCCESS_JSON() {
					@Override
					public void success_json(JSONObject jsonObject) {
						DialogUtil.dismissLodingView();
						Intent chatIn = new Intent(NewestListFragment.this.getActivity(), ChatActivity.class);
						chatIn.putExtra("userId", wish.getUser().getViewId());
						NewestListFragment.this.startActivity(chatIn);
					}
				}, new AmayaModel.ERROR() {
					@Override
					public void error(int code, String errorMsg) {
						DialogUtil.dismissLodingView();
						DialogUtil.getErrorAlertDialog(NewestListFragment.this.getActivity(), "报名失败", errorMsg).show();
					}
				});
			}
		} else if (id == R.id.redpacket_chat) {
			int position = StringUtil.toIntValue(v.getTag());
			if (position < wishes.size()) {
				final NWish wish = wishes.get(position);
				// No loading dialog is shown here. The chat opens whether the sign-up succeeds or
				// fails.
				WishesModel.instance().signupWish(wish.getId(), new AmayaModel.SUCCESS_JSON() {
					@Override
					public void success_json(JSONObject jsonObject) {
						Intent chatIn = new Intent(NewestListFragment.this.getActivity(), ChatActivity.class);
						chatIn.putExtra("userId", wish.getUser().getViewId());
						NewestListFragment.this.startActivity(chatIn);
					}
				}, new AmayaModel.ERROR() {
					@Override
					public void error(int code, String errorMsg) {
						Intent chatIn = new Intent(NewestListFragment.this.getActivity(), ChatActivity.class);
						chatIn.putExtra("userId", wish.getUser().getViewId());
						NewestListFragment.this.startActivity(chatIn);
					}
				});
			}
		} else if (id == R.id.redpacket_open) {
			// Asks for confirmation first. The row tag was captured before the dialog because the
			// position is read only when the user confirms, and it is checked then against the
			// list as it is at that moment.
			DialogUtil.getDialogBuilder(getActivity()).title("报名").titleColorRes(R.color.green_common).positiveText("报名").content("成功报名并约会成功以后，即可获取本次约会红包，确定报名吗？").onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					int position = StringUtil.toIntValue(tag);
					if (position < wishes.size()) {
						DialogUtil.showLodingView(getActivity(), "报名中...");
						final NWish wish = wishes.get(position);
						// The sign-up result does not change what happens next: either way the
						// dialog is dismissed and the chat opens.
						WishesModel.instance().signupWish(wish.getId(), new AmayaModel.SUCCESS_JSON() {
							@Override
							public void success_json(JSONObject jsonObject) {
								DialogUtil.dismissLodingView();
								Intent chatIn = new Intent(NewestListFragment.this.getActivity(), ChatActivity.class);
								chatIn.putExtra("userId", wish.getUser().getViewId());
								NewestListFragment.this.startActivity(chatIn);
							}
						}, new AmayaModel.ERROR() {
							@Override
							public void error(int code, String errorMsg) {
								DialogUtil.dismissLodingView();
								Intent chatIn = new Intent(NewestListFragment.this.getActivity(), ChatActivity.class);
								chatIn.putExtra("userId", wish.getUser().getViewId());
								NewestListFragment.this.startActivity(chatIn);
							}
						});
					}

				}
			}).negativeText("取消").negativeColorRes(R.color.gray_515151).onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	/**
	 * A filter change resets the bottom-load guard and reloads the first page with the new
	 * preferences.
	 */
	public void onEventMainThread(AmayaEvent.MAIN_FILTER_CLICK wishFilterEvent) {
		loadingView.setTag(0);
		initData();
	}

	// ask help
	public void onEventMainThread(AmayaEvent.AUTH_HELP_ABLE wishHelpEvent) {
		// Handles only tag 1, the value `onClick` passes to `checkHelpAble`. Answers to requests
		// from other screens are ignored here.
		final int tag = wishHelpEvent.tag;
		if (tag == 1) {
			final long wishId = wishHelpEvent.wishId;
			final JSONObject result = wishHelpEvent.data;
			if (CollectionUtils.isEmpty(wishes)) {
				return;
			}
			NWish wishClick = null;
			// Looks the wish up by id in the current list. If a refresh has dropped it, the event
			// is ignored.
			for (NWish wish : wishes) {
				if (wish.getId() == wishId) {
					wishClick = wish;
					break;
				}
			}
			if (wishClick == null) {
				return;
			}
			final long toUserViewID = wishClick.getUser().getViewId();

			// fastjson's getIntValue returns 0 for a missing key, which matches no branch below,
			// so nothing happens.
			int type = result.getIntValue("type");
			final String title = result.getString("title");
			final String msg = result.getString("msg");
			final String timestamp = result.getString("timestamp");

			// Type 101 asks for confirmation only the first time. Confirming stores
			// `key_help_click` in the lifecycle map, so later 101 answers purchase at once through
			// the else branch.
			if (type == 101) {
				// 可以进行帮忙
				if (XApplication.getLifeCycle().get("key_help_click") == null) {
					MaterialDialog.Builder builder = DialogUtil.getDialogBuilder(getActivity()).title(title).titleColorRes(R.color.green_common).content(Html.fromHtml(msg)).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
						}
					}).positiveText("确定").positiveColorRes(R.color.green_common).onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
							XApplication.getLifeCycle().put("key_help_click", "");
							// The signature is built from the wish id, the path string and the
							// timestamp that came in the same server answer.
							String sign = EncryptUtils.sign(wishId, "/v4/balance/help", timestamp);
							AuthModel.instance().purchusHelp(toUserViewID, wishId, sign, tag);
						}
					});
					builder.canceledOnTouchOutside(true).show();
				} else {
					String sign = EncryptUtils.sign(wishId, "/v4/balance/help", timestamp);
					AuthModel.instance().purchusHelp(toUserViewID, wishId, sign, tag);
					return;
				}
			} else if (type == 102) {
				// 尝试成为大叔
				DialogUtil.getStackDialogBuilder(getActivity()).title(title).content(Html.fromHtml(msg)).titleColorRes(R.color.red_common).positiveText("成为大叔").onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						Intent intent = new Intent(NewestListFragment.this.getActivity(), PayDashuActivity.class);
						intent.putExtra("toUserViewId", toUserViewID);
						startActivity(intent);
					}
				}).neutralText("取消").onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).canceledOnTouchOutside(true).show();
			} else if (type == 201) {
				// Type 201 purchases straight away, with no dialog.
				String sign = EncryptUtils.sign(wishId, "/v4/balance/help", timestamp);
				AuthModel.instance().purchusHelp(toUserViewID, wishId, sign, tag);
				return;
			} else if ((type == 202) || (type == 203)) {
				// Types 202 and 203 purchase nothing. Confirming only posts a MAIN_MY_ACTIVE event
				// 300 ms later on the main looper.
				MaterialDialog.Builder builder = DialogUtil.getDialogBuilder(getActivity()).title(title).titleColorRes(R.color.red_common).content(Html.fromHtml(msg)).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).positiveText("确定").positiveColorRes(R.color.green_common).onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();

						// 300ms后发送 MAIN_MY_ACTIVE 事件
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(new AmayaEvent.MAIN_MY_ACTIVE());
							}
						}, 300);
					}
				});
				builder.canceledOnTouchOutside(true).show();
			}
		}
	}

	/**
	 * Shows the server's `toast` text only for tag 1 and only when that text is non-empty.
	 */
	public void onEventMainThread(AmayaEvent.AUTH_HELP_PURCHUS_SUCCESS purchusEvent) {
		if (purchusEvent.tag == 1) {
			String msg = purchusEvent.data.getString("toast");
			if (StringUtil.isNotEmpty(msg)) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		}
	}


	// photo self brower
	public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_BUTTON_CLICK photoSelfButtonClickEvent) {
		// Handles tag 2 only. Photo ids are stored as strings, so the numeric id is turned into a
		// string before comparing. The break leaves only the inner loop, so every wish holding
		// that photo id sends its own check.
		int tag = photoSelfButtonClickEvent.tag;
		if (tag == 2) {
			DialogUtil.showLodingView(getActivity(), "加载中...");
			long photoViewId = photoSelfButtonClickEvent.photoViewId;
			for (NWish wish : wishes) {
				if (CollectionUtils.isNotEmpty(wish.getBgUrl())) {
					for (Map<String, String> photo : wish.getBgUrl()) {
						if (String.valueOf(photoViewId).equals(photo.get("photoId"))) {
							AuthModel.instance().checkPhotoselfAble(tag, wish.getUser().getViewId(), photoViewId);
							break;
						}
					}
				}
			}
		}
	}

	public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_ABLE photoSelfAbleEvent) {
		// Dismissed before the tag check, so an answer with any tag closes the dialog opened by
		// the click handler.
		DialogUtil.dismissLodingView();
		int tag = photoSelfAbleEvent.tag;
		final long photoViewId = photoSelfAbleEvent.photoViewId;
		JSONObject data = photoSelfAbleEvent.data;
		if (tag == 2) {
			int surplusCount = data.getIntValue("surplusCount");
			int balance = data.getIntValue("balance");
			int balanceActive = data.getIntValue("balanceActive");
			int price = data.getIntValue("price");
			String msg = data.getString("msg");
			final String timestamp = data.getString("timestamp");

			// With uses left (`surplusCount` greater than 0), the photo is unlocked in place.
			// Otherwise the user is offered a purchase or payment based on `balance` and `price`.
			if (surplusCount > 0) {
				JSONObject album = data.getJSONObject("album");
				// Nothing changes unless the answer has an album with a non-blank url.
				if ((album != null) && (!StringUtil.isBlank(album.getString("url")))) {
					String url = album.getString("url");
					// 关闭加载对话框界面
					DialogUtil.dismissLodingView();
					// The blurred tile is found by the tag `photoself_` plus the photo id, inside
					// the photo browser's container from the superclass.
					View blurView = photoContainerView.findViewWithTag("photoself_" + photoViewId);
					if (blurView != null) {
						View buyButton = blurView.findViewById(R.id.common_photoself_buy);
						ImageView image = (ImageView) blurView.findViewById(R.id.common_photoself_image);
						XApplication.getImageLoader().displayImage(url, image);

						for (NWish wish : wishes) {
							if (CollectionUtils.isNotEmpty(wish.getBgUrl())) {
								for (Map<String, String> photo : wish.getBgUrl()) {
									if (String.valueOf(photoViewId).equals(photo.get("photoId"))) {
										// Updates every matching photo map in the list with type
										// "0" and the new url, so rows bound again later show the
										// unlocked photo.
										photo.put("type", "0");
										photo.put("url", url);
										break;
									}
								}
							}
						}

						buyButton.setVisibility(View.GONE);
					}
				}
			} else {
				// 剩余次数不足，需要购买
				if (XApplication.getCurrentUser().getGender() == 2) {
					// 关闭加载对话框界面
					DialogUtil.dismissLodingView();
					// The check includes equality, so a balance of 10 against a price of 10 still
					// offers the single purchase.
					if (balance >= price) {
						// 余额充足
						DialogUtil.getStackDialogBuilder(getActivity()).title("扣币提醒").content(msg).titleColorRes(R.color.green_common).positiveText("单次购买").onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
								DialogUtil.showLodingView(getActivity(), "购买中...");
								// Signs with the photo id, the path string and the timestamp from
								// this same answer.
								String sign = EncryptUtils.sign(photoViewId, "/v3/balance/photo", timestamp);
								// `purchusPhotoself` is sent once for each wish holding the photo.
								// Its answer arrives as AUTH_PHOTOSELF_PURCHUS_SUCCESS or
								// AUTH_PHOTOSELF_PURCHUS_ERROR, and both close the loading dialog
								// opened here.
								for (NWish wish : wishes) {
									if (CollectionUtils.isNotEmpty(wish.getBgUrl())) {
										for (Map<String, String> photo : wish.getBgUrl()) {
											if (String.valueOf(photoViewId).equals(photo.get("photoId"))) {
												AuthModel.instance().purchusPhotoself(wish.getUser().getViewId(), photoViewId, sign);
												break;
											}
										}
									}
								}
							}
						}).neutralText("取消").onNeutral(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
							}
						}).build().show();
					} else {
						// 余额不足
						DialogUtil.getStackDialogBuilder(getActivity()).title("愿望币不足").content(msg).titleColorRes(R.color.red_common).negativeText("充值").onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								Intent intent = new Intent(getActivity(), PayCornActivity.class);
								// Adds the owner of the matching photo as `toUserViewId`. If no
								// wish matches, the activity starts without that extra.
								for (NWish wish : wishes) {
									if (CollectionUtils.isNotEmpty(wish.getBgUrl())) {
										for (Map<String, String> photo : wish.getBgUrl()) {
											if (String.valueOf(photoViewId).equals(photo.get("photoId"))) {
												intent.putExtra("toUserViewId", wish.getUser().getViewId());
												break;
											}
										}
									}
								}
								NewestListFragment.this.getActivity().startActivity(intent);
							}
						}).neutralText("取消").onNeutral(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
							}
						}).build().show();
					}
				} else if (XApplication.getCurrentUser().getGender() == 1) {
					// 关闭加载对话框界面
					DialogUtil.dismissLodingView();
					// Gender value 1 gets the same purchase dialog, plus an option to open
					// PayDashuActivity.
					if (balance >= price) {
						// 余额充足
						DialogUtil.getStackDialogBuilder(getActivity()).title("扣币提醒").content(msg).titleColorRes(R.color.green_common).positiveText("单次购买").onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
								DialogUtil.showLodingView(getActivity(), "购买中...");
								String sign = EncryptUtils.sign(photoViewId, "/v3/balance/photo", timestamp);
								for (NWish wish : wishes) {
									if (CollectionUtils.isNotEmpty(wish.getBgUrl())) {
										for (Map<String, String> photo : wish.getBgUrl()) {
											if (String.valueOf(photoViewId).equals(photo.get("photoId"))) {
												AuthModel.instance().purchusPhotoself(wish.getUser().getViewId(), photoViewId, sign);
												break;
											}
										}
									}
								}
							}
						}).negativeText("成为大叔").onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								Intent intent = new Intent(getActivity(), PayDashuActivity.class);
								for (NWish wish : wishes) {
									if (CollectionUtils.isNotEmpty(wish.getBgUrl())) {
										for (Map<String, String> photo : wish.getBgUrl()) {
											if (String.valueOf(photoViewId).equals(photo.get("photoId"))) {
												intent.putExtra("toUserViewId", wish.getUser().getViewId());
												break;
											}
										}
									}
								}
								startActivity(intent);
							}
						}).neutralText("取消").onNeutral(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
							}
						}).build().show();
					} else {
						// 余额不足
						DialogUtil.getStackDialogBuilder(getActivity()).title("愿望币不足").content(msg).titleColorRes(R.color.red_common).positiveText("成为大叔").onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								Intent intent = new Intent(getActivity(), PayDashuActivity.class);
								for (NWish wish : wishes) {
									if (CollectionUtils.isNotEmpty(wish.getBgUrl())) {
										for (Map<String, String> photo : wish.getBgUrl()) {
											if (String.valueOf(photoViewId).equals(photo.get("photoId"))) {
												intent.putExtra("toUserViewId", wish.getUser().getViewId());
												break;
											}
										}
									}
								}
								startActivity(intent);

							}
						}).negativeText("充值").onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								Intent intent = new Intent(getActivity(), PayCornActivity.class);
								for (NWish wish : wishes) {
									if (CollectionUtils.isNotEmpty(wish.getBgUrl())) {
										for (Map<String, String> photo : wish.getBgUrl()) {
											if (String.valueOf(photoViewId).equals(photo.get("photoId"))) {
												intent.putExtra("toUserViewId", wish.getUser().getViewId());
												break;
											}
										}
									}
								}
								NewestListFragment.this.getActivity().startActivity(intent);
							}
						}).neutralText("取消").onNeutral(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
							}
						}).build().show();
					}
				}


			}
		}
	}

	public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_PURCHUS_SUCCESS purchusEvent) {
		DialogUtil.dismissLodingView();
		Toast.makeText(getActivity(), "购买成功", Toast.LENGTH_SHORT).show();
		// The photo id and url come from the purchase response, not from the earlier check.
		long photoViewId = purchusEvent.data.getLongValue("photoId");
		String url = purchusEvent.data.getString("url");
		View blurView = photoContainerView.findViewWithTag("photoself_" + photoViewId);
		if (blurView != null) {
			View buyButton = blurView.findViewById(R.id.common_photoself_buy);
			ImageView image = (ImageView) blurView.findViewById(R.id.common_photoself_image);
			XApplication.getImageLoader().displayImage(url, image);

			// The labeled break ends both loops at the first match, so only the first matching
			// photo map is updated, unlike the loops in the check handler.
			photoSelfMapUpdate: for (NWish wish : wishes) {
				if (CollectionUtils.isNotEmpty(wish.getBgUrl())) {
					for (Map<String, String> photo : wish.getBgUrl()) {
						if (String.valueOf(photoViewId).equals(photo.get("photoId"))) {
							photo.put("type", "0");
							photo.put("url", url);
							break photoSelfMapUpdate;
						}
					}
				}
			}

			// The buy button is hidden, and the maps updated, only when the tagged tile is still
			// on screen.
			buyButton.setVisibility(View.GONE);
		}
	}

	/**
	 * A failed purchase only closes the loading dialog and gives no message.
	 */
	public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_PURCHUS_ERROR purchusEvent) {
		DialogUtil.dismissLodingView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.i(TAG, "onDestroy");
		// Unregistering here pairs with the isRegistered check in `init`, which lets a new view
		// register again only while the fragment lives.
		unload();
	}

	private void unload() {
		EventBus.getDefault().unregister(this);
		MediaManager.release();
		DialogUtil.dismissLodingView();
	}

	/**
	 * Starts a bottom load when scrolling stops and the last visible position is the last item of
	 * the list.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 对于用户滑动到了底部
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			MyLog.i(TAG, "view.getLastVisiblePosition() : " + view.getLastVisiblePosition());
			// A visible footer means a load is already in flight, so the stop is ignored.
			boolean isloading = loadingView.getVisibility() == View.VISIBLE;
			if (!isloading) {
				// The tag prevents repeat loads from one position. With 20 rows, stopping at 19
				// sets the tag to 19 and sends a request. If the returned page is empty, stopping
				// at 19 again matches the tag, so nothing is sent. If the request fails, the tag
				// goes back to its old value, so the next stop at 19 retries.
				final int lastReloadingIndex = Integer.valueOf(String.valueOf(loadingView.getTag()));
				if (lastReloadingIndex != view.getLastVisiblePosition()) {
					loadingView.setVisibility(View.VISIBLE);
					loadingView.setTag(view.getLastVisiblePosition());

					int gender = SharedPrefrenceUtil.getInt(this.getActivity(), SharedPrefrenceUtil.KEY_MY_LIKE_WISH_GENDER, 0);
					int distanceWish = SharedPrefrenceUtil.getInt(NewestListFragment.this.getActivity(), SharedPrefrenceUtil.KEY_MY_LIKE_WISH_DISTANCE, HomeFragment.LIKE_DISTANCE_ALL);
					if (!HomeFragment.FRAGMENT_WISH.endsWith(HomeFragment.FRAGMENT_CHECKED)) {
						return;
					}
					if (distanceWish == HomeFragment.LIKE_DISTANCE_NEARBY) {
						// The nearby feed pages by count, using the number of rows already loaded
						// as the offset.
						long offset = wishes.size();
						WishesModel.instance().getNearbyWishes(offset, gender, new WishesModel.WISH_CALLBACK() {
							@Override
							public void success(List<NWish> page) {
								loadingView.setVisibility(View.GONE);
								// Builds a new list of the old rows followed by the page, then
								// swaps it in, so rows bound before the load keep pointing into
								// the old list.
								List<NWish> newWishs = new ArrayList<NWish>(page.size() + wishes.size());
								newWishs.addAll(wishes);
								newWishs.addAll(page);
								wishes = newWishs;
								homePageListAdapter.updateDataList(wishes);
								homePageListAdapter.notifyDataSetChanged();
								// 刷新完成
								mPtrFrameLayout.refreshComplete();
							}

							@Override
							public void error(String msg) {
								loadingView.setVisibility(View.GONE);
								// Restores the previous tag so that the same position can trigger
								// a retry.
								loadingView.setTag(lastReloadingIndex);
							}
						});
					} else {
						// The newest feed pages by the id of the last loaded wish, or 0 when no
						// wish is loaded.
						long seqId = 0;
						if (!CollectionUtils.isEmpty(wishes)) {
							seqId = wishes.get(wishes.size() - 1).getId();
						}

						WishesModel.instance().getNewWishesHistoryList(seqId, gender, new WishesModel.WISH_CALLBACK() {
							@Override
							public void success(List<NWish> page) {
								loadingView.setVisibility(View.GONE);
								List<NWish> newWishs = new ArrayList<NWish>(page.size() + wishes.size());
								newWishs.addAll(wishes);
								newWishs.addAll(page);
								wishes = newWishs;
								homePageListAdapter.updateDataList(wishes);
								homePageListAdapter.notifyDataSetChanged();
								// 刷新完成
								mPtrFrameLayout.refreshComplete();
							}

							@Override
							public void error(String msg) {
								loadingView.setVisibility(View.GONE);
								loadingView.setTag(lastReloadingIndex);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Left empty. Only the scroll-state callback is used, and this method exists because the
	 * interface requires it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
}
