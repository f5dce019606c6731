/*
 * Runs the chat screen for a multi-user session, picked by the "sessionViewId" intent extra. It
 * shows stored messages at once, then swaps them for the server's latest page, loads older pages
 * on pull-down and appends live messages that arrive as EventBus events on the main thread. Text
 * is built, stored and sent over WebSocketService in one step. A picked photo first requests an
 * upload token; when the token event arrives, a local placeholder is shown and the message is sent
 * only after the Qiniu upload completes. chatList is shared with the adapter: every reassignment
 * is followed by setChatList and every change by notifyDataSetChanged.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.common.WebViewActivity;
import com.ixvilia.im.activity.common.listener.BaseActivityWithKeyBoardDetective;
import com.ixvilia.im.adapter.DefaultPagerAdapter;
import com.ixvilia.im.adapter.MultiChatListAdapter;
import com.ixvilia.im.adapter.NoticePagerAdapter;
import com.ixvilia.im.fragments.FaceFragment;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.AmayaModel;
import com.ixvilia.im.model.ChatModel;
import com.ixvilia.im.model.ChatMsg;
import com.ixvilia.im.model.FaceClickEvent;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.RedpacketModel;
import com.ixvilia.im.model.beans.Body;
import com.ixvilia.im.model.beans.BodyExtend;
import com.ixvilia.im.model.beans.FaceImages;
import com.ixvilia.im.model.beans.Notice;
import com.ixvilia.im.model.beans.Redpacket;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.model.db.Chat;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.service.WebSocketService;
import com.ixvilia.im.util.CollectionUtils;
import com.ixvilia.im.util.DatabaseUtils;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.DisplayUtil;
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
 * 多人聊天
 */
public class MultiChatActivity extends BaseActivityWithKeyBoardDetective implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, View.OnTouchListener, AbsListView.OnScrollListener {

    /**
     * Log tag used by buildMsg and the keyboard callbacks.
     */
    public static final String TAG = MultiChatActivity.class.getSimpleName();
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * Path of the last photo confirmed in galleryFinalCallBack, read later by the upload-token
     * handler; nothing here clears it once set.
     */
    private String imagePath=null;
    /**
     * Updated only when a scroll comes to rest (onScrollStateChanged). Incoming messages scroll
     * the list to the end only while it is true; it starts true so early messages scroll before
     * the user has scrolled.
     */
    private boolean isInBottom=true;

    private ImageView faceButton;
    private ImageView moreButton;
    private EditText editor;
    private TextView sender;
    private ImageButton albumButton;
    private ImageButton redpacketButton;
    private RelativeLayout faceBoard;
    private RelativeLayout moreBoard;
    /**
     * Maps face text keys to drawable resource ids; setFaceEditText searches the values to find
     * the key to insert.
     */
    private Map<String, Integer> faceMap;
    private ViewPager facePager;
    private CirclePageIndicator facePagerIndicator;
    private ListView chatListView;
    /**
     * Rows shown by chatListAdapter: older pages are prepended, live and sent messages appended.
     * Some callbacks replace the whole list, so any reassignment must be passed to setChatList or
     * the adapter keeps showing the old list.
     */
    private List<ChatMsg<UserBrief>> chatList;
    private MultiChatListAdapter chatListAdapter;
    /**
     * Stored session row for this chat. onCreate finishes the screen when it is null, so
     * initSubView and initOther, which dereference it freely, run only with a real session.
     */
    private Session session;
    /**
     * Compared against each incoming message's session id, sent with redpacket requests and parsed
     * as a long when a red packet is opened, so it must hold a number.
     */
    private String sessionViewId;
    private PhotoView bigPhotoView;
    /**
     * Adds zoom and tap handling to the full-screen photo view that onItemClick fills.
     */
    private PhotoViewAttacher bigPhotoViewAttacher;
    private ViewPager noticePager;
    private CirclePageIndicator noticePagerIndicator;
    /**
     * Rebuilt from the session's notice extension on each updateNotice call.
     */
    public List<Notice> notices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentLayout(R.layout.activity_mchat);
        this.sessionViewId = this.getIntent().getStringExtra("sessionViewId");
        // Unknown session ids make the screen show an error toast and close before any view wiring
        // or EventBus registration takes place.
        this.session = DatabaseUtils.instance().getSessionBySessionViewId(sessionViewId);

        if (this.session == null ) {
            Toast.makeText(this, "系统异常,请稍后重试!", Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            this.initSubView();
            this.initOther();
        }


    }

