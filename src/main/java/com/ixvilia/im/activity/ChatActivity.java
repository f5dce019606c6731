/*
 * Runs a one-to-one chat screen for the user id passed in the intent. It finds the stored session,
 * or asks ChatModel to create one and finishes setup when SSESSION_CREATED arrives. It then loads
 * stored messages into a list adapter, pages older ones in on pull-down and appends messages
 * delivered over EventBus. Outgoing text and images pass through sendAndSaveMsg, which stores a
 * message and sends its JSON over the web socket when the session type, the sender and the last
 * chat-permission result allow it; otherwise it opens purchase or upgrade dialogs. It also manages
 * the emoji and extra panels against the soft keyboard, a dating banner, red packet dialogs and a
 * back flow that can ask for a dating decision.
 */
package com.ixvilia.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.common.WebViewActivity;
import com.ixvilia.im.activity.common.listener.BaseActivityWithKeyBoardDetective;
import com.ixvilia.im.adapter.ChatListAdapter;
import com.ixvilia.im.adapter.DefaultPagerAdapter;
import com.ixvilia.im.fragments.FaceFragment;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.AmayaModel;
import com.ixvilia.im.model.AuthModel;
import com.ixvilia.im.model.ChatModel;
import com.ixvilia.im.model.ChatMsg;
import com.ixvilia.im.model.FaceClickEvent;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.RedpacketModel;
import com.ixvilia.im.model.beans.Body;
import com.ixvilia.im.model.beans.Dating;
import com.ixvilia.im.model.beans.FaceImages;
import com.ixvilia.im.model.beans.Redpacket;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.model.db.Chat;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.service.WebSocketService;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.EncryptUtils;
import com.ixvilia.im.util.GalleryFinalUtil;
import com.ixvilia.im.util.ImageUtil;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.SharedPrefrenceUtil;
import com.ixvilia.im.util.StringUtil;
import com.ixvilia.im.util.UUIDGenerator;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Acts as its own listener for face pager page changes, list item clicks and list touches. Clicks
 * and text changes go through click and text-change methods that it overrides from the base class
 * and passes on to it.
 */
public class ChatActivity extends BaseActivityWithKeyBoardDetective implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, View.OnTouchListener {

    public static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Vertical distance, in MotionEvent.getY units, that a drag on the list must exceed in either
     * direction before panels and keyboard are hidden. Example: with a stored Y of 200, a move to
     * 184 (distance -16) hides them, and a move to 190 (distance -10) does not.
     */
    public static final int touchMoveDistance = 15;

    /**
     * Static, so every instance of this screen shares it, including a second chat opened on top
     * for the service account. It changes only when a move passes the threshold, so the first
     * qualifying move is measured from 0 or from the last value any instance stored.
     */
    public static double mPreviousY = 0;
    /**
     * Id of the other party. It is looked up as a session, sent with permission checks, blocking,
     * evaluation and dating fetches, and compared as a string with the target id of session
     * events.
     */
    private long userViewId;
    /**
     * Null until the database lookup finds it or SSESSION_CREATED delivers it. Most handlers check
     * it first, and sendAndSaveMsg only shows an error toast while it is null.
     */
    private Session session;
    /**
     * Last JSON result delivered by AUTH_CHAT_ABLE. While it is null, sendAndSaveMsg sends without
     * asking; once set, its type field chooses between sending and one of several dialogs.
     */
    private JSONObject authData;
    /**
     * Dating fetched for this user, or null after a failed fetch. It drives the banner, decides
     * whether back asks for a decision, and its status is written into the session on unload.
     */
    private Dating datingData;

    private TextView sender;
    private ListView chatListView;
    private EditText editor;

    private ImageView faceButton;
    private ImageView moreButton;

    private ImageButton redpacketButton;

    private RelativeLayout faceBoard;
    private RelativeLayout moreBoard;

    private ImageButton albumButton;

    private View evaluteButton;

    private PtrFrameLayout mPtrFrameLayout;

    private PhotoView bigPhotoView;
    private PhotoViewAttacher bigPhotoViewAttacher;

    private ViewPager facePager;
    private CirclePageIndicator facePagerIndicator;
    private Map<String, Integer> faceMap;

    private ChatListAdapter chatListAdapter;
    /**
     * Messages in display order, oldest first. Loading and paging replace the whole list, so each
     * replacement is followed by setChatList on the adapter; appends in place only need
     * notifyDataSetChanged.
     */
    private List<ChatMsg> chatList;

    public ChatActivity() {
    }

    /**
     * Only stores the id. onCreate overwrites it from the intent, so a value set here does not
     * survive onCreate.
     */
    public ChatActivity(long userViewId) {
        this.userViewId = userViewId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_chat);

        Intent intent = getIntent();
        // A missing extra gives 0, and the session lookup in initOther then runs with 0.
        userViewId = intent.getLongExtra("userId", 0l);

