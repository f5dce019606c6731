/*
 * Loads the user's activity summary with a single request and shows a loading dialog until the
 * reply arrives. The reply fills four text views (balance, total, used amount and description) and
 * inflates one row per entry in the activities and cornActivities arrays. Rows from the first
 * array are marked done by comparing a running sum of their activityGet values with the total.
 * Rows from the second array use their own complete flag. A row whose jump code is the multi-chat
 * code opens that chat and closes this screen.
 */
package com.ixvilia.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.common.BaseNewActivity;
import com.ixvilia.im.model.ActivityModel;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.AmayaModel;
import com.ixvilia.im.util.DialogUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class ActivityActivity extends BaseNewActivity implements View.OnClickListener{


    private LinearLayout activityContainer;

    /**
     * The field initializer runs in the constructor, before onCreate, with this activity as the
     * context.
     */
    private IWXAPI weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

    private long toUserViewId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_activity);
        setTitle("最新活动");
        activityContainer = (LinearLayout) findViewById(R.id.activity_container);

        init();


        initOther();
    }

    private void init(){
        // The dialog is dismissed only at the end of success_json, after every row has been built.
        DialogUtil.showLodingView(this, "加载中...");
        EventBus.getDefault().register(this);
        // Declared final so the anonymous callback below can write to these views.
        final TextView balanceText = (TextView)findViewById(R.id.activity_balance);
        final TextView totalText = (TextView)findViewById(R.id.activity_all);
        final TextView consumeText = (TextView)findViewById(R.id.activity_used);
        final TextView descText = (TextView)findViewById(R.id.activity_desc);
        ActivityModel.instance().getActivity(new AmayaModel.SUCCESS_JSON() {
            @Override
            public void success_json(JSONObject json) {
                String balance = json.getString("balance");
                int total = json.getIntValue("total");
                String consume = json.getString("consume");
                String desc = json.getString("desc");
                JSONArray activities = json.getJSONArray("activities");
                JSONArray cornActivities = json.getJSONArray("cornActivities");
                JSONObject item;
                View view;

                boolean completeFlag = false;

                balanceText.setText(balance);
                totalText.setText(String.valueOf(total));
                consumeText.setText(consume);
                descText.setText(desc);

                int complete = 0;
                // A missing or empty array adds no rows; the same holds for cornActivities below.
                if(activities!=null && activities.size()>0){
                    for(int i=0; i<activities.size(); i++){
                        item = activities.getJSONObject(i);
                        complete += item.getIntValue("activityGet");

                        // complete is a running sum across the items. With total 30 and
                        // activityGet values 10, 20 and 5, the sums are 10, 30 and 35. The first
                        // two rows therefore show the done label and the third shows the to-do
                        // label.
                        if(total>=complete){
                            view = createActivityItemView(item, "已完成", true);

                        }else{
                            view = createActivityItemView(item, "去完成", false);

                        }

                        activityContainer.addView(view);
                    }
                }

                if(cornActivities!=null && cornActivities.size()>0){
                    for(int i=0; i<cornActivities.size(); i++){
                        item = cornActivities.getJSONObject(i);
                         // getBooleanValue reads a missing flag as false, so such rows show the
                         // to-do label.
                         completeFlag = item.getBooleanValue("complete");


                        if(completeFlag){
                            view = createActivityItemView(item, "已完成", true);

                        }else{
                            view = createActivityItemView(item,"去完成", false);
                        }

                        activityContainer.addView(view);
                    }
                }

                DialogUtil.dismissLodingView();
            }
        });
    }

    /**
     * Builds one row from the item's icon, title and subTitle. The complete flag only switches the
     * button to the green background; the label always comes from text. Only rows whose jump
     * equals CHAT_HTML_MESSAGE_CODE_TO_MSESSION get a click listener, so for any other code the
     * button does nothing here.
     */
    private View createActivityItemView(final JSONObject item, String text, boolean complete){
        LayoutInflater inflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;

        int jump = item.getIntValue("jump");
        final String objectId = item.getString("objectId");
        String icon = item.getString("icon");
        String title = item.getString("title");
        String subTitle = item.getString("subTitle");
        TextView goButton;

        // Inflated with no parent, so the root view's layout_* attributes are not applied;
        // activityContainer gives it default params when it is added.
        view = inflater.inflate(R.layout.activity_item, null);
        ImageView iconView = (ImageView)view.findViewById(R.id.activity_icon);
        // Uses the shared loader, whose default options show image_default when the URL is empty
        // or the load fails.
        XApplication.getImageLoader().displayImage(icon, iconView);
        TextView packageNameText = (TextView)view.findViewById(R.id.activity_package_name);
        packageNameText.setText(title);
        TextView secondNameText = (TextView)view.findViewById(R.id.activity_second_package_name);
        secondNameText.setText(subTitle);
        if(complete){
            goButton = (TextView)view.findViewById(R.id.activity_go_button);
            goButton.setBackgroundResource(R.drawable.common_radius_3_bg_green_light);
            goButton.setText(text);
        }else{
            goButton = (TextView)view.findViewById(R.id.activity_go_button);
            goButton.setText(text);
        }
        if(jump == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_MSESSION){
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the button first keeps a second tap from starting the chat twice
                    // before finish() takes effect.
                    v.setClickable(false);
                    Intent chatIn = new Intent(ActivityActivity.this, MultiChatActivity.class);
                    // The item's objectId becomes the session view id that the chat screen opens.
                    chatIn.putExtra("sessionViewId", objectId);
                    startActivity(chatIn);
                    finish();
                }
            });

        }
        return view;
    }


    private void unload(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the multi-chat screen for one fixed session view id. Unlike the row listener, this
     * leaves the current screen open.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.activity_go_button:
                Intent chatIn = new Intent(this, MultiChatActivity.class);
                chatIn.putExtra("sessionViewId", "1461210004313481");
                startActivity(chatIn);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly; every other key falls through to the base handling.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            finish();
            return false;
        }else{
            return  super.onKeyDown(keyCode, event);
        }
    }
}
