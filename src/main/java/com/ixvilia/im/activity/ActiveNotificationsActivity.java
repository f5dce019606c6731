/*
 * Shows the notification list for one session, named by the sessionId intent extra. init loads
 * that session's stored chats, parses each body into a Body row, and requests the brief of the
 * session's target user. The reply arrives on the EventBus and is written back into the stored
 * session. Both opening and leaving the screen clear the session's unread count, and leaving also
 * posts a session-changed event. The right title button wipes the rows and the stored chats;
 * tapping a row opens the sender's profile.
 */
package com.ixvilia.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.BaseActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.adapter.ActiveNotificationListAdapter;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.beans.Body;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.model.db.Chat;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.JSONUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveNotificationsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView listView;
    private List<Chat> chats;
    /**
     * Kept index-aligned with the list positions, which onItemClick relies on. The clear button
     * empties this list but leaves chats as it is.
     */
    private List<Body> dataList;
    private ActiveNotificationListAdapter adapter;
    private String sessionId;
    /**
     * Null when no stored session matches sessionId; the event handler and onStop then skip their
     * session work.
     */
    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_active_notifications);
        listView = (ListView) findViewById(R.id.active_notification_list);
        Button btnRight = getButtonRight();
        setTitle("动态通知");
        btnRight.setText("清空");
        btnRight.setOnClickListener(this);
        init();
    }

    public void init() {
        // Registered before the brief request below, so the screen is already listening when the
        // reply is posted; unload in onDestroy undoes this.
        EventBus.getDefault().register(this);
        sessionId = getIntent().getStringExtra("sessionId");
        // Reads at most 100 chats, from offset 0, ordered by the id column; rows past the first
        // 100 are not shown.
        chats = DatabaseUtils.instance().selectChatsBySessionIdAndSortedByColumn(sessionId, "id", true, 0, 100);
        dataList = new ArrayList<>(chats.size());
        for (int i = 0; i < chats.size(); i++) {
            String bodyStr = chats.get(i).getBody();
            // Each chat body is JSON text and becomes exactly one Body row.
            Body body = JSON.parseObject(bodyStr, Body.class);
            dataList.add(body);
        }
        adapter = new ActiveNotificationListAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        session = DatabaseUtils.instance().getSessionBySessionViewId(sessionId);
        if (session != null) {
            // target_view_id is stored as text, so a non-numeric value makes Long.valueOf throw
            // NumberFormatException.
            MyModel.instance().getUserBrief(Long.valueOf(session.getTarget_view_id()));
        }
    }

    public void unload() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Refreshes the session's title, avatar and extension from the fetched brief and saves it. The
     * event is ignored while session is null, and for the briefs other screens fetch (a chat or
     * profile opened from here).
     */
    public void onEventMainThread(AmayaEvent.MY_USER_BRIEF userBriefEvent) {
        UserBrief userBrief = userBriefEvent.userBrief;
        if (userBrief != null && session != null && String.valueOf(userBrief.getViewId()).equals(session.getTarget_view_id())) {

            session.setAvatar(userBrief.getAvatar());
            session.setTitle(userBrief.getNickname());
            Map<String, String> extension = JSONUtil.parse(session.getExtension(), Map.class);
            // A fresh map holds only the two entries below. A parsed map keeps its other keys and
            // has only these two overwritten.
            if (extension == null) extension = new HashMap<>(4);
            extension.put(Session.EXTENSION_VIP_LEVEL, String.valueOf(userBrief.getVipLevel()));
            extension.put(Session.EXTENSION_GENDER, String.valueOf(userBrief.getGender()));
            session.setExtension(JSONUtil.toJSONString(extension));
            DatabaseUtils.instance().saveSession(session);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Clears by the id taken from the intent, while onStop clears by the stored session's own
        // view id.
        DatabaseUtils.instance().clearUnreadBySessionId(sessionId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (session != null) {
            DatabaseUtils.instance().clearUnreadBySessionId(session.getView_id());
        }
        // Posted with a null payload on every stop, even when no session was found.
        EventBus.getDefault().post(new AmayaEvent.SSESSION_CHANGED(null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unload();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own title-bar clicks first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.base_title_text_right:
                // The rows are emptied before the database delete so the list clears at once.
                // RefreshList(true) then notifies the other EventBus subscribers.
                dataList.clear();
                adapter.notifyDataSetChanged();
                DatabaseUtils.instance().deleteChat(sessionId);
                DatabaseUtils.instance().clearUnreadBySessionId(sessionId);
                EventBus.getDefault().post(new AmayaEvent.RefreshList(true));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // fromUser is itself a JSON string inside the Body. A row whose sender does not parse to
        // an object does nothing when tapped, and a missing viewId opens the profile with 0.
        String fromUser = dataList.get(position).getFromUser();
        JSONObject jsonObject = JSON.parseObject(fromUser);
        if (jsonObject != null) {
            long viewid = jsonObject.getLongValue("viewId");
            Intent intent = new Intent(this, PersonInfoActivity.class);
            intent.putExtra("viewId", viewid);
            startActivity(intent);
        }
    }
}
