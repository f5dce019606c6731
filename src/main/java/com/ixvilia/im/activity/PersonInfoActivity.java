/*
 * Shows another user's profile screen and handles the paid and free actions it offers. onCreate
 * reads the target id, init registers this activity with EventBus and requests the profile, and
 * the MY_USER_ALL_INFO event fills the header, album grid and detail rows. Taps go through
 * onClick, which starts requests on MyModel or AuthModel; their answers come back as further
 * onEventMainThread events, which show invite, purchase or contact dialogs. The handlers share
 * userViewId, userDetail, albumList (edited in place when a hidden photo is unlocked) and
 * materialDialog, and the EventBus registration lasts until unLoad runs from onDestroy.
 */
package com.ixvilia.im.activity;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixvilia.im.activity.common.WebViewActivity;
import com.ixvilia.im.adapter.PersonAlbumsAdapter;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.AmayaModel;
import com.ixvilia.im.model.AuthModel;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.util.CollectionUtils;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.EncryptUtils;
import com.ixvilia.im.util.StringUtil;
import com.ixvilia.im.view.MGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * contentView, baseContainer, photoContainerView, initPhotoBrower and initOther are inherited from
 * PhotoBrowerActivity or its ancestors, so layout lookups here depend on setContentLayout having
 * filled contentView first.
 */
public class PersonInfoActivity extends PhotoBrowerActivity{

	
	private final static String TAG=PersonInfoActivity.class.getSimpleName();
	
	
	/**
	 * Album grid; its adapter is created empty in onCreate and replaced with a new one each time a
	 * profile arrives.
	 */
	public MGridView albumListView;
	
	
	/**
	 * Starts empty and is replaced by the server's photoList. onClick and both unlock handlers
	 * find entries by their "photoId" key, and the unlock handlers rewrite "type" and "url" in
	 * place so the photo browser shows the unlocked image.
	 */
	private List<Map<String,String>> albumList;
	private PersonAlbumsAdapter albumListViewAdapter;
	
	private View headerView;
	private View detailView;
	private View visitAllWishsView;
	
	/**
	 * Id of the profile being viewed, taken from the "viewId" extra (0 when the extra is absent);
	 * every request, report, chat and payment intent from this screen is keyed on it.
	 */
	private long userViewId;
	/**
	 * When false, profile rows with empty or "0" values are hidden; when true they stay visible
	 * with a fill-in prompt instead.
	 */
	private boolean isMy=false;
	
