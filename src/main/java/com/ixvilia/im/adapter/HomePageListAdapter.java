/*
 * Binds NWish records to recycled item_home_wish rows through a WishHolder cached in each row's
 * tag. For each position it fills the author block when a user is attached, fills the text fields
 * through the NWish formatters, shows the first background image and picks a layout by wish type.
 * It then tags every clickable view with the position and gives each one the single shared
 * listener.
 */
package com.ixvilia.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.beans.NWish;
import com.ixvilia.im.model.beans.User;
import com.ixvilia.im.util.CollectionUtils;

import java.util.List;
import java.util.Map;

/**
 * Wish rows of the Home feed. Every clickable view of a row carries the row position as its tag
 * and reports to the listener given by setOnClickListener (NewestListFragment). Common wishes
 * offer help and chat; red-packet wishes (type 2) offer signup, open and chat.
 */
public class HomePageListAdapter extends BaseAdapter {

    private Context context;
    private List<NWish> dataList;
    private View.OnClickListener onClickListener;

    public HomePageListAdapter(Context context, List<NWish> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * The listener is only stored here; rows pick it up the next time getView binds them.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Replaces only the list reference; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void updateDataList(List<NWish> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are the wish IDs, so they stay stable when the list is refreshed or reordered.
        return dataList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        WishHolder holder;
        // Inflating with the parent but without attaching keeps the row's layout params from XML.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_wish, parent, false);
            holder = new WishHolder();
            holder.header = view.findViewById(R.id.common_wish_item_header);
            holder.avatar = (ImageView) view.findViewById(R.id.common_wish_item_avatar);
            holder.nickname = (TextView) view.findViewById(R.id.common_wish_item_nickname);
            holder.gender = (ImageView) view.findViewById(R.id.common_wish_item_gender);
            holder.vip = (ImageView) view.findViewById(R.id.common_wish_item_vip);
            holder.location = (TextView) view.findViewById(R.id.common_wish_item_location_text);
            holder.sendTime = (TextView) view.findViewById(R.id.common_wish_item_send_time);
            holder.more = view.findViewById(R.id.common_wish_item_more);
            holder.content = (TextView) view.findViewById(R.id.common_wish_item_content);
            holder.image = (ImageView) view.findViewById(R.id.common_wish_item_image);
            holder.redpacket = view.findViewById(R.id.home_wish_item_redpacket);
            holder.redpacketOpen = view.findViewById(R.id.redpacket_open);
            holder.redpacketChat = view.findViewById(R.id.redpacket_chat);
            holder.zanContainer = view.findViewById(R.id.wish_item_zan_container);
            holder.zanCount = (TextView) view.findViewById(R.id.common_wish_item_zan_count);
            holder.help = view.findViewById(R.id.wish_item_help);
            holder.signup = view.findViewById(R.id.wish_item_signup);
            holder.chat = view.findViewById(R.id.wish_item_chat);
            view.setTag(holder);
        } else {
            holder = (WishHolder) view.getTag();
        }

        NWish wish = dataList.get(position);
        User user = wish.getUser();
        if (user != null) {
            XApplication.getImageLoader().displayImage(user.getAvatar(), holder.avatar);
            holder.nickname.setText(user.getNickname());
            // Gender 1 shows the male icon; every other value, including an unset one, shows the
            // female icon.
            if (user.getGender() == 1) {
                holder.gender.setImageResource(R.mipmap.icon_male);
            } else {
                holder.gender.setImageResource(R.mipmap.icon_female);
            }
            showVip(holder, user.getVipLevel());
        }
        holder.location.setText(wish.getLocation());
        holder.sendTime.setText(NWish.formatWishTime(wish.getCreateTime()));
        holder.content.setText(wish.getText());
        // Like count and create time go through the shared NWish formatters, the same ones
        // MyWishListAdapter uses.
        holder.zanCount.setText(NWish.formatWishZanCount(wish.getLikeCount()));

        List<Map<String, String>> bgUrl = wish.getBgUrl();
        // Only the first entry's url is shown; otherwise the image view is hidden and takes no
        // space in the row.
        if (CollectionUtils.isNotEmpty(bgUrl)) {
            holder.image.setVisibility(View.VISIBLE);
            XApplication.getImageLoader().displayImage(bgUrl.get(0).get("url"), holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // Both branches set all four views, because a recycled row may come from a wish of the
        // other type.
        if (wish.getType() == NWish.TYPE_REDPACKET) {
            holder.redpacket.setVisibility(View.VISIBLE);
            holder.signup.setVisibility(View.VISIBLE);
            holder.help.setVisibility(View.GONE);
            holder.chat.setVisibility(View.GONE);
        } else {
            holder.redpacket.setVisibility(View.GONE);
            holder.signup.setVisibility(View.GONE);
            holder.help.setVisibility(View.VISIBLE);
            holder.chat.setVisibility(View.VISIBLE);
        }

        View[] clickables = {holder.header, holder.more, holder.image, holder.redpacketOpen, holder.redpacketChat,
                holder.zanContainer, holder.help, holder.signup, holder.chat};
        // Each bind overwrites the tag, so a recycled view reports the position it now shows, not
        // the one it was created for. When no listener has been set, null is passed and the views
        // lose their click handler.
        for (View clickable : clickables) {
            clickable.setTag(position);
            clickable.setOnClickListener(onClickListener);
        }
        return view;
    }

    /**
     * VIP levels 1 to 4 each pick a badge icon and turn the nickname red. Any other level hides
     * the badge and restores the dark gray nickname, which also resets recycled rows.
     */
    private void showVip(WishHolder holder, int vipLevel) {
        if (vipLevel == 1) {
            holder.vip.setImageResource(R.mipmap.icon_dashu_silver);
            holder.vip.setVisibility(View.VISIBLE);
            holder.nickname.setTextColor(context.getResources().getColor(R.color.red));
        } else if (vipLevel == 2) {
            holder.vip.setImageResource(R.mipmap.icon_dashu_golden);
            holder.vip.setVisibility(View.VISIBLE);
            holder.nickname.setTextColor(context.getResources().getColor(R.color.red));
        } else if (vipLevel == 3) {
            holder.vip.setImageResource(R.mipmap.icon_dashu_diamond);
            holder.vip.setVisibility(View.VISIBLE);
            holder.nickname.setTextColor(context.getResources().getColor(R.color.red));
        } else if (vipLevel == 4) {
            holder.vip.setImageResource(R.mipmap.icon_dashu_4);
            holder.vip.setVisibility(View.VISIBLE);
            holder.nickname.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.vip.setVisibility(View.GONE);
            holder.nickname.setTextColor(context.getResources().getColor(R.color.gray_313131));
        }
    }

    /**
     * Caches a row's views so that recycled rows skip findViewById; it is kept in the row's tag.
     */
    class WishHolder {
        View header;
        ImageView avatar;
        TextView nickname;
        ImageView gender;
        ImageView vip;
        TextView location;
        TextView sendTime;
        View more;
        TextView content;
        ImageView image;
        View redpacket;
        View redpacketOpen;
        View redpacketChat;
        View zanContainer;
        TextView zanCount;
        View help;
        View signup;
        View chat;
    }
}