        // Order matters: initOther attaches listeners to views and adapters to the widgets that
        // initSubView looks up.
        initSubView();
        initOther();
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.chat_list_ptr);

        chatListView = (ListView) findViewById(R.id.chat_list);

        faceButton = (ImageView) findViewById(R.id.view_control_bar_smile);
        faceBoard = (RelativeLayout) findViewById(R.id.chat_face_viewpager_container);

        moreButton = (ImageView) findViewById(R.id.view_control_bar_more);
        moreBoard = (RelativeLayout) findViewById(R.id.view_control_more_container);

        editor = (EditText) findViewById(R.id.view_control_bar_editor);
        redpacketButton = (ImageButton) findViewById(R.id.view_control_more_redpacket);
        sender = (TextView) findViewById(R.id.view_control_bar_sender);
        albumButton = (ImageButton) findViewById(R.id.view_control_more_album);
        facePager = (ViewPager) findViewById(R.id.chat_face_viewpager);
        facePagerIndicator = (CirclePageIndicator) findViewById(R.id.chat_face_viewpager_indicator);

        // Its clicks reach onClick under the container id and open the evaluation dialog. Its
        // visibility is later set by the user-brief handler and by a successful dating fetch.
        evaluteButton = findViewById(R.id.chat_evalute_container);
        evaluteButton.setOnClickListener(this);
        bigPhotoView = (PhotoView) findViewById(R.id.bigPhotoView);
        bigPhotoViewAttacher = new PhotoViewAttacher(bigPhotoView);
        // A tap anywhere on the enlarged photo hides it and restores the title bar that
        // onItemClick hid when it opened the photo.
        bigPhotoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                bigPhotoView.setVisibility(View.GONE);
                showTitle();
            }
        });
        bigPhotoViewAttacher.setScaleType(ImageView.ScaleType.CENTER);

    }

    @Override
    protected void initOther() {
        super.initOther();

        // Registers this activity, through the listener that the keyboard-detecting base class
        // implements, for layout passes of the content view.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        moreButton.setOnClickListener(this);
        editor.setOnClickListener(this);
        sender.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        redpacketButton.setOnClickListener(this);

        // Maps each emoji text key to its drawable id. setFaceEditText searches it in the other
        // direction, from a clicked drawable id back to its key.
        faceMap = FaceImages.getFaceMap();

        // Builds five emoji pages, one per FaceImages list. Each page gets its ids under "face"
        // and the keyboard height at this moment under "height". The casts need the lists to be
        // ArrayList instances, and any other List type throws ClassCastException here.
        FaceFragment fragment1 = new FaceFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putIntegerArrayList("face", (ArrayList<Integer>) FaceImages.getList1());
        bundle1.putInt("height", getKeyboardHeight());
        fragment1.setArguments(bundle1);

        FaceFragment fragment2 = new FaceFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putIntegerArrayList("face", (ArrayList<Integer>) FaceImages.getList2());
        bundle2.putInt("height", getKeyboardHeight());
        fragment2.setArguments(bundle2);

        FaceFragment fragment3 = new FaceFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putIntegerArrayList("face", (ArrayList<Integer>) FaceImages.getList3());
        bundle3.putInt("height", getKeyboardHeight());
        fragment3.setArguments(bundle3);

        FaceFragment fragment4 = new FaceFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putIntegerArrayList("face", (ArrayList<Integer>) FaceImages.getList4());
        bundle4.putInt("height", getKeyboardHeight());
        fragment4.setArguments(bundle4);

        FaceFragment fragment5 = new FaceFragment();
        Bundle bundle5 = new Bundle();
        bundle5.putIntegerArrayList("face", (ArrayList<Integer>) FaceImages.getList5());
        bundle5.putInt("height", getKeyboardHeight());
        fragment5.setArguments(bundle5);

        List<Fragment> listFragments = new ArrayList<Fragment>();
        listFragments.add(fragment1);
        listFragments.add(fragment2);
        listFragments.add(fragment3);
        listFragments.add(fragment4);
        listFragments.add(fragment5);

        DefaultPagerAdapter pagerAdapter = new DefaultPagerAdapter(getSupportFragmentManager(), listFragments);
        facePager.setAdapter(pagerAdapter);
        // The page-change callbacks below are empty; the indicator attached next tracks the pager
        // by itself.
        facePager.addOnPageChangeListener(this);

        facePagerIndicator.setViewPager(facePager);
        facePagerIndicator.setFillColor(getResources().getColor(R.color.gray_a1a1a1));

        // Empty list so handlers that touch chatList before a session exists have something to
        // work on; loading replaces it.
        chatList = new ArrayList<ChatMsg>(64);

        // onTextChanged swaps the more button for the send button while the editor has text.
        editor.addTextChangedListener(this);
        editor.requestFocus();

        chatListView.setOnItemClickListener(this);
        chatListView.setOnTouchListener(this);

        // Paired with the unregister in unload, which onDestroy calls. With this EventBus version,
        // methods named onEventMainThread are found by name and run on the main thread.
        EventBus.getDefault().register(this);

        // Two paths follow. A stored session is loaded at once and gets the pull-to-refresh
        // handler. Otherwise a session is requested, and the SSESSION_CREATED handler does a
        // shorter version of the loading without installing a refresh handler.
        session = DatabaseUtils.instance().getSessionByUserViewId(userViewId);
        if (session != null) {
            //用户聊天
            setTitle(session.getTitle());
            // An empty chat id is the anchor for the first page; pull-down paging passes the
            // oldest loaded chat id instead.
            chatList = this.loadDataBySessionIdAndLastChatId(session.getView_id(), "");
            chatListAdapter = new ChatListAdapter(ChatActivity.this, chatList, session);
            chatListView.setAdapter(chatListAdapter);
            // With one row or none there is nothing to scroll; otherwise the last row, the newest
            // message, is selected.
            if (chatListAdapter.getCount() > 1) {
                chatListView.setSelection(chatListAdapter.getCount() - 1);
            }
            chatListAdapter.notifyDataSetChanged();

            MaterialHeader header = new MaterialHeader(ChatActivity.this);
            PtrFrameLayout.LayoutParams layoutParams = new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            header.setLayoutParams(layoutParams);
            header.setPtrFrameLayout(mPtrFrameLayout);
            // The header stays at least 100 ms and takes 500 ms to close; the delayed redraw in
            // onRefreshBegin waits the same 500 ms.
            mPtrFrameLayout.setLoadingMinTime(100);
            mPtrFrameLayout.setDurationToCloseHeader(500);
            mPtrFrameLayout.setHeaderView(header);
            mPtrFrameLayout.addPtrUIHandler(header);
            mPtrFrameLayout.autoRefresh(false);
            mPtrFrameLayout.setPinContent(false);
            mPtrFrameLayout.setBackgroundColor(0xfff1f1f1);
            mPtrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Tests whether the list itself, not the content argument, can still be pulled
                    // down, so paging starts only when the list is at its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, chatListView, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // The oldest loaded message anchors the query, so nothing is fetched while the
                    // list is empty; the refresh ends either way.
                    if (chatList.size() > 0) {
                        ChatMsg chatMsg = chatList.get(0);
                        // The oldest loaded message is the anchor for the next older page.
                        final List<Chat> chatDBList = DatabaseUtils.instance().selectChatList(session.getView_id(), chatMsg.getChatId());
                        // Builds a new list with the fetched rows in reverse of the query's order,
                        // followed by the loaded messages. Example: loaded [m5, m6] and a query
                        // result of [a, b, c] give [c, b, a, m5, m6]. The adapter gets the new
                        // list at once but is redrawn only when the delayed task runs.
                        List<ChatMsg> newChatList = new ArrayList<ChatMsg>(chatList.size() + chatDBList.size());
                        for (int i = chatDBList.size() - 1; i >= 0; i--) {
                            newChatList.add(chatDBList.get(i).chatToChatMsg());
                        }
                        for (ChatMsg loadedMsg : chatList) {
                            newChatList.add(loadedMsg);
                        }
                        chatList = newChatList;
                        chatListAdapter.setChatList(chatList);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatListAdapter.notifyDataSetChanged();
                                // A page of 10 or more rows is treated as possibly not the last; a
                                // shorter page also shows a toast saying the last message was
                                // reached. Both cases jump to the top row.
                                if (chatDBList.size() >= 10) {
                                    chatListView.setSelection(0);
                                } else {
                                    chatListView.setSelection(0);
                                    Toast.makeText(ChatActivity.this, "最后一条", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 500);
                    }
                    // Runs straight away, so the header starts closing before the delayed redraw,
                    // and it also runs when the list is empty and nothing was fetched.
                    mPtrFrameLayout.refreshComplete();
                }
            });
            //获取状态
            MyModel.instance().getUserBrief(userViewId);
            //获取可以聊天
            if (1 != session.getType()) {
                AuthModel.instance().checkChatAble(userViewId, session.getView_id());
            }
        } else {
            //本地没有会话则创建
            ChatModel.instance().createAndSaveSessionByUserViewId(userViewId);
        }

        chatListView.setOnTouchListener(this);

        // The menu is rebuilt on every tap, so the sound item shows the stored preference (1 on, 0
        // off, default 1). The nationwide block item appears only for users with a VIP level of 1
        // or more.
        this.setImageButtonRight(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mchatSoundPreference = SharedPrefrenceUtil.getInt(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_SOUND_SCHAT, 1);
                List<String> items = new ArrayList<String>(2);
                items.add("清空消息");
                if (mchatSoundPreference == 1) {
                    items.add("关闭消息声音");
                } else {
                    items.add("打开消息声音");
                }
                items.add("拉黑并举报Ta");
                if (XApplication.getCurrentUser().getVipLevel() >= 1) {
                    items.add("全网拉黑(大叔特权)");
                }
                DialogUtil.getListDialog(ChatActivity.this, "", items,
                        new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                                dialog.dismiss();
                                // Indexes follow the order the items were added: 0 clears, 1
                                // toggles sound, 2 blocks and reports, and 3 blocks nationwide.
                                // Index 3 exists only when the VIP item was added.
                                if (which == 0) {
                                    if (session != null) {
                                        // Deletes the stored rows and clears the shown list in
                                        // place. The session check also ensures the adapter
                                        // exists, because both are set on the same paths.
                                        DatabaseUtils.instance().deleteChat(session.getView_id());
                                        chatList.clear();
                                        chatListAdapter.setChatList(chatList);
                                        chatListAdapter.notifyDataSetChanged();
                                        Toast.makeText(ChatActivity.this, "消息已“清空”", Toast.LENGTH_SHORT).show();
                                    }

                                } else if (which == 1) {
                                    //开关声音
                                    if (mchatSoundPreference == 1) {
                                        Toast.makeText(ChatActivity.this, "消息声音已 “关闭”", Toast.LENGTH_SHORT).show();
                                        SharedPrefrenceUtil.putInt(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_SOUND_SCHAT, 0);
                                    } else {
                                        Toast.makeText(ChatActivity.this, "消息声音已 “打开”", Toast.LENGTH_SHORT).show();
                                        SharedPrefrenceUtil.putInt(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_SOUND_SCHAT, 1);
                                    }

                                } else if (which == 2) {
                                    // The second argument separates a plain block (0) from a
                                    // nationwide one (1).
                                    MyModel.instance().addBlack(userViewId, 0);
                                    Toast.makeText(ChatActivity.this, "已拉黑", Toast.LENGTH_SHORT).show();

                                } else if (which == 3) {
                                    MyModel.instance().addBlack(userViewId, 1);
                                    DialogUtil.getSuccessAlertDialog(ChatActivity.this, "拉黑成功", "已经全网拉黑,客服核实后会给予Ta “封号” 处理").show();

                                }
                            }
                        }
                );
            }
        });

        // The result of back() is ignored here. When a dating decision is pending, the dialog
        // opens and the screen stays.
        this.setImageButtonLeft(R.mipmap.icon_previouspage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        //获取红包约会
        ChatModel.instance().fetchDating(userViewId, new AmayaModel.SUCCESS<Dating>() {
            @Override
            public void success(Dating entity) {
                datingData = entity;
                updateDatingView(entity);
                evaluteButton.setVisibility(View.GONE);
            }
        }, new AmayaModel.ERROR() {

            @Override
            public void error(int code, String errorMsg) {
                datingData = null;
                updateDatingView(null);
            }
        });


    }

    /**
     * Saves the dating status into the session's extension only when a dating was loaded. It then
     * clears the session's unread count and posts SSESSION_CHANGED for subscribers. Without a
     * session it only unregisters from EventBus.
     */
    private void unload() {
        if (session != null) {
            if (datingData != null) {
                session.updateExtension(Session.EXTENSION_DATING_STATUS, datingData.getStatus());
                DatabaseUtils.instance().saveSession(session);
            }
            DatabaseUtils.instance().clearUnreadBySessionId(session.getView_id());
            EventBus.getDefault().post(new AmayaEvent.SSESSION_CHANGED(session));
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.unload();
    }

    /**
     * Returns a new list in reverse of the query's order, or an empty list with capacity 64 when
     * the query gives null or nothing, so callers never receive null. Example: a query result of
     * [c, b, a] becomes [a, b, c].
     */
    private List<ChatMsg> loadDataBySessionIdAndLastChatId(String sessionId, String chatId) {
        List<Chat> chats = DatabaseUtils.instance().selectChatList(sessionId, chatId);
        List<ChatMsg> chatMsgs = null;
        if (chats != null && chats.size() > 0) {
            chatMsgs = new ArrayList<ChatMsg>(chats.size());
            for (int i = chats.size() - 1; i >= 0; i--) {
                chatMsgs.add(chats.get(i).chatToChatMsg());
            }
        }
        if (chatMsgs == null) {
            chatMsgs = new ArrayList<ChatMsg>(64);
        }
        return chatMsgs;
    }

    /**
     * 更新用户头像和标题
     *
     * @param userBriefEvent
     */
    public void onEventMainThread(AmayaEvent.MY_USER_BRIEF userBriefEvent) {
        UserBrief userBrief = userBriefEvent.userBrief;
        if (userBrief != null && session != null) {
            if (userBrief.getViewId() == StringUtil.toLongValue(session.getTarget_view_id())) {
                //更新头像
                session.setAvatar(userBrief.getAvatar());
                //更新标题
                session.setTitle(userBrief.getNickname());
                session.updateExtensionByUserBrief(userBriefEvent.userBrief);
                DatabaseUtils.instance().saveSession(session);
                if (userBrief.getGender() == 2 && XApplication.getCurrentUser().getGender() == 1) {
                    if (userBrief.getEvaluated() == 1) {
                        evaluteButton.setVisibility(View.GONE);
                    } else {
                        evaluteButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    /**
     * 创建Session的时候需要获取用户信息
     *
     * @param sessionEvent
     */
    public void onEventMainThread(AmayaEvent.SSESSION_CREATED sessionEvent) {
        if (sessionEvent.session != null && String.valueOf(userViewId).equals(sessionEvent.session.getTarget_view_id())) {
            this.session = sessionEvent.session;
            if (String.valueOf(userViewId).equals(session.getTarget_view_id())) {
                //获取可以聊天
                if (1 != session.getType()) {
                    AuthModel.instance().checkChatAble(userViewId, session.getView_id());
                }
                //用户聊天
                setTitle(session.getTitle());
                chatList = this.loadDataBySessionIdAndLastChatId(session.getView_id(), "");
                chatListAdapter = new ChatListAdapter(ChatActivity.this, chatList, session);
                chatListView.setAdapter(chatListAdapter);
                chatListView.setSelection(0);
                //获取用户信息
                MyModel.instance().getUserBrief(userViewId);
            }
        }
    }

    /**
     * Matches the session with endsWith on the session id. For the current user's own messages,
     * images are dropped because the upload flow already added their row. Other types are matched
     * by chat id: a matching row is marked successful and returns without a redraw, otherwise the
     * message is appended. Example: sending "hi" adds a SENDING row, and its echo with the same id
     * flips that row to SUCCESS.
     */
    public void onEventMainThread(AmayaEvent.SCHAT_RECEIVED receiveMessageEvent) {
        ChatMsg chatMsg = receiveMessageEvent.chatMsg;
        if (chatMsg != null && session != null && chatMsg.getSessionId() != null && chatMsg.getSessionId().endsWith(session.getView_id())) {
            if (chatMsg.getAppUserId() == XApplication.getCurrentUser().getViewId()) {
                if (chatMsg.getType().intValue() == Chat.TYPE_CHAT_IMG) return;
                //自己消息
                for (ChatMsg cm : chatList) {
                    if (cm.getChatId().equals(chatMsg.getChatId())) {
                        cm.setStatus(Chat.CHAT_STATUS_SUCCESS);
                        return;
                    }
                }
                chatList.add(chatMsg);
            } else {
                chatList.add(chatMsg);
            }
            chatListAdapter.notifyDataSetChanged();
            if (chatList.size() > 0) {
                listViewToLast();
            }
        }
    }

    /**
     * Reloads the newest page for this session from the database instead of appending, then
     * selects past the last row. Older pages loaded by pull-down are no longer in the list
     * afterwards.
     */
    public void onEventMainThread(AmayaEvent.SCHAT_UNLINEMESSAGE lastMsg) {
        ChatMsg chatMsg = lastMsg.chatMsg;
        if (chatMsg != null && session != null && chatMsg.getSessionId() != null && chatMsg.getSessionId().endsWith(session.getView_id())) {
            chatList = this.loadDataBySessionIdAndLastChatId(session.getView_id(), "");
            chatListAdapter.setChatList(chatList);
            chatListAdapter.notifyDataSetChanged();
            chatListView.setSelection(chatListAdapter.getCount());
        }
    }


    /**
     * 聊天是否可以
     *
     * @param chatAbleEvent
     */
    public void onEventMainThread(AmayaEvent.AUTH_CHAT_ABLE chatAbleEvent) {
        this.authData = chatAbleEvent.data;
    }

    /**
     * 充值钻石&开通大叔
     *
     * @param vipEvent
     */
    public void onEventMainThread(AmayaEvent.PAY_CHARGE_DASHU_SUCCESS vipEvent) {
        if (session != null && 1 != session.getType()) {
            AuthModel.instance().checkChatAble(userViewId, session.getView_id());
        }

    }

    public void onEventMainThread(AmayaEvent.PAY_CHARGE_CORN_SUCCESS cornEvent) {
        if (session != null && 1 != session.getType()) {
            AuthModel.instance().checkChatAble(userViewId, session.getView_id());
        }
    }


    /**
     * Also posted, with null data, by the chat red packet success callback in sendAndSaveMsg. That
     * makes both purchase paths refresh permission and close the loading view the same way.
     */
    public void onEventMainThread(AmayaEvent.AUTH_CHAT_PURCHUS_SUCCESS purchusEvent) {
        if (session != null && 1 != session.getType()) {
            AuthModel.instance().checkChatAble(userViewId, session.getView_id());
        }
        DialogUtil.dismissLodingView();
        Toast.makeText(ChatActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
    }

    public void onEventMainThread(AmayaEvent.AUTH_CHAT_PURCHUS_ERROR purchusEvent) {
        DialogUtil.dismissLodingView();
        Toast.makeText(ChatActivity.this, "购买失败,请重试", Toast.LENGTH_LONG).show();
    }

    /**
     * 更新消息发送结果
     */
    public void onEventMainThread(AmayaEvent.MESSAGE_SEND_RESULT resultEvent) {
        boolean result = resultEvent.result;
        String chatId = resultEvent.chatId;
        if (!result) {
            DatabaseUtils.instance().updateChatStatusAndTimeByChatId(Chat.CHAT_STATUS_FAILED, null, chatId);
        }
    }

    /**
     * HTML消息HREF点击事件
     *
     * @param htmlHrefClickEvent
     */
    public void onEventMainThread(AmayaEvent.CHAT_HTML_MESSAGE_CLICK htmlHrefClickEvent) {
        String url = htmlHrefClickEvent.url;
        Map<String, String> params = new HashMap<>(4);
        try {
            String[] queryKeyValueArray = url.split("\\?")[1].split("\\&");
            for (String item : queryKeyValueArray) {
                if (StringUtil.isNotBlank(item)) {
                    params.put(item.split("=")[0], item.split("=")[1]);
                }
            }


            // 通过code取出参数
            if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_MYCENTER) {
                //跳转个人中心
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new AmayaEvent.MAIN_MY_ACTIVE());
                    }
                }, 300);
                this.finish();
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_PERSION_INFO) {
                //跳转个人详情
                Intent intent = new Intent(this, PersonInfoActivity.class);
                intent.putExtra("viewId", Long.valueOf(params.get("toUserViewId")));
                startActivity(intent);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_CHARGE_CORN) {
                Intent intent = new Intent(this, PayCornActivity.class);
                intent.putExtra("toUserViewId", Long.valueOf(params.get("toUserViewId")));
                startActivity(intent);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_CHARGE_DASHU) {
                Intent intent = new Intent(this, PayDashuActivity.class);
                intent.putExtra("toUserViewId", Long.valueOf(params.get("toUserViewId")));
                startActivity(intent);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_MY_WISHES) {
                Intent wishIntent = new Intent(this, MyWishActivity.class);
                wishIntent.putExtra("userViewId", Long.valueOf(params.get("toUserViewId")));
                startActivity(wishIntent);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_WEBVIEW) {
                // The web view gets the whole clicked URL, query included, not just the parsed
                // values.
                Intent webIntent = new Intent(this, WebViewActivity.class);
                webIntent.putExtra("title", "大叔帮帮忙");
                webIntent.putExtra("url", url);
                startActivity(webIntent);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_ACTIVITY) {
                startActivity(new Intent(this, ActivityActivity.class));
            }
        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        }
    }


    /**
     * 表情点击
     *
     * @param event
     */
    public void onEventMainThread(FaceClickEvent event) {
        int iconPtr = 0;
        String msg = event.getMsg();
        int faceId = Integer.parseInt(msg);
        if (faceId == 100) {
            String textOld = editor.getText().toString().substring(0, editor.getSelectionStart());
            String textNew = "";
            if (!StringUtil.isEmpty(textOld)) {
                if (textOld.endsWith("]")) {
                    for (int j = 0; j < textOld.length(); j++) {
                        if (textOld.charAt(j) == '[') {
                            iconPtr = j;
                        }
                    }
                    textNew = textOld.substring(0, iconPtr) + editor.getText().toString().substring(editor.getSelectionStart());
                    editor.setText(textNew);
                    editor.setSelection(iconPtr);
                } else {
                    textNew = textOld.substring(0, textOld.length() - 1) + editor.getText().toString().substring(editor.getSelectionStart());
                    editor.setText(textNew);
                    editor.setSelection(textOld.length() - 1);
                }
            }
        } else {
            this.setFaceEditText(faceId);
        }
    }

    /**
     * Scans every entry for the key whose drawable id equals the clicked face, inserts it at the
     * cursor, and places the cursor after the first ']' at or after the insertion point. Example:
     * cursor 2 in "ab" with key "[x]" gives "ab[x]"; ']' is at 4, so the cursor goes to 5. An id
     * with no entry leaves the editor unchanged.
     */
    public void setFaceEditText(int faceId) {
        Iterator<Map.Entry<String, Integer>> iterator = faceMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            int rid = entry.getValue();
            if (rid == faceId) {
                String key = entry.getKey();
                int iconIndex = editor.getSelectionStart();// 光标位置
                Editable et = editor.getText();// 文字输入框可编辑对象
                et.insert(iconIndex, key);
                int index = editor.getText().toString().indexOf(']', iconIndex);// 表情结尾位置
                editor.setSelection(index + 1);
                break;
            }
        }
    }


    /**
     * The image message currently shown while uploading. Only one is tracked: picking another
     * photo replaces it, and the next token and progress events apply to the new one. It is
     * cleared once its upload ends, so a token another screen asks for later uploads nothing here.
     */
    private ChatMsg<Map<String, Object>> uploadingMsg;

    /**
     * Does nothing unless a photo is pending. It takes the key and token from the event, reads the
     * compressed bitmap the gallery callback stored under "bitmap", writes its size into the body
     * again and uploads its bytes. If the bytes come back null, no upload starts and the row stays
     * in the list.
     */
    public void onEventMainThread(AmayaEvent.GetQiNiuToken data) throws IOException {
        if (uploadingMsg != null) {
            HashMap<String, String> map = data.map;
            final String key = map.get("key");
            String token = map.get("token");
            final Body body = uploadingMsg.getBody();
            final Map<String, Object> extend = uploadingMsg.get_extend();
            Bitmap compressedBitMap = (Bitmap) extend.get("bitmap");
            double width = compressedBitMap.getWidth();
            double height = compressedBitMap.getHeight();
            body.setWidth(width);
            body.setHeight(height);
            byte[] compressedBytes = ImageUtil.bitmapToBytes(compressedBitMap);
            if (compressedBytes != null) {
                // Completion stores the image URL in extend and the body, posts a final progress
                // of 1, then sends the message as type 2. The permission checks in sendAndSaveMsg
                // therefore run only after the upload has finished. A failed upload sends nothing
                // and says so; the row keeps its mask.
                UpCompletionHandler completeHandler = new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                        if (!info.isOK()) {
                            uploadingMsg = null;
                            Toast.makeText(ChatActivity.this, "图片发送失败,请重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The message URL is a fixed domain followed by the key that the
                        // completion handler receives.
                        final String imageUrl = "http://7xnmf6.com2.z0.glb.qiniucdn.com/" + key;
                        if (extend != null) {
                            extend.put("url", imageUrl);
                            extend.put("persent", imageUrl);
                        }
                        body.setContent(imageUrl);
                        EventBus.getDefault().post(new AmayaEvent.QiNiuUploading(1d, ""));
                        sendAndSaveMsg(Chat.TYPE_CHAT_IMG, body);
                        uploadingMsg = null;
                    }
                };
                // Throttles progress: an event is posted only when percent is at least 0.05 above
                // the stored "progress". Events at 1 are left to completion. The QiNiuUploading
                // handler raises the stored value when each posted event is delivered. Example:
                // stored 0.05, so 0.08 is skipped, 0.10 posts, and the next post needs 0.15.
                UploadOptions progressOptions = new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                if (extend != null) {
                                    Double lastProgress = (Double) extend.get("progress");
                                    if (percent - lastProgress >= 0.05) {
                                        extend.put("persent", percent);
                                        if (percent < 1) {
                                            EventBus.getDefault().post(new AmayaEvent.QiNiuUploading(percent, ""));
                                        }
                                    }
                                }
                            }
                        }, null);
                // Uses the application's shared upload manager; completion and progress come back
                // through the two handlers above.
                XApplication.getUploadManager().put(compressedBytes, key, token, completeHandler, progressOptions);
            }
        }
    }

    /**
     * Each event stores progress and url in the uploading message and redraws the list so the row
     * can show them. Without one (its upload ended, or the group chat's upload posts) nothing
     * changes.
     */
    public void onEventMainThread(AmayaEvent.QiNiuUploading data) throws IOException {
        double progress = data.getProgress();
        String url = data.getUrl();
        Map<String, Object> extend = uploadingMsg == null ? null : uploadingMsg.get_extend();
        if (extend != null) {
            extend.put("progress", progress);
            extend.put("url", url);
            chatListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Only the first picked photo is used. After confirmation, a loading view shows for 500 ms;
     * then the file is decoded and compressed, and an image row with empty content, the compressed
     * size and progress 0.05 is appended. A token is then requested, and its arrival starts the
     * upload. The row is neither stored nor sent: on completion, sendAndSaveMsg builds a separate
     * message with a new chat id, and the echo of the user's own image is dropped, so no second
     * row appears.
     */
    private GalleryFinal.OnHanlderResultCallback galleryFinalCallBack = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, final List<PhotoInfo> resultList) {
            if (resultList != null && resultList.size() > 0) {
                DialogUtil.getWarnAlertDialog(ChatActivity.this, "提示", "确定发送本照片吗?", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        DialogUtil.showLodingView(ChatActivity.this, "发送中");
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = BitmapFactory.decodeFile(resultList.get(0).getPhotoPath());
                                final Bitmap compressedBitMap = ImageUtil.zoomAndCompressForBitmapByDefault(bitmap);
                                DialogUtil.dismissLodingView();
                                Body body = new Body();
                                body.setContent("");
                                body.setHeight((double) compressedBitMap.getHeight());
                                body.setWidth((double) compressedBitMap.getWidth());
                                uploadingMsg = buildMsg(Chat.TYPE_CHAT_IMG, body);
                                final Map<String, Object> extend = new HashMap<String, Object>(4);
                                // Gives the upload throttle a starting value to compare against;
                                // without it the first progress callback would unbox null.
                                extend.put("progress", 0.05);
                                extend.put("bitmap", compressedBitMap);
                                extend.put("url", "");
                                uploadingMsg.set_extend(extend);
                                chatList.add(uploadingMsg);
                                chatListAdapter.notifyDataSetChanged();
                                listViewToLast();
                                MyModel.instance().getQiNiuToken();
                            }
                        }, 500);

                    }
                }).show();

            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(ChatActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * listview滚到到最后一页
     */
    private void listViewToLast() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatList.size() > 0) {
                    chatListView.setSelection(chatList.size() - 1);
                }
            }
        }, 100);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Checks, in order: no session, session type 1 (always sends), chatting with oneself, the
     * gender rule, then authData. When a message may go out, it is built, its row stored, its JSON
     * sent over the web socket, and it is returned so the caller can show it. Every other outcome
     * returns null after a toast or a dialog, and the typed text stays in the editor.
     */
    private ChatMsg sendAndSaveMsg(int msgType, Body body) {
        ChatMsg chatMsg = null;
        if (session == null) {
            Toast.makeText(ChatActivity.this, "聊天加载失败,请返回重试", Toast.LENGTH_SHORT).show();
        } else if (session != null && 1 == session.getType()) {
            chatMsg = this.buildMsg(msgType, body);
            if (chatMsg != null) {
                // The row is stored before the socket send; MESSAGE_SEND_RESULT later marks failed
                // sends by chat id.
                DatabaseUtils.instance().saveChat(chatMsg.toChat());
                String json = JSONUtil.toJSONString(chatMsg);
                WebSocketService.sendMsg(json);
            }
        } else if (userViewId == XApplication.getCurrentUser().getViewId()) {
            Toast.makeText(ChatActivity.this, "和自己聊天不如去找你的Ta", Toast.LENGTH_SHORT).show();
        } else if (XApplication.getCurrentUser().getGender() == 2
                && session.getGender() == XApplication.getCurrentUser().getGender()) {
            if (XApplication.getCurrentUser().getGender() == 2) {
                Toast.makeText(ChatActivity.this, "“大叔”才适合你", Toast.LENGTH_SHORT).show();
            } else if (XApplication.getCurrentUser().getGender() == 1) {
                Toast.makeText(ChatActivity.this, "“她” 才适合你", Toast.LENGTH_SHORT).show();
            }
        } else {
            // No permission result has arrived yet, so the message is sent without asking.
            if (authData == null) {
                chatMsg = this.buildMsg(msgType, body);
                if (chatMsg != null) {
                    DatabaseUtils.instance().saveChat(chatMsg.toChat());
                    String json = JSONUtil.toJSONString(chatMsg);
                    WebSocketService.sendMsg(json);
                }
            } else {
                // Types 101 and 201 send. Types 102 and 104 offer a single paid chat, 105 offers a
                // chat red packet, and 103 reports a low balance. Types 202 to 204 lead to the
                // personal centre. Any other type sends nothing and shows nothing.
                int authType = authData.getIntValue("type");
                String title = authData.getString("title");
                String msg = authData.getString("msg");
                final int chatRedpacketCoinCount = authData.getIntValue("chatRedpacketCornCount");
                final String timestamp = authData.getString("timestamp");
                if (101 == authType) {
                    chatMsg = this.buildMsg(msgType, body);
                    if (chatMsg != null) {
                        DatabaseUtils.instance().saveChat(chatMsg.toChat());
                        String json = JSONUtil.toJSONString(chatMsg);
                        WebSocketService.sendMsg(json);
                    }
                } else if (102 == authType) {
                    // The purchase signs the partner id, the endpoint path and the server
                    // timestamp. Its answer comes back as AUTH_CHAT_PURCHUS_SUCCESS or _ERROR,
                    // which close the loading view and re-check permission. The message is not
                    // sent by this path, so the user presses send again once authData changes.
                    // Cancel closes the whole chat screen.
                    DialogUtil.getStackDialogBuilder(ChatActivity.this)
                            .title("扣币提醒")
                            .content(Html.fromHtml(msg))
                            .titleColorRes(R.color.green_common)
                            .positiveText("单次购买")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    DialogUtil.showLodingView(ChatActivity.this, "购买中...");
                                    String sign = EncryptUtils.sign(userViewId, "/v4/balance/chat",
                                            timestamp);
                                    AuthModel.instance().purchusChat(userViewId,
                                            session.getView_id(), sign);
                                }
                            })
                            .negativeText("成为大叔")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(ChatActivity.this, PayDashuActivity.class);
                                    intent.putExtra("toUserViewId", userViewId);
                                    startActivity(intent);
                                }
                            })
                            .neutralText("取消")
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .canceledOnTouchOutside(true)
                            .show();
                } else if (105 == authType) {
                    // The red packet option signs the coin count instead of the user id and sends
                    // a packet to this session. On success it posts the purchase-success event so
                    // permission is re-checked; on failure it shows the server message.
                    DialogUtil.getStackDialogBuilder(ChatActivity.this)
                            .title("扣币提醒")
                            .content(Html.fromHtml(msg))
                            .titleColorRes(R.color.green_common)
                            .positiveText("带红包聊天")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    DialogUtil.showLodingView(ChatActivity.this, "发送中...");
                                    String sigChat = EncryptUtils.sign(chatRedpacketCoinCount, "/red/package/v7/send",
                                            timestamp);
                                    RedpacketModel.instance().sendChatRedPacket(userViewId, chatRedpacketCoinCount, sigChat, StringUtil.toLongValue(session.getView_id()), new AmayaModel.SUCCESS_JSON() {
                                        @Override
                                        public void success_json(JSONObject jsonObject) {
                                            DialogUtil.dismissLodingView();
                                            Toast.makeText(ChatActivity.this, "聊天红包发送成功!", Toast.LENGTH_LONG).show();
                                            EventBus.getDefault().post(new AmayaEvent.AUTH_CHAT_PURCHUS_SUCCESS(null));
                                        }
                                    }, new AmayaModel.ERROR() {
                                        @Override
                                        public void error(int code, String errorMsg) {
                                            DialogUtil.dismissLodingView();
                                            Toast.makeText(ChatActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            })
                            .negativeText("成为大叔免费聊天")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(ChatActivity.this, PayDashuActivity.class);
                                    intent.putExtra("toUserViewId", userViewId);
                                    startActivity(intent);
                                }
                            })
                            .neutralText("取消")
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .canceledOnTouchOutside(true)
                            .show();
                } else if (103 == authType) {
                    // Low balance: the user chooses between the upgrade screen and the recharge
                    // screen, both opened with the partner id. Cancel closes the chat screen.
                    DialogUtil.getStackDialogBuilder(ChatActivity.this)
                            .title("愿望币不足")
                            .content(Html.fromHtml(msg))
                            .titleColorRes(R.color.red_common)
                            .positiveText("成为大叔")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(ChatActivity.this, PayDashuActivity.class);
                                    intent.putExtra("toUserViewId", userViewId);
                                    startActivity(intent);
                                }
                            })
                            .negativeText("充值")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(ChatActivity.this, PayCornActivity.class);
                                    intent.putExtra("toUserViewId", userViewId);
                                    startActivity(intent);

                                }
                            })
                            .neutralText("取消")
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .canceledOnTouchOutside(true)
                            .show();
                } else if (104 == authType) {
                    // Buys a single chat the same way as type 102. Cancel only closes the dialog
                    // and keeps the screen open.
                    DialogUtil.getDialogBuilder(ChatActivity.this)
                            .title(title)
                            .titleColorRes(R.color.green_common)
                            .content(Html.fromHtml(msg))
                            .canceledOnTouchOutside(true)
                            .negativeText("取消")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .positiveText("确定")
                            .positiveColorRes(R.color.green_common)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    DialogUtil.showLodingView(ChatActivity.this, "购买中...");
                                    String sign = EncryptUtils.sign(userViewId, "/v4/balance/chat",
                                            timestamp);
                                    AuthModel.instance().purchusChat(userViewId,
                                            session.getView_id(), sign);
                                }
                            })
                            .canceledOnTouchOutside(true)
                            .show();
                } else if (202 == authType
                        || 203 == authType
                        || 204 == authType) {
                    // Confirming closes the chat and, 300 ms later, posts MAIN_MY_ACTIVE so the
                    // main screen shows the personal centre tab.
                    DialogUtil.getDialogBuilder(ChatActivity.this)
                            .title(title)
                            .titleColorRes(R.color.red_common)
                            .content(Html.fromHtml(msg))
                            .negativeText("取消")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }

                            })
                            .positiveText("确定")
                            .positiveColorRes(R.color.green_common)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //跳转个人中心
                                            EventBus.getDefault().post(new AmayaEvent.MAIN_MY_ACTIVE());
                                        }
                                    }, 300);
                                    finish();
                                }

                            })
                            .canceledOnTouchOutside(true)
                            .show();

                } else if (201 == authType) {
                    chatMsg = this.buildMsg(msgType, body);
                    if (chatMsg != null) {
                        DatabaseUtils.instance().saveChat(chatMsg.toChat());
                        String json = JSONUtil.toJSONString(chatMsg);
                        WebSocketService.sendMsg(json);
                    }
                }
            }
        }
        return chatMsg;
    }

    /**
     * Fills a new message with a fresh UUID chat id, the current user as sender, this session,
     * status SENDING and the current time. It returns null without a session or body. Callers add
     * the message to the list themselves.
     */
    private ChatMsg buildMsg(int type, Body body) {
        ChatMsg chatMsg = null;
        MyLog.i(TAG, "type : " + type + ",content : " + body.getContent());
        if (body != null && session != null) {
            chatMsg = new ChatMsg<>();
            chatMsg.setType(type);
            chatMsg.setAppKey(ChatMsg.APP_KEY);
            chatMsg.setBody(body);
            chatMsg.setChatId(UUIDGenerator.getUUID());
            chatMsg.setAppUserId(XApplication.getCurrentUser().getViewId());
            chatMsg.setSessionId(session.getView_id());
            chatMsg.setStatus(Chat.CHAT_TSTATUS_SENDING);
            chatMsg.setTimeInterval(0);
            long date = new Date().getTime();
            chatMsg.setTime(date);
        }
        return chatMsg;
    }


    /**
     * Passes each event to the activity's onTouchEvent and returns false, so the list still
     * scrolls and gets its item clicks. Only ACTION_MOVE is examined, and either direction past
     * the threshold hides the panels and keyboard.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                double currentY = event.getY();

                double distanceY = (currentY - mPreviousY);
                if (distanceY < (-touchMoveDistance)) { // 向上滑动
                    mPreviousY = currentY;
                    hideAllBoard();
                } else if (distanceY > touchMoveDistance) { // 向下滑动
                    mPreviousY = currentY;
                    hideAllBoard();
                }
                break;
        }
        return false;
    }

    /**
     * An image message opens full screen with a default picture until the loader fills in its URL,
     * and the title bar is hidden. A text-image message opens its url in a web view titled with
     * the session title. In both cases, and for other types, the panels and keyboard are then
     * hidden.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!(chatList.size() > 0 && chatList.size() < position)) {
            ChatMsg chatMsg = chatList.get(position);
            if (chatMsg.getType().intValue() == Chat.TYPE_CHAT_IMG) {
                Body body = chatMsg.getBody();
                String url = body.getContent();
                bigPhotoView.setImageResource(R.mipmap.image_default);
                XApplication.getImageLoader().displayImage(url, bigPhotoView);
                bigPhotoView.setVisibility(View.VISIBLE);
                hideTitle();
            } else if (chatMsg.getType().intValue() == Chat.TYPE_CHAT_TEXT_IMG) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", session.getTitle());
                intent.putExtra("url", chatMsg.getBody().getUrl());
                startActivity(intent);
            }
            hideAllBoard();
        }
    }


    /**
     * The base class is called first. Then any text at all shows the send button in place of the
     * more button, and an empty editor brings the more button back.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);

        if (s.length() > 0) {
            moreButton.setVisibility(View.GONE);
            sender.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            sender.setVisibility(View.GONE);
        }
    }

    /**
     * With a panel open, the window switches to pan mode so the keyboard covers the panel's space
     * rather than resizing the layout. afterShowKeyboard then closes the panel and restores resize
     * mode.
     */
    public void keyBoardClick() {
        if (faceBoard.getVisibility() == View.VISIBLE) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        if (moreBoard.getVisibility() == View.VISIBLE) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        editor.requestFocus();
    }

    private void hideKeyBoard() {
        if (isShowKeyboard) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        }
    }

    /**
     * Closes both panels, restores resize mode and hides the keyboard. List drags, item clicks and
     * a second tap on a panel button all call it.
     */
    private void hideAllBoard() {
        if (faceBoard.getVisibility() == View.VISIBLE) {
            faceBoard.setVisibility(View.GONE);
        }
        if (moreBoard.getVisibility() == View.VISIBLE) {
            moreBoard.setVisibility(View.GONE);
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (isShowKeyboard) {
            hideKeyBoard();
        }
    }

    /**
     * Closes the extra panel, switches to pan mode, sizes the emoji panel to the keyboard height
     * from the base class, shows it, and then hides the keyboard. Pan mode is set before the
     * keyboard goes.
     */
    private void showFaceBoard() {
        if (faceBoard.getVisibility() == View.VISIBLE) {
            moreBoard.setVisibility(View.GONE);
        } else {
            if (moreBoard.getVisibility() == View.VISIBLE) {
                moreBoard.setVisibility(View.GONE);
            }
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ViewGroup.LayoutParams params = faceBoard.getLayoutParams();
            params.height = getKeyboardHeight();
            faceBoard.setLayoutParams(params);
            faceBoard.setVisibility(View.VISIBLE);
            if (isShowKeyboard) {
                this.hideKeyBoard();
            }
        }
    }

    /**
     * Toggles the extra panel. Opening it closes the emoji panel, uses pan mode and the keyboard
     * height, hides the keyboard and scrolls to the newest row. Closing it restores resize mode.
     */
    private void showMoreBoard() {
        if (moreBoard.getVisibility() == View.VISIBLE) {
            moreBoard.setVisibility(View.GONE);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            if (faceBoard.getVisibility() == View.VISIBLE) {
                faceBoard.setVisibility(View.GONE);
            }
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ViewGroup.LayoutParams params = moreBoard.getLayoutParams();
            params.height = getKeyboardHeight();
            moreBoard.setLayoutParams(params);
            moreBoard.setVisibility(View.VISIBLE);
            if (isShowKeyboard) {
                this.hideKeyBoard();
            }
            listViewToLast();
        }
    }


    /**
     * A null dating hides the banner. Otherwise the banner shows the wish text, a status label,
     * and up to two buttons that depend on the status and on whether the current user owns the
     * wish. Both buttons are hidden before each redraw, so a status change only shows the buttons
     * the new status needs.
     */
    private void updateDatingView(Dating dating) {

        if (dating == null) {
            View datingContainer = findViewById(R.id.chat_dating_container);
            datingContainer.setVisibility(View.GONE);
        } else {
            final int status = dating.getStatus();
            long fromUserViewId = dating.getWishUserViewId();
            View datingContainer = findViewById(R.id.chat_dating_container);
            datingContainer.setVisibility(View.VISIBLE);

            ImageButton askButton = (ImageButton) findViewById(R.id.chat_dating_ask);
            // The last list item and the negative button both open a chat with the service account
            // through toOfficeUser.
            askButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> descs = new ArrayList<String>(8);
                    descs.add("什么是红包约会? ：红包约会是用户发布约会红包，并支付红包对应的愿望币（￥1=10愿望币），更加有诚意的约会邀约。");
                    descs.add("红包约会的红包怎么获得？：约会成功以后。收到的愿望币可以在个人中心提现");
                    descs.add("怎样算约会成功？：约会发起方选中约会对象以后，设置约会状态为“完成”，就算约会成功。如果选中约会对象以后，10个工作日没有设置“完成”操作，第10个工作日系统自动认为约会“完成”.");
                    descs.add("如果对方不确认怎么办？：如果对方点击“同意”约会，但是没有点击“完成”，第10个工作日，愿望币自动汇入被约会对象的个人账户，收到的愿望币可以在个人中心提现.PS：有问题不用担心，客服会帮您解决");
                    descs.add("发起方如果没有约会成功怎么办？：如果发起方没有约会成功，愿望币自动退还给发起者。");
                    descs.add("还有问题? >>咨询客服");
                    new MaterialDialog.Builder(ChatActivity.this)
                            .title("红包约会")
                            .items(descs)
                            .itemsGravity(GravityEnum.CENTER)
                            .itemsColorRes(R.color.gray_313131)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    if (which == descs.size() - 1) {
                                        toOfficeUser();
                                    }
                                }
                            })
                            .theme(Theme.LIGHT)
                            .canceledOnTouchOutside(true)
                            .positiveText("确定")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).negativeText("联系客服")
                            .negativeColorRes(R.color.green_common)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    toOfficeUser();
                                }

                            }).build().show();
                }
            });


            Button buttonOne = (Button) findViewById(R.id.chat_dating_action_one);
            buttonOne.setVisibility(View.GONE);
            Button buttonTwo = (Button) findViewById(R.id.chat_dating_action_two);
            buttonTwo.setVisibility(View.GONE);
            TextView statusLabel = (TextView) findViewById(R.id.chat_dating_status);
            TextView datingDesc = (TextView) findViewById(R.id.chat_dating_desc);

            datingDesc.setText(dating.getWishContent());
            // Owner: agree or reject while pending, complete or reject after agreeing, and agree
            // again after rejecting. Other side: a waiting label, a question button after
            // agreement, and a feedback button after rejection or completion. Each successful
            // decision writes the new status into datingData and redraws from it.
            if (status == Dating.DATING_ING) {
                //1:待定;2:已同意;3:已拒绝;4:已完成
                statusLabel.setBackgroundResource(R.drawable.common_radius_1_bg_yellow);
                statusLabel.setText("约会待定");
                if (fromUserViewId == XApplication.getCurrentUser().getViewId()) {
                    //显示按钮同意OR拒绝
                    buttonOne.setVisibility(View.VISIBLE);
                    buttonTwo.setVisibility(View.VISIBLE);
                    buttonOne.setText("同意");
                    buttonOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the dating's getWishEnroolViewId value as the id that
                            // makeDecision sends to decideDating.
                            makeDecision(dating.getWishEnroolViewId(), Dating.DATING_AGREE, new AmayaModel.SUCCESS_JSON() {
                                @Override
                                public void success_json(JSONObject jsonObject) {
                                    Toast.makeText(ChatActivity.this, "“同意”成功", Toast.LENGTH_SHORT).show();
                                    datingData.setStatus(Dating.DATING_AGREE);
                                    updateDatingView(datingData);
                                }
                            }, new AmayaModel.ERROR() {
                                @Override
                                public void error(int code, String errorMsg) {
                                    DialogUtil.getErrorAlertDialog(ChatActivity.this, "操作失败", errorMsg).show();
                                }
                            });
                        }
                    });
                    buttonTwo.setText("拒绝");
                    buttonTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            makeDecision(dating.getWishEnroolViewId(), Dating.DATING_REJECT, new AmayaModel.SUCCESS_JSON() {
                                @Override
                                public void success_json(JSONObject jsonObject) {
                                    Toast.makeText(ChatActivity.this, "“拒绝”成功", Toast.LENGTH_SHORT).show();
                                    datingData.setStatus(Dating.DATING_REJECT);
                                    updateDatingView(datingData);
                                }
                            }, new AmayaModel.ERROR() {
                                @Override
                                public void error(int code, String errorMsg) {
                                    DialogUtil.getErrorAlertDialog(ChatActivity.this, "操作失败", errorMsg).show();
                                }
                            });
                        }
                    });
                } else {
                    statusLabel.setText("等待对方决定");
                }
            } else if (status == Dating.DATING_AGREE) {
                statusLabel.setBackgroundResource(R.drawable.common_radius_1_bg_green_light);
                statusLabel.setText("约会已同意");
                //显示按钮完成OR拒绝
                if (fromUserViewId == XApplication.getCurrentUser().getViewId()) {
                    buttonOne.setText("完成");
                    //发布方
                    buttonOne.setVisibility(View.VISIBLE);
                    buttonOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            makeDecision(dating.getWishEnroolViewId(), Dating.DATING_END, new AmayaModel.SUCCESS_JSON() {
                                @Override
                                public void success_json(JSONObject jsonObject) {
                                    Toast.makeText(ChatActivity.this, "“完成”成功", Toast.LENGTH_SHORT).show();
                                    datingData.setStatus(Dating.DATING_END);
                                    updateDatingView(datingData);
                                }
                            }, new AmayaModel.ERROR() {
                                @Override
                                public void error(int code, String errorMsg) {
                                    DialogUtil.getErrorAlertDialog(ChatActivity.this, "操作失败", errorMsg).show();
                                }
                            });
                        }
                    });
                    buttonTwo.setVisibility(View.VISIBLE);
                    buttonTwo.setText("拒绝");
                    buttonTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            makeDecision(dating.getWishEnroolViewId(), Dating.DATING_REJECT, new AmayaModel.SUCCESS_JSON() {
                                @Override
                                public void success_json(JSONObject jsonObject) {
                                    Toast.makeText(ChatActivity.this, "“拒绝”成功", Toast.LENGTH_SHORT).show();
                                    datingData.setStatus(Dating.DATING_REJECT);
                                    updateDatingView(datingData);
                                }
                            }, new AmayaModel.ERROR() {
                                @Override
                                public void error(int code, String errorMsg) {
                                    DialogUtil.getErrorAlertDialog(ChatActivity.this, "操作失败", errorMsg).show();
                                }
                            });
                        }
                    });
                } else {
                    buttonOne.setVisibility(View.VISIBLE);
                    buttonOne.setBackgroundResource(R.drawable.common_radius_1_bg_yellow);
                    buttonOne.setText("有疑问");
                    buttonOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toOfficeUser();
                        }
                    });
                }
            } else if (status == Dating.DATING_REJECT) {
                statusLabel.setBackgroundResource(R.drawable.common_radius_1_bg_red);
                statusLabel.setText("约会已拒绝");
                if (fromUserViewId == XApplication.getCurrentUser().getViewId()) {
                    buttonOne.setVisibility(View.VISIBLE);
                    buttonOne.setText("同意");
                    buttonOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            makeDecision(dating.getWishEnroolViewId(), Dating.DATING_AGREE, new AmayaModel.SUCCESS_JSON() {
                                @Override
                                public void success_json(JSONObject jsonObject) {
                                    Toast.makeText(ChatActivity.this, "“同意”成功", Toast.LENGTH_SHORT).show();
                                    datingData.setStatus(Dating.DATING_AGREE);
                                    updateDatingView(datingData);
                                }
                            }, new AmayaModel.ERROR() {
                                @Override
                                public void error(int code, String errorMsg) {
                                    DialogUtil.getErrorAlertDialog(ChatActivity.this, "操作失败", errorMsg).show();
                                }
                            });
                        }
                    });
                } else {
                    buttonOne.setVisibility(View.VISIBLE);
                    buttonOne.setBackgroundResource(R.drawable.common_radius_1_bg_yellow);
                    buttonOne.setText("反馈");
                    buttonOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toOfficeUser();
                        }
                    });
                }
            } else if (status == Dating.DATING_END) {
                statusLabel.setBackgroundResource(R.drawable.common_radius_1_bg_d1d1d1);
                statusLabel.setText("约会已完成");
                buttonOne.setVisibility(View.VISIBLE);
                buttonOne.setBackgroundResource(R.drawable.common_radius_1_bg_yellow);
                buttonOne.setText("反馈");
                buttonOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toOfficeUser();
                    }
                });
            }
        }
    }

    /**
     * Asks for confirmation, then calls decideDating with the given callbacks. Nothing happens
     * when datingData is null. The dialog text follows the decision; any other decision value
     * gives a dialog with null content.
     */
    private void makeDecision(final long datingId, final int decision, final AmayaModel.SUCCESS_JSON success, final AmayaModel.ERROR error) {
        if (datingData != null) {
            String content = null;
            if (decision == Dating.DATING_AGREE) {
                content = "确定“同意”本次约会吗?";
            } else if (decision == Dating.DATING_REJECT) {
                content = "确定“拒绝”本次约会吗?";
            } else if (decision == Dating.DATING_END) {
                content = "确定“完成”本次约会吗?";
            }
            DialogUtil.getWarnAlertDialog(this, "提示",
                    content, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ChatModel.instance().decideDating(datingId, decision, success, error);
                        }
                    }).show();
        }
    }

    /**
     * Opens a new chat screen for the service account. It uses the target of the latest stored
     * office session when one exists. Otherwise it shows a loading view and fetches the account
     * first, closing the view on success.
     */
    private void toOfficeUser() {
        Session session = DatabaseUtils.instance().getLatestSessionByType(Session.SESSION_TYPE_OFFICE);
        if (session != null) {
            String userViewId = session.getTarget_view_id();
            Intent officeIntent = new Intent(ChatActivity.this, ChatActivity.class);
            officeIntent.putExtra("userId", StringUtil.toLongValue(userViewId));
            startActivity(officeIntent);
        } else {
            DialogUtil.showLodingView(this, "跳转中...");
            MyModel.instance().fetchOfficeUser(new AmayaModel.SUCCESS<UserBrief>() {
                @Override
                public void success(UserBrief userBrief) {
                    DialogUtil.dismissLodingView();
                    Intent officeIntent = new Intent(ChatActivity.this, ChatActivity.class);
                    officeIntent.putExtra("userId", userBrief.getViewId());
                    startActivity(officeIntent);
                }
            });
        }
    }


    /**
     * Dispatches on the view id. Branches that return skip the base class's onClick; all others
     * end by passing the view to it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object tag = v.getTag();
        switch (id) {
            case R.id.chat_avatar://头像
                if (session != null) {
                    Intent intent = new Intent(this, PersonInfoActivity.class);
                    intent.putExtra("viewId", userViewId);
                    startActivity(intent);
                    hideKeyBoard();
                } else {
                    return;
                }
                break;
            case R.id.chat_avatar_my:
                Intent intentMy = new Intent(this, PersonInfoActivity.class);
                intentMy.putExtra("viewId", XApplication.getCurrentUser().getViewId());
                startActivity(intentMy);
                hideKeyBoard();
                break;
            case R.id.redpacket_avatar:
                if (session != null) {
                    Intent intentRedpacket = new Intent(this, PersonInfoActivity.class);
                    intentRedpacket.putExtra("viewId", userViewId);
                    startActivity(intentRedpacket);
                    hideKeyBoard();
                } else {
                    return;
                }
                break;
            case R.id.view_control_bar_editor://键盘框
                keyBoardClick();
                listViewToLast();
                break;
            case R.id.chat_item_redpacket_container:
                //开启红包
                if (tag != null) {
                    DialogUtil.showLodingView(this, "获取中...");
                    // The container's tag holds the red packet id; with no tag the click is
                    // dropped.
                    final long packetViewId = StringUtil.toLongValue(tag);
                    //查询红包状态
                    RedpacketModel.instance().redPacketStatus(packetViewId, new AmayaModel.SUCCESS<Redpacket>() {
                        @Override
                        public void success(Redpacket redpacket) {
                            DialogUtil.dismissLodingView();
                            // Status 5 opens the fetch dialog and status 2 the out dialog; every
                            // other status goes straight to the detail screen. Failure closes the
                            // loading view and says so.
                            if (redpacket.getStatus() == 5) {
                                showRedPacketFetch(redpacket);
                            } else if (redpacket.getStatus() == 2) {
                                showRedPacketOut(redpacket);
                            } else {
                                Intent intent = new Intent(ChatActivity.this, RedpacketActivity.class);
                                intent.putExtra("packetViewId", packetViewId);
                                startActivity(intent);
                            }
                        }
                    }, new AmayaModel.ERROR() {
                        @Override
                        public void error(int code, String errorMsg) {
                            DialogUtil.dismissLodingView();
                            Toast.makeText(ChatActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    return;
                }
                break;
            case R.id.view_control_bar_more:
                if (moreBoard.getVisibility() == View.VISIBLE) {
                    this.hideAllBoard();
                    return;
                } else {
                    this.showMoreBoard();
                    listViewToLast();
                }
                break;
            case R.id.view_control_bar_smile:
                if (faceBoard.getVisibility() == View.VISIBLE) {
                    this.hideAllBoard();
                    return;
                } else {
                    this.showFaceBoard();
                    listViewToLast();
                }
                break;
            case R.id.view_control_more_redpacket:
                //发送红包
                Intent redpacketIntent = new Intent(this, SRedpacketSendActivity.class);
                redpacketIntent.putExtra("sessionViewId", session.getView_id());
                redpacketIntent.putExtra("userViewId", StringUtil.toLongValue(session.getTarget_view_id()));
                startActivity(redpacketIntent);
                break;
            case R.id.view_control_more_album:
                GalleryFinalUtil.loadSignleGalleryFinal(this, galleryFinalCallBack);
                break;
            // The row is appended, the editor cleared and the list scrolled only when
            // sendAndSaveMsg returns a message. When a dialog appears instead, the typed text
            // stays.
            case R.id.view_control_bar_sender:
                //发送消息
                Body body = new Body();
                body.setContent(editor.getText().toString());
                ChatMsg chatMsg = sendAndSaveMsg(Chat.TYPE_CHAT_TEXT, body);
                if (chatMsg != null) {
                    chatList.add(chatMsg);
                    chatListAdapter.notifyDataSetChanged();
                    editor.setText("");
                    listViewToLast();

                }
                break;
            case R.id.chat_evalute_container:
                // The three buttons send scores 3, 4 and 5 in order. Each passes no error
                // callback, so only success hides the evaluate entry.
                DialogUtil.getStackDialogBuilder(this)
                        .content("您的评价是其他用户的重要参考，请认真评价哦，谢谢^_^")
                        .contentColorRes(R.color.gray_515151)
                        .titleColorRes(R.color.green_common)
                        .btnSelectorStacked(R.drawable.md_btn_unselected_yellow)
                        .positiveText("真实用户")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                dialog.dismiss();
                                ChatModel.instance().evaluteUser(userViewId, 3, new AmayaModel.SUCCESS_JSON() {
                                    @Override
                                    public void success_json(JSONObject jsonObject) {
                                        Toast.makeText(ChatActivity.this, "评价成功!", Toast.LENGTH_SHORT).show();
                                        evaluteButton.setVisibility(View.GONE);
                                    }
                                }, null);
                            }
                        })
                        .negativeText("骗子用户")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                dialog.dismiss();
                                ChatModel.instance().evaluteUser(userViewId, 4, new AmayaModel.SUCCESS_JSON() {
                                    @Override
                                    public void success_json(JSONObject jsonObject) {
                                        Toast.makeText(ChatActivity.this, "评价成功!", Toast.LENGTH_SHORT).show();
                                        evaluteButton.setVisibility(View.GONE);
                                    }
                                }, null);

                            }
                        })
                        .neutralText("我不确定")
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                dialog.dismiss();
                                ChatModel.instance().evaluteUser(userViewId, 5, new AmayaModel.SUCCESS_JSON() {
                                    @Override
                                    public void success_json(JSONObject jsonObject) {
                                        Toast.makeText(ChatActivity.this, "评价成功!", Toast.LENGTH_SHORT).show();
                                        evaluteButton.setVisibility(View.GONE);
                                    }
                                }, null);
                            }
                        }).canceledOnTouchOutside(true)
                        .show();
                break;
            case R.id.base_title_text_right://清空历史记录
                DialogUtil.getDialogBuilder(ChatActivity.this)
                        .title("提醒")
                        .content("确定清空当前会话的 所有聊天内容 吗?")
                        .negativeText("取消")
                        .positiveText("清空")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                if (session != null) {
                                    DatabaseUtils.instance().deleteChat(session.getView_id());
                                    chatList.clear();
                                    chatListAdapter.setChatList(chatList);
                                    chatListAdapter.notifyDataSetChanged();
                                }
                            }
                        }).canceledOnTouchOutside(true).show();
                break;
        }
        super.onClick(v);
    }

    /**
     * Single packets read as sent to the user, and all other types as a random amount. Opening
     * disables the button, starts an endless spin and fetches the packet into this session, with
     * the session id converted to a long.
     */
    private void showRedPacketFetch(final Redpacket redpacket) {
        final MaterialDialog dialog = DialogUtil.getDialogBuilder(ChatActivity.this).customView(R.layout.mchat_item_redpacket_fetch, false).build();
        dialog.show();
        View customView = dialog.getCustomView();
        View closeButton = customView.findViewById(R.id.redpacket_close);
        final View fetchButton = customView.findViewById(R.id.redpacket_open);
        ImageView avatar = (ImageView) customView.findViewById(R.id.redpacket_avatar);
        TextView nickname = (TextView) customView.findViewById(R.id.redpacket_nickname);
        TextView desc = (TextView) customView.findViewById(R.id.redpacket_desc);
        TextView packageType = (TextView) customView.findViewById(R.id.redpacket_type);
        if (redpacket.getRedPackageType() == Redpacket.TYPE_SINGLE) {
            packageType.setText("给你发了一个红包");
        } else {
            packageType.setText("发了一个红包金额随机");
        }
        XApplication.getImageLoader().displayImage(redpacket.getUserAvatar(), avatar);
        nickname.setText(redpacket.getUserNickname());
        desc.setText(redpacket.getDescrip());
        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchButton.setClickable(false);
                // The open button is disabled and spins until success dismisses the dialog.
                RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotation.setDuration(1000);
                rotation.setRepeatCount(Animation.INFINITE);
                fetchButton.startAnimation(rotation);
                // Success closes the dialog and opens the detail screen. No error callback is
                // passed, so otherwise the button keeps spinning until the close button dismisses
                // the dialog.
                RedpacketModel.instance().fetchRedPacket(redpacket.getViewId(), Long.valueOf(session.getView_id()), new AmayaModel.SUCCESS_JSON() {
                    @Override
                    public void success_json(JSONObject jsonObject) {
                        dialog.dismiss();
                        Intent intent = new Intent(ChatActivity.this, RedpacketActivity.class);
                        intent.putExtra("packetViewId", redpacket.getViewId());
                        startActivity(intent);
                    }
                }, null);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Sends nickname clicks to onClick with the sender's id as the view's tag. The detail button
     * closes the dialog and opens the packet's detail screen.
     */
    private void showRedPacketOut(final Redpacket redpacket) {
        final MaterialDialog dialog = DialogUtil.getDialogBuilder(ChatActivity.this).customView(R.layout.mchat_item_redpacket_fetch_out, false).build();
        dialog.show();
        View customView = dialog.getCustomView();
        View closeButton = customView.findViewById(R.id.redpacket_close);
        ImageView avatar = (ImageView) customView.findViewById(R.id.redpacket_avatar);
        TextView nickname = (TextView) customView.findViewById(R.id.redpacket_nickname);
        View detailButton = customView.findViewById(R.id.redpacket_detail);
        XApplication.getImageLoader().displayImage(redpacket.getUserAvatar(), avatar);
        nickname.setText(redpacket.getUserNickname());
        nickname.setOnClickListener(this);
        nickname.setTag(redpacket.getUserViewId());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(ChatActivity.this, RedpacketActivity.class);
                intent.putExtra("packetViewId", redpacket.getViewId());
                startActivity(intent);
            }
        });
    }

    /**
     * Returns back()'s result: true after finishing, and false when a dating decision dialog opens
     * instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes at once unless the current user owns a dating whose status is DATING_NONE or
     * DATING_ING. In that case a dialog offers pending, agree or reject. Pending finishes straight
     * away. Agree and reject first open makeDecision's confirmation, and then finish when
     * decideDating answers, whether it succeeds or fails.
     */
    private boolean back() {
        if (datingData == null) {
            hideKeyBoard();
            this.finish();
        } else {
            //约会流程
            if (datingData.getWishUserViewId() == XApplication.getCurrentUser().getViewId() && (datingData.getStatus() == Dating.DATING_NONE || datingData.getStatus() == Dating.DATING_ING)) {
                MaterialDialog.Builder builder = DialogUtil.getDialogBuilder(ChatActivity.this)
                        .title("TA在等你做 “约会决定” ").titleColorRes(R.color.green_common)
                        .content("请认真选择哦，你们的缘分可能因为你的决定而改变！")
                        .titleColorRes(R.color.gray_313131)
                        .btnSelector(R.drawable.md_btn_selector_yellow, DialogAction.POSITIVE)
                        .btnSelector(R.drawable.md_btn_selector_green, DialogAction.NEGATIVE)
                        .btnSelector(R.drawable.md_btn_selector_red, DialogAction.NEUTRAL)
                        .positiveText("待定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                Toast.makeText(ChatActivity.this, "设置“待定”成功", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        })
                        .negativeText("同意")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                makeDecision(datingData.getWishEnroolViewId(), Dating.DATING_AGREE, new AmayaModel.SUCCESS_JSON() {
                                    @Override
                                    public void success_json(JSONObject jsonObject) {
                                        Toast.makeText(ChatActivity.this, "“同意”成功", Toast.LENGTH_LONG).show();
                                        datingData.setStatus(Dating.DATING_AGREE);
                                        finish();
                                    }
                                }, new AmayaModel.ERROR() {
                                    @Override
                                    public void error(int code, String errorMsg) {
                                        Toast.makeText(ChatActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });
                            }
                        })
                        .neutralText("拒绝")
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                makeDecision(datingData.getWishEnroolViewId(), Dating.DATING_REJECT, new AmayaModel.SUCCESS_JSON() {
                                    @Override
                                    public void success_json(JSONObject jsonObject) {
                                        Toast.makeText(ChatActivity.this, "“拒绝”成功", Toast.LENGTH_LONG).show();
                                        datingData.setStatus(Dating.DATING_REJECT);
                                        finish();
                                    }
                                }, new AmayaModel.ERROR() {
                                    @Override
                                    public void error(int code, String errorMsg) {
                                        Toast.makeText(ChatActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });
                            }
                        })
                        .positiveColorRes(R.color.white)
                        .negativeColorRes(R.color.white)
                        .neutralColorRes(R.color.white);

                builder.show();
                return false;

            } else {
                hideKeyBoard();
                this.finish();
            }
        }
        return true;
    }

    /**
     * When the keyboard appears, any open panel is closed and the window returns to the resize
     * mode that the panel buttons had switched to pan.
     */
    @Override
    protected void afterShowKeyboard(int height) {
        MyLog.i(TAG, "afterShowKeyboard");
        if (faceBoard.getVisibility() == View.VISIBLE) {
            faceBoard.setVisibility(View.GONE);

        }
        if (moreBoard.getVisibility() == View.VISIBLE) {
            moreBoard.setVisibility(View.GONE);
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Resize mode is restored on hide as well, so the next keyboard starts from resize unless a
     * panel button switches it again.
     */
    @Override
    protected void afterHideKeyboard() {
        MyLog.i(TAG, "afterHideKeyboard");
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


}
