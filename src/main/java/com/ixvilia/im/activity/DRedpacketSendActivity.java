/*
 * Provides the screen where a user publishes a dating red packet by entering a coin amount, a
 * message, a place and a toggle flag. After the views are wired, it registers with EventBus and
 * fetches the packet rule (balance, min and max per packet, a timestamp and a list of appointment
 * types), which replaces the field defaults. Every text change re-runs validateInput to dim or
 * brighten the send button. Sending validates again, then either offers a recharge when the
 * balance is short or asks for confirmation before signing the amount with the rule timestamp and
 * posting it. A recharge-success event fetches the rule again, and the help dialog can route the
 * user to a customer-service chat.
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
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.common.BaseNewActivity;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.AmayaModel;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.RedpacketModel;
import com.ixvilia.im.model.beans.Redpacket;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.service.WebSocketService;
import com.ixvilia.im.util.CollectionUtils;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.EncryptUtils;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.StringUtil;
import com.ixvilia.im.view.ToggleButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布约会红包
 */
public class DRedpacketSendActivity extends BaseNewActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher {
	private static final String TAG = DRedpacketSendActivity.class.getSimpleName();
	// 规定每次滑动超过15才算有效滑动
	public final static int touchMoveDistance = 15;
	private ToggleButton transportToggle; // 是否传送
	private EditText redpacketCornCount = null;
	private EditText messageText = null;
	private EditText redpacketPlace = null;
	private View sendButton = null;
	private View selector = null;
	/**
	 * Static, so shared by every instance of this screen. It holds the y of the last move that
	 * passed the 15 threshold, starts at 0 and is changed only inside onTouch.
	 */
	public static double mPreviousY = 0;
	/**
	 * Mirrors the toggle view's on/off state and is sent as the toggle flag of the packet. It
	 * starts true to match setToggleOn in initSubView.
	 */
	private boolean toggle = true;

	/**
	 * Stays 0 until the rule response arrives, so until then any valid amount takes the
	 * insufficient-balance path.
	 */
	private int balance = 0;
	/**
	 * These limits are placeholders until updateRedpacketRule overwrites them from the server
	 * response.
	 */
	private int minPerPacketCorn = 1000;
	private int maxPerPacketCorn = 30000;
	/**
	 * Starts at 3000 here but is recomputed as min + 1000 when the rule loads.
	 */
	private int defaultPerPacketCorn = minPerPacketCorn + 2000;

	/**
	 * Stays null until the rule loads; the message selector does nothing while it is null or
	 * empty.
	 */
	private List<String> appointmentTypeList = null;
	/**
	 * Filled from the rule response and fed into the send signature; it is empty until then.
	 */
	private String timeStamp = "";

