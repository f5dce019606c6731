/*
 * Shows the user's group-chat sessions in a list and keeps that list in step with the server and
 * the local database. initOther loads the stored group sessions into the adapter, then
 * updateSessions fetches the server list: it either takes the server list whole or merges it into
 * the stored sessions by view id, saving each to the database. EventBus events for created or
 * changed sessions, received group messages and list refreshes all reload the list from the
 * database. EventBus registration happens in initOther and is undone in unLoad. Tapping a row
 * opens the group chat, and the title bar's right button toggles a stored group-sound setting.
 */
package com.ixvilia.im.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.MultiChatActivity;
import com.ixvilia.im.activity.TuhaoActivity;
import com.ixvilia.im.adapter.MultiSessionListAdapter;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.ChatModel;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.util.CollectionUtils;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MultiSessionFragment extends BaseNewFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = MultiSessionFragment.class.getSimpleName();
    private ListView listView;
    private MultiSessionListAdapter adapter;
    /**
     * Backs the adapter and is indexed by row position in onItemClick. Whenever it is replaced,
     * adapter.setList must be called with the new list so positions stay aligned.
     */
    private List<Session> sessions;

    public MultiSessionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.setContentLayout(R.layout.fragment_multisession);
        listView = (ListView) view.findViewById(R.id.multisession_list);
        // initOther sets a listener on listView, so the lookup above must run before it.
        initSubView();
        initOther();
        return view;
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        setTitle("群聊");

        setImageButtonLeft(R.mipmap.icon_sort, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TuhaoActivity.class);
                getActivity().startActivity(intent);
            }
        });

        setImageButtonRight(R.mipmap.icon_more, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Defaults to 1 when never stored. Choosing the single menu item writes 0 when the
                // value is 1 and 1 otherwise, so 1 is the "sound on" state.
                final int mchatSoundPreference = SharedPrefrenceUtil.getInt(XApplication.getContext(),
                        SharedPrefrenceUtil.KEY_MY_LIKE_MCHAT_SOUND, 1);
                List<String> items = new ArrayList<String>(1);
                if (mchatSoundPreference == 1) {
                    items.add("关闭群消息声音");
                } else {
                    items.add("打开群消息声音");
                }
                DialogUtil.getListDialog(getActivity(), "",
                        items,
                        new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which,
                                                    CharSequence text) {
                                dialog.dismiss();
                                // The menu has exactly one item, so index 0 is the only selection.
                                // The value compared is the one read when the menu opened. For
                                // example, a stored 1 leads to writing 0.
                                if (which == 0) {
                                    if (mchatSoundPreference == 1) {
                                        Toast.makeText(getActivity(), "群声音已 “关闭”", Toast.LENGTH_SHORT).show();
                                        SharedPrefrenceUtil.putInt(XApplication.getContext(),
                                                SharedPrefrenceUtil.KEY_MY_LIKE_MCHAT_SOUND, 0);
                                    } else {
                                        Toast.makeText(getActivity(), "群声音已 “打开”", Toast.LENGTH_SHORT).show();
                                        SharedPrefrenceUtil.putInt(XApplication.getContext(),
                                                SharedPrefrenceUtil.KEY_MY_LIKE_MCHAT_SOUND, 1);
                                    }
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void initOther() {
        super.initOther();
        // Paired with the unregister in unLoad. Each onEventMainThread method below receives its
        // event type on the main thread.
        EventBus.getDefault().register(this);
        listView.setOnItemClickListener(this);
        // Stored rows are shown at once; updateSessions then brings them up to date from the
        // server.
        sessions = DatabaseUtils.instance().selectSessionListByType(Session.SESSION_TYPE_CHAT_GROUPS);
        adapter = new MultiSessionListAdapter(getActivity(), sessions);
        listView.setAdapter(adapter);
        updateSessions();
    }

    /**
     * With no cached sessions, a loading dialog is shown and the server list replaces the field.
     * Otherwise the server data is merged into the existing Session objects so the adapter keeps
     * the same list instance.
     */
    public void updateSessions() {
        if (CollectionUtils.isEmpty(sessions)) {
            DialogUtil.showLodingView(getContext(), "获取中...");
            ChatModel.instance().fetchMultiSessionList(new ChatModel.SESSION_MULTI_LIST_FETCH_CALLBACK() {
                @Override
                public void success(List<Session> newSessions) {
                    // The list from the server becomes the adapter's list, and every entry is also
                    // saved to the database.
                    sessions = newSessions;
                    for (Session session : newSessions) {
                        DatabaseUtils.instance().saveSession(session);
                    }
                    DialogUtil.dismissLodingView();
                    adapter.setList(sessions);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            ChatModel.instance().fetchMultiSessionList(new ChatModel.SESSION_MULTI_LIST_FETCH_CALLBACK() {
                @Override
                public void success(List<Session> newSessions) {
                    // Merge by view id. Suppose the old list is [A, B] and the server returns [B,
                    // C]. B's title, avatar, type and notice are copied onto the old B, which is
                    // saved. C is saved to the database only, so the list shows A and B until
                    // refresh reloads from the database.
                    for (Session newModelSession : newSessions) {
                        boolean hasUpdate = false;
                        // The inner loop does not stop at the first match, so every old session
                        // with an equal view id is updated and saved.
                        for (Session oldModelSession : sessions) {
                            //同步整理过的news session
                            if (newModelSession.getView_id().equals(oldModelSession.getView_id())) {
                                oldModelSession.setTitle(newModelSession.getTitle());
                                oldModelSession.setAvatar(newModelSession.getAvatar());
                                oldModelSession.setType(newModelSession.getType());
                                String newestNotice = newModelSession.getExtObject().getString(Session.EXTENSION_NOTICE);
                                // An empty notice from the server leaves the stored notice
                                // unchanged instead of clearing it.
                                if (StringUtil.isNotEmpty(newestNotice)) {
                                    oldModelSession.updateExtension(Session.EXTENSION_NOTICE, newestNotice);
                                }

                                DatabaseUtils.instance().saveSession(oldModelSession);
                                hasUpdate = true;
                            }
                        }
                        if (!hasUpdate) {
                            DatabaseUtils.instance().saveSession(newModelSession);
                        }
                    }
                    // The same list instance is passed back; its elements were changed in place
                    // above.
                    adapter.setList(sessions);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void unLoad() {
        super.unLoad();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the list from the database, which also picks up sessions that the merge saved but
     * did not add to the in-memory list.
     */
    private void refresh() {
        this.sessions = DatabaseUtils.instance().selectSessionListByType(Session.SESSION_TYPE_CHAT_GROUPS);
        adapter.setList(sessions);
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(AmayaEvent.MSESSION_CREATED sessionCreateEvent) {
        refresh();
    }

    public void onEventMainThread(AmayaEvent.MSESSION_CHANGED changeSessionEvent) {
        refresh();
    }

    public void onEventMainThread(AmayaEvent.MCHAT_RECEIVED receiveMessageEvent) {
        refresh();
    }

    public void onEventMainThread(AmayaEvent.RefreshList refreshEvent) {
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid because the adapter was last given this same sessions list.
        Session session = sessions.get(position);
        // Sessions of the invalid type only show a toast and never open a chat.
        if (Session.SESSION_TYPE_INVALID == session.getType()) {
            Toast.makeText(getActivity(), "下一版本开放", Toast.LENGTH_SHORT).show();
        } else {
            Intent chatIn = new Intent(getActivity(), MultiChatActivity.class);
            chatIn.putExtra("sessionViewId", session.getView_id());
            startActivity(chatIn);
        }
    }
}
