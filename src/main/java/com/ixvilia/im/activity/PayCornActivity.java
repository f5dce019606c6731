/*
 * Screen for buying coin packages with WeChat or Alipay. On creation it registers with EventBus
 * and asks PayModel for the packages. The PAY_CORN_PACKAGES event then fills in the balance, the
 * description and one inflated row per product, and each buy button is tagged with its product id
 * and price. Choosing a payment method asks PayModel for a signed order, and the PAY_WEIXIN_SIGN
 * or PAY_ALI_SIGN event starts the matching SDK on a background thread. The result event shows a
 * toast; on success the screen finishes and posts PAY_CHARGE_CORN_SUCCESS carrying the cornCount
 * saved at the click.
 */
package com.ixvilia.im.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ixvilia.im.util.StringUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 购买玉米
 *
 */
public class PayCornActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 显示容器
     */
    private LinearLayout viewContainer;

    /**
     * 显示套餐容器
     */
    private LinearLayout cornContainer;

    /**
     * Created in the constructor and registered in init only when WeChat is installed. It serves
     * both the install check at checkout and sending the pay request.
     */
    private IWXAPI weixinApi;


    /**
     * Read from the intent in init, defaulting to 0, and sent with each signing request after the
     * installed flag.
     */
    private long toUserViewId = 0l;

    /**
     * Price tag of the last tapped buy button, as a string, carried in the success event; a second
     * tap before payment ends replaces it.
     */
    private String cornCount;

    public PayCornActivity() {
        weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.pay_corn);

        TextView titleView = (TextView) findViewById(R.id.base_title_text_center);
        ImageButton buttonLeft = (ImageButton) findViewById(R.id.base_title_button_left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setText("愿望币-购买");

        viewContainer = (LinearLayout) findViewById(R.id.pay_corn_container);
        cornContainer = (LinearLayout) findViewById(R.id.pay_corn_item_container);

        init();
    }

    /**
     * The loading view shown here is dismissed by the packages event. Registration comes before
     * cornPackages so the reply is received. When WeChat is missing the screen only shows a toast,
     * and the WeChat option still appears later in the method list.
     */
    private void init() {
        DialogUtil.showLodingView(this, "加载中...");
        EventBus.getDefault().register(this);
        PayModel.getInstance().cornPackages();
        toUserViewId = getIntent().getLongExtra("toUserViewId", 0);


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
     * Expects data to hold balance, desc and productList. Empty product entries are skipped, and
     * rows are appended to cornContainer, so a second packages event would add another set of
     * rows.
     */
    public void onEventMainThread(AmayaEvent.PAY_CORN_PACKAGES packageEvent) {
        DialogUtil.dismissLodingView();
        JSONObject data = packageEvent.data;

        String balance = data.getString("balance");
        String desc = data.getString("desc");
        TextView balanceText = (TextView) viewContainer.findViewById(R.id.pay_corn_balance);
        balanceText.setText(balance);
        TextView cornDesc = (TextView) viewContainer.findViewById(R.id.pay_corn_desc);
        cornDesc.setText(desc);


        JSONArray packageArray = JSONUtil.parseArray(data.getString("productList"));
        if (!JSONUtil.isEmpty(packageArray)) {
            for (int i = 0; i < packageArray.size(); i++) {
                JSONObject packageObj = packageArray.getJSONObject(i);
                if (JSONUtil.isEmpty(packageObj)) {
                    continue;
                }
                // fastjson's getIntValue and getLongValue return 0 when the key is absent, so a
                // product without a price tags its button with 0.
                int count = packageObj.getIntValue("price");
                long productId = packageObj.getLongValue("productId");
                String buyText = packageObj.getString("priceDesc");
                String packageName = packageObj.getString("productName");
                String packageSecondName = packageObj.getString("desc");
                String iconUrl = packageObj.getString("url");


                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View contentView = inflater.inflate(R.layout.pay_corn_item, null);

                ImageView iconView = (ImageView) contentView.findViewById(R.id.pay_corn_item_icon);
                XApplication.getImageLoader().displayImage(iconUrl, iconView);

                TextView packageNameText = (TextView) contentView.findViewById(R.id.pay_corn_item_package_name);
                packageNameText.setText(packageName);

                TextView secondNameText = (TextView) contentView.findViewById(R.id.pay_corn_item_second_package_name);
                secondNameText.setText(packageSecondName);

                TextView buyButton = (TextView) contentView.findViewById(R.id.pay_corn_item_buy_button);
                buyButton.setText(buyText);
                buyButton.setOnClickListener(this);
                // The tags carry the product id and price to onClick, so one listener serves every
                // row; the id is later turned into a string for the signing call.
                buyButton.setTag(R.id.tag_first, productId);
                buyButton.setTag(R.id.tag_second, count);

                cornContainer.addView(contentView);
            }
        }
    }

    /**
     * Runs the blocking Alipay call on a new thread, and the outcome comes back to the main thread
     * as a PAY_ALIPAY_RESULT event handled below.
     */
    public void onEventMainThread(AmayaEvent.PAY_ALI_SIGN signEvent) {
        DialogUtil.dismissLodingView();
        final String signInfo = signEvent.data.getString("payInfo");
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayCornActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(signInfo, true);
                String resultStatus = AlipayPayUtil.getResultStatus(result);
                // True is posted only when result is non-blank and the status AlipayPayUtil
                // extracts from it equals "9000"; every other outcome, including a blank result,
                // posts false.
                if (StringUtil.isNotBlank(result) && "9000".equals(resultStatus)) {
                    EventBus.getDefault().post(new AmayaEvent.PAY_ALIPAY_RESULT(true));
                } else {
                    EventBus.getDefault().post(new AmayaEvent.PAY_ALIPAY_RESULT(false));
                }
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * On success the activity finishes before posting the charge event, which carries cornCount
     * from the last buy tap; on failure the screen stays open for another try.
     */
    public void onEventMainThread(AmayaEvent.PAY_ALIPAY_RESULT signEvent) {
        boolean flag = signEvent.result;
        if (flag) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
            finish();
            EventBus.getDefault().post(new AmayaEvent.PAY_CHARGE_CORN_SUCCESS(cornCount));
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a PayReq from the server's signed fields plus a fixed app id and package value, then
     * sends it through weixinApi off the main thread. The outcome is handled by the
     * PAY_WEIXIN_RESULT handler when that event is posted.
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
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Mirrors the Alipay result handler: finish and post the charge event with cornCount on
     * success, or show a short failure toast.
     */
    public void onEventMainThread(AmayaEvent.PAY_WEIXIN_RESULT signEvent) {
        boolean flag = signEvent.result;
        if (flag) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
            finish();
            EventBus.getDefault().post(new AmayaEvent.PAY_CHARGE_CORN_SUCCESS(cornCount));
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.pay_corn_item_buy_button:
                final Object packageId = v.getTag(R.id.tag_first);
                cornCount = String.valueOf(v.getTag(R.id.tag_second));
                MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(this);
                adapter.add(new MaterialSimpleListItem.Builder(this).content("微 信支付").icon(R.mipmap.icon_weixin).backgroundColor(Color.WHITE).build());
                adapter.add(new MaterialSimpleListItem.Builder(this).content("支付宝支付").icon(R.mipmap.icon_zhifubao).backgroundColor(Color.WHITE).build());
                DialogUtil.getDialogBuilder(this).canceledOnTouchOutside(true).title("支付方式").adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        dialog.dismiss();
                        DialogUtil.showLodingView(PayCornActivity.this, "加载中");
                        if (which == 0) {
                            String info = String.valueOf(weixinApi.isWXAppInstalled() + "," + toUserViewId);
                            PayModel.getInstance().signWeixinpay(String.valueOf(packageId), info);
                        } else {
                            String info = String.valueOf(AlipayPayUtil.checkAliPayInstalled(PayCornActivity.this) + "," + toUserViewId);
                            PayModel.getInstance().signAlipay(String.valueOf(packageId), info);
                        }
                    }
                }).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, matching the registration in init, so no payment events reach
        // this activity after it is destroyed.
        unload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