    @Override
    protected void initSubView() {
        super.initSubView();

        this.mPtrFrameLayout = (PtrFrameLayout) this.findViewById(R.id.chat_list_ptr);
        this.chatListView = (ListView) this.findViewById(R.id.chat_list);
        this.faceButton = (ImageView) this.findViewById(R.id.view_control_bar_smile);
        this.faceBoard = (RelativeLayout) this.findViewById(R.id.chat_face_viewpager_container);
        this.moreButton = (ImageView) this.findViewById(R.id.view_control_bar_more);
        this.moreBoard = (RelativeLayout) this.findViewById(R.id.view_control_more_container);
        this.editor = (EditText) this.findViewById(R.id.view_control_bar_editor);
        this.sender = (TextView) this.findViewById(R.id.view_control_bar_sender);
        this.albumButton = (ImageButton) this.findViewById(R.id.view_control_more_album);
        this.redpacketButton = (ImageButton) this.findViewById(R.id.view_control_more_redpacket);
        this.facePager = (ViewPager) this.findViewById(R.id.chat_face_viewpager);
        this.facePagerIndicator = (CirclePageIndicator) this.findViewById(R.id.chat_face_viewpager_indicator);
        this.bigPhotoView= (PhotoView) findViewById(R.id.bigPhotoView);
        // A tap on the enlarged photo hides it and restores the title bar that onItemClick hid
        // when opening it.
        bigPhotoViewAttacher=new PhotoViewAttacher(this.bigPhotoView);
        bigPhotoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                bigPhotoView.setVisibility(View.GONE);
                showTitle();
            }
        });
        bigPhotoViewAttacher.setScaleType(ImageView.ScaleType.CENTER);
        // First pass uses the notices already stored locally; initOther calls updateNotice again
        // once the server's session list arrives.
        this.updateNotice();

    }

    @Override
    protected void initOther() {
        super.initOther();


        // Enables every onEventMainThread handler below; unload, run from onDestroy, undoes it.
        EventBus.getDefault().register(this);

        // The activity itself is the layout listener, through its keyboard-detecting base class,
        // which also supplies getKeyboardHeight and isShowKeyboard used throughout.
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.moreButton.setOnClickListener(this);
        this.editor.setOnClickListener(this);
        this.sender.setOnClickListener(this);
        this.albumButton.setOnClickListener(this);
        this.redpacketButton.setOnClickListener(this);
        this.faceButton.setOnClickListener(this);

        this.faceMap = FaceImages.getFaceMap();//表情map
        // Each of the five face pages gets its own id list plus the keyboard height read now, so
        // the pages fit a board sized to the keyboard in showFaceBoard.
        FaceFragment fragment1 = new FaceFragment();
        Bundle fragment1Bundle = new Bundle();
        fragment1Bundle.putIntegerArrayList("face", (ArrayList<Integer>) FaceImages.getList1());
        fragment1Bundle.putInt("height", this.getKeyboardHeight());
        fragment1.setArguments(fragment1Bundle);

        FaceFragment fragment2 = new FaceFragment();
        Bundle fragment2Bundle = new Bundle();
        fragment2Bundle.putIntegerArrayList("face", (ArrayList<Integer>) FaceImages.getList2());
        fragment2Bundle.putInt("height", this.getKeyboardHeight());
        fragment2.setArguments(fragment2Bundle);

        FaceFragment fragment3 = new FaceFragment();
        Bundle fragment3Bundle = new Bundle();
        fragment3Bundle.putIntegerArrayList("face", (ArrayList<Integer>) FaceImages.getList3());
        fragment3Bundle.putInt("height", this.getKeyboardHeight());
        fragment3.setArguments(fragment3Bundle);


        FaceFragment fragment4 = new FaceFragment();
        Bundle fragment4Bundle = new Bundle();
        fragment4Bundle.putIntegerArrayList("face", (ArrayList<Integer>) FaceImages.getList4());
        fragment4Bundle.putInt("height", this.getKeyboardHeight());
        fragment4.setArguments(fragment4Bundle);

        FaceFragment fragment5 = new FaceFragment();
        Bundle fragment5Bundle = new Bundle();
        fragment5Bundle.putIntegerArrayList("face", (ArrayList<Integer>) FaceImages.getList5());
        fragment5Bundle.putInt("height", this.getKeyboardHeight());
        fragment5.setArguments(fragment5Bundle);


        List<Fragment> list = new ArrayList<Fragment>();
        list.add(fragment1);
        list.add(fragment2);
        list.add(fragment3);
        list.add(fragment4);
        list.add(fragment5);

        DefaultPagerAdapter pagerAdapter = new DefaultPagerAdapter(this.getSupportFragmentManager(), list);
        this.facePager.setAdapter(pagerAdapter);
        // With five pages and a limit of three on each side, every page stays loaded while the
        // middle page is shown.
        this.facePager.setOffscreenPageLimit(3);
        this.facePager.addOnPageChangeListener(this);

        this.facePagerIndicator.setViewPager(this.facePager);
        this.facePagerIndicator.setFillColor(this.getResources().getColor(R.color.gray_a1a1a1));

        // Drives onTextChanged, which swaps the more button for the send button whenever the
        // editor has text.
        this.editor.addTextChangedListener(this);
        this.editor.requestFocus();

        // Item clicks open photos or web pages, touches hide the boards on vertical drags, and
        // scroll events keep isInBottom current.
        this.chatListView.setOnItemClickListener(this);
        this.chatListView.setOnTouchListener(this);
        this.chatListView.setOnScrollListener(this);

        this.setTitle(session.getTitle());

        // An empty chat id asks the database for this session's stored rows; the helper never
        // returns null, so appends below need no check.
        this.chatList = this.loadDataBySessionIdAndLastChatId(session.getView_id(), "");

        this.chatListAdapter = new MultiChatListAdapter(this, this.chatList);
        this.chatListView.setAdapter(this.chatListAdapter);
        // Starts the list on its last row when there is more than one row.
        if(this.chatListAdapter.getCount()>1){
            this.chatListView.setSelection(this.chatListAdapter.getCount()-1);
        }
        this.chatListAdapter.notifyDataSetChanged();

        // header
        final MaterialHeader header = new MaterialHeader(this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPtrFrameLayout(this.mPtrFrameLayout);

        // The pull header stays at least 1000 ms and takes 500 ms to close.
        this.mPtrFrameLayout.setLoadingMinTime(1000);
        this.mPtrFrameLayout.setDurationToCloseHeader(500);
        this.mPtrFrameLayout.setHeaderView(header);
        this.mPtrFrameLayout.addPtrUIHandler(header);
        this.mPtrFrameLayout.autoRefresh(false);

        this.mPtrFrameLayout.setPinContent(false);
        this.mPtrFrameLayout.setBackgroundColor(0xfff1f1f1);
        this.mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, chatListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Finds the first row from the top that has a server chat id, e.g. [unsent local
                // row, row "s1", row "s2"] gives "s1", so the server is asked for messages older
                // than that row. If no row has one, chatId ends as the last row's value.
                if (chatList.size() > 0) {
                    String chatId = "";
                    for (ChatMsg chatMsg : chatList) {
                        chatId = chatMsg.getChatIdServer();
                        if(StringUtil.isNotEmpty(chatId)){
                            break;
                        }
                    }
                    // The reply comes back asynchronously; each pull-down starts its own request.
                    ChatModel.instance().pullMultiChatUnLineMsg(sessionViewId, chatId, new ChatModel.MSESSION_UNLINEMSG_CALLBACK() {
                        @Override
                        public void dealUnlineMsg(List<ChatMsg<UserBrief>> chatMsgs) {
                            mPtrFrameLayout.refreshComplete();

                            if (CollectionUtils.isNotEmpty(chatMsgs)) {
                                // Fetched older messages go first and the current rows after them,
                                // keeping oldest-to-newest order; the list is a new object, hence
                                // setChatList below.
                                List<ChatMsg<UserBrief>> newChatList = new ArrayList<ChatMsg<UserBrief>>(chatList.size() + chatMsgs.size());
                                for (ChatMsg<UserBrief> chatMsg : chatMsgs) {
                                    // Saving each sender matters because
                                    // loadDataBySessionIdAndLastChatId drops stored messages whose
                                    // sender is not in the database.
                                    UserBrief userBrief = chatMsg.get_extend();
                                    if (userBrief != null) {
                                        DatabaseUtils.instance().saveUser(userBrief);
                                    }
                                }
                                newChatList.addAll(chatMsgs);
                                newChatList.addAll(chatList);
                                chatList = newChatList;


                                chatListAdapter.setChatList(chatList);
                                chatListAdapter.notifyDataSetChanged();
                                // Keeps the last of the newly loaded messages in view, just above
                                // the rows that were on screen: 20 loaded rows select position 19.
                                chatListView.setSelection(chatMsgs.size() - 1);
                            } else {
                                // An empty page means the server has nothing older.
                                Toast.makeText(MultiChatActivity.this, "最后一条了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                mPtrFrameLayout.refreshComplete();
            }
        });

        this.chatListView.setOnTouchListener(this);

        this.setImageButtonRight(R.mipmap.icon_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults: sound on (1) and not left (0). Both values are app-wide preferences,
                // not stored per session.
                final int mchatSoundPreference = SharedPrefrenceUtil.getInt(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_MCHAT_SOUND, 1);
                final int mchatOutPreference = SharedPrefrenceUtil.getInt(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_MCHAT_OUT, 0);

                // Item order fixes the meaning of which below: 0 clears, 1 leaves or rejoins, 2
                // toggles sound. The sound item is added only while the out value is 0, so with
                // out set to 1 the menu has two items and which never reaches 2.
                List<String> items = new ArrayList<String>(2);
                items.add("清空群消息");
                if (mchatOutPreference == 1) {
                    items.add("打开群聊");
                } else {
                    items.add("退出群聊");
                }

                if (mchatSoundPreference == 1 && mchatOutPreference == 0) {
                    items.add("关闭群消息声音");
                } else if (mchatSoundPreference == 0 && mchatOutPreference == 0) {
                    items.add("打开群消息声音");
                }

                DialogUtil.getListDialog(MultiChatActivity.this, "", items, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        dialog.dismiss();
                        if (which == 0) {
                            if (session != null) {
                                // Deletes this session's stored chats, then empties the same list
                                // object the adapter already holds.
                                DatabaseUtils.instance().deleteChat(session.getView_id());
                                chatList.clear();
                                chatListAdapter.setChatList(chatList);
                                chatListAdapter.notifyDataSetChanged();
                                Toast.makeText(MultiChatActivity.this, "群消息已“清空”", Toast.LENGTH_SHORT).show();
                            }
                        } else if (which == 1) {
                            // Leaving asks for confirmation and closes the screen; rejoining only
                            // flips the preference back to 0 and stays.
                            if (mchatOutPreference == 0) {
                                DialogUtil.getWarnAlertDialog(MultiChatActivity.this, "警告", "退出群聊以后您将不再接收群消息，同时不能第一时间看到红包提醒，确定继续吗?", new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        SharedPrefrenceUtil.putInt(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_MCHAT_OUT, 1);
                                        Toast.makeText(MultiChatActivity.this, "群聊已“退出”", Toast.LENGTH_SHORT).show();
                                        MultiChatActivity.this.finish();

                                    }
                                }).show();
                            } else {
                                SharedPrefrenceUtil.putInt(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_MCHAT_OUT, 0);
                                Toast.makeText(MultiChatActivity.this, "群聊已 “加入”,您可以正常接收消息", Toast.LENGTH_LONG).show();
                            }
                        } else if (which == 2) {
                            // Toggles from the value read when the menu opened, not a fresh read.
                            if (mchatSoundPreference == 1) {
                                Toast.makeText(MultiChatActivity.this, "群声音已 “关闭”", Toast.LENGTH_SHORT).show();
                                SharedPrefrenceUtil.putInt(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_MCHAT_SOUND, 0);
                            } else {
                                Toast.makeText(MultiChatActivity.this, "群声音已 “打开”", Toast.LENGTH_SHORT).show();
                                SharedPrefrenceUtil.putInt(XApplication.getContext(), SharedPrefrenceUtil.KEY_MY_LIKE_MCHAT_SOUND, 1);
                            }
                        }
                    }
                });
            }
        });

        // 拉取服务端的群消息，替换本地记录
        this.setTitle(this.session.getTitle());
        // An empty chat id asks for the newest page. A non-empty reply replaces both the on-screen
        // list and this session's stored chats.
        ChatModel.instance().pullMultiChatUnLineMsg(this.sessionViewId, "", new ChatModel.MSESSION_UNLINEMSG_CALLBACK() {
            @Override
            public void dealUnlineMsg(List<ChatMsg<UserBrief>> chatMsgs) {
                setTitle(session.getTitle());

                if (CollectionUtils.isNotEmpty(chatMsgs)) {
                    if (chatMsgs.size() > 0) {
                        // The server page becomes the list as is; the stored rows are deleted and
                        // rewritten from it, so any stored message not in this page leaves the
                        // database.
                        chatList = chatMsgs;
                        DatabaseUtils.instance().deleteChat(sessionViewId);
                        for (ChatMsg<UserBrief> chatMsg : chatMsgs) {
                            DatabaseUtils.instance().saveChat(chatMsg.toChat());

                            UserBrief userBrief = chatMsg.get_extend();
                            if (userBrief != null) {
                                DatabaseUtils.instance().saveUser(userBrief);
                            }
                        }
                    }
                    chatListAdapter.setChatList(chatList);
                    chatListAdapter.notifyDataSetChanged();
                    chatListView.setSelection(chatListView.getBottom());
                }
            }
        });


        // Refreshes title, avatar and type from the server's list for the entry with this view id.
        // The notice is replaced only when the server value is non-empty, so an empty one keeps
        // the stored notice; then the row is saved and notices redrawn.
        ChatModel.instance().fetchMultiSessionList(new ChatModel.SESSION_MULTI_LIST_FETCH_CALLBACK() {
            @Override
            public void success(List<Session> sessions) {
                for (Session sessionNew : sessions) {
                    if (sessionNew.getView_id().equals(session.getView_id())) {
                        // 更新消息标题，头像，类型 然后更新数据库
                        session.setTitle(sessionNew.getTitle());
                        session.setAvatar(sessionNew.getAvatar());
                        session.setType(sessionNew.getType());
                        // 处理公告
                        String noticeNew = sessionNew.getExtObject().getString(Session.EXTENSION_NOTICE);
                        if (StringUtil.isNotEmpty(noticeNew)) {
                            session.updateExtension(Session.EXTENSION_NOTICE, noticeNew);
                        }
                        DatabaseUtils.instance().saveSession(session);
                        updateNotice();
                        break;
                    }
                }
            }
        });

    }

    /**
     * Clears the session's unread count and posts MSESSION_CHANGED so other subscribers see the
     * updated session, then drops the EventBus registration and any avatar popup still showing.
     */
    private void unload() {
        if(this.session !=null){
            DatabaseUtils.instance().clearUnreadBySessionId(this.session.getView_id());
            EventBus.getDefault().post(new AmayaEvent.MSESSION_CHANGED(session));
        }
        EventBus.getDefault().unregister(this);
        DialogUtil.dismisPopupWindow(this);
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        this.unload();
    }

    /**
     * Parses the notice extension as a JSON list of Notice. Only a non-empty list builds the
     * pager, with every page kept loaded. Any exception, such as a missing extension or bad JSON,
     * is swallowed and leaves the previous pager as it was.
     */
    private void updateNotice() {
        try {
            String noticesStr = this.session.getExtObject().getString(Session.EXTENSION_NOTICE);
            this.notices = JSONUtil.parseList(noticesStr, Notice.class);
            if (notices != null && notices.size() > 0) {
                this.noticePager = (ViewPager) this.findViewById(R.id.mchat_notices_viewpager);
                NoticePagerAdapter pagerAdapter = new NoticePagerAdapter(this.getSupportFragmentManager(), this, this.notices);
                this.noticePager.setAdapter(pagerAdapter);
                this.noticePager.setOffscreenPageLimit(this.notices.size());
                this.noticePager.setCurrentItem(0);
                this.noticePagerIndicator = (CirclePageIndicator) this.findViewById(R.id.mchat_notices_viewpager_indicator);
                this.noticePagerIndicator.setViewPager(this.noticePager);
                this.noticePagerIndicator.setFillColor(this.getResources().getColor(R.color.orange_ff9900));

            }
        } catch (Exception e) {

        }
    }

    /**
     * Walks the stored rows in reverse, flipping the order they come back in. Rows that fail to
     * convert, or whose sender is not stored locally, are skipped. When nothing survives, an empty
     * list with room for 64 is returned, so callers always get a list they can add to.
     */
    private List<ChatMsg<UserBrief>> loadDataBySessionIdAndLastChatId(String sessionId, String chatId) {
        List<Chat> chats = DatabaseUtils.instance().selectChatList(sessionId, chatId);
        List<ChatMsg<UserBrief>> list = null;
        if (chats != null && chats.size() > 0) {
            list = new ArrayList<ChatMsg<UserBrief>>(chats.size());
            for (int i = chats.size() - 1; i >= 0; i--) {
                ChatMsg<UserBrief> chatMsg = chats.get(i).chatToChatMsg();
                if (chatMsg != null) {
                    UserBrief userBrief = DatabaseUtils.instance().getUserByViewId(chatMsg.getAppUserId());
                    if (userBrief != null) {
                        chatMsg.set_extend(userBrief);
                        list.add(chatMsg);
                    }
                }
            }
        }

        return list == null ? new ArrayList<ChatMsg<UserBrief>>(64) : list;
    }


    /**
     * Live messages for other sessions, or with no session id, are ignored.
     */
    public void onEventMainThread(AmayaEvent.MCHAT_RECEIVED receiveMessageEvent) {

        final ChatMsg chatMsg = receiveMessageEvent.chatMsg;
        if (chatMsg != null && chatMsg.getSessionId() != null && chatMsg.getSessionId().equals(this.sessionViewId)) {
            // A message already listed under the same local chat id or the same server chat id is
            // dropped, so an echo of a message this screen sent is not shown twice.
            for (ChatMsg<UserBrief> chatMsgOld : this.chatList) {
                if (StringUtil.isNotEmpty(chatMsgOld.getChatId()) && chatMsgOld.getChatId().equals(chatMsg.getChatId())) {
                    return;
                }
                if (StringUtil.isNotEmpty(chatMsgOld.getChatIdServer()) && chatMsgOld.getChatIdServer().equals(chatMsg.getChatIdServer())) {
                    return;
                }
            }

            Body body = chatMsg.getBody();
            // Body type 30 also makes the screen refetch the session and redraw its notices; the
            // message is still added below.
            if (body != null && body.getType() == 30) {
                ChatModel.instance().fetchSession(this.sessionViewId, chatMsg.getAppUserId(), new ChatModel.SESSION_INFO_FETCH_CALLBACK() {
                    @Override
                    public void dealSingleSessionInfo(Session singleSession) {

                    }

                    @Override
                    public void dealMultiSessionInfo(Session newSession) {
                        String noticeNewStr = newSession.getExtObject().getString(Session.EXTENSION_NOTICE);
                        session.updateExtension(Session.EXTENSION_NOTICE, noticeNewStr);
                        DatabaseUtils.instance().saveSession(session);
                       updateNotice();
                    }
                });

            }
            // A sender missing locally is fetched first, so that message is appended in the
            // callback and can land after messages that arrived later.
            UserBrief userBrief = DatabaseUtils.instance().getUserByViewId(chatMsg.getAppUserId());
            if (userBrief == null) {
                MyModel.instance().getUserBrief(chatMsg.getAppUserId(), new MyModel.MY_USERBRIEF_CALLBACK() {
                    @Override
                    public void success(UserBrief userBrief) {
                        chatMsg.set_extend(userBrief);
                        chatList.add(chatMsg);
                        chatListAdapter.notifyDataSetChanged();
                        // Follows new messages only when the user was at the bottom, so reading
                        // older rows is not interrupted.
                        if(isInBottom){
                            listViewToLast();
                        }

                        DatabaseUtils.instance().saveUser(userBrief);
                    }
                });

            } else {
                chatMsg.set_extend(userBrief);
                this.chatList.add(chatMsg);
                this.chatListAdapter.notifyDataSetChanged();
                if(isInBottom){
                    listViewToLast();
                }

            }

        }
    }

    /**
     * Only failures are handled: the stored row with this chat id is marked failed. The on-screen
     * row is not changed here.
     */
    public void onEventMainThread(AmayaEvent.MESSAGE_SEND_RESULT resultEvent) {
        final boolean result = resultEvent.result;
        final String chatId = resultEvent.chatId;
        if (!result) {
            DatabaseUtils.instance().updateChatStatusAndTimeByChatId(Chat.CHAT_STATUS_FAILED, null, chatId);
        }
    }

    public void onEventMainThread(FaceClickEvent event) {
        // The event text must parse as an int or this throws.
        int code = Integer.parseInt(event.getMsg());
        // Code 100 removes text just before the cursor. If that prefix ends with ']', it cuts from
        // the last '[' in the prefix: "hi[ab]" with the cursor at the end becomes "hi" with the
        // cursor at 2. Otherwise one character goes. With the cursor at 0 nothing changes; a ']'
        // with no '[' clears the whole prefix, since index stays 0.
        if (code == 100) {
            String textOld = this.editor.getText().toString().substring(0, this.editor.getSelectionStart());
            if (!StringUtil.isEmpty(textOld)) {
                if (textOld.endsWith("]")) {
                    int index = 0;
                    for (int i = 0; i < textOld.length(); i++) {
                        if (textOld.charAt(i) == '[') {
                            index = i;
                        }
                    }
                    String textNew = textOld.substring(0, index) + this.editor.getText().toString().substring(this.editor.getSelectionStart());
                    this.editor.setText(textNew);
                    this.editor.setSelection(index);
                } else {
                    String textNew = textOld.substring(0, textOld.length() - 1) + this.editor.getText().toString().substring(this.editor.getSelectionStart());
                    this.editor.setText(textNew);
                    this.editor.setSelection(textOld.length() - 1);
                }
            }
        } else {
            this.setFaceEditText(code);
        }

    }

    /**
     * Finds the face key whose resource id equals faceId by walking the map, inserts it at the
     * cursor and moves the cursor past the first ']' at or after the insertion point. A
     * 5-character key ending in ']' inserted at 2 puts the cursor at 7. An unknown id inserts
     * nothing.
     */
    public void setFaceEditText(int faceId) {
        Iterator<Map.Entry<String, Integer>> iterator = this.faceMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            int rid = entry.getValue();
            if (rid != faceId) {
                continue;
            }
            String key = entry.getKey();
            int index = editor.getSelectionStart();
            Editable edit = editor.getText();
            edit.insert(index, key);
            int faceEnd = editor.getText().toString().indexOf(']', index);
            editor.setSelection(faceEnd + 1);
            break;
        }

    }

    /**
     * The 150 ms delay lets the adapter lay out rows added just before the call before the list
     * jumps.
     */
    private void listViewToLast() {
        this.chatListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatListView.setSelection(chatListView.getBottom());
            }
        }, 150);
    }

    private void listViewToFirst() {
        chatListView.setSelection(0);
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
     * Builds the message, stores it as sending, serializes it to JSON and hands it to
     * WebSocketService. It does not add it to chatList; callers do that. A null return means
     * nothing was stored or sent. The outcome arrives later as MESSAGE_SEND_RESULT.
     */
    private ChatMsg sendAndSaveMsg(int msgType, Body body, String chatId) {

        ChatMsg chatMsg = this.buildMsg(msgType, body, chatId);
        if (chatMsg != null) {
            DatabaseUtils.instance().saveChat(chatMsg.toChat());
            String json = JSONUtil.toJSONString(chatMsg);
            WebSocketService.sendMsg(json);
        }
        return chatMsg;
    }


    /**
     * An empty chat id gets a new UUID; a given one, such as an upload key, is kept so the stored
     * message and any placeholder share it. The sender is the current user, status is sending and
     * time is now in milliseconds.
     */
    private ChatMsg buildMsg(int type, Body body, String chatId) {
        MyLog.i(TAG, "type : " + type + ",content : " + body.getContent());

        if (body == null || session == null) {
            return null;
        }

        if (StringUtil.isEmpty(chatId)) {
            chatId = UUIDGenerator.getUUID();
        }

        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setType(type);
        chatMsg.setAppKey(ChatMsg.APP_KEY);
        chatMsg.setBody(body);
        chatMsg.setChatId(chatId);
        chatMsg.setAppUserId(XApplication.getCurrentUser().getViewId());
        chatMsg.setSessionId(this.session.getView_id());
        chatMsg.setStatus(Chat.CHAT_TSTATUS_SENDING);

        chatMsg.setTimeInterval(0);
        chatMsg.setTime(new Date().getTime());
        return chatMsg;
    }

    /**
     * Static, so the last Y survives across instances of this screen. It moves only when a drag
     * crosses the threshold, never on touch down.
     */
    public static double mPreviousY = 0d;
    /**
     * Threshold in raw pixels: from 100 a move to 80 gives -20, past -15, so boards hide and the
     * stored Y becomes 80.
     */
    public static final int touchMoveDistance = 15;

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Also feeds the activity's own touch handling; returning false lets the list keep
        // scrolling.
        super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            double currentY = ev.getY();
            double distanceY = currentY - mPreviousY;
            if (distanceY < -touchMoveDistance) {
                mPreviousY = currentY;
                hideAllBoard();
            } else if (distanceY > touchMoveDistance) {
                mPreviousY = currentY;
                hideAllBoard();
            }
        }

        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.chatList.size() > 0 && this.chatList.size() < position) {
            return;
        }
        ChatMsg<UserBrief> chatMsg = this.chatList.get(position);
        // Image rows open full screen, showing the default image until the loader fills it and
        // hiding the title bar until the photo is tapped. Text-image rows open a web page titled
        // with the session name. Boards are hidden either way.
        if (chatMsg.getType().intValue() == Chat.TYPE_CHAT_IMG) {
            Body body = chatMsg.getBody();
            String url = body.getContent();
            this.bigPhotoView.setImageResource(R.mipmap.image_default);
            XApplication.getImageLoader().displayImage(url, this.bigPhotoView);
            this.bigPhotoView.setVisibility(View.VISIBLE);
            hideTitle();
        } else if (chatMsg.getType().intValue() == Chat.TYPE_CHAT_TEXT_IMG) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", session.getTitle());
            intent.putExtra("url", chatMsg.getBody().getUrl());
            startActivity(intent);
        }
        hideAllBoard();

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // The send button is visible only with text, so a send always starts from non-empty editor
        // text.
        if (s.length() > 0) {
            moreButton.setVisibility(View.GONE);
            sender.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            sender.setVisibility(View.GONE);
        }
    }

    /**
     * While a board is shown, pan mode stops the layout from resizing as the keyboard rises;
     * afterShowKeyboard then hides the boards and restores resize mode.
     */
    public void keyBoardClick() {
        if (faceBoard.getVisibility() == View.VISIBLE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        if (moreBoard.getVisibility() == View.VISIBLE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        editor.requestFocus();
    }

    private void hideKeyBoard() {
        // Relies on the base class's isShowKeyboard flag, so it does nothing if the keyboard is
        // already gone.
        if (isShowKeyboard) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    private void showKeyBoard() {
        // toggleSoftInput would hide a keyboard that is up, so it runs only when the flag says the
        // keyboard is down.
        if (!isShowKeyboard) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides both boards, restores resize mode and closes the keyboard, returning the input area to
     * plain typing.
     */
    private void hideAllBoard() {
        if (faceBoard.getVisibility() == View.VISIBLE) {
            faceBoard.setVisibility(View.GONE);
        }

        if (moreBoard.getVisibility() == View.VISIBLE) {
            moreBoard.setVisibility(View.GONE);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (isShowKeyboard) {
            hideKeyBoard();
        }
    }

    /**
     * Gives the face board the keyboard's height so it fills the space the keyboard held. Pan mode
     * is set before the keyboard closes so the list does not resize and jump. If the board is
     * already shown, only the more board is hidden.
     */
    private void showFaceBoard() {
        if (faceBoard.getVisibility() == View.VISIBLE) {
            moreBoard.setVisibility(View.GONE);
        } else {
            if (moreBoard.getVisibility() == View.VISIBLE) {
                moreBoard.setVisibility(View.GONE);
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ViewGroup.LayoutParams params = faceBoard.getLayoutParams();
            params.height = this.getKeyboardHeight();
            faceBoard.setLayoutParams(params);
            faceBoard.setVisibility(View.VISIBLE);
            if (isShowKeyboard) {
                hideKeyBoard();
            }
            this.listViewToLast();

        }

    }

    /**
     * Works like showFaceBoard for the more board, except a second call hides it and restores
     * resize mode.
     */
    private void showMoreBoard() {
        if (moreBoard.getVisibility() == View.VISIBLE) {
            moreBoard.setVisibility(View.GONE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            if (faceBoard.getVisibility() == View.VISIBLE) {
                faceBoard.setVisibility(View.GONE);
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ViewGroup.LayoutParams params = moreBoard.getLayoutParams();
            params.height = this.getKeyboardHeight();
            moreBoard.setLayoutParams(params);
            moreBoard.setVisibility(View.VISIBLE);
            if (isShowKeyboard) {
                hideKeyBoard();
            }
            this.listViewToLast();

        }
    }


    @Override
    public void onClick(View v) {
        // View tags, set where the views are bound, carry the ids that the cases below read.
        super.onClick(v);
        final int id = v.getId();
        final Object tag = v.getTag();

        switch (id) {
            case R.id.base_title_button_left:
                this.finish();
                hideKeyBoard();
                break;
            case R.id.view_control_bar_editor:
                keyBoardClick();
                break;
            case R.id.view_control_bar_smile:
                if (this.faceBoard.getVisibility() == View.VISIBLE) {
                    hideAllBoard();
                } else {
                    this.showFaceBoard();
                }
                break;
            case R.id.view_control_bar_more:
                if (moreBoard.getVisibility() == View.VISIBLE) {
                    hideAllBoard();
                } else {
                    this.showMoreBoard();
                }
                break;
            case R.id.view_control_bar_sender:

                Body body = new Body();
                body.setContent(editor.getText().toString());
                // The text goes out with a fresh UUID; on success the row shows the current user
                // as sender and clearing the editor brings the more button back through
                // onTextChanged.
                ChatMsg chatMsg = sendAndSaveMsg(Chat.TYPE_CHAT_TEXT, body, null);

                if (chatMsg != null) {
                    chatMsg.set_extend(XApplication.getCurrentUser());
                    chatList.add(chatMsg);
                    this.chatListAdapter.notifyDataSetChanged();
                    this.editor.setText("");
                    this.listViewToLast();
                }
                break;
            case R.id.view_control_more_album:
                // Single-photo pick; the result goes to galleryFinalCallBack.
                GalleryFinalUtil.loadSignleGalleryFinal(MultiChatActivity.this, galleryFinalCallBack);
                break;
            case R.id.view_control_more_redpacket:
                Intent intentRedpacketSend = new Intent(MultiChatActivity.this, RedpacketSendActivity.class);
                intentRedpacketSend.putExtra("sessionViewId", sessionViewId);
                this.startActivity(intentRedpacketSend);
            case R.id.mchat_item_redpacket_container:
                // The tag holds the red packet's view id. Status 5 opens the open-packet dialog,
                // status 2 the dialog for a packet already handed out, and any other status opens
                // its detail page; errors dismiss the loading view and show the server message.
                if (tag != null) {
                    DialogUtil.showLodingView(this, "获取中...");
                    final long packetViewId = StringUtil.toLongValue(tag);
                    RedpacketModel.instance().redPacketStatus(packetViewId, new AmayaModel.SUCCESS<Redpacket>() {
                            @Override
                            public void success(Redpacket redpacket) {
                                DialogUtil.dismissLodingView();
                                if (redpacket.getStatus() == 5) {
                                    showRedPacketFetch(redpacket);
                                } else if (redpacket.getStatus() == 2) {
                                    showRedPacketOut(redpacket);
                                } else {
                                    Intent intent = new Intent(MultiChatActivity.this, RedpacketActivity.class);
                                    intent.putExtra("packetViewId", packetViewId);
                                    startActivity(intent);
                                }
                            }
                        }, new AmayaModel.ERROR() {
                            @Override
                            public void error(int code, String errorMsg) {
                                DialogUtil.dismissLodingView();
                                Toast.makeText(MultiChatActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                break;
            case R.id.redpacket_avatar:
                // 进入个人空间 可能是自己
                if (session != null && tag != null) {
                    Intent intentOther = new Intent(MultiChatActivity.this, PersonInfoActivity.class);
                    intentOther.putExtra("viewId", StringUtil.toLongValue(tag));
                    this.startActivity(intentOther);
                    hideKeyBoard();
                }
                break;
            case R.id.mchat_item_jump_avatar:

                Intent intentNotice = new Intent(MultiChatActivity.this, PersonInfoActivity.class);
                // The tag is turned into its string form and parsed as a Long.
                intentNotice.putExtra("viewId",Long.valueOf(String.valueOf(v.getTag())));
                this.startActivity(intentNotice);
                hideKeyBoard();

                break;
            case R.id.mchat_avatar_my:
                // 进入个人空间
                Intent intentMy = new Intent(MultiChatActivity.this, PersonInfoActivity.class);
                intentMy.putExtra("viewId", XApplication.getCurrentUser().getViewId());
                this.startActivity(intentMy);
                hideKeyBoard();
                break;
            case R.id.mchat_avatar:
                // 弹出框 and 查看详情
                if (session != null && v.getTag() != null) {
                    final long userViewId = StringUtil.toLongValue(tag);
                    LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.popup_user_more, null);

                    View toUserInfo = popupView.findViewById(R.id.popup_ucenter);
                    toUserInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentPerson = new Intent(MultiChatActivity.this, PersonInfoActivity.class);
                            intentPerson.putExtra("viewId", userViewId);
                            MultiChatActivity.this.startActivity(intentPerson);
                            MultiChatActivity.this.hideKeyBoard();
                            DialogUtil.dismisPopupWindow(MultiChatActivity.this);
                        }
                    });

                    View aite = popupView.findViewById(R.id.popup_aite);
                    aite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismisPopupWindow(MultiChatActivity.this);

                            // A stored user is mentioned at once: "hi" becomes "hi @name " with
                            // the cursor at the end, focus and keyboard up. An unknown user is
                            // fetched first and the same text is set without focusing the editor.
                            UserBrief userBrief = DatabaseUtils.instance().getUserByViewId(userViewId);
                            if (userBrief != null) {
                                DialogUtil.dismisPopupWindow(MultiChatActivity.this);
                                String username = userBrief.getNickname();
                                String inputString = MultiChatActivity.this.editor.getText().toString();
                                String newText=null;
                                if (StringUtil.isEmpty(inputString)) {
                                    newText = "@" + username + " ";
                                } else {
                                    newText = inputString + " @" + username + " ";
                                }
                                MultiChatActivity.this.editor.setText(newText);
                                MultiChatActivity.this.editor.setSelection(newText.length());
                                MultiChatActivity.this.editor.requestFocus();
                                MultiChatActivity.this.showKeyBoard();
                            } else {
                                MyModel.instance().getUserBrief(userViewId, new MyModel.MY_USERBRIEF_CALLBACK() {
                                    @Override
                                    public void success(UserBrief userBrief) {
                                        String username = userBrief.getNickname();
                                        String inputString = MultiChatActivity.this.editor.getText().toString();
                                        String newText=null;
                                        if (StringUtil.isEmpty(inputString)) {
                                            newText = "@" + username + " ";
                                        } else {
                                            newText = inputString + " @" + username + " ";
                                        }
                                        MultiChatActivity.this.editor.setText(newText);
                                        MultiChatActivity.this.editor.setSelection(newText.length());
                                    }
                                });
                            }
                        }
                    });

                    View blackButton = popupView.findViewById(R.id.popup_black);
                    // Only a current user with role type 2 sees the ban button. The success toast
                    // shows right after addBlack is called, without waiting for a reply.
                    if (XApplication.getCurrentUser().getRoleType() == 2) {
                        blackButton.setVisibility(View.VISIBLE);
                        blackButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismisPopupWindow(MultiChatActivity.this);
                                // 获取用户
                                UserBrief userBrief = DatabaseUtils.instance().getUserByViewId(userViewId);
                                String content = "确定要 “禁言” 该用户吗?";
                                if (userBrief != null) {
                                    content= "确定要 “禁言” (" + userBrief.getNickname() + ") 吗?";
                                }

                                DialogUtil.getWarnAlertDialog(MultiChatActivity.this, "提示", content, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        MyModel.instance().addBlack(userViewId, 2);
                                        Toast.makeText(MultiChatActivity.this, "“禁言”成功，该用户已被禁言!", Toast.LENGTH_LONG).show();
                                    }
                                }).show();
                            }
                        });
                    }
                    DialogUtil.showPopupWindow(this, popupView, v, DisplayUtil.dip2px(this, 35), -DisplayUtil.dip2px(this, 40));
                }
                break;
            default:
                break;


        }
    }

    /**
     * Shows the sender's avatar, nickname and description. Pressing open disables the button and
     * spins it until the fetch succeeds; success closes the dialog and opens the packet page.
     */
    private void showRedPacketFetch(final Redpacket redpacket) {
        final MaterialDialog dialog = DialogUtil.getDialogBuilder(this)
                .customView(R.layout.mchat_item_redpacket_fetch, false)
                .build();
        dialog.show();

        View customView = dialog.getCustomView();
        View closeButton = customView.findViewById(R.id.redpacket_close);
        final View fetchButton = customView.findViewById(R.id.redpacket_open);
        ImageView avatar = (ImageView) customView.findViewById(R.id.redpacket_avatar);
        TextView nickname = (TextView) customView.findViewById(R.id.redpacket_nickname);
        TextView desc = (TextView) customView.findViewById(R.id.redpacket_desc);

        XApplication.getImageLoader().displayImage(redpacket.getUserAvatar(), avatar);
        nickname.setText(redpacket.getUserNickname());
        desc.setText(redpacket.getDescrip());


        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拆红包
                fetchButton.setClickable(false);
                RotateAnimation rotation = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotation.setDuration(1000);
                rotation.setRepeatCount(RotateAnimation.INFINITE);
                fetchButton.startAnimation(rotation);
                // sessionViewId is parsed as a long here and no error callback is passed.
                RedpacketModel.instance().fetchRedPacket(redpacket.getViewId(), Long.valueOf(sessionViewId), new AmayaModel.SUCCESS_JSON() {
                    @Override
                    public void success_json(JSONObject jsonObject) {
                        dialog.dismiss();
                        // 打开红包页面
                        Intent intent = new Intent(MultiChatActivity.this, RedpacketActivity.class);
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
     * Shows who sent the packet, with a close button and a button that leads to the packet detail
     * page.
     */
    private void showRedPacketOut(final Redpacket redpacket) {
        final MaterialDialog dialog = DialogUtil.getDialogBuilder(this)
                .customView(R.layout.mchat_item_redpacket_fetch_out, false)
                .build();
        dialog.show();

        View customView = dialog.getCustomView();
        View closeButton = customView.findViewById(R.id.redpacket_close);
        ImageView avatar = (ImageView) customView.findViewById(R.id.redpacket_avatar);
        TextView nickname = (TextView) customView.findViewById(R.id.redpacket_nickname);
        View detailButton = customView.findViewById(R.id.redpacket_detail);

        XApplication.getImageLoader().displayImage(redpacket.getUserAvatar(), avatar);
        nickname.setText(redpacket.getUserNickname());
        nickname.setOnClickListener(MultiChatActivity.this);
        // The tag carries the sender's view id for onClick, which dispatches by view id.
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
                // 退出红包弹框
                dialog.dismiss();
                // 进入红包列表
                Intent intent = new Intent(MultiChatActivity.this, RedpacketActivity.class);
                intent.putExtra("packetViewId", redpacket.getViewId());
                startActivity(intent);
            }
        });
    }

    /**
     * A non-empty result asks for confirmation. On confirm, the first photo's path is stored and a
     * token is requested with TAG_IMAGE_MCHAT; the image is handled when that token event arrives.
     * A failure shows the library's message.
     */
    private GalleryFinal.OnHanlderResultCallback galleryFinalCallBack = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, final List<PhotoInfo> resultList) {
            if (resultList != null && resultList.size() > 0) {
                DialogUtil.getWarnAlertDialog(MultiChatActivity.this, "提示", "确定发送本照片吗?", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        MultiChatActivity.this.imagePath = resultList.get(0).getPhotoPath();
                        MyModel.instance().getQiNiuTokenWithTag(AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS.TAG_IMAGE_MCHAT);
                    }
                }).show();
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(MultiChatActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Back closes the keyboard and finishes, then still passes the key on to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键时收起键盘并关闭页面
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.hideKeyBoard();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The keyboard now owns the space, so both boards close, resize mode returns and the list
     * jumps to its end.
     */
    @Override
    protected void afterShowKeyboard(int keyboardHeight) {
        MyLog.i(TAG, "afterShowKeyboard");
        if (faceBoard.getVisibility() == View.VISIBLE) {
            faceBoard.setVisibility(View.GONE);
        }

        if (moreBoard.getVisibility() == View.VISIBLE) {
            moreBoard.setVisibility(View.GONE);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.chatListView.setSelection(this.chatListView.getBottom());
    }

    @Override
    protected void afterHideKeyboard() {
        MyLog.i(TAG, "afterHideKeyboard");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Handles upload tokens for images sent from this screen. Only TAG_IMAGE_MCHAT is acted on, the
     * tag requested after a photo is picked, so token replies for other requests pass through. The
     * token's key becomes the chat id of both the on-screen placeholder and the message sent after
     * upload, which ties the two to one id.
     */
    public void onEventMainThread(AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS tokenEvent) throws IOException {
        if (AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS.TAG_IMAGE_MCHAT == tokenEvent.tag) {
            // Without a picked path the token is ignored. A decode or compress that yields null
            // stops here with no message and nothing on screen.
            if (imagePath != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                Bitmap compressedBitMap = ImageUtil.zoomAndCompressForBitmapByDefault(bitmap);
                byte[] compressedBytes = ImageUtil.bitmapToBytes(compressedBitMap);
                if (bitmap == null || compressedBitMap == null || compressedBytes == null) {
                    return;
                }

                final Body body = new Body();
                // The placeholder first shows the local file. The same Body is later given the
                // remote address, so the placeholder row switches to the uploaded image once the
                // upload completes.
                body.setContent("file://" + imagePath);
                // Size comes from the decoded original, not the compressed copy.
                body.setHeight((double) bitmap.getHeight());
                body.setWidth((double) bitmap.getWidth());

                // buildMsg neither saves nor sends, so the placeholder lives only in chatList
                // until the upload completes. If the upload never completes, or fails, nothing is
                // stored or sent.
                final ChatMsg<UserBrief> msg = buildMsg(Chat.TYPE_CHAT_IMG, body, tokenEvent.key);
                if (msg != null) {
                    // Progress is stored on this extend object and QiNiuUploading events make the
                    // list redraw.
                    final BodyExtend extend = new BodyExtend(XApplication.getCurrentUser());
                    msg.set_extend(extend);
                    chatList.add(msg);
                    chatListAdapter.notifyDataSetChanged();
                    listViewToLast();

                    if (compressedBytes != null) {
                        UpCompletionHandler completeHandler = new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                                // On failure a toast shows and the placeholder stays on screen
                                // with its local image, neither stored nor sent.
                                if (!info.isOK()) {
                                    Toast.makeText(MultiChatActivity.this, "图片发送失败,请重试", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The remote address is a fixed prefix plus the upload key, which
                                // is also the message's chat id.
                                String imageUrl = "http://images.example/" + key;
                                body.setContent(imageUrl);
                                // This sends a new message with the same key as chat id; the
                                // placeholder already in chatList stays as the shown row.
                                sendAndSaveMsg(Chat.TYPE_CHAT_IMG, body, key);
                                extend.setUploadingRate(1.0);
                                EventBus.getDefault().post(new AmayaEvent.QiNiuUploading(1.0, body.getContent()));
                            }
                        };
                        UpProgressHandler progressHandler = new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                // Posts progress only below 100% and only after it has advanced
                                // more than 0.05 since the last post: after 0.10, 0.14 is skipped
                                // and 0.16 is posted and stored.
                                if (percent < 1.0 && percent - extend.getUploadingRate() > 0.05) {
                                    extend.setUploadingRate(percent);
                                    EventBus.getDefault().post(new AmayaEvent.QiNiuUploading(percent, body.getContent()));
                                }
                            }
                        };
                        // Only the progress handler is set; the other options are left null or
                        // false.
                        UploadOptions uploadOptions = new UploadOptions(null, null, false, progressHandler, null);
                        XApplication.getUploadManager().put(compressedBytes, tokenEvent.key, tokenEvent.token, completeHandler, uploadOptions);
                    }

                }

            }
        }

    }


    /**
     * Any upload progress event redraws a non-empty list; the event's rate and address are not
     * checked.
     */
    public void onEventMainThread(AmayaEvent.QiNiuUploading data) throws IOException {
        if (!CollectionUtils.isEmpty(this.chatList)) {
            this.chatListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked only when scrolling stops: with 30 rows, a last visible position of 29 means
        // bottom. An empty list leaves the flag unchanged.
        if(scrollState==SCROLL_STATE_IDLE&& view.getCount()>=1){
            if(view.getLastVisiblePosition() ==(view.getCount() -1) ){
                // 在底部
                isInBottom=true;
            }else{
                isInBottom=false;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public void onEventMainThread(final AmayaEvent.CHAT_HTML_MESSAGE_CLICK htmlHrefClickEvent) {
        String url = htmlHrefClickEvent.url;
        Map<String, String> params = new HashMap<String, String>(4);
        try {
            // Takes the text between the first '?' and any second '?', and for each "k=v" pair
            // keeps only the part between the first and second '='. Values are not URL-decoded. A
            // link without '?', a pair without '=' or a missing or non-numeric code throws, which
            // is logged and the click does nothing.
            String query = url.split("\\?")[1];
            String[] parameters = query.split("\\&");
            for (String parameter : parameters) {
                if (StringUtil.isNotBlank(parameter)) {
                    params.put(parameter.split("=")[0], parameter.split("=")[1]);
                }
            }
            if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_MYCENTER) {

                // finish runs at once; the posted runnable still fires on the main thread after
                // the screen has gone.
                Handler handler=new Handler();
                // 300毫秒后通知主页切换到个人中心
                handler.postDelayed(new Runnable() {
                    public void run() {
                        EventBus.getDefault().post(new AmayaEvent.MAIN_MY_ACTIVE());
                    }
                }, 300);
                this.finish();

            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_PERSION_INFO) {
                Intent intent = new Intent(this, PersonInfoActivity.class);
                intent.putExtra("viewId", Long.valueOf(params.get("toUserViewId")));
                this.startActivity(intent);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_CHARGE_CORN) {
                Intent intent = new Intent(this, PayCornActivity.class);
                intent.putExtra("toUserViewId", Long.valueOf(params.get("toUserViewId")));
                this.startActivity(intent);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_CHARGE_DASHU) {
                Intent intent = new Intent(this, PayDashuActivity.class);
                intent.putExtra("toUserViewId", Long.valueOf(params.get("toUserViewId")));
                this.startActivity(intent);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_MY_WISHES) {
                Intent intentWish = new Intent(this, MyWishActivity.class);
                intentWish.putExtra("userViewId", Long.valueOf(params.get("toUserViewId")));
                this.startActivity(intentWish);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_WEBVIEW) {
                Intent intentWebView = new Intent(this, WebViewActivity.class);
                intentWebView.putExtra("title", "大叔帮帮忙");
                // The web page receives the whole clicked link, query included.
                intentWebView.putExtra("url", url);
                this.startActivity(intentWebView);
            } else if (Integer.valueOf(params.get("code")) == AmayaEvent.CHAT_HTML_MESSAGE_CLICK.CHAT_HTML_MESSAGE_CODE_TO_ACTIVITY) {
                this.startActivity(new Intent(this, ActivityActivity.class));
            }
        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        }

    }


}
