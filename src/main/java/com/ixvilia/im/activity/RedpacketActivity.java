/*
 * Shows a red packet's sender details and the list of users who received it. initOther registers
 * for events, binds an empty list to RedpacketAdapter and asks RedpacketModel for the packet named
 * by the "packetViewId" extra. The success callback fills the header views and swaps in the
 * receive list. Clicking the sender's avatar or nickname opens their profile, and the my-packet
 * link opens MyActivity.
 */
package com.ixvilia.im.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.common.BaseNewActivity;
import com.ixvilia.im.adapter.RedpacketAdapter;
import com.ixvilia.im.model.AmayaModel;
import com.ixvilia.im.model.RedpacketModel;
import com.ixvilia.im.model.beans.Redpacket;
import com.ixvilia.im.model.beans.RedpacketFetch;
import com.ixvilia.im.util.AnimatorUtil;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RedpacketActivity extends BaseNewActivity implements View.OnClickListener {

	private static final String TAG = RedpacketActivity.class.getSimpleName();
	private ListView listView;
	private RedpacketAdapter adapter;
	private List<RedpacketFetch> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.mchat_item_redpacket_fetch_list);
		// Must come before initOther, which binds the adapter to the listView found here.
		initSubView();
		initOther();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		hideTitleSplit();
		setTitle("红包详情", getResources().getColor(R.color.yellow_fedba3));
		setTitleViewBgColor(R.color.red_packet);
		listView = (ListView) findViewById(R.id.redpacket_list);
	}

	@Override
	protected void initOther() {
		super.initOther();
		EventBus.getDefault().register(this);
		DialogUtil.showLodingView(this, "加载中...");
		// Starting with an empty list lets the adapter be bound before the reply arrives. The list
		// is later replaced, not appended to.
		list = new ArrayList<RedpacketFetch>(0);
		adapter = new RedpacketAdapter(this, list);
		listView.setAdapter(adapter);
		// Defaults to 0 when the extra is missing, and that value is still passed to
		// redPacketInfo.
		long viewId = getIntent().getLongExtra("packetViewId", 0);
		// Only a success callback is given; the last argument is null.
		RedpacketModel.instance().redPacketInfo(viewId,
				new AmayaModel.SUCCESS<Redpacket>() {

					@Override
					public void success(Redpacket redpacket) {
						DialogUtil.dismissLodingView();
						ImageView avatar = ButterKnife.findById(contentView,
								R.id.redpacket_avatar);
						TextView nickname = ButterKnife.findById(contentView,
								R.id.redpacket_nickname);
						TextView desc = ButterKnife.findById(contentView,
								R.id.redpacket_desc);
						TextView fetchDesc = ButterKnife.findById(contentView,
								R.id.redpacket_fetchDesc);
						final TextView myCorn = ButterKnife.findById(contentView,
								R.id.redpacket_my_count);
						TextView myCornUnit = ButterKnife.findById(contentView,
								R.id.redpacket_my_count_unit);
                        TextView toMyPacket = ButterKnife.findById(contentView,
                                R.id.redpacket_mypacket);
                        avatar.setOnClickListener(RedpacketActivity.this);
						// Both the avatar and the nickname carry the sender's view id, which
						// onClick turns into the profile's "viewId" extra.
						avatar.setTag(redpacket.getUserViewId());
						XApplication.getImageLoader().displayImage(
								redpacket.getUserAvatar(), avatar);
						nickname.setOnClickListener(RedpacketActivity.this);
						nickname.setTag(redpacket.getUserViewId());
						nickname.setText(redpacket.getUserNickname());
						desc.setText(redpacket.getDescrip());
						fetchDesc.setText(redpacket.getGrabDesc());
                        toMyPacket.setOnClickListener(RedpacketActivity.this);
						// There are three header states. A positive received amount is animated
						// into the count text, each frame writing the current value. Single or
						// chat packets with nothing received hide the unit and the my-packet link,
						// and set the count INVISIBLE so it still takes up space. Any other type
						// with nothing received shows the sold-out message instead.
						if (redpacket.getReceiveCoin() > 0) {
							AnimatorUtil.performIntAnimator(
									redpacket.getReceiveCoin(), new ValueAnimator.AnimatorUpdateListener() {

                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            myCorn.setText(String.valueOf(animation.getAnimatedValue()));
                                        }

                                    }, 500);
						} else if (redpacket.getRedPackageType() == Redpacket.TYPE_SINGLE
								|| redpacket.getRedPackageType() == Redpacket.TYPE_CHAT) {
							myCorn.setTextSize(20);
							myCorn.setVisibility(View.INVISIBLE);
							myCornUnit.setVisibility(View.GONE);
							toMyPacket.setVisibility(View.GONE);
						} else {
							myCorn.setText("手慢了，红包派完了！");
							myCorn.setTextSize(25);
							myCornUnit.setVisibility(View.GONE);
							toMyPacket.setVisibility(View.GONE);
						}
						// A null receive list leaves the empty starting list in place.
						if (redpacket.getReceiveList() != null) {
							list = redpacket.getReceiveList();
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						}
					}
				}, null);
	}
	
	@Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        Object tag = v.getTag();
        // The tag is parsed through its string form; for example, a tag of 12345L becomes "12345"
        // and then 12345. Without a tag, the click does nothing.
        if (viewId == R.id.redpacket_avatar || viewId == R.id.redpacket_nickname) {
            if (tag != null) {
                long userViewId = Long.valueOf(String.valueOf(tag));
                Intent intentPerson = new Intent(this, PersonInfoActivity.class);
                intentPerson.putExtra("viewId", userViewId);
                startActivity(intentPerson);
            }
        } else if (viewId == R.id.redpacket_chat) {
            // ChatActivity gets the tag as "userId", converted by StringUtil.toLongValue. A view
            // without a tag opens nothing.
            if (tag != null) {
                Intent chatIn = new Intent(this, ChatActivity.class);
                chatIn.putExtra("userId", StringUtil.toLongValue(tag));
                startActivity(chatIn);
            }
        } else if (viewId == R.id.redpacket_mypacket) {
            Intent intent = new Intent(this, MyActivity.class);
            startActivity(intent);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the EventBus registration made in initOther.
		EventBus.getDefault().unregister(this);
	}

}
