/*
 * Renders a ranked list of UserBrief entries, where list order is the rank. getView reuses a row
 * and its TuhaoHolder, then sets the row height and rank area from the position and fills gender,
 * VIP badge, nickname, avatar and residence from the entry. Each view that one branch changes is
 * reset by the others, so recycled rows do not keep a former rank's look. Avatar taps go to the
 * activity, tagged with the user's view id.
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
import com.ixvilia.im.activity.TuhaoActivity;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.util.DisplayUtil;

import java.util.List;

/**
 * 土豪adapter
 */
public class TuhaoAdapter extends BaseAdapter {

    /**
     * Serves as inflation context, for dp to pixel conversion and as the avatar click listener.
     */
    private TuhaoActivity context;
    private List<UserBrief> list;

    public TuhaoAdapter(TuhaoActivity context, List<UserBrief> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list; the ListView shows it only after notifyDataSetChanged.
     */
    public void setList(List<UserBrief> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Row layout depends on rank. Positions 0 to 2 get medal icons at 80dp. Positions 3 to 10 get
     * a numbered badge at 60dp. Later rows hide the rank area at 60dp.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        UserBrief userBrief = list.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with the parent given means the row gets layout params, which the height
            // code below relies on.
            view = inflater.inflate(R.layout.tuhao_list_item, viewGroup, false);
        }
        TuhaoHolder holder = (TuhaoHolder) view.getTag();
        if (null == holder) {
            holder = new TuhaoHolder();
            holder.genderView = ButterKnife.findById(view, R.id.tuhao_gender);
            holder.nickname = ButterKnife.findById(view, R.id.tuhao_nickname);
            holder.avatarView = ButterKnife.findById(view, R.id.tuhao_avatar);
            holder.location = ButterKnife.findById(view, R.id.tuhao_location);
            holder.sortContainer = ButterKnife.findById(view, R.id.tuhao_sort_container);
            holder.sortIcon = ButterKnife.findById(view, R.id.tuhao_sort_icon);
            holder.sortText = ButterKnife.findById(view, R.id.tuhao_sort_text);
            holder.vipIcon = ButterKnife.findById(view, R.id.tuhao_vip);
            view.setTag(holder);
        }

        // These params come from the reused or freshly inflated row. Rows past position 10 are
        // set back to the row's own 60dp, since a recycled medal row holds 80dp.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Made visible first because rows past 10 hide it and a recycled row may come from one of
        // those.
        holder.sortContainer.setVisibility(View.VISIBLE);
        if (position == 0) {
            params.height = DisplayUtil.dip2px(context, 80.0F);
            // Medal rows use FIT_CENTER and numbered rows CENTER_CROP; each visible branch sets
            // its own scale type so a recycled row never keeps the other one.
            holder.sortIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.sortIcon.setImageResource(R.mipmap.icon_tuhao_first);
            // Hidden because a recycled numbered row may still show its number.
            holder.sortText.setVisibility(View.GONE);
        } else if (position == 1) {
            params.height = DisplayUtil.dip2px(context, 80.0F);
            holder.sortIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.sortIcon.setImageResource(R.mipmap.icon_tuhao_second);
            holder.sortText.setVisibility(View.GONE);
        } else if (position == 2) {
            params.height = DisplayUtil.dip2px(context, 80.0F);
            holder.sortIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.sortIcon.setImageResource(R.mipmap.icon_tuhao_third);
            holder.sortText.setVisibility(View.GONE);
        } else if (position <= 10) {
            params.height = DisplayUtil.dip2px(context, 60.0F);
            holder.sortIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.sortIcon.setImageResource(R.drawable.common_radius_3_bg_d1d1d1);
            holder.sortText.setVisibility(View.VISIBLE);
            // Ranks are 1-based: position 3 shows 4 and position 10 shows 11.
            holder.sortText.setText(String.valueOf(position+1));
        } else {
            params.height = DisplayUtil.dip2px(context, 60.0F);
            // Only the container is hidden; the icon and text inside keep their old values but
            // cannot be seen.
            holder.sortContainer.setVisibility(View.GONE);
        }
        // Setting the params again makes the row lay out with the new height.
        view.setLayoutParams(params);

        // Gender 2 is female; any other value shows the male icon.
        if (2 == userBrief.getGender()) {
            holder.genderView.setImageResource(R.mipmap.icon_female);
        } else {
            holder.genderView.setImageResource(R.mipmap.icon_male);
        }
        holder.nickname.setText(userBrief.getNickname());

        // VIP levels 1 to 4 each show their own badge; any other level hides it.
        if (1 == userBrief.getVipLevel()) {
            holder.vipIcon.setImageResource(R.mipmap.icon_dashu_silver);
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else if (2 == userBrief.getVipLevel()) {
            holder.vipIcon.setImageResource(R.mipmap.icon_dashu_golden);
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else if (3 == userBrief.getVipLevel()) {
            holder.vipIcon.setImageResource(R.mipmap.icon_dashu_diamond);
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else if (4 == userBrief.getVipLevel()) {
            holder.vipIcon.setImageResource(R.mipmap.icon_dashu_4);
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }
        // Default first so the recycled row does not show the old avatar while the new one loads.
        holder.avatarView.setImageResource(R.mipmap.icon_avatar_default);
        XApplication.getImageLoader().displayImage(userBrief.getAvatar(), holder.avatarView);
        holder.avatarView.setOnClickListener(context);
        holder.avatarView.setTag(userBrief.getViewId());

        holder.location.setText(userBrief.getResidence());
        return view;
    }

    class TuhaoHolder {
        public ImageView avatarView;
        public ImageView genderView;
        public TextView nickname;
        public ImageView vipIcon;
        public TextView location;
        public View sortContainer;
        public TextView sortText;
        public ImageView sortIcon;
    }
}
