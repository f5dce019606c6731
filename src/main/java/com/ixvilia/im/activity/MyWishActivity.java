/*
 * Shows one user's wishes as a paged list and handles taps on them: opening photos, deleting or
 * reporting, liking, and paid help or photo purchase flows. Pages are requested through MyModel
 * and arrive as EventBus events on the main thread, where each is appended to the wishes list the
 * adapter shows; scrolling to the bottom and stopping requests the next page after the last wish's
 * id. Help and photo actions go out through AuthModel and come back as events that this screen
 * handles only when their tag is 3 (help) or 4 (photos), usually by showing a dialog that leads to
 * a signed purchase or a payment screen. Events reach the screen only between registration in init
 * and unregistration in onDestroy.
 */
package com.ixvilia.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import com.ixvilia.im.activity.common.PhotoBrowerActivity;
import com.ixvilia.im.adapter.MyWishListAdapter;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.AuthModel;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.WishesModel;
import com.ixvilia.im.model.beans.NWish;
import com.ixvilia.im.util.CollectionUtils;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.EncryptUtils;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.StringUtil;
import com.ixvilia.im.view.common.PeriscopeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWishActivity extends PhotoBrowerActivity implements View.OnClickListener,AbsListView.OnScrollListener{

	private static final String TAG = MyWishActivity.class.getSimpleName();
	/**
	 * Each arriving page replaces this field with a new, longer list, and the adapter is then
	 * pointed at it again; the closures below read the field when they run, so they always see the
	 * current list.
	 */
	private List<NWish> wishes=new ArrayList<NWish>(64);
	private ListView listView;
	private MyWishListAdapter adapter;
	/**
	 * View id of the user whose wishes are listed, taken from the launching intent, or 0 if the
	 * extra is missing; it also decides whether the item menu offers delete or report.
	 */
	private long userViewId;
	/**
	 * Serves two purposes: while VISIBLE it marks a page request as in flight, and its tag holds
	 * the last list position that triggered a load, so the same position does not trigger a second
	 * request.
	 */
	private View loadingView = null;
	/**
	 * Anchor for the photo popup and the root searched for the periscope view.
	 */
	private View viewContainer;
	/** Taps not yet sent, by wish id. */
	private static Map<Long, Integer> zanCount = new HashMap<Long, Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must be looked up before init runs, because init attaches the adapter and
		// scroll listener to listView.
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_wish);
		listView=(ListView) findViewById(R.id.my_wish_list);
		loadingView = (TextView) findViewById(R.id.wish_item_loading);
		viewContainer = findViewById(R.id.my_wish_container);
		userViewId=getIntent().getLongExtra("userViewId", 0l);
		init();
		initOther();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	private void init(){
		// Registration happens before the first page request is sent, so the reply event finds
		// this screen subscribed; 0 as the last-id argument asks for the first page.
		EventBus.getDefault().register(this);
		setTitle("全部愿望");
		MyModel.instance().getMyWish(userViewId, 0);
		DialogUtil.showLodingView(this, "加载中");
		adapter=new MyWishListAdapter(this, wishes);
		adapter.setOnClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}
	
	public void onEventMainThread(AmayaEvent.MY_WISH_LIST myWishEvent) {
		// The combined list is sized to hold exactly the old and new items, then replaces the
		// field, so the adapter must be given the new reference; hiding loadingView here
		// re-enables the next load from onScrollStateChanged.
		List<NWish> page=myWishEvent.wishs;
		List<NWish> newWishs=new ArrayList<NWish>(page.size()+wishes.size());
		newWishs.addAll(wishes);
		newWishs.addAll(page);
		
		wishes=newWishs;
		adapter.updateDataList(wishes);
		adapter.notifyDataSetChanged();
		DialogUtil.dismissLodingView();
		loadingView.setVisibility(View.GONE);
	}
	
	//愿望助力返回
	public void onEventMainThread(AmayaEvent.AUTH_HELP_ABLE wishHelpEvent) {
		// Only replies tagged 3 are handled, the tag this screen passes to checkHelpAble from
		// onClick; replies with other tags, wish ids not found in the list, and unlisted type
		// codes are ignored.
		int tag = wishHelpEvent.tag;
		if(tag==3){
			long wishId=wishHelpEvent.wishId;
			JSONObject result=wishHelpEvent.data;
			if(CollectionUtils.isEmpty(wishes))return;
			NWish wishClick=null;
			for (NWish wish : wishes) {
				if(wish.getId()==wishId){
					wishClick=wish;
					break;
				}
			}
			if(wishClick==null)return;
			// Looked up from the loaded wish rather than taken from the event, so the purchase and
			// payment screens get the owner of the wish that was tapped.
			final long toUserViewID=wishClick.getUser().getViewId();
			int type=result.getIntValue("type");
			String title=result.getString("title");
			String msg=result.getString("msg");
			final String timestamp=result.getString("timestamp");
			
			// For type 101 the confirmation dialog appears only while key_help_click is absent
			// from the application lifecycle store; confirming stores that key, so later 101
			// replies sign and buy at once, just as type 201 does.
			if(type==101){
				if(XApplication.getLifeCycle().get("key_help_click")==null){
					DialogUtil.getDialogBuilder(this)
						.title(title)
						.titleColorRes(R.color.green_common)
						.content(Html.fromHtml(msg))
						.negativeText("取消")
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
							}
						})
						.positiveText("确定")
						.positiveColorRes(R.color.green_common)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
								XApplication.getLifeCycle().put("key_help_click", "");
								// The signature covers the wish id, the request path and the
								// server-sent timestamp, so it must be built from this reply's
								// timestamp and not from a local clock.
								String sign=EncryptUtils.sign(wishId, "/v4/balance/help",timestamp);
								AuthModel.instance().purchusHelp(toUserViewID,wishId,sign,tag);
							}
						})
						.canceledOnTouchOutside(true)
						.show();
					return ;
				}
				String sign=EncryptUtils.sign(wishId, "/v4/balance/help",timestamp);
				AuthModel.instance().purchusHelp(toUserViewID,wishId,sign,tag);
				return;
			}else if(type==102){
				DialogUtil.getStackDialogBuilder(this)
				.title(title)
				.content(Html.fromHtml(msg))
				.titleColorRes(R.color.red_common)
				.positiveText("成为大叔")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						Intent intent=new Intent(MyWishActivity.this,PayDashuActivity.class);
						intent.putExtra("toUserViewId", toUserViewID);
						startActivity(intent);
					}
				})
				.neutralText("取消")
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				})
				.canceledOnTouchOutside(true)
				.show();
				return ;
			}else if(type==201){
				String sign=EncryptUtils.sign(wishId, "/v4/balance/help",timestamp);
				AuthModel.instance().purchusHelp(toUserViewID,wishId,sign,tag);
				return ;
			}else if(type==202||type==203){
				DialogUtil.getDialogBuilder(this).title(title)
				.titleColorRes(R.color.red_common)
				.content(Html.fromHtml(msg))
				.negativeText("取消")
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				})
				.positiveText("确定")
				.positiveColorRes(R.color.green_common)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						// Confirming posts MAIN_MY_ACTIVE after a 300 ms delay on a Handler bound
						// to the main thread, once the dialog has been dismissed.
						Handler handler = new Handler();
	                    handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(new AmayaEvent.MAIN_MY_ACTIVE());
							}
						}, 300);
					}
				})
				.canceledOnTouchOutside(true)
				.show();
				return ;
			}
		}
	}
	
	//购买助力返回
	public void onEventMainThread(AmayaEvent.AUTH_HELP_PURCHUS_SUCCESS purchusEvent) {
		// Only purchase results tagged 3 are handled, and a toast appears only when the reply
		// carries a non-empty toast string.
		if(purchusEvent.tag==3){
			String msg= purchusEvent.data.getString("toast");
			if(StringUtil.isNotEmpty(msg)){
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//点击照片自拍按钮
	public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_BUTTON_CLICK photoSelfButtonClickEvent) {
		int tag=photoSelfButtonClickEvent.tag;
		// Photo ids are stored as strings in each wish's photo maps, so the long id is turned into
		// a string before comparing; the first wish holding the photo supplies the owner id for
		// the check, and the loop returns after that single request.
		if(tag==4){
			DialogUtil.showLodingView(this, "获取中...");
			long photoViewId=photoSelfButtonClickEvent.photoViewId;
			for (NWish wish : wishes) {
				if(CollectionUtils.isNotEmpty(wish.getBgUrl())){
					for (Map<String, String> photo : wish.getBgUrl()) {
						if(String.valueOf(photoViewId).equals(photo.get("photoId"))){
							AuthModel.instance().checkPhotoselfAble(tag,wish.getUser().getViewId(), photoViewId);
							return;
						}
					}
				}
			}
		}
	}

	//购买自拍照片返回
	public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_ABLE photoSelfAbleEvent) {
		// Dismissed at the top for every reply, so the loading view opened by the button-click
		// handler closes even if a later branch shows nothing.
		DialogUtil.dismissLodingView();
		int tag=photoSelfAbleEvent.tag;
		final long photoViewId=photoSelfAbleEvent.photoViewId;
		JSONObject data =photoSelfAbleEvent.data;
		if(tag==4){
			int surplusCount=data.getIntValue("surplusCount");
			int balance=data.getIntValue("balance");
			final int price=data.getIntValue("price");
			String msg=data.getString("msg");
			final String timestamp=data.getString("timestamp");
			// With a positive surplusCount and a non-blank album URL, the photo is shown at once
			// without a purchase; otherwise the current user's gender picks the dialog set, and
			// other gender values show nothing.
			if(surplusCount>0){
				JSONObject album =data.getJSONObject("album");
				if(album!=null&&!StringUtil.isBlank(album.getString("url"))){
					String url=album.getString("url");
					DialogUtil.dismissLodingView();
					// The photo cell is found by its tag photoself_ plus the id inside the
					// inherited photoContainerView; if the browser is not showing that photo,
					// nothing is updated.
					View view=photoContainerView.findViewWithTag("photoself_"+photoViewId);
					if(view!=null){
						View buyButton=view.findViewById(R.id.common_photoself_buy);
						ImageView image=(ImageView) view.findViewById(R.id.common_photoself_image);
						XApplication.getImageLoader().displayImage(url, image);
						
						for (NWish wish : wishes) {
							if(CollectionUtils.isNotEmpty(wish.getBgUrl())){
								for (Map<String, String> photo : wish.getBgUrl()) {
									if(String.valueOf(photoViewId).equals(photo.get("photoId"))){
										// Setting type to 0 and storing the new URL in the wish's
										// own photo map lets the browser show the unlocked photo
										// the next time it is opened from this list.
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
			}else{
				if (XApplication.getCurrentUser().getGender()==2) {//女
					DialogUtil.dismissLodingView();
					// Example: with balance 30 and price 20 the buy dialog is shown, and with
					// balance 10 the top-up dialog is shown instead, since the comparison is
					// balance against price.
					if(balance>=price){//钱数够
						DialogUtil.getStackDialogBuilder(this)
						.title("扣币提醒")
						.content(msg)
						.titleColorRes(R.color.green_common)
						.positiveText("单次购买")
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
								DialogUtil.showLodingView(MyWishActivity.this, "购买中...");
								// The signature covers the photo id, the photo path and this
								// reply's timestamp.
								String sign=EncryptUtils.sign(photoViewId, "/v3/balance/photo",timestamp);
								for (NWish wish : wishes) {
									if(CollectionUtils.isNotEmpty(wish.getBgUrl())){
										for (Map<String, String> photo : wish.getBgUrl()) {
											if(String.valueOf(photoViewId).equals(photo.get("photoId"))){
												// The inner break stops at the first matching photo
												// in each wish, but the outer loop keeps going, so a
												// purchase is sent for every wish whose photo list
												// holds this id.
												AuthModel.instance().purchusPhotoself(wish.getUser().getViewId(),photoViewId,sign);
												break;
											}
										}
									}
								}
							}
						})
						.neutralText("取消")
						.onNeutral(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
							}
						})
						.build()
						.show();
					}else{
						DialogUtil.getStackDialogBuilder(this)
						.title("愿望币不足")
						.content(msg)
						.titleColorRes(R.color.red_common)
						.negativeText("充值")
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								Intent pay=new Intent(MyWishActivity.this, PayCornActivity.class);
								for (NWish wish : wishes) {
									if(CollectionUtils.isNotEmpty(wish.getBgUrl())){
										for (Map<String, String> photo : wish.getBgUrl()) {
											if(String.valueOf(photoViewId).equals(photo.get("photoId"))){
												// If several wishes hold the photo, each match
												// overwrites the extra, so the last matching wish's
												// owner is the one passed on.
												pay.putExtra("toUserViewId", wish.getUser().getViewId());
												break;
											}
										}
									}
								}
								startActivity(pay);
							}
						})
						.neutralText("取消")
						.onNeutral(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
							}
						})
						.build()
						.show();
					}
				} else if (XApplication.getCurrentUser().getGender()==1) {//男
					DialogUtil.dismissLodingView();
					if(balance>=price){
						DialogUtil.getStackDialogBuilder(this)
						.title("扣币提醒")
						.content(msg)
						.titleColorRes(R.color.green_common)
						.positiveText("单次购买")
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
								DialogUtil.showLodingView(MyWishActivity.this,"购买中...");
								String sign=EncryptUtils.sign(photoViewId, "/v3/balance/photo",timestamp);
								for (NWish wish : wishes) {
									if(CollectionUtils.isNotEmpty(wish.getBgUrl())){
										for (Map<String, String> photo : wish.getBgUrl()) {
											if(String.valueOf(photoViewId).equals(photo.get("photoId"))){
												AuthModel.instance().purchusPhotoself(wish.getUser().getViewId(),photoViewId,sign);
												break;
											}
										}
									}
								}
							}
						})
						.negativeText("成为大叔")
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								Intent dashu=new Intent(MyWishActivity.this, PayDashuActivity.class);
								for (NWish wish : wishes) {
									if(CollectionUtils.isNotEmpty(wish.getBgUrl())){
										for (Map<String, String> photo : wish.getBgUrl()) {
											if(String.valueOf(photoViewId).equals(photo.get("photoId"))){
												dashu.putExtra("toUserViewId", wish.getUser().getViewId());
												break;
											}
										}
									}
								}
								startActivity(dashu);
							}
						})
						.neutralText("取消")
						.onNeutral(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
							}
						})
						.build()
						.show();
					}else{
						DialogUtil.getStackDialogBuilder(this)
						.title("愿望币不足")
						.content(msg)
						.titleColorRes(R.color.red_common)
						.positiveText("成为大叔")
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								Intent dashu=new Intent(MyWishActivity.this, PayDashuActivity.class);
								for (NWish wish : wishes) {
									if(CollectionUtils.isNotEmpty(wish.getBgUrl())){
										for (Map<String, String> photo : wish.getBgUrl()) {
											if(String.valueOf(photoViewId).equals(photo.get("photoId"))){
												dashu.putExtra("toUserViewId", wish.getUser().getViewId());
												break;
											}
										}
									}
								}
								startActivity(dashu);
							}
						})
						.negativeText("充值")
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								Intent pay=new Intent(MyWishActivity.this, PayCornActivity.class);
								for (NWish wish : wishes) {
									if(CollectionUtils.isNotEmpty(wish.getBgUrl())){
										for (Map<String, String> photo : wish.getBgUrl()) {
											if(String.valueOf(photoViewId).equals(photo.get("photoId"))){
												pay.putExtra("toUserViewId", wish.getUser().getViewId());
												break;
											}
										}
									}
								}
								startActivity(pay);
							}
						})
						.neutralText("取消")
						.onNeutral(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								dialog.dismiss();
							}
						})
						.build()
						.show();
					}
				}
			}
		}
	}
	
	//购买返回
	public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_PURCHUS_SUCCESS purchusEvent) {
		DialogUtil.dismissLodingView();
		Toast.makeText(this, "购买成功", Toast.LENGTH_SHORT).show();
		// The photo id and URL come from the purchase reply; the list and the visible cell are
		// then updated just as in the free-unlock path above.
		long photoViewId=purchusEvent.data.getLongValue("photoId");
		String url=purchusEvent.data.getString("url");
		View view=photoContainerView.findViewWithTag("photoself_"+photoViewId);
		if(view!=null){
			View buyButton=view.findViewById(R.id.common_photoself_buy);
			ImageView image=(ImageView) view.findViewById(R.id.common_photoself_image);
			XApplication.getImageLoader().displayImage(url, image);
			for (NWish wish : wishes) {
				if(CollectionUtils.isNotEmpty(wish.getBgUrl())){
					for (Map<String, String> photo : wish.getBgUrl()) {
						if(String.valueOf(photoViewId).equals(photo.get("photoId"))){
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
	
	//购买失败
	public void onEventMainThread(AmayaEvent.AUTH_PHOTOSELF_PURCHUS_ERROR purchusEvent) {
		// Only closes the loading view; the buy button stays visible so the purchase can be tried
		// again.
		DialogUtil.dismissLodingView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from holding on to a destroyed activity and from delivering
		// events to it.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		// The parent photo-browser activity handles its own view ids first; the cases below handle
		// list item views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_wish_item_image:
			// Item views carry their adapter position as a tag; going through String.valueOf
			// accepts either an Integer or a String tag, and checking against the size skips
			// positions that no longer exist after the list shrinks.
			int position = Integer.valueOf(String.valueOf(v.getTag()));
			if (position < wishes.size()) {
				List<Map<String, String>> urlList = wishes.get(position).getBgUrl();
				if (CollectionUtils.isNotEmpty(urlList)) {
					// The browser always opens at the first photo of the tapped wish and is
					// anchored to the top of the container.
					PopupWindow window = initPhotoBrower(this, urlList, 0);
					window.showAtLocation(viewContainer, Gravity.TOP, 0, 0);
				}
			}
			break;

		case R.id.common_wish_item_more:
			position = Integer.valueOf(String.valueOf(v.getTag()));
			if (position < wishes.size()) {
				final int wishPosition = position;
				final NWish wish = wishes.get(position);
				// When the list belongs to the signed-in user the menu offers only delete,
				// otherwise only report, so the selected index is never checked.
				if(userViewId==XApplication.getCurrentUser().getViewId()){
					List<String> list = new ArrayList<String>(3);
					list.add("删除");
					DialogUtil.showNotitleListDialog(this, list, new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog,View itemView,int which, CharSequence text) {
							// The row is removed locally right after the delete request is sent,
							// without waiting for a reply, and wishPosition is the index captured
							// when the menu opened.
							WishesModel.instance().deleteWish(wish.getId());
							wishes.remove(wishPosition);
							adapter.updateDataList(wishes);
							adapter.notifyDataSetChanged();
						}
					});
				}else{
					List<String> list = new ArrayList<String>(3);
					list.add("举报");
					DialogUtil.showNotitleListDialog(this, list, new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog,View itemView,int which, CharSequence text) {
							Intent intent = new Intent(MyWishActivity.this,ReportActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("fromUserid", XApplication.getCurrentUser().getViewId());
							intent.putExtra("toUserid", wish.getUser().getViewId());
							intent.putExtra("reportId", wish.getId());
							startActivity(intent);
						}
					});
				}
			}
			break;
			
		case R.id.my_wish_item_zan_container:
			position = Integer.valueOf(String.valueOf(v.getTag()));
			if (position < wishes.size()) {
				final NWish wish = wishes.get(position);
				TextView countText = (TextView) v.findViewById(R.id.common_wish_item_zan_count);
				// The count is raised locally and shown straight away; the server learns of it
				// only through the delayed send below.
				int count = wish.getLikeCount();
				countText.setText(NWish.formatWishZanCount(count + 1));
				wish.setLikeCount(count + 1);
				PeriscopeLayout periscope = ButterKnife.findById(viewContainer, R.id.periscope);
				periscope.addHeart();
				// Taps are counted per wish in a field shared by every instance of this screen.
				// Each tap schedules its own send five seconds later. Whichever send of a wish runs
				// first reports every tap on that wish counted so far and clears its count, so
				// later sends report only taps made after that.
				Integer taps = zanCount.get(wish.getId());
				zanCount.put(wish.getId(), taps == null ? 1 : taps + 1);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Integer taps = zanCount.remove(wish.getId());
						WishesModel.instance().zanWish(wish.getId(), taps == null ? 0 : taps);
					}
				}, 5000);
			}
			break;

		case R.id.wish_item_help:
			position = Integer.valueOf(String.valueOf(v.getTag()));
			if (position < wishes.size()) {
				NWish wish = wishes.get(position);
				// Own wishes and wishes by users of the same gender get a toast; all others start
				// a help check with tag 3, whose reply comes back through the AUTH_HELP_ABLE
				// handler.
				if(wish.getUser().getViewId()==XApplication.getCurrentUser().getViewId()){
					Toast.makeText(this, "快去找Ta帮你实现愿望吧", Toast.LENGTH_SHORT).show();
				}else if(XApplication.getCurrentUser().getGender()==wish.getUser().getGender()){
					Toast.makeText(this, "异性才可以相互 \"帮忙\" 哦" , Toast.LENGTH_SHORT).show();
				}else{
					AuthModel.instance().checkHelpAble(3,wish.getUser().getViewId(), wish.getId());
				}
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when scrolling stops with the last row visible, no request is in
		// flight, and that row is not the one that triggered the previous load. Example: with 20
		// rows, stopping on row 19 stores 19 and asks for wishes after the id of the last wish; if
		// that page adds nothing, stopping on row 19 again sends no second request.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			MyLog.i(TAG, "view.getLastVisiblePosition() : " + view.getLastVisiblePosition());
			boolean isloading = loadingView.getVisibility() == View.VISIBLE;
			Object tag = loadingView.getTag();
			int lastReloadingIndex = 0;
			if (tag == null) {
				// The first time through there is no tag yet, so 0 is stored and used, and any
				// later position other than 0 can trigger a load.
				loadingView.setTag(0);
			} else {
				lastReloadingIndex = Integer.valueOf(String.valueOf(tag));
			}
			if (wishes.size() > 0 && !isloading && lastReloadingIndex != view.getLastVisiblePosition()) {
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setTag(view.getLastVisiblePosition());
				long id = wishes.get(wishes.size() - 1).getId();
				MyModel.instance().getMyWish(userViewId, id);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int count, int total) {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back always finishes this screen and returns false instead of passing the key to the
			// parent; other keys use the default handling.
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
