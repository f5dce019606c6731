/*
 * Feeds a list of User records into the rows of a nearby-users list. getView reuses a recycled row
 * when one is passed in, caches the row's child views in a NearbyHolder kept as the row's tag, and
 * then sets every badge, flag and text from the user at that position. Each icon is either set or
 * hidden on every bind, so a recycled row does not keep the previous user's state. Avatar taps go
 * to the fragment, with the row position as the tag.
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
import com.ixvilia.im.fragments.NearbyFragment;
import com.ixvilia.im.model.beans.User;

import java.util.List;

public class NearbyAdapter extends BaseAdapter {

    /**
     * Supplies the Activity used for inflation and also receives avatar clicks, so it must be a
     * View.OnClickListener for the setOnClickListener call to compile.
     */
    private NearbyFragment fragment;
    /**
     * Held by reference; getCount and getView read it live, so any change to it must be followed
     * by notifyDataSetChanged.
     */
    private List<User> list;

    public NearbyAdapter(NearbyFragment fragment, List<User> list) {
        this.fragment = fragment;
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
        // Ids are plain positions, so they are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        User user = list.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
            view = inflater.inflate(R.layout.fragment_nearby_item, viewGroup, false);
        }
        // Only a freshly inflated row lacks a holder; a recycled row already carries one, so the
        // findById lookups run once per row view.
        NearbyHolder holder = (NearbyHolder) view.getTag();
        if (null == holder) {
            holder = new NearbyHolder();
            holder.genderView = ButterKnife.findById(view, R.id.nearby_item_gender);
            holder.ageView = ButterKnife.findById(view, R.id.nearby_item_age);
            holder.nickname = ButterKnife.findById(view, R.id.nearby_item_nickname);
            holder.avatarView = ButterKnife.findById(view, R.id.nearby_item_avatar);
            holder.vipIcon = ButterKnife.findById(view, R.id.nearby_item_vip);
            holder.cameraStatus = ButterKnife.findById(view, R.id.nearby_item_camera);
            holder.videoStatus = ButterKnife.findById(view, R.id.nearby_item_video);
            holder.vIcon = ButterKnife.findById(view, R.id.nearby_item_v);
            holder.contactIcon = ButterKnife.findById(view, R.id.nearby_item_contact);
            view.setTag(holder);
        }

        //会员
        if (1 == user.getVipLevel()) {
            // Levels 1 to 4 each map to their own badge; any other level, such as 0, hides it.
            holder.vipIcon.setImageResource(R.mipmap.icon_dashu_silver);
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else if (2 == user.getVipLevel()) {
            holder.vipIcon.setImageResource(R.mipmap.icon_dashu_golden);
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else if (3 == user.getVipLevel()) {
            holder.vipIcon.setImageResource(R.mipmap.icon_dashu_diamond);
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else if (4 == user.getVipLevel()) {
            holder.vipIcon.setImageResource(R.mipmap.icon_dashu_4);
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }

        //视频认证
        if (3 == user.getEvaluateType()) {
            holder.vIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vIcon.setVisibility(View.GONE);
        }

        //联系方式
        holder.contactIcon.setVisibility(View.GONE);
        // The icon was hidden first, then at most one contact shows, picked in the order wx, qq,
        // phone; for example wx 0, qq 1, phone 1 shows the QQ icon, and all three at 0 leave it
        // hidden.
        int wx = user.getWxStatus();
        int qq = user.getQqStatus();
        int phone = user.getPhoneStatus();
        if (1 == wx) {
            holder.contactIcon.setImageResource(R.mipmap.icon_wx);
            holder.contactIcon.setVisibility(View.VISIBLE);
        } else if (1 == qq) {
            holder.contactIcon.setImageResource(R.mipmap.icon_qq);
            holder.contactIcon.setVisibility(View.VISIBLE);
        } else if (1 == phone) {
            holder.contactIcon.setImageResource(R.mipmap.icon_phone);
            holder.contactIcon.setVisibility(View.VISIBLE);
        }

        //视频通话
        if (2 == user.getVideoStatus()) {
            holder.videoStatus.setVisibility(View.VISIBLE);
        } else {
            holder.videoStatus.setVisibility(View.GONE);
        }

        //照片相机
        int count = user.getSelfImageCount();
        if (count > 0) {
            holder.cameraStatus.setVisibility(View.VISIBLE);
        } else {
            holder.cameraStatus.setVisibility(View.GONE);
        }

        // Gender 2 gets the female icon; any other value gets the male icon.
        if (2 == user.getGender()) {
            holder.genderView.setImageResource(R.mipmap.icon_female);
        } else {
            holder.genderView.setImageResource(R.mipmap.icon_male);
        }

        if (user.getAge() <= 0) {
            holder.ageView.setText(String.valueOf(user.getAge()));
        }

        //set age
        if (user.getAge() <= 0) {
            // An age of zero or below shows the placeholder text instead of the number.
            holder.ageView.setText("保密");
        } else {
            holder.ageView.setText(String.valueOf(user.getAge()));
        }
        holder.nickname.setText(user.getNickname());
        // The default avatar is set before the loader call so a recycled row does not keep the
        // last user's picture while the new one loads.
        holder.avatarView.setImageResource(R.mipmap.icon_avatar_default);
        XApplication.getImageLoader().displayImage(user.getAvatar(), holder.avatarView);
        holder.avatarView.setOnClickListener(fragment);
        // The position is stored as a String, so the click handler receives a String tag, not an
        // Integer.
        holder.avatarView.setTag(String.valueOf(position));
        return view;
    }

    /**
     * Caches the child views of one row so getView skips the lookups on reuse.
     */
    class NearbyHolder {
        public ImageView avatarView;
        public ImageView genderView;
        public TextView ageView;
        public TextView nickname;
        public ImageView vipIcon;
        public ImageView cameraStatus;
        public ImageView videoStatus;
        public ImageView vIcon;
        public ImageView contactIcon;
    }

    public List<User> getList() {
        return list;
    }

    /**
     * Swaps the backing list; the ListView redraws only after notifyDataSetChanged is called.
     */
    public void setList(List<User> list) {
        this.list = list;
    }
}
