/*
 * Lists the users who took coins from a red packet, one RedpacketFetch per row. Rows are recycled
 * through a holder kept as the row's tag, and each bind sets gender, nickname, avatar, coin count
 * and the isMax text. Both the avatar and the chat view send clicks to the activity and carry the
 * same user view id as their tag.
 */
package com.ixvilia.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.RedpacketActivity;
import com.ixvilia.im.model.beans.RedpacketFetch;

import java.util.List;

public class RedpacketAdapter extends BaseAdapter {

    /**
     * Used for inflation and as the click listener, so it must implement View.OnClickListener.
     */
    private RedpacketActivity context;
    private List<RedpacketFetch> list;

    public RedpacketAdapter(RedpacketActivity context, List<RedpacketFetch> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list without redrawing; call notifyDataSetChanged afterwards.
     */
    public void setList(List<RedpacketFetch> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        RedpacketFetch data = list.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.mchat_item_redpacket_fetch_list_item, viewGroup, false);
        }
        RedpacketHolder holder = (RedpacketHolder) view.getTag();
        // Only a new row lacks a holder; recycled rows reuse theirs.
        if (null == holder) {
            holder = new RedpacketHolder();
            holder.genderView = ButterKnife.findById(view, R.id.redpacket_gender);
            holder.nickname = ButterKnife.findById(view, R.id.redpacket_nickname);
            holder.avatarView = ButterKnife.findById(view, R.id.redpacket_avatar);
            holder.chat = ButterKnife.findById(view, R.id.redpacket_chat);
            holder.cornCount = ButterKnife.findById(view, R.id.redpacket_corn_count);
            holder.maxCorn = ButterKnife.findById(view, R.id.redpacket_corn_count_max);
            view.setTag(holder);
        }

        // Gender 2 is female; every other value gets the male icon.
        if (2 == data.getGender()) {
            holder.genderView.setImageResource(R.mipmap.icon_female);
        } else {
            holder.genderView.setImageResource(R.mipmap.icon_male);
        }
        holder.nickname.setText(data.getUserNickname());
        // Reset to the default so a recycled row does not show the previous user's avatar while
        // loading.
        holder.avatarView.setImageResource(R.mipmap.icon_avatar_default);
        XApplication.getImageLoader().displayImage(data.getUserAvatar(), holder.avatarView);
        holder.avatarView.setOnClickListener(context);
        holder.avatarView.setTag(data.getUserViewId());
        holder.chat.setOnClickListener(context);
        holder.chat.setTag(data.getUserViewId());
        // The coin count is followed by a unit suffix, so 12 coins show as 12 个.
        holder.cornCount.setText(String.valueOf(data.getReceiveCoin()) + " 个");
        holder.maxCorn.setText(data.getIsMax());
        return view;
    }

    class RedpacketHolder {
        public ImageView avatarView;
        public ImageView genderView;
        public TextView nickname;
        public View chat;
        public TextView cornCount;
        public TextView maxCorn;
    }
}
