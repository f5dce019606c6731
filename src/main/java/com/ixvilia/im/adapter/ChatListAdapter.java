/*
 * Renders a chat conversation as list rows for ChatActivity. getView checks the message type and
 * then the body type. A text-with-image message and body types 10, 13, 20, 30 and 31 get their own
 * freshly inflated layouts. Every other message goes to bindRight when the current user sent it
 * and to bindLeft otherwise; both reuse recycled rows through a holder kept in the view tag. The
 * Session passed in supplies the other party's avatar and profile, XApplication's current user
 * supplies the own side, and ChatActivity receives the clicks.
 */
package com.ixvilia.im.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.ChatActivity;
import com.ixvilia.im.model.ChatMsg;
import com.ixvilia.im.model.beans.Body;
import com.ixvilia.im.model.beans.FaceImages;
import com.ixvilia.im.model.db.Chat;
import com.ixvilia.im.model.db.Session;
import com.ixvilia.im.util.DateUtil;
import com.ixvilia.im.util.DisplayUtil;
import com.ixvilia.im.util.ImageUtil;
import com.ixvilia.im.util.JSONUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.StringUtil;
import com.ixvilia.im.util.UIUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatListAdapter extends BaseAdapter {
    /**
     * Values returned by getItemViewType; bindRight and bindLeft are chosen by them.
     */
    public static final int CHAT_TYPE_OTHERS = 0;
    public static final int CHAT_TYPE_MY = 1;
    /**
     * Matches a bracketed run with no whitespace, non-greedy, so "[a][b]" yields two separate
     * matches rather than one spanning both.
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
    /**
     * Used to inflate layouts and resolve resources, and also registered as the click listener on
     * avatars and red-packet views.
     */
    private ChatActivity context;
    private List<ChatMsg> chatList;
    /**
     * Profile of the other party in this conversation: avatar, VIP level, verification status,
     * gender, location and a JSON extension.
     */
    private Session session;

    /**
     * Only swaps the list reference; as with any BaseAdapter, the ListView redraws only after
     * notifyDataSetChanged is called.
     */
    public void setChatList(List<ChatMsg> chatList) {
        this.chatList = chatList;
    }

    public ChatListAdapter(ChatActivity context, List<ChatMsg> list, Session session) {
        this.context = context;
        this.chatList = list;
        this.session = session;
    }

    @Override
    public int getCount() {
        return this.chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever messages are inserted above a row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Only the two bubble sides are declared as view types; bindLeft and bindRight also check
        // the recycled view's root id before reusing it.
        return 2;
    }

    public int getItemViewType(int position) {
        // A message counts as the user's own when its app user id equals the current user's view
        // id; anything else is drawn on the left.
        return (chatList.get(position).getAppUserId() == XApplication.getCurrentUser().getViewId()) ? CHAT_TYPE_MY : CHAT_TYPE_OTHERS;
    }

    /**
     * Picks a layout in order: message type first, then body type, then sender side. The dedicated
     * layouts are inflated on every call and ignore convertView; only bindLeft and bindRight
     * recycle.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ChatMsg msg = chatList.get(position);
        Body body = msg.getBody();
        // This check runs before the null test on the body, and its row shows the message time,
        // text, one image and the session avatar.
        if (msg.getType()==Chat.TYPE_CHAT_TEXT_IMG){
            view = LayoutInflater.from(this.context).inflate(R.layout.chat_item_img_text, parent, false);
            TextView chat_tw_time = (TextView) view.findViewById(R.id.chat_tw_time);
            ImageView chat_avatar = (ImageView) view.findViewById(R.id.chat_avatar);
            ImageView chat_tw_image = (ImageView) view.findViewById(R.id.chat_tw_image);
            TextView chat_tw_text = (TextView) view.findViewById(R.id.chat_tw_text);
            chat_tw_time.setText(formatTime(msg.getTime()));
            chat_tw_text.setText(body.getContent());
            XApplication.getImageLoader().displayImage(body.getImage(),chat_tw_image);//显示图片
            XApplication.getImageLoader().displayImage(session.getAvatar(),chat_avatar);//显示头像
            chat_avatar.setOnClickListener(context);
            // The tag is cleared so this row carries no holder object.
            view.setTag(null);
        }else {

        // A message without a body skips all body-type layouts and becomes a plain bubble on the
        // sender's side.
        if (body!=null){
            // Body type 10 shows only the body content in the wish-help layout; it has no time,
            // avatar or badge.
            if (body.getType() == 10){//求助
                view = LayoutInflater.from(context).inflate(R.layout.chat_item_wish_help, parent, false);
                TextView chat_wish_text = (TextView) view.findViewById(R.id.chat_wish_text);
                chat_wish_text.setText(body.getContent());
                view.setTag(null);
            }else if (body.getType()==13){//心愿效果推送
                view = LayoutInflater.from(context).inflate(R.layout.chat_item_wish_push, parent, false);
                TextView chat_wish_time = (TextView) view.findViewById(R.id.chat_wish_time);
                TextView chat_wish_text = (TextView) view.findViewById(R.id.chat_wish_msg_text);
                TextView chat_wish_expl = (TextView) view.findViewById(R.id.chat_wish_explain);
                ImageView chat_avatar = (ImageView) view.findViewById(R.id.chat_avatar);
                ImageView chat_vip = (ImageView) view.findViewById(R.id.chat_wish_item_vip);
                // The VIP badge for this layout comes from the session's JSON extension, not from
                // session.getVipLevel; with fastjson, a missing level key reads as 0, so the badge
                // is hidden.
                JSONObject jsonobject = JSONUtil.parseObject(session.getExtension());
                if (jsonobject!=null){
                    if (1 == jsonobject.getIntValue(Session.EXTENSION_VIP_LEVEL)) {
                        chat_vip.setImageResource(R.mipmap.icon_dashu_silver);
                        chat_vip.setVisibility(View.VISIBLE);
                    } else if (2 == jsonobject.getIntValue(Session.EXTENSION_VIP_LEVEL)) {
                        chat_vip.setImageResource(R.mipmap.icon_dashu_golden);
                        chat_vip.setVisibility(View.VISIBLE);
                    } else if (3 == jsonobject.getIntValue(Session.EXTENSION_VIP_LEVEL)) {
                        chat_vip.setImageResource(R.mipmap.icon_dashu_diamond);
                        chat_vip.setVisibility(View.VISIBLE);
                    } else if (4 == jsonobject.getIntValue(Session.EXTENSION_VIP_LEVEL)) {
                        chat_vip.setImageResource(R.mipmap.icon_dashu_4);
                        chat_vip.setVisibility(View.VISIBLE);
                    } else {
                        chat_vip.setVisibility(View.GONE);
                    }

                }else {
                    chat_vip.setVisibility(View.GONE);
                }
                // Beside the content, the body's description fills the explanation line under the
                // message.
                chat_wish_time.setText(formatTime(msg.getTime()));
                chat_wish_text.setText(body.getContent());
                chat_wish_expl.setText(body.getDescrip());
                XApplication.getImageLoader().displayImage(session.getAvatar(), chat_avatar);
                chat_avatar.setOnClickListener(context);
                view.setTag(null);
            }else if (body.getType()==20){//二度跳转推送
                view = LayoutInflater.from(context).inflate(R.layout.chat_item_jump_push, parent, false);
                TextView chat_jump_time = (TextView) view.findViewById(R.id.chat_jump_time);
                chat_jump_time.setText(formatTime(msg.getTime()));
                ImageView chat_avatar = (ImageView) view.findViewById(R.id.chat_avatar);
                XApplication.getImageLoader().displayImage(session.getAvatar(),chat_avatar);
                TextView chat_jump_content = (TextView) view.findViewById(R.id.chat_jump_content);
                // The HTML content is turned into clickable text, and LinkMovementMethod is
                // required for taps on those links to be delivered.
                chat_jump_content.setText(UIUtil.getClickableHtml(body.getHtmlContent()));
                chat_jump_content.setMovementMethod(LinkMovementMethod.getInstance());
            }else if(body.getType()==30){
                // A red packet is drawn on the right with the current user's avatar and VIP badge
                // when the user sent it, and on the left with the session's otherwise.
                if (msg.getAppUserId() == XApplication.getCurrentUser().getViewId()) {
                    view = LayoutInflater.from(this.context).inflate(R.layout.chat_item_redpacket_right, parent, false);
                    ImageView chat_avatar = (ImageView) view.findViewById(R.id.chat_avatar);//显示头像
                    ImageView chat_vip = (ImageView) view.findViewById(R.id.chat_vip);
                    XApplication.getImageLoader().displayImage(XApplication.getCurrentUser().getAvatar(), chat_avatar);//显示头像
                    chat_avatar.setOnClickListener(this.context);
                    // The avatar's tag holds the sender's view id as a Long, so the shared click
                    // listener can tell whose avatar was tapped.
                    chat_avatar.setTag(Long.valueOf(XApplication.getCurrentUser().getViewId()));
                    if (1 == XApplication.getCurrentUser().getVipLevel()) {
                        chat_vip.setImageResource(R.mipmap.icon_dashu_silver);
                        chat_vip.setVisibility(View.VISIBLE);
                    } else if (2 == XApplication.getCurrentUser().getVipLevel()) {
                        chat_vip.setImageResource(R.mipmap.icon_dashu_golden);
                        chat_vip.setVisibility(View.VISIBLE);
                    } else if (3 == XApplication.getCurrentUser().getVipLevel()) {
                        chat_vip.setImageResource(R.mipmap.icon_dashu_diamond);
                        chat_vip.setVisibility(View.VISIBLE);
                    } else if (4 == XApplication.getCurrentUser().getVipLevel()) {
                        chat_vip.setImageResource(R.mipmap.icon_dashu_4);
                        chat_vip.setVisibility(View.VISIBLE);
                    } else {
                        chat_vip.setVisibility(View.GONE);
                    }
                } else {
                    view = LayoutInflater.from(this.context).inflate(R.layout.chat_item_redpacket_left, parent, false);
                    ImageView chat_avatar = (ImageView) view.findViewById(R.id.chat_avatar);
                    ImageView chat_vip = (ImageView) view.findViewById(R.id.chat_vip);
                    XApplication.getImageLoader().displayImage(session.getAvatar(), chat_avatar);
                    chat_avatar.setOnClickListener(this.context);
                    // On the left side the tag is the session's target view id instead of the
                    // current user's id.
                    chat_avatar.setTag(session.getTarget_view_id());
                    int vip_level = session.getVipLevel();
                    if (1 == vip_level) {
                        chat_vip.setImageResource(R.mipmap.icon_dashu_silver);
                        chat_vip.setVisibility(View.VISIBLE);
                    } else if (2 == vip_level) {
                        chat_vip.setImageResource(R.mipmap.icon_dashu_golden);
                        chat_vip.setVisibility(View.VISIBLE);
                    } else if (3 == vip_level) {
                        chat_vip.setImageResource(R.mipmap.icon_dashu_diamond);
                        chat_vip.setVisibility(View.VISIBLE);
                    } else if (4 == vip_level) {
                        chat_vip.setImageResource(R.mipmap.icon_dashu_4);
                        chat_vip.setVisibility(View.VISIBLE);
                    } else {
                        chat_vip.setVisibility(View.GONE);
                    }
                }
                // The container and the type label both get the click listener and the red
                // packet's view id as a Long tag, so a tap on either reaches the same packet.
                View package_container = view.findViewById(R.id.chat_item_redpacket_container);
                package_container.setOnClickListener(this.context);
                package_container.setTag(Long.valueOf(body.getRedPackageViewId()));
                View package_type = view.findViewById(R.id.chat_item_redpacket_type);
                package_type.setOnClickListener(this.context);
                package_type.setTag(Long.valueOf(body.getRedPackageViewId()));
                TextView desc = (TextView) view.findViewById(R.id.chat_item_redpacket_desc);
                desc.setText(body.getDescrip());
            }else if (body.getType()==31) {//拉取红包h5链接
                // Body type 31 shows only clickable HTML content, with no time or avatar.
                view = LayoutInflater.from(context).inflate(R.layout.mchat_item_redpacket_fetch_h5, parent, false);
                TextView mchat_redpacket_content =(TextView) view.findViewById(R.id.mchat_redpacket_h5content);
                mchat_redpacket_content.setText(UIUtil.getClickableHtml(body.getHtmlContent()));
                mchat_redpacket_content.setMovementMethod(LinkMovementMethod.getInstance());
            }else {
                // Body types not handled above fall back to the ordinary left or right bubble.
                int type = getItemViewType(position);
                if (type == CHAT_TYPE_MY) {
                    view = bindRight(position, convertView, parent);
                } else {
                    view = bindLeft(position, convertView, parent);
                }
            }
        }else {
                int type = getItemViewType(position);
                if (type == CHAT_TYPE_MY) {
                    view = bindRight(position, convertView, parent);
                } else {
                    view = bindLeft(position, convertView, parent);
                }
            }}
        return view;
    }


    /**
     * Fills a bubble from the other party. Avatar, badges, gender and city all come from the
     * session, not from the message; the message only supplies time, text or image.
     */
    private View bindLeft(int position, View convertView, ViewGroup parent) {
        ChatMsg chat = this.chatList.get(position);
        ChatMsg chatPre = null;
        if (position > 0) {
            chatPre =  this.chatList.get(position -1);
        }
        Body body = this.chatList.get(position).getBody();
        // A recycled view is reused only when its root id is the left layout's, so a right bubble
        // or a dedicated layout is never cast to LeftHolder.
        View view = (convertView != null && convertView.getId() == R.id.chat_item_left) ? convertView : LayoutInflater.from(this.context).inflate(R.layout.chat_item_left, parent, false);
        LeftHolder leftHolder = (LeftHolder) view.getTag();
        // Views are looked up once per inflated row and cached in the tag; later binds of a
        // recycled row skip findViewById.
        if (leftHolder == null) {
            leftHolder = new LeftHolder();
            leftHolder.avatar = (ImageView) view.findViewById(R.id.chat_avatar);
            leftHolder.textView = (TextView) view.findViewById(R.id.chat_msg_text);
            leftHolder.imageView = (ImageView) view.findViewById(R.id.chat_item_image);
            leftHolder.timeLabel = (TextView) view.findViewById(R.id.chat_time);
            leftHolder.timeContainer = view.findViewById(R.id.chat_time_container);
            leftHolder.vipIcon = (ImageView) view.findViewById(R.id.chat_item_vip);
            leftHolder.vIcon = (ImageView) view.findViewById(R.id.chat_item_v);
            leftHolder.genderIcon = (ImageView) view.findViewById(R.id.chat_item_gender);
            leftHolder.location = (TextView) view.findViewById(R.id.chat_item_city);
            view.setTag(leftHolder);
        }
        // Hidden first because a recycled row may still show the previous message's time
        // separator.
        leftHolder.timeContainer.setVisibility(View.GONE);
        if (position == 0) {
            leftHolder.timeContainer.setVisibility(View.VISIBLE);
            leftHolder.timeLabel.setText(formatTime(chat.getTime()));
        } else if (chat.getTime() != null && chatPre.getTime()!= null && chat.getTime() - chatPre.getTime() > (long)(1000*60*5)) {
            leftHolder.timeContainer.setVisibility(View.VISIBLE);
            leftHolder.timeLabel.setText(formatTime(chat.getTime()));
        }

        // Levels 1 to 4 pick the silver, golden, diamond and icon_dashu_4 badges; any other level,
        // including 0, hides the badge.
        int vipLevel = this.session.getVipLevel();
        if (1 == vipLevel) {
            leftHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_silver);
            leftHolder.vipIcon.setVisibility(View.VISIBLE);
        } else if (2 == vipLevel) {
            leftHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_golden);
            leftHolder.vipIcon.setVisibility(View.VISIBLE);
        } else if (3 == vipLevel) {
            leftHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_diamond);
            leftHolder.vipIcon.setVisibility(View.VISIBLE);
        } else if (4 == vipLevel) {
            leftHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_4);
            leftHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            leftHolder.vipIcon.setVisibility(View.GONE);
        }

        // Only verification status 3 shows the V icon.
        if (this.session.getVstatus() == 3) {
            leftHolder.vIcon.setVisibility(View.VISIBLE);
        } else {
            leftHolder.vIcon.setVisibility(View.GONE);
        }

        // Gender 2 shows the female icon and 1 the male icon; other values use INVISIBLE, which
        // keeps the icon's space in the layout instead of collapsing it.
        int gender = this.session.getGender();
        if (gender == 2) {
            leftHolder.genderIcon.setVisibility(View.VISIBLE);
            leftHolder.genderIcon.setImageResource(R.mipmap.icon_female);
        } else if (gender == 1) {
            leftHolder.genderIcon.setVisibility(View.VISIBLE);
            leftHolder.genderIcon.setImageResource(R.mipmap.icon_male);
        } else {
            leftHolder.genderIcon.setVisibility(View.INVISIBLE);
        }
        String city = this.session.getLocation();
        // The city tag gets the light red background for gender 2 and the blue one for every other
        // gender, and is removed entirely when the city is empty.
        if (StringUtil.isNotEmpty(city)) {
            if (gender == 2) {
                leftHolder.location.setBackgroundResource(R.drawable.common_radius_3_bg_red_light);
            } else {
                leftHolder.location.setBackgroundResource(R.drawable.common_radius_3_bg_blue);
            }
            leftHolder.location.setVisibility(View.VISIBLE);
            leftHolder.location.setText(city);
        } else {
            leftHolder.location.setVisibility(View.GONE);
        }

        XApplication.getImageLoader().displayImage(this.session.getAvatar(), leftHolder.avatar);
        // Text messages hide the image view and pass the content through the emoticon converter,
        // which attaches image spans.
        if (chatList.get(position).getType() == Chat.TYPE_CHAT_TEXT) {
            leftHolder.textView.setText(this.convertNormalStringToSpannableString(body.getContent()), TextView.BufferType.SPANNABLE);
            leftHolder.textView.setVisibility(View.VISIBLE);
            leftHolder.imageView.setVisibility(View.GONE);
        } else if (chatList.get(position).getType() == Chat.TYPE_CHAT_IMG) {
            leftHolder.textView.setVisibility(View.GONE);
            leftHolder.imageView.setVisibility(View.VISIBLE);
            ImageUtil.ImageSize imageSize;
            // When either dimension is missing, the shared default size is used; otherwise
            // ImageUtil.sizeFromOrigin derives the size from the body's width and height.
            if (body.getHeight() == null || body.getWidth() == null) {
                imageSize = ImageUtil.ImageSize.instance;
            } else {
                imageSize = ImageUtil.sizeFromOrigin(body.getWidth().doubleValue(), body.getHeight().doubleValue());
            }
            ImageView iv = leftHolder.imageView;
            // The layout params are set before loading, so the bubble takes its final size before
            // the image arrives.
            android.view.ViewGroup.LayoutParams lp = iv.getLayoutParams();
            lp.width = imageSize.getWidth().intValue();
            lp.height = imageSize.getHeight().intValue();
            iv.setLayoutParams(lp);

            XApplication.getImageLoader().displayImage(body.getContent(), leftHolder.imageView);
        }
        // The same activity listener is attached on every bind, including rebinds of recycled
        // rows.
        leftHolder.avatar.setOnClickListener(this.context);
        return view;
    }

    /**
     * Caches the child views of a left bubble; it is stored as the row's tag and read back on
     * reuse.
     */
    class LeftHolder {
        ImageView avatar;
        TextView textView;
        ImageView imageView;
        TextView timeLabel;
        View timeContainer;
        ImageView vipIcon;
        ImageView vIcon;
        ImageView genderIcon;
        TextView location;
    }

    /**
     * Fills the current user's bubble. Badges and avatar come from XApplication's current user,
     * and an image still uploading is drawn from a local bitmap with a progress mask.
     */
    private View bindRight(int position, View convertView, ViewGroup parent) {
        ChatMsg chat = this.chatList.get(position);
        Body body = this.chatList.get(position).getBody();
        View view;
        ChatMsg chatPre = null;
        if (position > 0) {
            chatPre =  this.chatList.get(position -1);
        }
        // As on the left, a recycled view is reused only when its root id matches the right
        // layout, so the cast to RightHolder below holds.
        view = (convertView != null && convertView.getId() == R.id.chat_item_right) ? convertView : LayoutInflater.from(this.context).inflate(R.layout.chat_item_right, parent, false);
        RightHolder rightHolder = (RightHolder) view.getTag();
        if (rightHolder == null) {
            rightHolder = new RightHolder();
            rightHolder.avatar = (RoundedImageView) view.findViewById(R.id.chat_avatar_my);
            rightHolder.vipIcon = (ImageView) view.findViewById(R.id.chat_item_vip);
            rightHolder.textView = (TextView) view.findViewById(R.id.chat_msg_text);
            rightHolder.imageView = (ImageView) view.findViewById(R.id.chat_image);
            rightHolder.maskView = view.findViewById(R.id.view_uploading_bg);
            rightHolder.timeContainer = view.findViewById(R.id.chat_time_container);
            rightHolder.timeLabel = (TextView) view.findViewById(R.id.chat_time);
            rightHolder.vIcon = (ImageView) view.findViewById(R.id.chat_item_v);
            rightHolder.genderIcon = (ImageView) view.findViewById(R.id.chat_item_gender);
            rightHolder.location = (TextView) view.findViewById(R.id.chat_item_city);
            view.setTag(rightHolder);
        }
        // Same five-minute separator rule as bindLeft, reset first for the same recycling reason.
        rightHolder.timeContainer.setVisibility(View.GONE);
        if (position == 0) {
            rightHolder.timeContainer.setVisibility(View.VISIBLE);
            rightHolder.timeLabel.setText(formatTime(chat.getTime()));
        } else if (chat.getTime() != null && chatPre.getTime()!= null && chat.getTime() - chatPre.getTime() > (long)(1000*60*5)) {
            rightHolder.timeContainer.setVisibility(View.VISIBLE);
            rightHolder.timeLabel.setText(formatTime(chat.getTime()));
        }

        if (1 == XApplication.getCurrentUser().getVipLevel()) {
            rightHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_silver);
            rightHolder.vipIcon.setVisibility(View.VISIBLE);
        } else if (2 == XApplication.getCurrentUser().getVipLevel()) {
            rightHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_golden);
            rightHolder.vipIcon.setVisibility(View.VISIBLE);
        } else if (3 == XApplication.getCurrentUser().getVipLevel()) {
            rightHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_diamond);
            rightHolder.vipIcon.setVisibility(View.VISIBLE);
        } else if (4 == XApplication.getCurrentUser().getVipLevel()) {
            rightHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_4);
            rightHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            rightHolder.vipIcon.setVisibility(View.GONE);
        }
        // The own verification icon is driven by the user's evaluate type, shown only for value 3.
        int vStatus = XApplication.getCurrentUser().getEvaluateType();
        if (vStatus == 3) {
            rightHolder.vIcon.setVisibility(View.VISIBLE);
        } else {
            rightHolder.vIcon.setVisibility(View.GONE);
        }
        int gender = XApplication.getCurrentUser().getGender();
        if (gender == 2) {
            rightHolder.genderIcon.setVisibility(View.VISIBLE);
            rightHolder.genderIcon.setImageResource(R.mipmap.icon_female);
        } else if (gender == 1) {
            rightHolder.genderIcon.setVisibility(View.VISIBLE);
            rightHolder.genderIcon.setImageResource(R.mipmap.icon_male);
        } else {
            rightHolder.genderIcon.setVisibility(View.INVISIBLE);
        }

        // The own city is taken from the device location held by XApplication rather than from a
        // stored profile.
        String city = XApplication.getLoc().getCity();
        if (StringUtil.isNotEmpty(city)) {
            if (gender == 2) {
                rightHolder.location.setBackgroundResource(R.drawable.common_radius_3_bg_red_light);
            } else {
                rightHolder.location.setBackgroundResource(R.drawable.common_radius_3_bg_blue);
            }
            rightHolder.location.setVisibility(View.VISIBLE);
            rightHolder.location.setText(city);
        } else {
            rightHolder.location.setVisibility(View.GONE);
        }
        // The message's extension map is cast without a check; the upload branch reads "bitmap",
        // "progress" and "url" from it.
        Map<String,Object> extend = (Map<String,Object>) this.chatList.get(position).get_extend();
        if (this.chatList.get(position).getType() == Chat.TYPE_CHAT_TEXT) {
            rightHolder.imageView.setVisibility(View.GONE);
            // a mask left over from a recycled upload row is hidden as well
            rightHolder.maskView.setVisibility(View.GONE);
            rightHolder.textView.setVisibility(View.VISIBLE);
            rightHolder.textView.setText(this.convertNormalStringToSpannableString(body.getContent()), TextView.BufferType.SPANNABLE);
        } else if (this.chatList.get(position).getType() == Chat.TYPE_CHAT_IMG) {
            rightHolder.textView.setVisibility(View.GONE);
            rightHolder.imageView.setVisibility(View.VISIBLE);

            ImageUtil.ImageSize imageSize;
            if (body.getHeight() == null || body.getWidth() == null) {
                imageSize = ImageUtil.ImageSize.instance;
            } else {
                imageSize = ImageUtil.sizeFromOrigin(body.getWidth().doubleValue(), body.getHeight().doubleValue());
            }

            ImageView iv = rightHolder.imageView;
            android.view.ViewGroup.LayoutParams lp = iv.getLayoutParams();
            lp.width = imageSize.getWidth().intValue();
            lp.height = imageSize.getHeight().intValue();
            iv.setLayoutParams(lp);

            // a local upload in progress: show its bitmap with a mask shrinking as progress grows
            if(extend!=null&&extend.size()>0){

                // During an upload the bitmap from the extension map is shown directly, and body
                // content is not loaded from the network.
                rightHolder.imageView.setImageBitmap((Bitmap) extend.get("bitmap"));
                Double progress = (Double)extend.get("progress");

                MyLog.i("ChatListAdapter", "progress = "+progress);
                if(progress!=null){
                    rightHolder.maskView.setVisibility(View.VISIBLE);
                    android.view.ViewGroup.LayoutParams layout = rightHolder.maskView.getLayoutParams();
                    // The mask covers the part not yet uploaded: with an image height of 200 px
                    // and progress 0.25, the mask is 200 × 0.75 = 150 px tall.
                    layout.height=(int)(imageSize.getHeight()*(1-progress));
                    rightHolder.maskView.setLayoutParams(layout);
                    // The mask is removed once progress reaches 1 or the extension already holds a
                    // non-empty URL.
                    if(progress>=1||StringUtil.isNotEmpty((String) extend.get("url"))){
                        rightHolder.maskView.setVisibility(View.GONE);

                    }
                }

            }else{
                // Without extension data the image is final, so the mask is hidden and the content
                // is loaded as an image URI.
                rightHolder.maskView.setVisibility(View.GONE);
                XApplication.getImageLoader().displayImage(body.getContent(), rightHolder.imageView);
            }
        }
        // The avatar is reloaded and the listener reattached on every bind.
        String avatar = XApplication.getCurrentUser().getAvatar();
        XApplication.getImageLoader().displayImage(avatar, rightHolder.avatar);
        rightHolder.avatar.setOnClickListener(context);
        return view;
    }

    /**
     * Caches the child views of a right bubble, including the upload mask that left bubbles lack.
     */
    class RightHolder {
        ImageView imageView;
        RoundedImageView avatar;
        ImageView vipIcon;
        TextView textView;
        View maskView;
        View timeContainer;
        TextView timeLabel;
        ImageView vIcon;
        ImageView genderIcon;
        TextView location;
    }

    /**
     * 正则匹配文字中的表情，并用图片代替
     */
    private CharSequence convertNormalStringToSpannableString(String message) {
        // The message is scanned for bracketed tags, and each known tag is covered with an
        // ImageSpan holding its face bitmap. The text is not changed; unknown tags stay as literal
        // text.
        String hackTxt;
        // When the whole message starts with "[" and ends with "]", a trailing space is appended,
        // so a message that ends in an emoticon tag keeps a character after the last span.
        if (message.startsWith("[") && message.endsWith("]")) {
            hackTxt = message + " ";
        } else {
            hackTxt = message;
        }
        SpannableString value = SpannableString.valueOf(hackTxt);

        Matcher matcher = EMOTION_URL.matcher(value);
        // Every emoticon bitmap is scaled to a 20 dp square, converted to pixels for this device.
        int size = DisplayUtil.dip2px(context, 20);

        while (matcher.find()) {
            String emotion = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();
            // Only matches shorter than 8 characters, brackets included, are looked up: a
            // 7-character tag passes, while a 10-character tag is left as text.
            if (end - start < 8) {
                if (FaceImages.getFaceMap().containsKey(emotion)) {
                    int id = FaceImages.getFaceMap().get(emotion);
                    // The bitmap is decoded again for every match, so a tag repeated three times
                    // is decoded three times; a null decode leaves the text unspanned.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
                    if (bitmap != null) {
                        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, false);
                        ImageSpan imageSpan = new ImageSpan(context, scaled, ImageSpan.ALIGN_BASELINE);
                        // SPAN_EXCLUSIVE_EXCLUSIVE covers exactly start to end, so text typed at
                        // either edge is not absorbed into the image.
                        value.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return value;
    }

    /**
     * Turns a message timestamp into a label whose form depends on how many local calendar days
     * ago it was, compared with today.
     */
    private String formatTime(Long time) {
        String timeShow;
        // A null time yields an empty label, so time views show nothing rather than failing.
        if (time == null) {
            timeShow = "";
        } else {
            Date date = new Date(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Days are counted from 1970 in the local time zone, so a day of another year is as
            // many days back as it is.
            int oldDay = (int) DateUtil.localDay(time);
            calendar.setTime(new Date());
            int currentDay = (int) DateUtil.localDay(calendar.getTimeInMillis());
            // The calendar is reset to the message date after today's day is read. The
            // weekday and the time string below must come from the message, not from now.
            calendar.setTime(date);
            String hourMinute = DateUtil.format(calendar.getTime(), "HH:mm");
            // Today shows only the time; the yesterday and day-before labels below prefix "昨天" and
            // "前天" to it. For example, a message from Monday 23:50 read on Wednesday gives a
            // difference of 2, shown as "前天 23:50".
            if (oldDay == currentDay) {
            	timeShow = hourMinute;
            } else if(currentDay - oldDay == 1){
            	timeShow = "昨天" + " " + hourMinute;
            }else if(currentDay - oldDay == 2){
            	timeShow = "前天" + " " + hourMinute;
            }else if(currentDay - oldDay > 2 && currentDay - oldDay <= 5 ){
            	int week = calendar.get(Calendar.DAY_OF_WEEK);
            	String weekday = null;
            	if(Calendar.SUNDAY == week) {
            		weekday = "星期天" + " " + hourMinute;
                }
            	if(Calendar.MONDAY == week) {
            		weekday = "星期一" + " " + hourMinute;
                }
            	if(Calendar.TUESDAY == week) {
            		weekday = "星期二" + " " + hourMinute;
                }
            	if(Calendar.WEDNESDAY == week) {
            		weekday = "星期三" + " " + hourMinute;
                }
            	if(Calendar.THURSDAY == week) {
            		weekday = "星期四" + " " + hourMinute;
                }
            	if(Calendar.FRIDAY == week) {
            		weekday = "星期五" + " " + hourMinute;
                }
            	if(Calendar.SATURDAY == week) {
            		weekday = "星期六" + " " + hourMinute;
                }
            	// If no weekday matched, only the hour and minute are shown.
            	timeShow = weekday==null?DateUtil.format(date, "HH:mm"):weekday;
            }else {
            	// More than 5 days back, and any negative difference from a time later than today,
            	// fall through to the full two-digit-year date with seconds.
            	timeShow = DateUtil.format(calendar.getTime(), "yy/MM/dd HH:mm:ss");
            }
        }
        return timeShow;
    }
}
