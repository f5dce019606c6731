/*
 * Implements the screen for sending a coin red packet to a group session, identified by the
 * "sessionViewId" intent extra. On start it fetches the sender's balance and the packet limits
 * from RedpacketModel, and it fetches them again whenever a coin-recharge event arrives over
 * EventBus. As the count and coin fields change, it checks them against those limits and updates
 * inline hints and the send button's opacity. On send it validates again, then either offers a
 * recharge when the balance is short or asks for confirmation. After confirmation it signs the
 * request with the fetched timeStamp and closes the screen once the server responds.
 */
package com.ixvilia.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.R;
import com.ixvilia.im.activity.common.BaseNewActivity;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.AmayaModel;
import com.ixvilia.im.model.RedpacketModel;
import com.ixvilia.im.model.beans.Redpacket;
import com.ixvilia.im.service.WebSocketService;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.EncryptUtils;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.StringUtil;

import de.greenrobot.event.EventBus;

public class RedpacketSendActivity extends BaseNewActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher {
    private static final String TAG = RedpacketSendActivity.class.getSimpleName();

    /**
     * Vertical movement, in the pixel units of MotionEvent.getY, that a drag must exceed before it
     * hides the keyboard.
     */
    public static final int touchMoveDistance = 15;
    /**
     * Y position at which the keyboard was last hidden by a drag. Because it is static, every
     * instance of this screen shares it.
     */
    public static double mPreviousY = 0;

    private String sessionViewId;
    private EditText redpacketCount = null;
    private EditText redpacketCornCount = null;
    private EditText messageText = null;
    private TextView redpacketCountMax = null;

    private TextView redpacketCornDesc = null;
    private View sendButton = null;

    /**
     * The next five fields keep these defaults until the rule response in updateRedpacketRule
     * overwrites them. The limits are per packet and are multiplied by the packet count when
     * checked.
     */
    private int balance = 0;
    private int maxPacketCount = 10;
    private int minPerPacketCorn = 1;
    private int maxPerPacketCorn = 100;
    /**
     * Comes from the rule response and is passed to EncryptUtils.sign when sending. A send made
     * before any response arrives signs with the empty string.
     */
    private String timeStamp = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initSubView looks up views. initOther must run after
        // initSubView, because the rule callback writes to redpacketCountMax.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.mchat_item_redpacket_send);
        initSubView();
        initOther();
        WebSocketService.restartService(this);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        hideTitleSplit();

        setTitle("发红包", getResources().getColor(R.color.yellow_fedba3));
        setTitleViewBgColor(R.color.red_packet);
        baseContentContainer.setBackgroundColor(getResources().getColor(R.color.yellow_light));
        // Parsed with Long.valueOf only at send time, so a missing or non-numeric extra fails at
        // that point, not here.
        sessionViewId = getIntent().getStringExtra("sessionViewId");

        redpacketCount = (EditText) this.findViewById(R.id.redpacket_count);
        redpacketCount.requestFocus();
        redpacketCount.setOnClickListener(this);

        // Both numeric fields share this activity as their TextWatcher. onTextChanged re-reads
        // both fields, so editing either one recomputes both hints. The message field is not
        // watched.
        redpacketCount.addTextChangedListener(this);

        redpacketCornCount = (EditText) this.findViewById(R.id.redpacket_corn_count);
        redpacketCornCount.setOnClickListener(this);
        redpacketCornCount.addTextChangedListener(this);

        messageText = (EditText) this.findViewById(R.id.redpacket_message);
        messageText.setOnClickListener(this);

        sendButton = this.findViewById(R.id.redpacket_sender);
        sendButton.setOnClickListener(this);

        redpacketCountMax = (TextView) this.findViewById(R.id.redpacket_count_max);