	/**
	 * The "user" map from the latest profile event; it stays null until that event arrives, which
	 * is why the VIP help click checks it before reading "vipUrl".
	 */
	private Map<String,String> userDetail;
	/**
	 * The grid gets an adapter over an empty list before any data exists, so it can render while
	 * the profile request is pending; the real list replaces it in the MY_USER_ALL_INFO handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.fragment_person);
		albumList=new ArrayList<Map<String,String>>(0);
		albumListViewAdapter=new PersonAlbumsAdapter(this, albumList);
		albumListView=ButterKnife.findById(contentView, R.id.view_my_albums);
		albumListView.setAdapter(albumListViewAdapter);
		this.headerView=ButterKnife.findById(contentView, R.id.view_my_header);
		this.detailView=ButterKnife.findById(contentView, R.id.view_my_detail);
		this.visitAllWishsView=ButterKnife.findById(contentView,R.id.view_my_wish_all);
		// A missing extra yields 0, and that 0 is still sent as the user id in the profile request
		// below.
		this.userViewId=getIntent().getLongExtra("viewId", 0);
		// init must run after the views are found, because the profile event it triggers writes
		// into headerView, detailView and albumListView.
		init();
		initOther();
		
	}
	
	
	/**
	 * Registers with EventBus before sending the profile request so a subscriber exists when the
	 * MY_USER_ALL_INFO answer is posted; the registration is undone in unLoad.
	 */
	private void init(){
		EventBus.getDefault().register(this);
		MyModel.instance().getUserAllInfo(String.valueOf(userViewId));
		setTitle("个人中心");
		// The top-right button opens a list dialog; the positions in src decide which branch of
		// onSelection runs.
		setImageButtonRight(R.mipmap.icon_more, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<String> src = new ArrayList<String>(2);
				src.add("拉黑");
				src.add("举报");
				// The third entry exists only for a current user with vipLevel of 1 or more, so
				// which == 2 can only be reached by those users.
				if(XApplication.getCurrentUser().getVipLevel()>=1){
				  src.add("全网拉黑(大叔特权)");
				}
				DialogUtil
				.showNotitleListDialog(PersonInfoActivity.this, src,
						new MaterialDialog.ListCallback() {

							@Override
							public void onSelection(MaterialDialog dialog,
									View view, int which, CharSequence text) {
								dialog.dismiss();
								
								// which is the zero-based position in src: 0 blocks the user and
								// closes the screen at once, 1 opens the report form, 2 is the
								// VIP-only block.
								if(which == 0){
									// The second argument separates the plain block (0) from the
									// VIP-only block in the which == 2 branch (1).
									MyModel.instance().addBlack(userViewId, 0);
									Toast.makeText(PersonInfoActivity.this, "已拉黑", Toast.LENGTH_SHORT).show();
									PersonInfoActivity.this.finish();
								}
								else if(which ==1){
									// Report type 1 is used with both the target and reportId set
									// to the viewed user's id, and the reporter is the current
									// user.
									Intent intent = new Intent(PersonInfoActivity.this,ReportActivity.class);
									intent.putExtra("type", 1);
									intent.putExtra("fromUserid", XApplication.getCurrentUser().getViewId());
									intent.putExtra("toUserid", userViewId);
									intent.putExtra("reportId", userViewId);
									startActivity(intent);
								}
								else if(which == 2){
									MyModel.instance().addBlack(userViewId, 1);
									// The screen closes once the alert is closed, so the alert is seen.
									MaterialDialog blackDialog = DialogUtil.getSuccessAlertDialog(PersonInfoActivity.this, "拉黑成功", "已经拉黑,客服核实后,该用户账号将被永久禁用,感谢您的反馈!");
									blackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface d) {
											PersonInfoActivity.this.finish();
										}
									});
									blackDialog.show();
								}
							}
						});

			}
		});
		// The loading view is shown after the request is sent and is dismissed by the profile
		// event handler or by unLoad if the screen closes first.
		DialogUtil.showLodingView(this, "加载中");
	}
	@Override
	protected void unLoad() {
		super.unLoad();
		EventBus.getDefault().unregister(this);
		DialogUtil.dismissLodingView();
	}
	
	/**
	 * Opens the full-screen photo popup at index currentItem over baseContainer; nothing opens
	 * when the list is empty.
	 */
	private void initWithPhotoUrl(final List<Map<String,String>>photoList,final int currentItem) {
		if (CollectionUtils.isNotEmpty(photoList)) {
			PopupWindow photoBrowerPopupWindow = initPhotoBrower(this,photoList,currentItem);
			photoBrowerPopupWindow.showAtLocation(baseContainer, Gravity.TOP,
					0, 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unLoad();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

    /**
     * EventBus calls methods named onEventMainThread on the main thread, picking the method by
     * parameter type. An empty data map only dismisses the loading view and leaves every view
     * unfilled and without click listeners.
     */
    public void onEventMainThread(final AmayaEvent.MY_USER_ALL_INFO result) {
		Map<String, Object> data = result.data;
		DialogUtil.dismissLodingView();
		if(data.size()>0){
			// The "user" entry is read as a map of strings; numeric fields such as wxStatus are
			// parsed from those strings below.
			userDetail = (Map<String, String>)data.get("user");
			final String viewId = userDetail.get("viewId");
			String username = userDetail.get("username");
			String avatar = userDetail.get("avatar");
			String gender = userDetail.get("gender");
			String vipLevel = userDetail.get("vipLevel");
			String evaluateType = userDetail.get("evaluateType");
			String videoStatus = userDetail.get("videoStatus");
			int wxStatus=StringUtil.toIntValue(userDetail.get("wxStatus"));
			int qqStatus=StringUtil.toIntValue(userDetail.get("qqStatus"));
			int phoneStatus=StringUtil.toIntValue(userDetail.get("phoneStatus"));
			String constellation = userDetail.get("constellation");
			String age = userDetail.get("age");
			ImageView playVideoView=ButterKnife.findById(headerView, R.id.view_header_video_play);
			
			View videoStatusView = ButterKnife.findById(headerView, R.id.view_header_video_status_container);
			// Only videoStatus "2" shows the status badge and the play button; any other value,
			// including null, hides both.
			if ("2".equals(videoStatus)) {
				videoStatusView.setVisibility(View.VISIBLE);
				playVideoView.setVisibility(View.VISIBLE);
				playVideoView.setOnClickListener(this);
			}else {
				videoStatusView.setVisibility(View.GONE);
				playVideoView.setVisibility(View.GONE);
			}
			
			
			setTitle(username);
			LinearLayout genderAgeContainer=ButterKnife.findById(headerView, R.id.view_header_gender_age_container);
			ImageView genderView=ButterKnife.findById(headerView, R.id.view_my_header_gender_icon);
			TextView ageText=ButterKnife.findById(headerView, R.id.view_my_header_age_text);
			TextView constellationText=ButterKnife.findById(headerView, R.id.view_my_header_constellation_text);
			ImageView vIcon=ButterKnife.findById(headerView, R.id.view_my_header_v);
			// Only evaluateType 3 shows the V badge, whose click opens a help page in onClick.
			if(StringUtil.toIntValue(evaluateType)==3){
				vIcon.setVisibility(View.VISIBLE);
				vIcon.setOnClickListener(this);
			}
			else{
				vIcon.setVisibility(View.GONE);
			}
			
			ImageView iconView = (ImageView) ButterKnife.findById(headerView,R.id.view_header_vip);
			// vipLevel 1 to 4 each pick their own badge image, for example "3" shows the diamond
			// icon. Any other non-empty number hides the badge but still attaches the click
			// listener, and an empty value just hides it.
			if(StringUtil.isNotEmpty(vipLevel)){
				int vipLevel2=Integer.valueOf(vipLevel);
				
				if (1==vipLevel2) {
					iconView.setImageResource(R.mipmap.icon_dashu_silver);
					iconView.setVisibility(View.VISIBLE);
				}else if (2==vipLevel2) {
					iconView.setImageResource(R.mipmap.icon_dashu_golden);
					iconView.setVisibility(View.VISIBLE);
				}else if (3==vipLevel2) {
					iconView.setImageResource(R.mipmap.icon_dashu_diamond);
					iconView.setVisibility(View.VISIBLE);
				}
				else if (4==vipLevel2) {
					iconView.setImageResource(R.mipmap.icon_dashu_4);
					iconView.setVisibility(View.VISIBLE);
				}else {
					iconView.setVisibility(View.GONE);
				}
				iconView.setOnClickListener(this);
			}else {
				iconView.setVisibility(View.GONE);
			}

			ImageView avatarView=ButterKnife.findById(headerView, R.id.view_header_avatar_image);
			avatarView.setOnClickListener(this);
			Button activeButton=ButterKnife.findById(headerView, R.id.my_header_active);
			activeButton.setOnClickListener(this);
			
			// Age is shown only when it parses to a positive number, so "0" gives a blank label.
			if(StringUtil.isNotEmpty(age)&&Integer.valueOf(age)>0){
				ageText.setText(age);
			}else{
				ageText.setText("");
			}
			ImageView wxImage = ButterKnife.findById(headerView, R.id.person_contact_wx);
			wxImage.setOnClickListener(this);
			
			ImageView qqImage = ButterKnife.findById(headerView, R.id.person_contact_qq);
			qqImage.setOnClickListener(this);
			
			ImageView phoneImage = ButterKnife.findById(headerView, R.id.person_contact_phone);
			phoneImage.setOnClickListener(this);
			
			// The Integer tag 1 or 0 stores whether the contact is available; onClick reads it
			// back as status to choose between an invite and a contact check.
			if(wxStatus == 1)
			{
				wxImage.setImageResource(R.mipmap.icon_wx);
				wxImage.setTag(1);
			}
			else{
				wxImage.setImageResource(R.mipmap.icon_wx_unselected);
				wxImage.setTag(0);
			}
			
			if(qqStatus == 1)
			{
				qqImage.setImageResource(R.mipmap.icon_qq);
				qqImage.setTag(1);
			}
			else{
				qqImage.setImageResource(R.mipmap.icon_qq_unselected);
				qqImage.setTag(0);
			}
			
			if(phoneStatus == 1)
			{
				phoneImage.setImageResource(R.mipmap.icon_phone);
				phoneImage.setTag(1);
			}
			else{
				phoneImage.setImageResource(R.mipmap.icon_phone_unselected);
				phoneImage.setTag(0);
			}
			
			constellationText.setText(constellation);
			
			// gender "1" and "2" pick a blue or red style for the badge, age and constellation;
			// any other value hides the gender icon and uses white and black.
			if("1".equals(gender)){
				genderAgeContainer.setBackgroundResource(R.drawable.my_item_blue_corner_bg);
				genderView.setImageResource(R.mipmap.icon_male);
				ageText.setTextColor(getResources().getColor(R.color.blue_common));
				constellationText.setTextColor(getResources().getColor(R.color.blue_common));
			}else if("2".equals(gender)){
				genderAgeContainer.setBackgroundResource(R.drawable.my_item_red_corner_bg);
				genderView.setImageResource(R.mipmap.icon_female);
				ageText.setTextColor(getResources().getColor(R.color.red_d94848));
				constellationText.setTextColor(getResources().getColor(R.color.red_d94848));
			}else{
				genderAgeContainer.setBackgroundColor(getResources().getColor(R.color.white));
				genderView.setVisibility(View.GONE);
				ageText.setTextColor(getResources().getColor(R.color.black));
				constellationText.setTextColor(getResources().getColor(R.color.black));
			}
			XApplication.getImageLoader().displayImage(avatar, avatarView);
			// albumList is replaced rather than filled in, so the adapter is rebuilt over the new
			// list, and later photo lookups in onClick and the unlock handlers search this server
			// list.
			albumList=(List<Map<String,String>>)data.get("photoList");
			albumListViewAdapter=new PersonAlbumsAdapter(this, albumList);
			albumListView.setAdapter(albumListViewAdapter);
			visitAllWishsView.setOnClickListener(this);
			
			TextView accountIdView=ButterKnife.findById(detailView,R.id.my_detail_accountid);
			accountIdView.setText(viewId);
			TextView nicknameView=ButterKnife.findById(detailView,R.id.my_detail_nickname);
		
			// The nickname row is hidden for others' profiles; with isMy true an empty or blank
			// name shows the fill-in prompt.
			if(!isMy){
				View container=ButterKnife.findById(detailView,R.id.my_detail_nickname_container);
				container.setVisibility(View.GONE);
			}else{
				if(StringUtil.isBlank(username)){
					nicknameView.setText("请填写");
				}else{
					nicknameView.setText(username);
				}
			}
			nicknameView.setOnClickListener(this);
			TextView resideView=ButterKnife.findById(detailView,R.id.my_detail_residence);
			
			// Residence is shown when the value is non-empty or isMy is true; with isMy true and
			// no value it shows the prompt, and otherwise the whole row is hidden.
			if(isMy||!StringUtil.isEmpty(userDetail.get("residence"))){
				if (StringUtil.isEmpty(userDetail.get("residence"))) {
					resideView.setText("请填写");
				}else {
					resideView.setText(userDetail.get("residence"));
				}
			}else {
				View container=ButterKnife.findById(detailView,R.id.my_detail_residence_container);
				container.setVisibility(View.GONE);
			}
			resideView.setOnClickListener(this);
			
			TextView jobView=ButterKnife.findById(detailView,R.id.my_detail_job);

			// Job follows the same rule as residence: hidden when empty unless isMy, in which case
			// the fill-in prompt is shown.
			if (isMy||!StringUtil.isEmpty(userDetail.get("job"))) {
				if (StringUtil.isEmpty(userDetail.get("job"))) {
					jobView.setText("请填写");
				}else {
					jobView.setText(userDetail.get("job"));
				}
			}else {
				View container=ButterKnife.findById(detailView,R.id.my_detail_job_container);
				container.setVisibility(View.GONE);
			}
			jobView.setOnClickListener(this);

			TextView incomeView=ButterKnife.findById(detailView,R.id.my_detail_income);

			// Income, height and weight use the string "0" as unset. A stored value gets a unit
			// suffix, so an income of "20" becomes "20 万以上"; "0" hides the row unless isMy is
			// true.
			if(isMy||!"0".equals(userDetail.get("income"))){
				if("0".equals(userDetail.get("income"))){
					incomeView.setText("请选择");
				}
				else{
					incomeView.setText(userDetail.get("income")+" 万以上");
				}
			}else {
				View container=ButterKnife.findById(detailView,R.id.my_detail_income_container);
				container.setVisibility(View.GONE);
			}

			incomeView.setOnClickListener(this);

			TextView heightView=ButterKnife.findById(detailView,R.id.my_detail_height);
			// Same "0"-as-unset rule as income; a height of "172" is shown as "172 cm".
			if(isMy||!"0".equals(userDetail.get("height"))){
				if("0".equals(userDetail.get("height"))){
					heightView.setText("请选择");
				}
				else{
					heightView.setText(userDetail.get("height")+" cm");
				}
			}else {
				View container=ButterKnife.findById(detailView,R.id.my_detail_height_container);
				container.setVisibility(View.GONE);
			}
			heightView.setOnClickListener(this);

			TextView weightView=ButterKnife.findById(detailView,R.id.my_detail_weight);
			// Same rule again; a weight of "55" is shown as "55 kg".
			if(isMy||!"0".equals(userDetail.get("weight"))){
				if("0".equals(userDetail.get("weight"))){
					weightView.setText("请选择");
				}
				else{
					weightView.setText(userDetail.get("weight")+" kg");
				}
			}else {
				View container=ButterKnife.findById(detailView,R.id.my_detail_weight_container);
				container.setVisibility(View.GONE);
			}

			weightView.setOnClickListener(this);

			TextView birthdayView=ButterKnife.findById(detailView, R.id.my_detail_birthday);
			// Unlike the rows above, the birthday row is never hidden: without a value and with
			// isMy false it shows "保密" in place of a date.
			if (isMy||!StringUtil.isEmpty(userDetail.get("birthday"))){
				if (StringUtil.isEmpty(userDetail.get("birthday"))) {
					birthdayView.setText("请选择");
				}else {
					birthdayView.setText(userDetail.get("birthday"));
				}
			}else {
				birthdayView.setText("保密");
			}
			birthdayView.setOnClickListener(this);

			// The chat button only gets its listener once a non-empty profile has loaded, so
			// tapping it earlier does nothing.
			ButterKnife.findById(contentView, R.id.person_chat_button).setOnClickListener(this);
		}
	}
	
	/**
	 * Answer to the userDetailProgress request sent when the invite tile is tapped. With any
	 * non-empty result, the photo invite is sent before the message is chosen, and "update" equal
	 * to "1" adds an alert asking the current user to upload first.
	 */
	public void onEventMainThread(final AmayaEvent.MY_DETAIL_PROGRESS data) {
		DialogUtil.dismissLodingView();
		Map<String, String> result = data.data;
		if(result.size()>0){
			String updateFlag = String.valueOf(result.get("update"));
			MyModel.instance().invideImage(userViewId, 1);
			if("1".equals(updateFlag)){
				DialogUtil.getAlertDialog(this, "邀请成功", "基于公平原则,您先上传照片才能继续邀请").show();
				
			}
			else{
				Toast.makeText(this, "邀请成功", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Writes the fetched active time over the "获取中..." placeholder that onClick put on the button.
	 */
	public void onEventMainThread(final AmayaEvent.MY_ACTIVE_TIME_SUCCESS activeTimeSuccess){
		String time=activeTimeSuccess.time;
		Button button=(Button) ButterKnife.findById(headerView, R.id.my_header_active);
		button.setText(time);
	}
	/**
	 * The latest photo-unlock dialog, kept so the next unlock answer or a purchase success can
	 * dismiss it before anything else is shown.
	 */
	private MaterialDialog materialDialog;
	/**
	 * Only tag 1 clicks start a check; the loading view shown here is dismissed by the
	 * AUTH_PHOTOSELF_ABLE answer.
	 */
	public void onEventMainThread(final AmayaEvent.AUTH_PHOTOSELF_BUTTON_CLICK photoSelfButtonClickEvent){
		int tag=photoSelfButtonClickEvent.tag;
		if (tag==1) {
			DialogUtil.showLodingView(this, "加载中...");
			long photoViewId=photoSelfButtonClickEvent.photoViewId;
			AuthModel.instance().checkPhotoselfAble(tag,this.userViewId, photoViewId);
		}
	}
	/**
	 * Answer to checkPhotoselfAble. Only tag 1 is handled: a positive surplusCount unlocks the
	 * photo at once, and otherwise a dialog offers payment based on the current user's gender and
	 * on whether balance covers price.
	 */
	public void onEventMainThread(final AmayaEvent.AUTH_PHOTOSELF_ABLE photoSelfAbleEvent){
		DialogUtil.dismissLodingView();
		int tag=photoSelfAbleEvent.tag;
		long photoId=photoSelfAbleEvent.photoViewId;
		JSONObject data=photoSelfAbleEvent.data;
		if (tag==1) {
			int surplusCount=data.getIntValue("surplusCount");
			int balance=data.getIntValue("balance");
			int price=data.getIntValue("price");
			String msg=data.getString("msg");
			String timestamp=data.getString("timestamp");
			// A positive surplusCount means a free view is left and the response already carries
			// the album URL, so no purchase dialog is needed.
			if (surplusCount>0) {
				JSONObject album=data.getJSONObject("album");
				if (album!=null&&!StringUtil.isBlank(album.getString("url"))) {
					String url=album.getString("url");
					DialogUtil.dismissLodingView();
					DialogUtil.dismissDialog(materialDialog);
					// Blurred tiles are tagged "photoself_" plus the photo id, for example
					// "photoself_42"; a missing tile skips the view update and the albumList
					// update together.
					View blurView=photoContainerView.findViewWithTag("photoself_"+photoId);
					if (blurView!=null){
						View buyButton=blurView.findViewById(R.id.common_photoself_buy);
						ImageView image=(ImageView) blurView.findViewById(R.id.common_photoself_image);
						XApplication.getImageLoader().displayImage(url, image);
						// Marks the matching album entry as type "0" with the real URL so the
						// full-screen browser shows the unblurred image; the loop stops at the
						// first matching photoId.
						for (final Map<String, String> photo : albumList) {
							if (String.valueOf(photoId).equals(photo.get("photoId"))) {
								photo.put("type", "0");
								photo.put("url", url);
								break;
							}
						}
						buyButton.setVisibility(View.GONE);
					}
				}
			}else{
				// Current users with gender 2 get a buy-or-cancel dialog when balance covers
				// price, and a become-VIP offer when it does not. Gender 1 users get the same
				// dialogs with extra VIP and recharge buttons. Any other gender value shows no
				// dialog.
				if (XApplication.getCurrentUser().getGender()==2) {
					DialogUtil.dismissLodingView();
					DialogUtil.dismissDialog(materialDialog);
					if(balance>=price)
					{
						materialDialog = DialogUtil.getStackDialogBuilder(this)
								.title("扣币提醒")
								.content(msg)
								.titleColorRes(R.color.green_common)
								.positiveText("单次购买")
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										dialog.dismiss();
										DialogUtil.showLodingView(PersonInfoActivity.this, "购买中...");
										// The signature combines the photo id, the endpoint path
										// and the timestamp from this check response, so a
										// purchase has to follow the check that produced that
										// timestamp.
										String url="/v3/balance/photo";
										String sign=EncryptUtils.sign(photoId, url, timestamp);
										AuthModel.instance().purchusPhotoself(userViewId, photoId,sign);
									}
								})
								.neutralText("取消")
								.onNeutral(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										dialog.dismiss();
									}
								})
								.build();
						materialDialog.show();
					}
					else{
						materialDialog = DialogUtil.getStackDialogBuilder(this)
								.title("愿望币不足")
								.content(msg)
								.titleColorRes(R.color.red_common)
								.positiveText("成为大叔")
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										Intent intent=new Intent(PersonInfoActivity.this, PayDashuActivity.class);
										intent.putExtra("toUserViewId", userViewId);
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
								.build();
						materialDialog.show();
					}

				}else if (XApplication.getCurrentUser().getGender()==1) {
					DialogUtil.dismissLodingView();
					DialogUtil.dismissDialog(materialDialog);
					if (balance>=price) {
						// Same purchase as the gender 2 case, plus a negative button that opens
						// the VIP payment screen.
						materialDialog = DialogUtil.getStackDialogBuilder(this)
								.title("扣币提醒")
								.content(msg)
								.titleColorRes(R.color.green_common)
								.positiveText("单次购买")
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										dialog.dismiss();
										DialogUtil.showLodingView(PersonInfoActivity.this, "购买中...");
										String url="/v3/balance/photo";
										String sign=EncryptUtils.sign(photoId, url, timestamp);
										AuthModel.instance().purchusPhotoself(userViewId, photoId,sign);
									}
								})
							.negativeText("成为大叔")
								.onNegative(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										Intent intent=new Intent(PersonInfoActivity.this, PayDashuActivity.class);
										intent.putExtra("toUserViewId", userViewId);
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
								.build();
						materialDialog.show();
					}else{
						// With too few coins, this dialog offers VIP payment, coin recharge or
						// cancel.
						materialDialog = DialogUtil.getStackDialogBuilder(this)
								.title("愿望币不足")
								.content(msg)
								.titleColorRes(R.color.red_common)
								.positiveText("成为大叔")
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										Intent intent=new Intent(PersonInfoActivity.this, PayDashuActivity.class);
										intent.putExtra("toUserViewId", userViewId);
										startActivity(intent);
									}
								})
							.negativeText("充值")
								.onNegative(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										Intent intent=new Intent(PersonInfoActivity.this, PayCornActivity.class);
										intent.putExtra("toUserViewId", userViewId);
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
								.build();
						materialDialog.show();
					}

				}
			}
		}
	}
	/**
	 * Answer to purchusPhotoself. It reveals the image and updates albumList in the same way as
	 * the free-view path, using the photo id and URL returned by the purchase.
	 */
	public void onEventMainThread(final AmayaEvent.AUTH_PHOTOSELF_PURCHUS_SUCCESS purchusEvent){
		DialogUtil.dismissLodingView();
		DialogUtil.dismissDialog(materialDialog);
		Toast.makeText(this, "购买成功", Toast.LENGTH_SHORT).show();
		long photoId=purchusEvent.data.getLongValue("photoId");
		String url=purchusEvent.data.getString("url");
		View blurView=photoContainerView.findViewWithTag("photoself_"+photoId);
		if (blurView!=null) {
			View buyButton=blurView.findViewById(R.id.common_photoself_buy);
			ImageView image=(ImageView) blurView.findViewById(R.id.common_photoself_image);
			XApplication.getImageLoader().displayImage(url, image);
			for (final Map<String, String> photo : albumList) {
				if (String.valueOf(photoId).equals(photo.get("photoId"))) {
					photo.put("type", "0");
					photo.put("url", url);
					break;
				}
			}
			buyButton.setVisibility(View.GONE);
		}
	}
	/**
	 * Answer to checkContactAble. authType 101 and 201 already include the contact; 102 and 202
	 * offer a paid single view; 103 and 203 report too few coins. Any other authType shows nothing
	 * beyond dismissing the loading view.
	 */
	public void onEventMainThread(final AmayaEvent.AUTH_CONTACT_ABLE contactAbleEvent){
		DialogUtil.dismissLodingView();
		// contact type: 80 WeChat, 81 QQ, 82 phone
		final int type=contactAbleEvent.type;
		JSONObject authData=contactAbleEvent.data;
		int authType=authData.getIntValue("type");
		authData.getString("title");
		final String msg=authData.getString("msg");
		authData.getIntValue("chatRedpacketCornCount");
		final String timestamp=authData.getString("timestamp");
		if (authType==101||authType==201) {
			JSONObject contactObject=authData.getJSONObject("contact");
			// sb holds only the raw contact value, which is what the copy button puts on the
			// clipboard; contactContent adds a label for display. For type 81 with "12345", the
			// dialog shows "QQ：12345" and the clipboard gets "12345".
			StringBuilder sb = new StringBuilder();
			String contactContent = null;
			if(type == 80 )
			{
				sb.append(contactObject.get("contactWx"));
				contactContent = "微信："+ sb.toString();
			}
			else if(type == 81)
			{
				sb.append(contactObject.get("contactQq"));
				contactContent = "QQ："+ sb.toString();
			}
			else if(type == 82)
			{
				sb.append(contactObject.get("contactPhone"));
				contactContent = "电话："+ sb.toString();
			}

			View customView = getLayoutInflater().inflate(R.layout.common_md_contact,null);
			TextView contactText = (TextView)customView.findViewById(R.id.contact_text);
			Button contactCopy = (Button)customView.findViewById(R.id.contact_copy);
			contactText.setText(contactContent);

			// The copy button lives inside the custom view, so its listener closes this dialog
			// itself before copying.
			final MaterialDialog dialog = DialogUtil.getDialogBuilder(this)
					.customView(customView, true)
					.build();
			contactCopy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					ClipboardManager cmb = (ClipboardManager) getSystemService(PersonInfoActivity.this.CLIPBOARD_SERVICE);
					cmb.setText(sb.toString());
					Toast.makeText(PersonInfoActivity.this,"联系方式已复制到剪切板",Toast.LENGTH_LONG).show();


				}
			});
			dialog.show();

		}
		else if (authType==102) {
			// Single-view charge offer with three choices: buy now, pay for VIP, or cancel. msg is
			// rendered as HTML.
			DialogUtil.getStackDialogBuilder(this)
					.title("扣币提醒")
					.content(Html.fromHtml(msg))
					.titleColorRes(R.color.green_common)
					.positiveText("单次购买")
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

							dialog.dismiss();
							DialogUtil.showLodingView(PersonInfoActivity.this, "购买中...");
							// The contact purchase signs the viewed user's id with the contact
							// endpoint path and the timestamp from this check response.
							String url="/v7/balance/contact";
							String sign=EncryptUtils.sign(userViewId, url, timestamp);
                                // On success, the contact is shown and made copyable exactly as in
                                // the 101 and 201 case, built from the purchase response's own
                                // "contact" object.
                                AuthModel.instance().purchusContact(userViewId, type, sign,new AmayaModel.SUCCESS_JSON() {

                                    @Override
                                    public void success_json(JSONObject jsonObject) {
                                        DialogUtil.dismissLodingView();

                                        JSONObject contactObject = jsonObject.getJSONObject("contact");
                                        StringBuilder sb = new StringBuilder();
                                        String contactContent = null;
                                        if(type == 80 )
                                        {
                                            sb.append(contactObject.get("contactWx"));
                                            contactContent = "微信："+ sb.toString();
                                        }
                                        else if(type == 81)
                                        {
                                            sb.append(contactObject.get("contactQq"));
                                            contactContent = "QQ："+ sb.toString();
                                        }
                                        else if(type == 82)
                                        {
                                            sb.append(contactObject.get("contactPhone"));
                                            contactContent = "电话："+ sb.toString();
                                        }

                                        View customView = getLayoutInflater().inflate(R.layout.common_md_contact,null);
                                        TextView contactText = (TextView)customView.findViewById(R.id.contact_text);
                                        Button contactCopy = (Button)customView.findViewById(R.id.contact_copy);
                                        contactText.setText(contactContent);

                                        final MaterialDialog dialog = DialogUtil.getDialogBuilder(PersonInfoActivity.this)
                                                .customView(customView, true)
                                                .build();
                                        contactCopy.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                ClipboardManager cmb = (ClipboardManager) getSystemService(PersonInfoActivity.this.CLIPBOARD_SERVICE);
                                                cmb.setText(sb.toString());
                                                Toast.makeText(PersonInfoActivity.this,"联系方式已复制到剪切板",Toast.LENGTH_LONG).show();


                                            }
                                        });
                                        dialog.show();

                                    }
                                }, new AmayaModel.ERROR() {

                                    // On failure, an error alert shows the server message; the
                                    // dialog dismissed here is the purchase dialog already closed
                                    // above.
                                    @Override
                                    public void error(int type, String msg) {
                                        DialogUtil.getErrorAlertDialog(PersonInfoActivity.this, "购买失败", msg)
                                                .show();
                                        dialog.dismiss();
                                    }
                                });


						}
					})
					.negativeText("成为大叔")
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
							Intent intent=new Intent(PersonInfoActivity.this, PayDashuActivity.class);
							intent.putExtra("toUserViewId", userViewId);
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
		}
		else if (authType==103) {
			// With too few coins the user can pay for VIP or recharge; cancelling closes the
			// dialog and also finishes this activity.
			DialogUtil.getStackDialogBuilder(this)
				.title("愿望币不足")
				.content(Html.fromHtml(msg))
				.titleColorRes(R.color.red_common)
				.positiveText("成为大叔免费查看")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						Intent intent=new Intent(PersonInfoActivity.this, PayDashuActivity.class);
						intent.putExtra("toUserViewId", userViewId);
						startActivity(intent);
					}
				})
				.negativeText("充值查看")
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						Intent intent=new Intent(PersonInfoActivity.this, PayCornActivity.class);
						intent.putExtra("toUserViewId", userViewId);
						startActivity(intent);
					}
				})
				.neutralText("取消")
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						finish();
					}
				})
				.canceledOnTouchOutside(true)
				.show();
		}else if (authType==202) {
			// Same paid single view as authType 102, but with no VIP button.
			DialogUtil.getStackDialogBuilder(this)
				.title("扣币提醒")
				.content(Html.fromHtml(msg))
				.titleColorRes(R.color.green_common)
				.positiveText("单次购买")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						
						dialog.dismiss();
						DialogUtil.showLodingView(PersonInfoActivity.this, "购买中...");
						String url="/v7/balance/contact";
						String sign=EncryptUtils.sign(userViewId, url, timestamp);
						
						AuthModel.instance().purchusContact(userViewId, type, sign,new AmayaModel.SUCCESS_JSON() {
							
							@Override
							public void success_json(JSONObject jsonObject) {
								DialogUtil.dismissLodingView();
                                JSONObject contactObject = jsonObject.getJSONObject("contact");
                                StringBuilder sb = new StringBuilder();
                                String contactContent = null;
                                if(type == 80 )
                                {
                                    sb.append(contactObject.get("contactWx"));
                                    contactContent = "微信："+ sb.toString();
                                }
                                else if(type == 81)
                                {
                                    sb.append(contactObject.get("contactQq"));
                                    contactContent = "QQ："+ sb.toString();
                                }
                                else if(type == 82)
                                {
                                    sb.append(contactObject.get("contactPhone"));
                                    contactContent = "电话："+ sb.toString();
                                }

                                View customView = getLayoutInflater().inflate(R.layout.common_md_contact,null);
                                TextView contactText = (TextView)customView.findViewById(R.id.contact_text);
                                Button contactCopy = (Button)customView.findViewById(R.id.contact_copy);
                                contactText.setText(contactContent);

                                final MaterialDialog dialog = DialogUtil.getDialogBuilder(PersonInfoActivity.this)
                                        .customView(customView, true)
                                        .build();
                                contactCopy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        ClipboardManager cmb = (ClipboardManager) getSystemService(PersonInfoActivity.this.CLIPBOARD_SERVICE);
                                        cmb.setText(sb.toString());
                                        Toast.makeText(PersonInfoActivity.this,"联系方式已复制到剪切板",Toast.LENGTH_LONG).show();


                                    }
                                });
                                dialog.show();
                            }
						}, new AmayaModel.ERROR() {
							
							@Override
							public void error(int type, String msg) {
								DialogUtil.getErrorAlertDialog(PersonInfoActivity.this, "购买失败", msg)
								.show();
								dialog.dismiss();
							}
						});
						
						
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
		}else if (authType==203) {
			// Only recharge is offered; as with 103, cancelling also finishes the activity.
			DialogUtil.getStackDialogBuilder(this)
				.title("愿望币不足")
				.content(Html.fromHtml(msg))
				.titleColorRes(R.color.red_common)
				.negativeText("充值查看")
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						Intent intent=new Intent(PersonInfoActivity.this, PayCornActivity.class);
						intent.putExtra("toUserViewId", userViewId);
						startActivity(intent);
					}
				})
				.neutralText("取消")
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						finish();
					}
				})
				.canceledOnTouchOutside(true)
				.show();
		}
	}

	/**
	 * First handles tagged views (avatar, invite tile, wish list, contact icons, album photos),
	 * then, independently, views matched only by id. A view can match the first part and still
	 * fall through to the second chain.
	 */
	@Override
	public void onClick(final View v) {
		super.onClick(v);
		int viewId=v.getId();
		// String.valueOf turns a null tag into the text "null", and Integer tags such as the
		// contact status 1 become "1".
		String tag=String.valueOf(v.getTag());
		if (StringUtil.isNotEmpty(tag)) {
			if (viewId==R.id.view_header_avatar_image) {
				// Shows the avatar alone by wrapping its URL in a one-item list for the photo
				// browser.
				showBigPhotoByUrl(userDetail.get("avatar"));
			}
			else if (v.getTag()!=null&& Integer.valueOf(tag)==PersonAlbumsAdapter.IMAGE_TYPE_INVITE){
				// Tiles tagged with PersonAlbumsAdapter.IMAGE_TYPE_INVITE start the progress
				// request; its answer in the MY_DETAIL_PROGRESS handler sends the photo invite.
				MyModel.instance().userDetailProgress();
			}
			else if(viewId == R.id.view_my_wish_all){
				Intent in = new Intent(this, MyWishActivity.class);
				in.putExtra("userViewId", this.userViewId);
				this.startActivity(in);
			}
			else if(viewId == R.id.person_contact_wx || viewId == R.id.person_contact_qq || viewId == R.id.person_contact_phone){
				// status comes from the 1 or 0 tag set when the profile loaded, and the icon id
				// maps to the contact type 80, 81 or 82.
				int status=StringUtil.toIntValue(tag);
				final int type;
				if(viewId == R.id.person_contact_wx)
				{
					type = 80;
				}
				else if(viewId == R.id.person_contact_qq)
				{
					type = 81;
				}
				else
				{
					type = 82;
				}
				// Status 0 means no contact is stored, so the user is asked to send an invite;
				// after confirming, the icon is made unclickable so the same invite is not sent
				// again from this screen.
				if(status==0){
					DialogUtil.getWarnAlertDialog(this, "提示", "对方未上传联系方式,是否邀请上传?", new MaterialDialog.SingleButtonCallback() {
						
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							v.setClickable(false);
							MyModel.instance().invideContact(userViewId, type);
							Toast.makeText(PersonInfoActivity.this, "邀请已发送!", Toast.LENGTH_SHORT).show();
						}
					}).show();
				}else {
                    // Status 1 starts the availability check, and the AUTH_CONTACT_ABLE handler
                    // picks a dialog from the authType it returns.
                    DialogUtil.showLodingView(PersonInfoActivity.this, "加载中...");
					AuthModel.instance().checkContactAble(type, userViewId);
				}
			}
			else {
				// Any other tagged view is taken as an album photo tagged with its photoId, and
				// the browser opens at that photo's position in albumList.
				for (final Map<String, String> pic : albumList) {
					if (pic.get("photoId").equals(tag)) {
						showBigPhotoByIndex(albumList.indexOf(pic));
					}
				}
			}
		}


		// Active time is fetched only for current users with gender 2 or vipLevel of 1 or more.
		// The button is disabled and shows a placeholder until MY_ACTIVE_TIME_SUCCESS writes the
		// time.
		if (viewId==R.id.my_header_active) {
			if (XApplication.getCurrentUser().getGender()==2||
					XApplication.getCurrentUser().getVipLevel()>=1) {
				Button button=(Button) ButterKnife.findById(headerView, R.id.my_header_active);
				button.setText("获取中...");
				button.setEnabled(false);
				MyModel.instance().getActiveTime(userViewId);
			}else {
				Toast.makeText(this, " \"活跃时间\" 仅大叔可见!", Toast.LENGTH_LONG).show();
			}
		}else if (viewId==R.id.view_my_header_v) {
			Intent intent=new Intent(this, WebViewActivity.class);
			intent.putExtra("title", "帮助");
			intent.putExtra("url", "http://api.app.example/assets/h5/user_help_lv.html");
			startActivity(intent);
		}else if (viewId==R.id.view_header_vip) {
			Intent intent=new Intent(this, WebViewActivity.class);
			intent.putExtra("title", "帮助");
			intent.putExtra("url", (userDetail==null?"":userDetail.get("vipUrl")));
			startActivity(intent);
		}
		else if (viewId==R.id.view_header_video_play) {
			// "record" false opens the video screen to play the viewed user's video rather than
			// record one.
			Intent intent=new Intent(this, VideoPlayActivity.class);
			intent.putExtra("viewId", this.userViewId);
			intent.putExtra("record", false);
			startActivity(intent);
		}
		else if(viewId == R.id.person_chat_button){
			Intent chatIn = new Intent(this, ChatActivity.class);
			chatIn.putExtra("userId", this.userViewId);
			startActivity(chatIn);
		}
	}
	/**
	 * Builds a one-entry list in the same "url" map form the photo browser expects and opens it at
	 * index 0.
	 */
	private void showBigPhotoByUrl(String url) {
		List<Map<String, String>> urlList = new ArrayList<Map<String, String>>(1);
		Map<String, String> photo = new HashMap<String, String>(4);
		photo.put("url", url);
		urlList.add(photo);
		initWithPhotoUrl(urlList,0);
	}
	/**
	 * Opens the browser over the whole album list, so the user can swipe from the tapped photo to
	 * the others.
	 */
	private void showBigPhotoByIndex(final int index) {
		initWithPhotoUrl(albumList,index);
	}
	
}
