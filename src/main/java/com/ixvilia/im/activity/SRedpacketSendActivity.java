/*
 * Lets the user send a single red packet of coins to one user in a session. On creation it
 * registers with EventBus and fetches the packet rule (balance, per-packet maximum and timeStamp)
 * from RedpacketModel, and a coin-charge success event fetches it again. Each text change clamps
 * the typed amount to the maximum and dims the send button while validateInput reports a problem.
 * Tapping send validates again, then either offers a top-up when the amount exceeds the balance,
 * or asks for confirmation, signs the amount with the rule's timeStamp and sends it, closing the
 * screen whether the send succeeds or fails.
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

/**
 * 发红包
 * 
 */
public class SRedpacketSendActivity extends BaseNewActivity
										implements View.OnClickListener,
												   View.OnTouchListener,
												   TextWatcher {

	private static final String TAG = SRedpacketSendActivity.class.getSimpleName();
	/**
	 * Vertical drag distance in pixels, measured from mPreviousY, that a move must exceed before
	 * the keyboard is hidden.
	 */
	public static final int touchMoveDistance = 15;
	/**
	 * Static, so it is one value for every instance and keeps its value after this screen closes;
	 * it only moves when a drag passes the threshold.
	 */
	public static double mPreviousY = 0;

	private EditText redpacketCornCount = null;
	private EditText messageText = null;
	private View sendButton = null;
	/**
	 * Until the rule reply arrives, balance stays 0, so any valid amount leads to the top-up
	 * dialog.
	 */
	private int balance = 0;
	private int maxPerPacketCorn = 100; // 默认
	/**
	 * Stays empty until the rule reply arrives, and it is fed into EncryptUtils.sign when a packet
	 * is sent.
	 */
	private String timeStamp = "";

	private String sessionViewId;
	private long userViewId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.chat_item_redpacket_send);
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
		sessionViewId = getIntent().getStringExtra("sessionViewId");
		// A missing extra gives 0; sessionViewId stays a string and is turned into a long with
		// StringUtil.toLongValue only at send time.
		userViewId = getIntent().getLongExtra("userViewId", 0);
		redpacketCornCount = (EditText) findViewById(R.id.redpacket_corn_count);
		redpacketCornCount.setOnClickListener(this);
		redpacketCornCount.addTextChangedListener(this);
		redpacketCornCount.requestFocus();
		messageText = (EditText) findViewById(R.id.redpacket_message);
		messageText.setOnClickListener(this);
		sendButton = findViewById(R.id.redpacket_sender);
		sendButton.setOnClickListener(this);
	}

	@Override
	protected void initOther() {
		super.initOther();
		EventBus.getDefault().register(this);
		// onTouch returns false, so the click listener set next still receives taps on the content
		// view.
		contentView.setOnTouchListener(this); // 拦截下touch事件,隐藏键盘使用
		contentView.setOnClickListener(this);
		updateRedpacketRule();
	}

	private void updateRedpacketRule() {
		// On error the screen is closed and the server message is shown, so the user can never
		// send without a loaded rule.
		RedpacketModel.instance().redPacketRule(Redpacket.TYPE_SINGLE,
										new AmayaModel.SUCCESS_JSON() {
											@Override
											public void success_json(JSONObject jsonObject) {
												balance = jsonObject.getIntValue("balance");
												maxPerPacketCorn = jsonObject.getIntValue("maxCoinPerson");
												// Each reload replaces timeStamp, so a send after a
												// charge event is signed with the newest value.
												timeStamp = jsonObject.getString("timeStamp");
												TextView redpacketCornMax = (TextView) findViewById(R.id.redpacket_corn_max);
												redpacketCornMax.setText("一次最多能发 " + maxPerPacketCorn + " 个愿望币");
											}
										},
										new AmayaModel.ERROR() {
											@Override
											public void error(int code, String errorMsg) {
												finish();
												Toast.makeText(SRedpacketSendActivity.this, errorMsg, Toast.LENGTH_LONG).show();
											}
										});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * When a coin charge succeeds, the rule is fetched again so balance includes the new coins
	 * before the next send check.
	 */
	public void onEventMainThread(AmayaEvent.PAY_CHARGE_CORN_SUCCESS cornEvent) {
		updateRedpacketRule();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Passes the event to the activity's own touch handling first.
		super.onTouchEvent(ev);
		if(ev.getAction()==MotionEvent.ACTION_MOVE){
			double y = ev.getY();
			double dy = y - mPreviousY;
			// Example: mPreviousY 100 and a move to y=80 gives dy=-20 < -15, so the keyboard hides
			// and mPreviousY becomes 80; a later move to y=90 gives dy=10 and does nothing.
			if (dy < -touchMoveDistance) {
				mPreviousY = y;
				hideKeyBoard();
			} else if(dy > touchMoveDistance) {
				mPreviousY = y;
				hideKeyBoard();
			}
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			String packetCornCountStr = redpacketCornCount.getText().toString();
			if (StringUtil.isNotBlank(packetCornCountStr)) {
				// A number too large for an int makes parseInt throw; the catch below only logs
				// it, so the button alpha is left as it was.
				int packetCornCount = Integer.parseInt(packetCornCountStr);
				// 每次红包最大愿望币
				if (packetCornCount > maxPerPacketCorn) {
					redpacketCornCount.setText(String.valueOf(maxPerPacketCorn));
					String result = "一次最多能发 " + maxPerPacketCorn + " 个愿望币";
					Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
				}
			}
			// An empty result means the amount is valid. The dimmed button can still be tapped,
			// and onClick runs the check again.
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
	 * Returns "" only for an amount from 1 to maxPerPacketCorn; otherwise it returns the message
	 * to show: blank text asks for an amount, above the maximum gives the limit, and 0 or less
	 * asks for at least 1 (e.g. "0" gives "最少 1 个愿望币哦"). A parse failure gives the system-error
	 * message.
	 */
	private String validateInput() {
		String result = "";
		try {
			String packetCornCountStr = redpacketCornCount.getText().toString();
			if (StringUtil.isNotBlank(packetCornCountStr)) {
				int packetCornCount = Integer.parseInt(packetCornCountStr);
				if (packetCornCount > maxPerPacketCorn) {
					result = "一次最多能发 " + maxPerPacketCorn + " 个愿望币";
				} else if (packetCornCount <= 0) {
					result = "最少 1 个愿望币哦";}
			} else {
				result = "请填写 愿望币 数量";
			}
		} catch (Exception e) {
			result = "系统异常,请返回重试";
			MyLog.e(e.getMessage(), e);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A tap on the view with id redpacket_send only hides the keyboard.
		if (R.id.redpacket_send == v.getId()) {
			hideKeyBoard();
		} else if (R.id.redpacket_sender == v.getId()) {
			String validateText = validateInput();
			// 确认提示框
			if (StringUtil.isEmpty(validateText)) {
				// The parse cannot fail here, because validateInput has just accepted the same
				// text.
				final int packetCornCount = Integer.parseInt(redpacketCornCount.getText().toString());
				// 余额不足提示充值
				if (packetCornCount > balance) {
					DialogUtil.getDialogBuilder(this)
							.title("愿望币不足")
							.content("愿望币不足,需充值 : " + (packetCornCount - balance) + " 个愿望币")
							.titleColorRes(R.color.red_common)
							.positiveText("充值")
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
									Intent intent = new Intent(SRedpacketSendActivity.this, PayCornActivity.class);
									// The charge screen is opened with toUserViewId 0.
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
					// The message is read when the dialog opens, so edits made while the dialog is
					// showing are not sent.
					final String desc = messageText.getText().toString();
					DialogUtil.getDialogBuilder(this)
							.title("温馨提示")
							.content("确定发送 : " + packetCornCount + "愿望币红包吗?")
							.titleColorRes(R.color.green_common)
							.positiveText("确定")
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
									DialogUtil.showLodingView(SRedpacketSendActivity.this, "发送中...");
									// The signature covers the amount (boxed to a Long through its
									// string form), the send endpoint path and the timeStamp from
									// the latest rule reply.
									String sign = EncryptUtils.sign(Long.valueOf(String.valueOf(packetCornCount)),
																	"/red/package/v7/send",
																	timeStamp);
									// Both outcomes dismiss the loading view and finish the
									// screen; only the toast text differs.
									RedpacketModel.instance().sendSingleRedPacket(userViewId,
																				  packetCornCount,
																				  sign,
																				  StringUtil.toLongValue(sessionViewId),
																				  desc,
																		 new AmayaModel.SUCCESS_JSON() {
																			 @Override
																			 public void success_json(JSONObject jsonObject) {
																				 DialogUtil.dismissLodingView();
																				 finish();
																				 Toast.makeText(SRedpacketSendActivity.this, "红包发送成功!", Toast.LENGTH_SHORT).show();
																			 }
																		},
																		new AmayaModel.ERROR() {
																			@Override
																			public void error(int code, String errorMsg) {
																				DialogUtil.dismissLodingView();
																				finish();
																				Toast.makeText(SRedpacketSendActivity.this,
																						errorMsg,
																						Toast.LENGTH_LONG)
																						.show();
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
				// Any validation message, such as the limit or the blank-amount prompt, is shown
				// in an alert and nothing is sent.
				DialogUtil.getErrorAlertDialog(this,"提醒", validateText).show();
			}
		}
	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the content view's window token, so the keyboard is hidden for this whole window
		// whichever field has focus.
		imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
	}
}
