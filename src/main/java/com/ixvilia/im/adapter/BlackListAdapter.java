/*
 * Shows blocked users in a list. Each row is inflated from black_list_item or recycled, keeps its
 * child views in a BlackHolder tag, and is filled with the user's avatar, nickname and creation
 * time.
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
import com.ixvilia.im.model.beans.User;
import com.ixvilia.im.util.DataUtil;
import com.ixvilia.im.view.PolygonImageView;

import java.util.List;

public class BlackListAdapter extends BaseAdapter {
	private Context context;
	private List<User> list;

	public BlackListAdapter(Context context, List<User> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null.
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from each User's getViewId rather than from the row position.
		return list.get(position).getViewId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.black_list_item, parent, false);
		}
		
		BlackHolder holder = (BlackHolder) view.getTag();
		if(holder == null) {
			holder = new BlackHolder();
			holder.avatar = (PolygonImageView) view.findViewById(R.id.black_avatar);
			holder.sex = (ImageView) view.findViewById(R.id.black_sex);
			holder.tag = (TextView) view.findViewById(R.id.black_tag);
			holder.time = (TextView) view.findViewById(R.id.black_time);
			holder.userName = (TextView) view.findViewById(R.id.black_username);
			view.setTag(holder);
		}
		
		XApplication.getImageLoader().displayImage(list.get(position).getAvatar(), holder.avatar);
		// The time line is a fixed block-time label followed by the user's createTime, formatted
		// by DataUtil.getDateAndMinute.
		holder.time.setText("拉黑时间："+DataUtil.getDateAndMinute(list.get(position).getCreateTime()));
		holder.userName.setText(list.get(position).getNickname());
		return view;
	}

	
	/**
	 * Caches the row's child views. sex and tag are looked up, but getView sets nothing on them.
	 */
	class BlackHolder {
		PolygonImageView avatar;
		ImageView sex;
		TextView userName;
		TextView time;
		TextView tag;
	}
}