	/**
	 * The layout must be set before initSubView looks up views, and initOther runs after so that
	 * the rule callback can write into the already bound amount field.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.wish_redpacket_send);
		initSubView();
		initOther();
		WebSocketService.restartService(this);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		hideTitleSplit();
		setTitle("发布红包约会", getResources().getColor(R.color.yellow_fedba3));
		setTitleViewBgColor(R.color.red_packet);
		baseContentContainer.setBackgroundColor(getResources().getColor(R.color.yellow_light));

		redpacketCornCount = (EditText) findViewById(R.id.redpacket_corn_count);
		redpacketCornCount.setOnClickListener(this);
		redpacketCornCount.addTextChangedListener(this);
		redpacketCornCount.requestFocus();

		selector = findViewById(R.id.redpacket_message_selector);
		selector.setOnClickListener(this);
		messageText = (EditText) findViewById(R.id.redpacket_message);
		messageText.setOnClickListener(this);
		messageText.addTextChangedListener(this);
		redpacketPlace = (EditText) findViewById(R.id.redpacket_place_text);
		// Prefills the place with the application's current location text so the place check can
		// pass without typing.
		redpacketPlace.setText(XApplication.getLoc().getLocation());
		redpacketPlace.addTextChangedListener(this);

		sendButton = findViewById(R.id.redpacket_sender);
		sendButton.setOnClickListener(this);

		// The help dialog lists question-and-answer texts; both the last item and the negative
		// button open the customer-service chat.
		setImageButtonRight(R.mipmap.icon_question, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final List<String> descs = new ArrayList(8);
				descs.add("什么是红包约会? " +
						"红包约会是用户发布约会红包，"
						+ "并支付红包对应的愿望币（￥1=10愿望币），更加有诚意的约会邀约。");
				descs.add("红包约会平台收费吗？" +
						"红包约会平台不收取任何费用，只作为担保角色保存愿望币，"
						+ "约会成功以后愿望币全部转入被邀约者。");
				descs.add("怎样算约会成功？" +
						"约会成功就是您在发布完红包约会以后，设置约会的状态为“成功“以后，本次约会认为成功。");
				descs.add("约会不成功怎么办？：" +
						"如果红包约会没有匹配上约会对象，愿望币自动退还到您个人账户中. "
						+ "PS：系统会把红包约会置顶，保证您找到满意的约会对象.");
				descs.add("遇到骗子怎么办？：" +
						"红包约会类似于，支付宝的“担保模式”，只要您不点击“完成”，"
						+ "愿望币不会进入对方账号. "
						+ "PS：约会过程中遇到任何问题，可以随时联系“官方客服”帮您解决");
				descs.add("还有问题? >>咨询客服");

				new MaterialDialog.Builder(DRedpacketSendActivity.this).title("红包约会")
						.items(descs)
						.itemsGravity(GravityEnum.CENTER)
						.itemsColorRes(R.color.gray_313131)
						.itemsCallback(
								new MaterialDialog.ListCallback() {
									@Override
									public void onSelection(MaterialDialog dialog, View itemView, int which,
															CharSequence text) {
										// Only the final entry is actionable, so the index check
										// depends on the consult item being added last.
										if (which == descs.size() - 1) {
											toOfficeUser();
										}
									}
								})
						.theme(Theme.LIGHT)
						.canceledOnTouchOutside(true)
						.positiveText("确定")
						.onPositive(
								new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog,
														@NonNull DialogAction which) {
										dialog.dismiss();
									}
								})
						.negativeText("联系客服")
						.negativeColorRes(R.color.green_common)
						.onNegative(
								new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog,
														@NonNull DialogAction which) {
										toOfficeUser();
									}
								}).build().show();
			}
		});

		// The view is forced on and the field set true together so both start in agreement; each
		// click then flips them as a pair.
		transportToggle = (ToggleButton) findViewById(R.id.redpacket_toggle);
		transportToggle.setToggleOn();
		toggle = true;
		transportToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (toggle) {
					toggle = false;
					transportToggle.setToggleOff(true);
				} else {
					toggle = true;
					transportToggle.setToggleOn(true);
				}

			}
		});

	}
	/**
	 * Prefers a local session of the office type and opens the chat with its target view id parsed
	 * to a long. Without one, it shows a loading view, fetches the office user from the server and
	 * opens the chat with that user's view id.
	 */
	private void toOfficeUser() {
		// 会话类型 1 为官方客服
		Session session = DatabaseUtils.instance().getLatestSessionByType(Session.SESSION_TYPE_OFFICE);
		if (session != null) {
			String userViewId = session.getTarget_view_id();
			Intent officeIntent = new Intent(DRedpacketSendActivity.this, ChatActivity.class);
			officeIntent.putExtra("userId", StringUtil.toLongValue(userViewId));
			startActivity(officeIntent);
		} else {
			DialogUtil.showLodingView(DRedpacketSendActivity.this, "跳转中...");
			MyModel.instance().fetchOfficeUser(new AmayaModel.SUCCESS<UserBrief>() {
				@Override
				public void success(UserBrief officeUser) {
					DialogUtil.dismissLodingView();
					Intent officeIntent = new Intent(DRedpacketSendActivity.this, ChatActivity.class);
					officeIntent.putExtra("userId", officeUser.getViewId());
					DRedpacketSendActivity.this.startActivity(officeIntent);
				}
			});
		}
	}

	@Override
	protected void initOther() {
		super.initOther();
		// Registration here pairs with unregister in onDestroy; onEventMainThread only receives
		// events while registered.
		EventBus.getDefault().register(this);
		// The touch listener hides the keyboard on vertical swipes, and the click listener sends
		// taps on the background into onClick.
		this.contentView.setOnTouchListener(this);
		contentView.setOnClickListener(this);
		updateRedpacketRule();
	}