        redpacketCornDesc = (TextView) this.findViewById(R.id.redpacket_corn_desc);
    }

    @Override
    protected void initOther() {
        super.initOther();
        // Registration is what lets onEventMainThread receive recharge events. It is paired with
        // the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // The content view gets the drag handler, so swiping over empty space dismisses the
        // keyboard.
        contentView.setOnTouchListener(this);
        contentView.setOnClickListener(this);
        updateRedpacketRule();
    }


    /**
     * Both calls go through the same callbacks, the first load and the reload after a recharge. On
     * success all limits and the balance are replaced together. On error the screen closes and
     * shows the server message.
     */
    private void updateRedpacketRule() {
        RedpacketModel.instance().redPacketRule(Redpacket.TYPE_GROUP, new AmayaModel.SUCCESS_JSON() {
            public void success_json(JSONObject jsonObject) {
                balance = jsonObject.getIntValue("balance");
                maxPacketCount = jsonObject.getIntValue("maxNum");
                maxPerPacketCorn = jsonObject.getIntValue("maxCoinPerson");
                minPerPacketCorn = jsonObject.getIntValue("minCoinPerson");
                timeStamp = jsonObject.getString("timeStamp");
                redpacketCountMax.setText("一次最多能发 " + maxPacketCount + " 个红包");
            }
        }, new AmayaModel.ERROR() {
            @Override
            public void error(int code, String errorMsg) {
                finish();
                Toast.makeText(RedpacketSendActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //处理许愿币充值成功事件
    public void onEventMainThread(AmayaEvent.PAY_CHARGE_CORN_SUCCESS cornSuccess) {
        updateRedpacketRule();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                double currentY = motionEvent.getY();
                double distanceY = currentY - mPreviousY;

                // Example: mPreviousY is 100 and the finger moves to 120, so the distance is 20,
                // which exceeds 15. The keyboard hides and the reference becomes 120. A later move
                // to 130 (distance 10) does nothing.
                if (distanceY < (0 - touchMoveDistance)) {
                    mPreviousY = currentY;
                    hideKeyBoard();
                } else if (distanceY > touchMoveDistance) {
                    mPreviousY = currentY;
                    hideKeyBoard();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener on the content view
        // still receives it.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The method reads both EditTexts directly instead of using the changed text s, so the
        // same checks run whatever field triggered the call.
        try {
            int packetCount = StringUtil.toIntValue(redpacketCount.getText().toString());
            int packetCornCount = StringUtil.toIntValue(redpacketCornCount.getText().toString());
            String result = "";
            if (packetCount > maxPacketCount) {
                result = "红包最多能发 : " + maxPacketCount + " 个";
                redpacketCountMax.setText(result);
                redpacketCountMax.setBackgroundResource(R.drawable.common_border_1_color_red);
            } else if (packetCount <= 0) {
                result = "红包最少能发 : " + 1 + " 个";
                redpacketCountMax.setText(result);
                redpacketCountMax.setBackgroundResource(R.drawable.common_border_1_color_red);
            } else {
                redpacketCountMax.setBackgroundResource(R.drawable.common_none);
            }

            // The coin hint is only updated when a positive amount is entered. Clearing the field
            // leaves the previous hint and border in place.
            if (packetCornCount > 0) {
                // Example: with 3 packets and limits of 1 to 100 per packet, a total of 2 coins
                // shows the minimum message, 350 shows the maximum message, and any total from 3
                // to 300 clears the border.
                if (packetCornCount < minPerPacketCorn * packetCount) {
                    redpacketCornDesc.setBackgroundResource(R.drawable.common_border_1_color_red);
                    result = "单个红包，愿望币最少 : " + minPerPacketCorn + " 个";
                    redpacketCornDesc.setText(result);
                } else if (packetCornCount > maxPerPacketCorn * packetCount) {
                    redpacketCornDesc.setBackgroundResource(R.drawable.common_border_1_color_red);
                    result = "单个红包，愿望币最多 : " + maxPerPacketCorn + " 个";
                    redpacketCornDesc.setText(result);
                } else {
                    redpacketCornDesc.setBackgroundResource(R.drawable.common_none);
                }
            }
            // The button is only dimmed, not disabled. onClick runs validateInput again and shows
            // the message when input is still invalid.
            if (StringUtil.isEmpty(validateInput())) {
                sendButton.setAlpha(1.0f);
            } else {
                sendButton.setAlpha(0.5f);
            }
        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Returns an empty string when the input can be sent, otherwise the first message found.
     * Checks run in this order: count blank, count over max, count under 1, coins blank, total
     * over max, total under min, fewer coins than packets.
     */
    private String validateInput() {
        String result = "";
        try {
            String packetCountStr = redpacketCount.getText().toString();
            if (StringUtil.isNotBlank(packetCountStr)) {
                // Integer.parseInt throws on non-numeric text. The catch below turns that into the
                // generic system-error message.
                int packetCount = Integer.parseInt(packetCountStr);
                if (packetCount > maxPacketCount) {
                    result = "红包最多能发 : " + maxPacketCount + " 个";
                } else if (packetCount < 1) {
                    result = "红包最少能发 : 1 个";
                } else {
                    String packetCornCountStr = redpacketCornCount.getText().toString();
                    if (StringUtil.isNotBlank(packetCornCountStr)) {
                        int packetCornCount = StringUtil.toIntValue(packetCornCountStr);
                        // Totals are compared against the per-packet limits times the count. With
                        // 4 packets and maxPerPacketCorn 100, anything above 400 coins is
                        // rejected.
                        if (packetCornCount > maxPerPacketCorn * packetCount) {
                            result = "单个红包，愿望币最多 : " + maxPerPacketCorn + " 个";
                        } else if (packetCornCount < minPerPacketCorn * packetCount) {
                            result = "单个红包，愿望币最少 : " + minPerPacketCorn + " 个";
                        } else if (packetCount > packetCornCount) {
                            result = "单个红包的愿望币数量不可低于1个";
                        }
                    } else {
                        result = "请填写 愿望币 数量";
                    }
                }
            } else {
                result = "请填写 红包 数量";
            }
        } catch (Exception e) {
            result = "系统异常,请返回重试";
            MyLog.e(e.getMessage(), e);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // super.onClick runs first for every click. The rest only reacts to the two IDs checked
        // here, so taps on the content view or the text fields fall through with no further
        // action.
        if (R.id.redpacket_send == view.getId()) {
            hideKeyBoard();
        } else if (R.id.redpacket_sender == view.getId()) {
            final String validateText = validateInput();
            if (StringUtil.isEmpty(validateText)) {
                final int packetCount = Integer.parseInt(redpacketCount.getText().toString());
                final int packetCornCount = Integer.parseInt(redpacketCornCount.getText().toString());
                // Validation only checks the limits. The balance is checked separately, so the
                // user gets a recharge offer instead of an error. Example: 50 coins against a
                // balance of 30 asks for a 20-coin recharge.
                if (packetCornCount > balance) {
                    DialogUtil.getDialogBuilder(this).title("愿望币不足")
                            .content("愿望币不足,需充值 : " + (packetCornCount - balance) + " 个愿望币")
                            .titleColorRes(R.color.red_common)
                            .positiveText("充值")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    // Opens the recharge screen without closing this one. The
                                    // recharge-success event handler above then fetches the
                                    // balance again.
                                    Intent intent = new Intent(RedpacketSendActivity.this, PayCornActivity.class);
                                    intent.putExtra("toUserViewId", 0);
                                    startActivity(intent);
                                }
                            })
                            .negativeText("取消")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .canceledOnTouchOutside(true)
                            .show();
                } else {
                    // The message is captured before the dialog shows, so edits made while the
                    // dialog is open are not sent.
                    final String desc = messageText.getText().toString();
                    DialogUtil.getDialogBuilder(this).title("温馨提示").content("确定发送 : " + packetCornCount + "愿望币红包吗?")
                            .titleColorRes(R.color.green_common)
                            .positiveText("确定")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    // The loading view is dismissed in both server callbacks. Each
                                    // path also closes this screen, so a failed send ends the flow
                                    // with the error toast.
                                    DialogUtil.showLodingView(RedpacketSendActivity.this, "发送中...");
                                    // The coin total is converted to a Long through its string
                                    // form. The endpoint path and the timeStamp from the last rule
                                    // response are passed to EncryptUtils.sign along with it.
                                    String sign = EncryptUtils.sign(Long.valueOf(String.valueOf(packetCornCount)), "/red/package/v7/send", timeStamp);
                                    RedpacketModel.instance().sendGroupRedPacket(packetCount, packetCornCount, sign, Long.valueOf(sessionViewId), desc,
                                            new AmayaModel.SUCCESS_JSON() {
                                                @Override
                                                public void success_json(JSONObject jsonObject) {
                                                    DialogUtil.dismissLodingView();
                                                    finish();
                                                    Toast.makeText(RedpacketSendActivity.this, "红包发送成功!", Toast.LENGTH_SHORT).show();
                                                }
                                            }, new AmayaModel.ERROR() {
                                                @Override
                                                public void error(int code, String errorMsg) {
                                                    DialogUtil.dismissLodingView();
                                                    finish();
                                                    Toast.makeText(RedpacketSendActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                }
                            })
                            .negativeText("取消")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .canceledOnTouchOutside(true)
                            .show();
                }
            } else {
                DialogUtil.getErrorAlertDialog(this, "提醒", validateText).show();
            }
        }
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the content view's window token, so the keyboard hides no matter which field
        // currently has focus.
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }
}
