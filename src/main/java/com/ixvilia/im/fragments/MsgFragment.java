/*
 * Shows the chat session list from the local database and keeps it current by reloading on
 * EventBus events. The fragment registers on the default EventBus in initOther and unregisters in
 * onDestroyView. Each handled event calls refresh, which rebuilds the list through getSessions and
 * passes it to the adapter. A long press deletes a session after a choice dialog, a tap opens the
 * notifications screen or a chat, and the title's more button toggles the stored message sound
 * setting.
 */
package com.ixvilia.im.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.ActiveNotificationsActivity;
import com.ixvilia.im.activity.ChatActivity;
import com.ixvilia.im.adapter.MsgListAdapter;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.beans.Dating;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.util.CollectionUtils;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MsgFragment extends BaseNewFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	/**
	 * The click handlers look items up here by the position the ListView reports, so this must
	 * stay the list last given to the adapter.
	 */
	private List<Session> sessions ;
	private MsgListAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		this.setContentLayout(R.layout.fragment_msg);
		
		listView = (ListView) view.findViewById(R.id.msg_list_view);

		// Opens a one-item dialog whose text depends on the stored sound setting, which defaults
		// to 1 (on). For example, with 1 stored it shows 关闭消息声音, and choosing it stores 0, so the
		// next tap shows 打开消息声音.
		setImageButtonRight(R.mipmap.icon_more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final List<String> items = new ArrayList<String>(2);
				final int mchatSoundPreference = SharedPrefrenceUtil.getInt(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_SOUND_SCHAT, 1);
				
				if(mchatSoundPreference == 1){
					items.add("关闭消息声音");
				}else {
					items.add("打开消息声音");
				}
				DialogUtil.getListDialog(MsgFragment.this.getActivity(), "", items, new MaterialDialog.ListCallback(){
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
						dialog.dismiss();
						// which is 0 for the only item. The new value comes from the setting
						// captured when the button was tapped.
						if(which == 0){
							if(mchatSoundPreference == 1){
								Toast.makeText(MsgFragment.this.getActivity(), "消息声音已 “关闭”", Toast.LENGTH_SHORT).show();
								SharedPrefrenceUtil.putInt(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_SOUND_SCHAT, 0);
							}else{
								Toast.makeText(MsgFragment.this.getActivity(), "消息声音已 “打开”", Toast.LENGTH_SHORT).show();
								SharedPrefrenceUtil.putInt(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_SOUND_SCHAT, 1);
							}
						}
					}
				});
			}
		});
		// initOther attaches its listeners and the adapter to listView, so listView must be found
		// first.
		initSubView();
		initOther();

		return view;
	}
	

	@Override
	protected void initOther() {
		super.initOther();
		// Registration happens on every onCreateView and is undone in onDestroyView.
		EventBus.getDefault().register(this);
		this.setTitle("消息");
		this.hideButtonLeft();
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);

		sessions = getSessions();
		
		adapter = new MsgListAdapter(getActivity(), sessions);
		listView.setAdapter(adapter);
		
	}

	private void unload() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unload();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Reloads from the database on every event instead of patching the list, so the order set by
	 * getSessions is applied again.
	 */
	private void refresh() {
		sessions = getSessions();
		adapter.setList(sessions);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取session列表
	 */
	private List<Session> getSessions() {
		
		// Sessions with dating status 2 move to the front, and the others keep database order.
		// The query gives null while no session was ever stored (no table yet).
		List<Session> storedSessions = DatabaseUtils.instance().selectSessionListByType(Session.SESSION_TYPE_CHAT_SIGLES);
		// A new list is returned even when the query gives null or nothing, so callers never
		// receive null.
		List<Session> sessionsNew = new ArrayList<Session>();
		if (CollectionUtils.isNotEmpty(storedSessions)) {
			// Each agreed session is inserted at index 0, so agreed sessions end up in reverse
			// database order. For example, A (status 0), B (agreed), C (agreed) yields C, B, A.
			for (Session session : storedSessions) {
				int status = session.getDatingStatus();
				if (status > 0) {
					if (status == Dating.DATING_AGREE) {
						sessionsNew.add(0, session);
						continue;
					}
				}
				sessionsNew.add(session);
			}
		}
		return sessionsNew;
	}

	/**
	 * 创建session事件
	 * @param sessionCreateEvent
	 */
	public void onEventMainThread(AmayaEvent.SSESSION_CREATED sessionCreateEvent){
		refresh();
	}
	/**
	 * 更新session事件
	 * @param changeSessionEvent
	 */
	public void onEventMainThread(AmayaEvent.SSESSION_CHANGED changeSessionEvent){
		refresh();
	}
	
	/**
	 * A method named onEventMainThread is called by this EventBus on the main thread, so refresh
	 * can update the adapter directly. Received messages and offline messages both rebuild the
	 * list.
	 */
	public void onEventMainThread(AmayaEvent.SCHAT_RECEIVED receiveMessageEvent){
		refresh();
	}
	
	public void onEventMainThread(AmayaEvent.SCHAT_UNLINEMESSAGE receiveMessageEvent){
		refresh();
	}
	

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The session is taken when the dialog opens, so a refresh while it is open (a message
		// reordering the list) does not change which one goes. Choosing "删除" removes the
		// session and its chats from the database, then from the list.
		final Session session = sessions.get(position);
		AlertDialog.Builder alertBuilderItem = new AlertDialog.Builder(getActivity());
		alertBuilderItem.setItems(new String[] { "删除", "取消" }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					DatabaseUtils.instance().deleteSessionBySessionViewId(session.getView_id());
					DatabaseUtils.instance().deleteChat(session.getView_id());
					sessions.remove(session);
					adapter.notifyDataSetChanged();
					// This event also reaches this fragment's own handler, which reloads the list
					// from the database.
					EventBus.getDefault().post(new AmayaEvent.SSESSION_CHANGED(null));
					break;
				case 1:
					dialog.dismiss();
					break;
				default:
					break;

				}

			}
		});

		alertBuilderItem.show();

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A notice session opens the notifications screen with its id. Any other type has its
		// unread count cleared first, then the chat opens.
		if (sessions.get(position).getType() == Session.SESSION_TYPE_NOTICE) {
			Intent intent = new Intent(getActivity(), ActiveNotificationsActivity.class);
			intent.putExtra("sessionId", sessions.get(position).getView_id());
			startActivity(intent);
		} else {
			DatabaseUtils.instance().clearUnreadBySessionId(sessions.get(position).getView_id());
			Intent chatIn = new Intent(getActivity(), ChatActivity.class);
			chatIn.putExtra("userName", sessions.get(position).getTitle());
			// Long.decode parses the stored target id string. A non-numeric id throws
			// NumberFormatException before the chat starts.
			chatIn.putExtra("userId", Long.decode(sessions.get(position).getTarget_view_id()));
			chatIn.putExtra("avatar", sessions.get(position).getAvatar());
			startActivity(chatIn);
		}
	}
}
