/*
 * Shows activity notifications, each a Body, as list rows. getView picks a row builder from
 * getItemViewType, which returns 0 for every position, so every row is built by
 * bindVoiceCommentView. Each builder reuses convertView when one is given and caches its child
 * views in a holder stored in the view's tag. The voice builder parses the Body's fromUser JSON
 * for avatar and nickname, then fills in the avatar, comment text, name and time.
 */
package com.ixvilia.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.model.beans.Body;
import com.ixvilia.im.util.DataUtil;
import com.ixvilia.im.view.PolygonImageView;

import java.util.List;

public class ActiveNotificationListAdapter extends BaseAdapter {
	private Context context;
	private List<Body> list;

	public ActiveNotificationListAdapter(Context context, List<Body> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a row.
		return list == null ? 0 : list.size();
	}

	@Override
	public int getViewTypeCount() {
		// Declares two recycling pools, one per holder layout. getItemViewType must return a value
		// below this count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = null;
		switch (type) {
		case 0:
			view = bindVoiceCommentView(position, convertView, parent);
			break;
		case 1:
			view = bindImageCommentView(position, convertView, parent);
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * Inflates the image_comment layout, or reuses convertView, and makes sure an
	 * ImageNotificationHolder is attached to it.
	 */
	private View bindImageCommentView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.image_comment,
					parent, false);
		}

		// Because two view types are declared, the list only hands back views of the same type, so
		// this cast meets a matching holder class.
		ImageNotificationHolder holder = (ImageNotificationHolder) view
				.getTag();
		if (holder == null) {
			holder = new ImageNotificationHolder();
			holder.avatar = (PolygonImageView) view
					.findViewById(R.id.active_notification_avatar);
			holder.username = (TextView) view
					.findViewById(R.id.active_notification_username);
			holder.label = (TextView) view
					.findViewById(R.id.active_notification_label);
			holder.sex = (ImageView) view
					.findViewById(R.id.active_notification_sex);
			holder.tag = (TextView) view
					.findViewById(R.id.active_notification_tag);
			holder.time = (TextView) view
					.findViewById(R.id.active_notification_time);
			holder.imageView = (ImageView) view
					.findViewById(R.id.active_notification_wish_bg);
			holder.commentContent = (TextView) view
					.findViewById(R.id.active_notification_comment);
			holder.zan = (ImageView) view
					.findViewById(R.id.active_notification_zan);
			holder.content = (TextView) view
					.findViewById(R.id.active_notification_content);
			view.setTag(holder);
		}
		return view;
	}

	/**
	 * Caches the image layout's child views, so findViewById runs only once per inflated row.
	 */
	class ImageNotificationHolder {
		PolygonImageView avatar;
		TextView username;
		TextView label;
		ImageView sex;
		TextView time;
		TextView tag;
		ImageView imageView;
		TextView commentContent;
		ImageView zan;
		TextView content;

	}

	/**
	 * Inflates or reuses the voice_comment layout, then binds the Body at position.
	 */
	private View bindVoiceCommentView(int position, View convertView,
			ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.voice_comment,
					parent, false);
		}
		VoiceNotificationHolder holder = (VoiceNotificationHolder) view
				.getTag();
		if (holder == null) {
			holder = new VoiceNotificationHolder();
			holder.avatar = (PolygonImageView) view
					.findViewById(R.id.active_notification_avatar);
			holder.username = (TextView) view
					.findViewById(R.id.active_notification_username);
			holder.label = (TextView) view
					.findViewById(R.id.active_notification_label);
			holder.sex = (ImageView) view
					.findViewById(R.id.active_notification_sex);
			holder.tag = (TextView) view
					.findViewById(R.id.active_notification_tag);
			holder.time = (TextView) view
					.findViewById(R.id.active_notification_time);
			holder.zan = (ImageView) view
					.findViewById(R.id.active_notification_zan);
			holder.commentContent = (TextView) view
					.findViewById(R.id.active_notification_comment);
			view.setTag(holder);
		}

		// fromUser is a JSON string; for example, {"avatar":"a.png","nickname":"Ann"} gives avatar
		// a.png and the name Ann. A null parse result leaves both as empty strings, while a
		// missing key gives null from getString.
		String fromUserString = list.get(position).getFromUser();
		JSONObject fromUserObj = JSON.parseObject(fromUserString);
		String avatar = "";
		String nickName = "";
		if (fromUserObj != null) {
			avatar = fromUserObj.getString("avatar");
			nickName = fromUserObj.getString("nickname");
		}
		XApplication.getImageLoader().displayImage(avatar, holder.avatar);

		holder.commentContent.setText(list.get(position).getContent());

		holder.username.setText(nickName);
		// The Body's time is formatted by DataUtil.getDateAndMinute.
		holder.time.setText(DataUtil.getDateAndMinute(list.get(position)
				.getTime()));
		return view;

	}

	/**
	 * Caches the voice layout's child views. imageView is never looked up in bindVoiceCommentView,
	 * so it stays null.
	 */
	class VoiceNotificationHolder {
		PolygonImageView avatar;
		TextView username;
		TextView label;
		ImageView sex;
		TextView time;
		TextView tag;
		ImageView imageView;
		TextView commentContent;
		ImageView zan;
	}
}
