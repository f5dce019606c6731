/*
 * Binds one user's NWish list to recycled item_my_wish rows, caching views in a WishHolder stored
 * in each row's tag. Each bind fills the author block when a user is present, the formatted time
 * and like count, a review status line and the first background image. It then tags the four
 * clickable views with the position and hands them the shared listener. The list and the listener
 * are both replaced by reference, and rows take a new listener only when they are rebound.
 */
package com.ixvilia.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.MyWishActivity;
import com.ixvilia.im.model.beans.NWish;
import com.ixvilia.im.model.beans.User;
import com.ixvilia.im.util.CollectionUtils;
import com.ixvilia.im.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * One user's wishes (MyWishActivity). The image, more, like and help views carry the row position
 * as their tag and report to the listener given by setOnClickListener. Wishes still under review
 * or rejected show their status.
 */
public class MyWishListAdapter extends BaseAdapter {

    /**
     * Supplies the layout inflater used for new rows.
     */
    private MyWishActivity context;
    private List<NWish> dataList;
    private View.OnClickListener onClickListener;

    public MyWishListAdapter(MyWishActivity context, List<NWish> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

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
        // Row IDs are the wish IDs, which keeps them stable across list refreshes.
        return dataList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        WishHolder holder;
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.item_my_wish, parent, false);
            holder = new WishHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.common_wish_item_avatar);
            holder.nickname = (TextView) view.findViewById(R.id.common_wish_item_nickname);
            holder.gender = (ImageView) view.findViewById(R.id.common_wish_item_gender);
            holder.location = (TextView) view.findViewById(R.id.common_wish_item_location_text);
            holder.sendTime = (TextView) view.findViewById(R.id.common_wish_item_send_time);
            holder.status = (TextView) view.findViewById(R.id.my_wish_item_status);
            holder.more = view.findViewById(R.id.common_wish_item_more);
            holder.content = (TextView) view.findViewById(R.id.common_wish_item_content);
            holder.image = (ImageView) view.findViewById(R.id.common_wish_item_image);
            holder.zanContainer = view.findViewById(R.id.my_wish_item_zan_container);
            holder.zanCount = (TextView) view.findViewById(R.id.common_wish_item_zan_count);
            holder.help = view.findViewById(R.id.wish_item_help);
            view.setTag(holder);
        } else {
            holder = (WishHolder) view.getTag();
        }

        NWish wish = dataList.get(position);
        User user = wish.getUser();
        if (user != null) {
            XApplication.getImageLoader().displayImage(user.getAvatar(), holder.avatar);
            holder.nickname.setText(user.getNickname());
            // Gender 1 picks the male icon; every other value picks the female icon.
            if (user.getGender() == 1) {
                holder.gender.setImageResource(R.mipmap.icon_male);
            } else {
                holder.gender.setImageResource(R.mipmap.icon_female);
            }
        }
        holder.location.setText(wish.getLocation());
        holder.sendTime.setText(NWish.formatWishTime(wish.getCreateTime()));
        holder.content.setText(wish.getText());
        holder.zanCount.setText(NWish.formatWishZanCount(wish.getLikeCount()));

        // Only reviewing and rejected wishes show the status line; other statuses hide it, which
        // also resets recycled rows.
        if (wish.getStatus() == NWish.WISH_STATUS_REVIEWING || wish.getStatus() == NWish.WISH_STATUS_REJECT) {
            String statusMsg = wish.getStatusMsg();
            // A message from the wish wins; when it is empty, the fallback text depends on which
            // of the two statuses applies.
            if (StringUtil.isEmpty(statusMsg)) {
                statusMsg = wish.getStatus() == NWish.WISH_STATUS_REVIEWING ? "审核中" : "审核未通过";
            }
            holder.status.setText(statusMsg);
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        List<Map<String, String>> bgUrl = wish.getBgUrl();
        // Only the first background's url is shown; with none, the image view is hidden and takes
        // no space.
        if (CollectionUtils.isNotEmpty(bgUrl)) {
            holder.image.setVisibility(View.VISIBLE);
            XApplication.getImageLoader().displayImage(bgUrl.get(0).get("url"), holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // Unlike HomePageListAdapter there is no header, type switch or VIP badge, and only these
        // four views take clicks. Each bind rewrites their tags, so a recycled view reports the
        // position it currently shows.
        View[] clickables = {holder.more, holder.image, holder.zanContainer, holder.help};
        for (View clickable : clickables) {
            clickable.setTag(position);
            clickable.setOnClickListener(onClickListener);
        }
        return view;
    }

    /**
     * Per-row view cache kept in the row's tag so that recycled rows skip findViewById.
     */
    class WishHolder {
        ImageView avatar;
        TextView nickname;
        ImageView gender;
        TextView location;
        TextView sendTime;
        TextView status;
        View more;
        TextView content;
        ImageView image;
        View zanContainer;
        TextView zanCount;
        View help;
    }
}