	/**
	 * Requests the rule for the dating packet type. On success it overwrites balance, limits,
	 * timestamp and types and updates the hint and limit label, so minCoinPerson 1000 gives the
	 * hint ">1000" and a default of 2000. On error it closes the screen and shows the server
	 * message.
	 */
	private void updateRedpacketRule() {
		// 红包类型 4 为约会红包
		RedpacketModel.instance().redPacketRule(Redpacket.TYPE_DATING,
				new AmayaModel.SUCCESS_JSON() {
					@Override
					public void success_json(JSONObject json) {
						balance = json.getIntValue("balance");
						minPerPacketCorn = json.getIntValue("minCoinPerson");
						maxPerPacketCorn = json.getIntValue("maxCoinPerson");
						defaultPerPacketCorn = minPerPacketCorn + 1000;
						timeStamp = json.getString("timeStamp");
						appointmentTypeList = JSONUtil.parseList(json.getString("appointmentTypeList"), String.class);
						redpacketCornCount.setHint(">" + minPerPacketCorn);
						TextView redpacketCornMax = (TextView) DRedpacketSendActivity.this
								.findViewById(R.id.redpacket_corn_max);
						redpacketCornMax.setText("约会红包最少 " + minPerPacketCorn + " 愿望币,（1元 = 10币）");
					}
				}, new AmayaModel.ERROR() {
					@Override
					public void error(int code, String msg) {
						finish();
						Toast.makeText(DRedpacketSendActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs after a recharge succeeds, so the new balance and a fresh timestamp are read before the
	 * next send.
	 */
	public void onEventMainThread(AmayaEvent.PAY_CHARGE_CORN_SUCCESS event) {
		updateRedpacketRule();
	}

	/**
	 * Passes the event to the activity's onTouchEvent, then compares each move with mPreviousY.
	 * With mPreviousY at 100, a move to 110 (delta 10) is ignored, while a move to 120 (delta 20)
	 * sets the baseline to 120 and hides the keyboard. Returning false leaves the event to the
	 * view, so its click listener still fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouchEvent(event);
		/**
		 * 判断触屏动作发生改变
		 */
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			double moveY = event.getY();// 移动中动作的y坐标
			double deltaDis = moveY - mPreviousY;
			// y坐标的距离改变量如果超过了touchMoveDistance，则处理对应的操作
			if (deltaDis < -touchMoveDistance) {
				// 向上滑动
				// 更新最后一次事件的y坐标，用作下一次move距离比较用
				mPreviousY = moveY;
				hideKeyBoard();
			} else if (deltaDis > touchMoveDistance) {
				// 向下滑动的
				// 更新最后一次事件的y坐标，用作下一次move距离比较用
				mPreviousY = moveY;
				hideKeyBoard();
			}
		}

		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * One watcher serves all three fields, so any edit re-reads the amount field. With a max of
	 * 30000, typing 30001 resets the text to 30000 and shows a toast. The setText call fires this
	 * method again, but 30000 is not above the max, so the clamp stops there. Text that int cannot
	 * hold makes parseInt throw, and the exception is caught and logged.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			String packetCornCountStr = redpacketCornCount.getText().toString();
			if (StringUtil.isNotBlank(packetCornCountStr)) {
				int packetCornCount = Integer.parseInt(packetCornCountStr);
				if (packetCornCount > maxPerPacketCorn) {
					redpacketCornCount.setText(maxPerPacketCorn + "");
					String result = "约会红包最多能发 " + maxPerPacketCorn + " 个愿望币";
					Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
				}
			}

			// The alpha is only a visual cue; the send click validates again on its own.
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
	 * Returns an empty string when the input is valid, otherwise the first failing rule in this
	 * order: amount missing, amount range, blank message, blank place. With a min of 1000, "500"
	 * yields the minimum message, and "2000" with an empty message yields the content message. Any
	 * exception yields the generic system-error text.
	 */
	private String validateInput() {
		String result = "";
		try {
			String packetCornCountStr = redpacketCornCount.getText().toString();
			if (StringUtil.isNotBlank(packetCornCountStr)) {
				int packetCornCount = Integer.parseInt(packetCornCountStr);
				if (packetCornCount > maxPerPacketCorn) {
					result = "约会红包最多能发 " + maxPerPacketCorn + " 个愿望币";
				} else if (packetCornCount < minPerPacketCorn) {
					result = "约会红包最少发 " + minPerPacketCorn + " 个愿望币";
				} else if (packetCornCount > maxPerPacketCorn) {
					result = "约会红包最多能发 " + maxPerPacketCorn + " 个愿望币";
				} else {
					String desc = messageText.getText().toString();
					if (StringUtil.isBlank(desc)) {
						result = "约会内容不能为空";
					} else {
						String place = redpacketPlace.getText().toString();
						if (StringUtil.isBlank(place)) {
							result = "约会地点不能为空";
						}
					}
				}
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
	public void onClick(final View v) {
		// Runs the base class click handling before dispatching on the view id.
		super.onClick(v);
		if (R.id.redpacket_send == v.getId()) {
			hideKeyBoard();
		} else if (R.id.redpacket_message_selector == v.getId()) {
			if (CollectionUtils.isNotEmpty(appointmentTypeList)) {
				DialogUtil.showNotitleListDialog(this, appointmentTypeList, new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView,
											int which, CharSequence text) {
						// Setting the text also triggers the watcher; the check here re-applies
						// the send button state right after the selection.
						messageText.setText(text);
						if (StringUtil.isEmpty(validateInput())) {
							sendButton.setAlpha(1.0f);
						} else {
							sendButton.setAlpha(0.5f);
						}
					}
				});
			}
		} else if (R.id.redpacket_sender == v.getId()) {
			// Invalid input never reaches the dialogs; the else branch shows the validation
			// message in an alert instead.
			String validateText = validateInput();
			if (StringUtil.isEmpty(validateText)) {
				final int packetCornCount = Integer.parseInt(redpacketCornCount.getText().toString());
				final String datingLocation = redpacketPlace.getText().toString();
				// With a balance of 1500 and an amount of 3000, the dialog asks for a recharge of
				// 1500. Recharging opens the payment screen with toUserViewId 0, and its success
				// event refreshes the balance here.
				if (packetCornCount > balance) {
					DialogUtil.getDialogBuilder(DRedpacketSendActivity.this).title("愿望币不足")
							.content("愿望币不足,需充值 : " + (packetCornCount - balance) + " 个愿望币")
							.titleColorRes(R.color.red_common)
							.positiveText("充值").onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
									Intent intent = new Intent(DRedpacketSendActivity.this, PayCornActivity.class);
									intent.putExtra("toUserViewId", 0);
									DRedpacketSendActivity.this.startActivity(intent);
								}
							}).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
						}
					}).canceledOnTouchOutside(true).show();
				} else {
					// The message and place are captured when the send button is clicked, so edits
					// made while the confirm dialog is open are not sent.
					final String desc = messageText.getText().toString();
					DialogUtil.getDialogBuilder(DRedpacketSendActivity.this).title("温馨提示")
							.content("确定发布 : " + packetCornCount + "愿望币,红包约会吗?")
							.titleColorRes(R.color.green_common)
							.positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									dialog.dismiss();
									DialogUtil.showLodingView(DRedpacketSendActivity.this, "发送中...");
									// Signs the amount, boxed as a Long through its string form,
									// together with the endpoint path and the timestamp from the
									// rule.
									String sign = EncryptUtils.sign(Long.valueOf(String.valueOf(packetCornCount)), "/red/package/v7/send", timeStamp);
									// Both callbacks dismiss the loading view and close the
									// screen, so a failed send also leaves the screen, showing the
									// server message.
									RedpacketModel.instance().sendDatingRedPacket(
											packetCornCount,
											sign,
											desc,
											datingLocation,
											toggle,
											new AmayaModel.SUCCESS_JSON() {
												@Override
												public void success_json(JSONObject json) {
													DialogUtil.dismissLodingView();
													finish();
													Toast.makeText(DRedpacketSendActivity.this, "“红包约会”发送成功!", Toast.LENGTH_LONG)
															.show();
												}
											},
											new AmayaModel.ERROR() {
												@Override
												public void error(int code, String msg) {
													DialogUtil.dismissLodingView();
													finish();
													Toast.makeText(DRedpacketSendActivity.this, msg, Toast.LENGTH_LONG)
															.show();
												}
											});
								}
							}).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							dialog.dismiss();
						}
					}).canceledOnTouchOutside(true).show();
				}
			} else {
				DialogUtil.getErrorAlertDialog(DRedpacketSendActivity.this, "提醒", validateText).show();
			}
		}
	}

	/**
	 * Uses the content view's window token with flag 0 to hide the soft keyboard of this window.
	 */
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
	}
}
