/*
 * Shows the purchasable VIP packages and takes a purchase through either WeChat or Alipay, driven
 * by EventBus events. init registers for events and asks PayModel for the package list. The
 * PAY_VIP_PACKAGES handler builds one collapsible row per package, with buy buttons tagged by
 * package id. A buy click opens a payment-method dialog that asks PayModel for a signed order. The
 * matching sign event hands that order to the payment SDK on a worker thread, and a successful
 * result event sets the user's VIP level to 1 and broadcasts success. The event registration lasts
 * from init until onDestroy.
 */
package com.ixvilia.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.ixvilia.im.BaseActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.PayModel;
import com.ixvilia.im.util.AlipayPayUtil;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.util.StringUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Description：充值
 */
public class PayDashuActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout packageContainer;
	private ImageView topImage;
	/**
	 * Created with this activity as context. The same app id is registered in init only when
	 * WeChat is installed. The object serves both the installed check and the sending of pay
	 * requests.
	 */
	private IWXAPI weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
	/**
	 * Read from the "toUserViewId" extra, defaulting to 0, and appended after a comma to the info
	 * string sent with each sign request.
	 */
	private long fromUserViewId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.pay_vip);
		TextView titleView = (TextView) findViewById(R.id.base_title_text_center);
		ImageButton buttonLeft = (ImageButton) findViewById(R.id.base_title_button_left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		titleView.setText("成为大叔");
		packageContainer = (LinearLayout) findViewById(R.id.pay_package_container);
		topImage = (ImageView) findViewById(R.id.pay_header_image);
		init();
	}

	private void init() {
		// The loading view shown here is dismissed by the PAY_VIP_PACKAGES handler. Registering
		// before calling vipPackages means this subscriber is already in place when the reply
		// event is posted.
		DialogUtil.showLodingView(this, "加载中...");
		EventBus.getDefault().register(this);
		PayModel.getInstance().vipPackages();
		fromUserViewId = getIntent().getLongExtra("toUserViewId", 0);
		if (!weixinApi.isWXAppInstalled()) {
			Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
		} else {
			weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
		}

	}

	private void unload() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Builds nothing when the "vip" array is empty, and skips empty entries while the index still
	 * advances. Each row's clickable header carries its position in tag_first and 0 (collapsed) in
	 * tag_second. Its detail view is tagged "package_"+i and starts GONE; for example, the third
	 * package's detail is tagged "package_2".
	 */
	public void onEventMainThread(AmayaEvent.PAY_VIP_PACKAGES packageEvent) {
		DialogUtil.dismissLodingView();
		JSONObject data = packageEvent.data;
		JSONArray packageArray = JSONUtil.parseArray(data.getString("vip"));
		if (!JSONUtil.isEmpty(packageArray)) {
			String topUrl = data.getString("url");
			XApplication.getImageLoader().displayImage(topUrl, topImage);
			for (int i = 0; i < packageArray.size(); i++) {
				JSONObject packageObj = packageArray.getJSONObject(i);
				if (!JSONUtil.isEmpty(packageObj)) {
					String packageName = packageObj.getString("name");
					String packageSecondName = packageObj.getString("desc");
					String iconUrl = packageObj.getString("url");
					JSONArray privileges = packageObj.getJSONArray("privilege");
					JSONArray items = packageObj.getJSONArray("item");
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View contentView = inflater.inflate(
							R.layout.pay_vip_package_item, null);

					TextView packageNameText = (TextView) contentView
							.findViewById(R.id.pay_vip_item_name);
					packageNameText.setText(packageName);
					TextView secondNameText = (TextView) contentView
							.findViewById(R.id.pay_vip_item_second_name);
					secondNameText.setText(packageSecondName);
					ImageView iconView = (ImageView) contentView
							.findViewById(R.id.pay_vip_item_icon);
					XApplication.getImageLoader().displayImage(iconUrl,
							iconView);

					LinearLayout buyContainer = (LinearLayout) contentView
							.findViewById(R.id.pay_vip_item_buy_container);
					// Each item becomes a purchase option with its own buy button; see getBuyItem.
					if (!JSONUtil.isEmpty(items)) {
						for (int j = 0; j < items.size(); j++) {
							View view = getBuyItem(items.getJSONObject(j));
							buyContainer.addView(view);
						}
					}

					LinearLayout privilegeContainer = (LinearLayout) contentView
							.findViewById(R.id.pay_vip_item_privilege_container);
					if (!JSONUtil.isEmpty(privileges)) {
						for (int k = 0; k < privileges.size(); k++) {
							View view = getPrivilegeItem(privileges
									.getString(k));
							privilegeContainer.addView(view);
						}
					}

					View view = contentView
							.findViewById(R.id.pay_vip_item_package);
					view.setOnClickListener(this);
					view.setTag(R.id.tag_first, i);
					view.setTag(R.id.tag_second, 0);
					View packageDetail = contentView
							.findViewById(R.id.pay_vip_item_package_detail);
					// onClick finds this view by searching the whole container for this string
					// tag, so the loop index keeps it unique per row.
					packageDetail.setTag("package_" + i);
					packageDetail.setVisibility(View.GONE);

					packageContainer.addView(contentView);
				}
			}
		}
	}

	/**
	 * Inflates one purchase option showing "desc" and "price". The button's plain tag is the
	 * integer "vipPackage", which fastjson's getIntValue gives as 0 when absent. onClick later
	 * sends this tag as the package id in the sign request.
	 */
	public View getBuyItem(JSONObject item) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View buyItemView = inflater.inflate(R.layout.pay_vip_buy_item, null);
		TextView buyNameText = (TextView) buyItemView
				.findViewById(R.id.pay_vip_item_buy_name);
		buyNameText.setText(item.getString("desc"));
		TextView priceText = (TextView) buyItemView
				.findViewById(R.id.pay_vip_item_buy_price);
		priceText.setText(item.getString("price"));
		Button buyButton = (Button) buyItemView
				.findViewById(R.id.pay_vip_item_buy_button);
		buyButton.setOnClickListener(this);
		buyButton.setTag(item.getIntValue("vipPackage"));
		return buyItemView;
	}

	public View getPrivilegeItem(String text) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View buyItemView = inflater.inflate(R.layout.pay_vip_privilege_item,
				null);
		TextView textView = (TextView) buyItemView
				.findViewById(R.id.pay_vip_item_privilege_text);
		textView.setText(text);
		return buyItemView;
	}

	/**
	 * Calls PayTask.pay on a new thread rather than the main thread and reports the outcome as
	 * PAY_ALIPAY_RESULT, which EventBus delivers on the main thread. Success requires a non-blank
	 * result whose status, as read by AlipayPayUtil, equals "9000". Anything else, including a
	 * blank result, posts false.
	 */
	public void onEventMainThread(AmayaEvent.PAY_ALI_SIGN signEvent) {
		DialogUtil.dismissLodingView();
		final String signInfo = signEvent.data.getString("payInfo");
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayDashuActivity.this);
				String resultStr = alipay.pay(signInfo, true);
				String resultStatus = AlipayPayUtil.getResultStatus(resultStr);
				if (StringUtil.isNotBlank(resultStr)
						&& "9000".equals(resultStatus)) {
					EventBus.getDefault().post(
							new AmayaEvent.PAY_ALIPAY_RESULT(true));
				} else {
					EventBus.getDefault().post(
							new AmayaEvent.PAY_ALIPAY_RESULT(false));
				}
			}

		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * On success, closes the screen, sets the current user's VIP level to 1 in memory and under
	 * "my_vip_level" in shared preferences, and posts PAY_CHARGE_DASHU_SUCCESS for other
	 * subscribers. On failure it only shows a toast, so the user can pick another package or
	 * method.
	 */
	public void onEventMainThread(AmayaEvent.PAY_ALIPAY_RESULT signEvent) {
		boolean flag = signEvent.result;
		if (flag) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
			finish();
			XApplication.getCurrentUser().setVipLevel(1);
			SharedPrefrenceUtil.putInt(this, "my_vip_level", 1);
			EventBus.getDefault().post(
					new AmayaEvent.PAY_CHARGE_DASHU_SUCCESS());
		} else {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills a PayReq from the signed fields in the reply and sends it on a new thread.
	 * packageValue is fixed to "Sign=WXPay", and appId is the same id used for createWXAPI and
	 * registerApp. The outcome arrives separately as PAY_WEIXIN_RESULT.
	 */
	public void onEventMainThread(AmayaEvent.PAY_WEIXIN_SIGN signEvent) {
		DialogUtil.dismissLodingView();
		final JSONObject data = signEvent.data;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayReq request = new PayReq();
				request.appId = "YOUR_WEIXIN_APP_ID";
				request.partnerId = data.getString("partnerId");
				request.prepayId = data.getString("prepayId");
				request.packageValue = "Sign=WXPay";
				request.nonceStr = data.getString("nonceStr");
				request.timeStamp = data.getString("timeStamp");
				request.sign = data.getString("sign");
				weixinApi.sendReq(request);
			}

		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Handles the WeChat outcome exactly as the Alipay result handler does: VIP level 1 and a
	 * success broadcast, or only a failure toast.
	 */
	public void onEventMainThread(AmayaEvent.PAY_WEIXIN_RESULT signEvent) {
		boolean flag = signEvent.result;
		if (flag) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
			finish();
			XApplication.getCurrentUser().setVipLevel(1);
			SharedPrefrenceUtil.putInt(this, "my_vip_level", 1);
			EventBus.getDefault().post(
					new AmayaEvent.PAY_CHARGE_DASHU_SUCCESS());
		} else {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.pay_vip_item_buy_button:
            // The package id that getBuyItem stored on the button. It is final so the dialog
            // callback can send it.
            final Object vipPackge = v.getTag();
			MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(
					this);
			adapter.add(new MaterialSimpleListItem.Builder(this)
					.content("微 信支付").icon(R.mipmap.icon_weixin)
					.backgroundColor(0xFFFFFFFF).build());
			adapter.add(new MaterialSimpleListItem.Builder(this)
					.content("支付宝支付").icon(R.mipmap.icon_zhifubao)
					.backgroundColor(0xFFFFFFFF).build());
			new MaterialDialog.Builder(this).title("支付方式").adapter(adapter, new MaterialDialog.ListCallback() {

				@Override
				public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
					dialog.dismiss();
					DialogUtil
							.showLodingView(PayDashuActivity.this, "加载中");
					// Position 0 is WeChat and any other position is Alipay, following the order
					// in which the adapter items were added. The info string is the
					// installed-check result, a comma, then fromUserViewId; for example, "true,0"
					// when WeChat is installed and no extra was passed. The loading view shown
					// above stays until the matching sign event dismisses it.
					if (which == 0) {
						String info = weixinApi.isWXAppInstalled() + ","
								+ fromUserViewId;
						PayModel.getInstance().signWeixinpay(
								String.valueOf(vipPackge), info);
					} else {
						String info = AlipayPayUtil
								.checkAliPayInstalled(PayDashuActivity.this)
								+ "," + fromUserViewId;
						PayModel.getInstance().signAlipay(
								String.valueOf(vipPackge), info);
					}
				}
			}).show();
			break;
		case R.id.pay_vip_item_package:
			ImageView narrowView = (ImageView) v
					.findViewById(R.id.pay_vip_item_arrow);
			Object index = v.getTag(R.id.tag_first);
			Object narrow = v.getTag(R.id.tag_second);
			// tag_second switches between 0 (detail hidden, right arrow) and 1 (detail shown, down
			// arrow). It is compared through its string form, so both the Integer tags set here
			// and those set in the package handler parse back to the same number.
			if (Integer.valueOf(String.valueOf(narrow)) == 0) {
				View packageDetail = packageContainer.findViewWithTag("package_"
						+ index);
				packageDetail.setVisibility(View.VISIBLE);
				v.setTag(R.id.tag_second, 1);
				narrowView.setImageResource(R.mipmap.icon_arrow_white_bottom);
			} else {
				View packageDetail = packageContainer.findViewWithTag("package_"
						+ index);
				packageDetail.setVisibility(View.GONE);
				v.setTag(R.id.tag_second, 0);
				narrowView.setImageResource(R.mipmap.icon_arrow_white_right);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the EventBus registration made in init, so later pay events no longer reach this
		// activity.
		unload();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly and returns false, so the base class never handles this key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
