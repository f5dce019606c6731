/*
 * Turns a list of group chat messages into list rows for MultiChatActivity, which also handles the
 * clicks on avatars, red packets, the v icon and the admin tag. getView reads each message's body
 * type and picks a row. Jump pushes, red packets and packet tips are filled inline. Any other body
 * goes to bindLeft or bindRight, depending on whether the sender's viewId equals the current
 * user's. Those two methods cache child views in a holder stored as the row's tag. They share
 * formatTime for the time label and convertNormalStringToSpannableString for emoticons. The list
 * and the activity are the only state the adapter keeps.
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

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.MultiChatActivity;
import com.ixvilia.im.model.ChatMsg;
import com.ixvilia.im.model.beans.Body;
import com.ixvilia.im.model.beans.BodyExtend;
import com.ixvilia.im.model.beans.FaceImages;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.model.db.Chat;
import com.ixvilia.im.util.DateUtil;
import com.ixvilia.im.util.DisplayUtil;
import com.ixvilia.im.util.ImageUtil;
import com.ixvilia.im.util.StringUtil;
import com.ixvilia.im.util.UIUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the rows of a group chat list. Each row's layout is chosen by the body type and by
 * whether the message was sent by the current user (XApplication.getCurrentUser()). Types 21, 30 and 31
 * always inflate a new view. Other types reuse the recycled view only when it has the matching
 * bubble layout.
 */
public class MultiChatListAdapter extends BaseAdapter {

    /**
     * Read on every getCount, getItem and getView call, so it is never copied and must not be null
     * once the list view asks for rows.
     */
    private List<ChatMsg<UserBrief>> chatList;

    /**
     * Swaps the backing list by reference only; under the BaseAdapter contract the rows change
     * only after the caller calls notifyDataSetChanged on this adapter.
     */
    public void setChatList(List<ChatMsg<UserBrief>> chatList) {
        this.chatList = chatList;
    }

    /**
     * Serves as the inflation context, as the source of resources, and as the OnClickListener
     * attached to avatars, red packets, v icons and admin tags.
     */
    private MultiChatActivity context;

    /**
     * The activity passed in must implement View.OnClickListener, since its reference is handed
     * straight to setOnClickListener in the row builders.
     */
    public MultiChatListAdapter(MultiChatActivity context, List<ChatMsg<UserBrief>> list) {
        super();
        this.context = context;
        this.chatList = list;
    }

    @Override
    public int getCount() {
        // Throws if the list was never set, because nothing checks it for null.
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change whenever messages are inserted above a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Body type 21 is a jump push row, 30 a red packet, 31 the tip shown after a packet is
        // fetched. Any other type becomes a left or right chat bubble, and a message without a
        // body an empty row.
        ChatMsg<UserBrief> chatMessage = chatList.get(position);
        // The body type chooses the layout, while chatMessage.getType() later chooses text or
        // image inside a bubble.
        Body body = chatMessage.getBody();

        // A bare View gives a zero-content row, and it is returned in place of any recycled view.
        if (body == null) {
            v = new View(context);
        } else if (body.getType() == 21) {
            // Unlike bindLeft, nothing here hides the gender icon for gender 0; every value other
            // than 2 shows the male icon.
            final UserBrief userBrief = chatMessage.get_extend();
            v = LayoutInflater.from(context).inflate(R.layout.mchat_item_jump_push, parent, false);


            TextView timeText = (TextView) v.findViewById(R.id.mchat_item_jump_time);
            timeText.setText(formatTime(chatMessage.getTime()));

            ImageView avatar = (ImageView) v.findViewById(R.id.mchat_item_jump_avatar);
            // The avatar URL is read through get_extend() again rather than through userBrief,
            // which holds the same reference.
            XApplication.getImageLoader().displayImage(chatMessage.get_extend().getAvatar(), avatar);

            TextView nicknameText = (TextView) v.findViewById(R.id.mchat_item_jump_nickname);
            nicknameText.setText(userBrief.getNickname());

            ImageView genderIcon = (ImageView) v.findViewById(R.id.mchat_item_jump_gender);
            if (userBrief.getGender() == 2) {
                genderIcon.setImageResource(R.mipmap.icon_female);
            } else {
                genderIcon.setImageResource(R.mipmap.icon_male);
            }

            ImageView dashu_icon = (ImageView) v.findViewById(R.id.mchat_item_jump_dashu_icon);
            // The vip icon is shown for levels 1 to 4 and hidden for any other level.
            if (userBrief != null) {
                if (1 == userBrief.getVipLevel()) {
                    dashu_icon.setImageResource(R.mipmap.icon_dashu_silver);
                    dashu_icon.setVisibility(View.VISIBLE);
                } else if (2 == userBrief.getVipLevel()) {
                    dashu_icon.setImageResource(R.mipmap.icon_dashu_golden);
                    dashu_icon.setVisibility(View.VISIBLE);
                } else if (3 == userBrief.getVipLevel()) {
                    dashu_icon.setImageResource(R.mipmap.icon_dashu_diamond);
                    dashu_icon.setVisibility(View.VISIBLE);
                } else if (4 == userBrief.getVipLevel()) {
                    dashu_icon.setImageResource(R.mipmap.icon_dashu_4);
                    dashu_icon.setVisibility(View.VISIBLE);
                } else {
                    dashu_icon.setVisibility(View.GONE);
                }
            } else {
                dashu_icon.setVisibility(View.GONE);
            }

            TextView jumpContent = (TextView) v.findViewById(R.id.mchat_item_jump_content);
            // The HTML is turned into clickable text, and LinkMovementMethod is what makes those
            // links respond to taps inside the TextView.
            jumpContent.setText(UIUtil.getClickableHtml(body.getHtmlContent()));
            jumpContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (body.getType() == 30) { //红包
            // Compares viewIds so that the sender's own packets use the right-side layout and
            // everyone else's the left-side one.
            if (chatMessage.get_extend().getViewId() == XApplication.getCurrentUser().getViewId()) {
                v = LayoutInflater.from(context).inflate(R.layout.mchat_item_redpacket_right, parent, false);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.mchat_item_redpacket_left, parent, false);
            }

            View redpacket_container = v.findViewById(R.id.mchat_item_redpacket_container);
            // Both the container and the type view get the same listener and tag, so a tap on
            // either one leads to the same packet.
            redpacket_container.setOnClickListener(context);
            // The tag stores the red packet's viewId on the clicked view, so the shared click
            // listener gets it from the view it is given.
            redpacket_container.setTag(body.getRedPackageViewId());

            View redpacket_type = v.findViewById(R.id.mchat_item_redpacket_type);
            redpacket_type.setOnClickListener(context);
            redpacket_type.setTag(body.getRedPackageViewId());

            TextView redpacket_desc = (TextView) v.findViewById(R.id.mchat_item_redpacket_desc);
            redpacket_desc.setText(body.getDescrip());

            final UserBrief userBrief = chatMessage.get_extend();
            ImageView avatar = (ImageView) v.findViewById(R.id.mchat_avatar);
            XApplication.getImageLoader().displayImage(chatMessage.get_extend().getAvatar(), avatar);
            avatar.setOnClickListener(context);
            // The avatar tag holds the sender's viewId, in the same way that bindLeft tags its
            // avatar.
            avatar.setTag(userBrief.getViewId());

            TextView nicknameText = (TextView) v.findViewById(R.id.mchat_nickname);
            nicknameText.setText(userBrief.getNickname());

            ImageView genderIcon = (ImageView) v.findViewById(R.id.mchat_gender);
            if (userBrief.getGender() == 2) {
                genderIcon.setImageResource(R.mipmap.icon_female);
            } else {
                genderIcon.setImageResource(R.mipmap.icon_male);
            }
            TextView cityText = (TextView) v.findViewById(R.id.mchat_city);
            // The city label appears only when the sender has a non-empty location, and its
            // background colour is picked by the current user's gender.
            if (StringUtil.isNotEmpty(userBrief.getLocation())) {
                if (XApplication.getCurrentUser().getGender() == 2) {
                    cityText.setBackgroundResource(R.drawable.common_radius_3_bg_red_light);
                } else {
                    cityText.setBackgroundResource(R.drawable.common_radius_3_bg_blue);
                }
                cityText.setVisibility(View.VISIBLE);
                cityText.setText(userBrief.getLocation());
            } else {
                cityText.setVisibility(View.GONE);
            }


            ImageView dashu_icon = (ImageView) v.findViewById(R.id.mchat_vip);
            if (userBrief != null) {
                if (1 == userBrief.getVipLevel()) {
                    dashu_icon.setImageResource(R.mipmap.icon_dashu_silver);
                    dashu_icon.setVisibility(View.VISIBLE);
                } else if (2 == userBrief.getVipLevel()) {
                    dashu_icon.setImageResource(R.mipmap.icon_dashu_golden);
                    dashu_icon.setVisibility(View.VISIBLE);
                } else if (4 == userBrief.getVipLevel()) {
                    dashu_icon.setImageResource(R.mipmap.icon_dashu_4);
                    dashu_icon.setVisibility(View.VISIBLE);
                } else {
                    dashu_icon.setVisibility(View.GONE);
                }
            } else {
                dashu_icon.setVisibility(View.GONE);
            }

            ImageView vIcon = (ImageView) v.findViewById(R.id.mchat_v);

            // An evaluate type of 3 shows the v icon and makes it clickable; any other value hides
            // it.
            int vStatus = userBrief.getEvaluateType();
            if (vStatus == 3) {
                vIcon.setVisibility(View.VISIBLE);
                vIcon.setOnClickListener(context);
            } else {
                vIcon.setVisibility(View.GONE);
            }
        } else if (body.getType() == 31) {
            // A tip row has no avatar or time, only the clickable HTML content.
            v = LayoutInflater.from(context).inflate(R.layout.mchat_item_redpacket_fetch_h5, parent, false);

            TextView tip = (TextView) v.findViewById(R.id.mchat_redpacket_h5content);
            tip.setText(UIUtil.getClickableHtml(body.getHtmlContent()));
            tip.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Equal viewIds mean the message was sent by the current user, so it is drawn on the
            // right.
            if (chatMessage.get_extend().getViewId() == XApplication.getCurrentUser().getViewId()) {
                v = bindRight(position, v, parent);
            } else {
                v = bindLeft(position, v, parent);
            }
        }
        return v;
    }

    private View bindLeft(int position, View v, ViewGroup parent) {

        // The previous message is fetched only to decide whether this row needs a time label, and
        // it stays null for the first row.
        ChatMsg<UserBrief> chatMessage = chatList.get(position);
        ChatMsg<UserBrief> chatPre = null;
        if (position > 0) {
            chatPre = chatList.get(position - 1);
        }

        Body body = chatList.get(position).getBody();

        // Reuses the recycled view only when its root id is the left bubble's. A red packet row or
        // a right bubble fails this check and is inflated again, so the holder cast below never
        // sees the wrong holder type.
        if (v == null || v.getId() != R.id.mchat_item_left) {
            v = LayoutInflater.from(context).inflate(R.layout.mchat_item_left, parent, false);
        }
        // A freshly inflated view has no tag, so its holder is built once here and reused for as
        // long as the view is recycled.
        LeftHolder leftHolder = (LeftHolder) v.getTag();
        if (leftHolder == null) {
            leftHolder = new LeftHolder();
            leftHolder.avatarContainer = v.findViewById(R.id.chat_avatar_container);
            leftHolder.avatar = (ImageView) v.findViewById(R.id.mchat_avatar);
            leftHolder.nickname = (TextView) v.findViewById(R.id.chat_nickname);
            leftHolder.textView = (TextView) v.findViewById(R.id.chat_msg_text);
            leftHolder.imageView = (ImageView) v.findViewById(R.id.chat_item_image);
            leftHolder.timeLabel = (TextView) v.findViewById(R.id.chat_time);
            leftHolder.timeContainer = v.findViewById(R.id.chat_time_container);
            leftHolder.genderIcon = (ImageView) v.findViewById(R.id.chat_item_gender);
            leftHolder.vipIcon = (ImageView) v.findViewById(R.id.chat_item_vip);
            leftHolder.vIcon = (ImageView) v.findViewById(R.id.chat_item_v);
            leftHolder.location = (TextView) v.findViewById(R.id.chat_city);
            leftHolder.adminIcon = (TextView) v.findViewById(R.id.chat_item_admin);
            v.setTag(leftHolder);
        }

        // 时间标签
        leftHolder.timeContainer.setVisibility(View.GONE);
        // Because the container was just hidden, a recycled row never keeps the label of an
        // earlier message. The first row always gets a label, and that label is empty when its
        // time is null.
        if (position == 0) {
            leftHolder.timeContainer.setVisibility(View.VISIBLE);
            leftHolder.timeLabel.setText(formatTime(chatMessage.getTime()));
        } else {
            // chatPre is non-null here because position is at least 1, but either timestamp can
            // still be missing.
            if (chatMessage.getTime() == null || chatPre.getTime() == null) {
                // 时间未知时不显示
            } else if ((chatMessage.getTime() - chatPre.getTime()) > (5 * 60 * 1000)) {
                // The gap is in milliseconds, and 5 * 60 * 1000 = 300000 ms. For example, 12:00:00
                // followed by 12:05:01 shows a label, while a gap of exactly five minutes does
                // not.
                leftHolder.timeContainer.setVisibility(View.VISIBLE);
                leftHolder.timeLabel.setText(formatTime(chatMessage.getTime()));
            }
        }

        // Left rows show the sender's own profile, unlike right rows, which show the current
        // user's profile.
        leftHolder.nickname.setText(chatMessage.get_extend().getNickname());

        // Levels 1 to 4 get an icon and a red nickname. Any other level hides the icon and sets
        // the nickname back to gray, so a recycled row does not keep the colour it had before.
        UserBrief userBrief = chatMessage.get_extend();
        if (userBrief != null) {
            if (1 == userBrief.getVipLevel()) {
                leftHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_silver);
                leftHolder.vipIcon.setVisibility(View.VISIBLE);
                leftHolder.nickname.setTextColor(context.getResources().getColor(R.color.red_common));
            } else if (2 == userBrief.getVipLevel()) {
                leftHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_golden);
                leftHolder.vipIcon.setVisibility(View.VISIBLE);
                leftHolder.nickname.setTextColor(context.getResources().getColor(R.color.red_common));
            } else if (3 == userBrief.getVipLevel()) {
                leftHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_diamond);
                leftHolder.vipIcon.setVisibility(View.VISIBLE);
                leftHolder.nickname.setTextColor(context.getResources().getColor(R.color.red_common));
            } else if (4 == userBrief.getVipLevel()) {
                leftHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_4);
                leftHolder.vipIcon.setVisibility(View.VISIBLE);
                leftHolder.nickname.setTextColor(context.getResources().getColor(R.color.red_common));
            } else {
                leftHolder.vipIcon.setVisibility(View.GONE);
                leftHolder.nickname.setTextColor(context.getResources().getColor(R.color.gray_818181));
            }
        } else {
            leftHolder.vipIcon.setVisibility(View.GONE);
            leftHolder.nickname.setTextColor(context.getResources().getColor(R.color.gray_818181));
        }

        // v
        if (userBrief.getEvaluateType() == 3) {
            // The listener is set only when the icon is shown; a recycled row that is later hidden
            // keeps its listener, but a hidden view receives no taps.
            leftHolder.vIcon.setVisibility(View.VISIBLE);
            leftHolder.vIcon.setOnClickListener(context);
        } else {
            leftHolder.vIcon.setVisibility(View.GONE);
        }


        // admin
        if (userBrief.getRoleType() == 2) {
            // A role type of 2 shows the admin tag.
            leftHolder.adminIcon.setVisibility(View.VISIBLE);
            leftHolder.adminIcon.setOnClickListener(context);
        } else {
            leftHolder.adminIcon.setVisibility(View.GONE);
        }

        // loc
        if (StringUtil.isNotEmpty(userBrief.getLocation())) {
            // Here the label colour follows the sender's gender, with 2 giving the red background
            // and any other value the blue one.
            if (userBrief.getGender() == 2) {
                leftHolder.location.setBackgroundResource(R.drawable.common_radius_3_bg_red_light);
            } else {
                leftHolder.location.setBackgroundResource(R.drawable.common_radius_3_bg_blue);
            }
            leftHolder.location.setVisibility(View.VISIBLE);
            leftHolder.location.setText(userBrief.getLocation());
        } else {
            leftHolder.location.setVisibility(View.GONE);
        }

        // avatar
        XApplication.getImageLoader().displayImage(chatMessage.get_extend().getAvatar(), leftHolder.avatar);

        // gender
        if (userBrief.getGender() == 2) {
            // Gender 2 is female and 1 is male; any other value, such as 0, hides the icon.
            leftHolder.genderIcon.setVisibility(View.VISIBLE);
            leftHolder.genderIcon.setImageResource(R.mipmap.icon_female);
        } else if (userBrief.getGender() == 1) {
            leftHolder.genderIcon.setVisibility(View.VISIBLE);
            leftHolder.genderIcon.setImageResource(R.mipmap.icon_male);
        } else {
            leftHolder.genderIcon.setVisibility(View.GONE);   //未设置性别不显示图标
        }

        // Text and image messages switch between the same two views. Only these two message types
        // touch them, so each branch must set both visibilities.
        if (chatMessage.getType() == Chat.TYPE_CHAT_TEXT) {
            // Emoticon codes in the text become inline images; BufferType.SPANNABLE keeps those
            // spans in the view.
            leftHolder.textView.setText(convertNormalStringToSpannableString(body.getContent()), TextView.BufferType.SPANNABLE);
            leftHolder.textView.setVisibility(View.VISIBLE);
            leftHolder.imageView.setVisibility(View.GONE);
        } else if (chatMessage.getType() == Chat.TYPE_CHAT_IMG) {
            leftHolder.textView.setVisibility(View.GONE);

            // Without a width or height the fallback size is used, as in bindRight.
            ImageUtil.ImageSize size = body.getHeight() == null || body.getWidth() == null ? ImageUtil.ImageSize.instance : ImageUtil.sizeFromOrigin(body.getWidth(), body.getHeight());
            // The computed pixel width and height go into the URL's query so the image is fetched
            // at the size it will be drawn. For example, 300 by 400 yields
            // "?imageView2/1/w/300/h/400".
            XApplication.getImageLoader().displayImage(body.getContent() + "?imageView2/1/w/" + size.getWidth().intValue() + "/h/" + size.getHeight().intValue(), leftHolder.imageView);
            // The view's size is fixed before the bitmap arrives, so a row keeps its height while
            // loading instead of jumping once the image appears.
            ViewGroup.LayoutParams params = leftHolder.imageView.getLayoutParams();
            params.width = size.getWidth().intValue();
            params.height = size.getHeight().intValue();
            leftHolder.imageView.setLayoutParams(params);

            leftHolder.imageView.setVisibility(View.VISIBLE);
        }
        leftHolder.avatar.setOnClickListener(context);
        // The tag stores the sender's viewId for the shared click listener. It goes on the avatar
        // view, not on the row, whose tag is the holder.
        leftHolder.avatar.setTag(chatMessage.get_extend().getViewId());
        return v;
    }

    private View bindRight(int position, View v, ViewGroup parent) {

        ChatMsg<UserBrief> chatMessage = chatList.get(position);
        Body body = chatList.get(position).getBody();
        ChatMsg<UserBrief> chatPre = null;
        if (position > 0) {
            chatPre = chatList.get(position - 1);
        }

        // Same recycling rule as bindLeft, keyed on the right layout's root id.
        if (v == null || v.getId() != R.id.mchat_item_right) {
            v = LayoutInflater.from(context).inflate(R.layout.mchat_item_right, parent, false);
        }

        // Built lazily once per inflated view; note the image view id here is chat_image, unlike
        // chat_item_image on the left.
        RightHolder rightHolder = (RightHolder) v.getTag();
        if (rightHolder == null) {
            rightHolder = new RightHolder();
            rightHolder.avatarContainer = v.findViewById(R.id.chat_avatar_container);
            rightHolder.avatar = (ImageView) v.findViewById(R.id.mchat_avatar_my);
            rightHolder.nickname = (TextView) v.findViewById(R.id.chat_nickname);
            rightHolder.genderIcon = (ImageView) v.findViewById(R.id.chat_item_gender);
            rightHolder.vipIcon = (ImageView) v.findViewById(R.id.chat_item_vip);
            rightHolder.vIcon = (ImageView) v.findViewById(R.id.chat_item_v);
            rightHolder.textView = (TextView) v.findViewById(R.id.chat_msg_text);
            rightHolder.imageView = (ImageView) v.findViewById(R.id.chat_image);
            rightHolder.maskView = v.findViewById(R.id.chat_image_mask);
            rightHolder.timeContainer = v.findViewById(R.id.chat_time_container);
            rightHolder.timeLabel = (TextView) v.findViewById(R.id.chat_time);
            rightHolder.location = (TextView) v.findViewById(R.id.chat_city);
            rightHolder.adminIcon = (TextView) v.findViewById(R.id.chat_item_admin);
            v.setTag(rightHolder);
        }
        // 时间标签
        rightHolder.timeContainer.setVisibility(View.GONE);
        // The time label follows the same five-minute rule as bindLeft.
        if (position == 0) {
            rightHolder.timeContainer.setVisibility(View.VISIBLE);
            rightHolder.timeLabel.setText(formatTime(chatMessage.getTime()));
        } else {
            if (chatMessage.getTime() == null || chatPre.getTime() == null) {
                // 时间未知时不显示
            } else if ((chatMessage.getTime() - chatPre.getTime()) > (5 * 60 * 1000)) {
                rightHolder.timeContainer.setVisibility(View.VISIBLE);
                rightHolder.timeLabel.setText(formatTime(chatMessage.getTime()));
            }
        }

        // Right rows take the name, level, badges, avatar, gender and city from the current user
        // rather than from the message, so a profile change shows up on all of the user's old
        // messages.
        rightHolder.nickname.setText(XApplication.getCurrentUser().getNickname());
        // Levels 1 to 4 turn the nickname red and show the matching icon; any other level hides
        // the icon and sets the nickname back to gray.
        if (1 == XApplication.getCurrentUser().getVipLevel()) {
            rightHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_silver);
            rightHolder.vipIcon.setVisibility(View.VISIBLE);
            rightHolder.nickname.setTextColor(context.getResources().getColor(R.color.red_common));
        } else if (2 == XApplication.getCurrentUser().getVipLevel()) {
            rightHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_golden);
            rightHolder.vipIcon.setVisibility(View.VISIBLE);
            rightHolder.nickname.setTextColor(context.getResources().getColor(R.color.red_common));
        } else if (3 == XApplication.getCurrentUser().getVipLevel()) {
            rightHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_diamond);
            rightHolder.vipIcon.setVisibility(View.VISIBLE);
            rightHolder.nickname.setTextColor(context.getResources().getColor(R.color.red_common));
        } else if (4 == XApplication.getCurrentUser().getVipLevel()) {
            rightHolder.vipIcon.setImageResource(R.mipmap.icon_dashu_4);
            rightHolder.vipIcon.setVisibility(View.VISIBLE);
            rightHolder.nickname.setTextColor(context.getResources().getColor(R.color.red_common));
        } else {
            rightHolder.vipIcon.setVisibility(View.GONE);
            rightHolder.nickname.setTextColor(context.getResources().getColor(R.color.gray_818181));
        }

        // v
        int vStatus = XApplication.getCurrentUser().getEvaluateType();
        // An evaluate type of 3 shows the v icon, just as it does for other senders.
        if (vStatus == 3) {
            rightHolder.vIcon.setVisibility(View.VISIBLE);
            rightHolder.vIcon.setOnClickListener(context);
        } else {
            rightHolder.vIcon.setVisibility(View.GONE);
        }

        // admin
        int roleType = XApplication.getCurrentUser().getRoleType();
        // A role type of 2 marks the current user as admin and shows the tag.
        if (roleType == 2) {
            rightHolder.adminIcon.setVisibility(View.VISIBLE);
            rightHolder.adminIcon.setOnClickListener(context);
        } else {
            rightHolder.adminIcon.setVisibility(View.GONE);
        }

        // avatar
        String avatarUrl = XApplication.getCurrentUser().getAvatar();
        // The avatar is loaded from the current user's profile URL on every bind.
        XApplication.getImageLoader().displayImage(avatarUrl, rightHolder.avatar);

        // gender
        if (XApplication.getCurrentUser().getGender() == 2) {
            rightHolder.genderIcon.setVisibility(View.VISIBLE);
            rightHolder.genderIcon.setImageResource(R.mipmap.icon_female);
        } else if (XApplication.getCurrentUser().getGender() == 1) {
            rightHolder.genderIcon.setVisibility(View.VISIBLE);
            rightHolder.genderIcon.setImageResource(R.mipmap.icon_male);
        } else {
            rightHolder.genderIcon.setVisibility(View.GONE);   //未设置性别不显示图标
        }

        // loc
        if (StringUtil.isNotEmpty(XApplication.getLoc().getCity())) {
            // The city comes from the app's location, not from the user's profile, and the label
            // is hidden when that city is empty.
            if (XApplication.getCurrentUser().getGender() == 2) {
                rightHolder.location.setBackgroundResource(R.drawable.common_radius_3_bg_red_light);
            } else {
                rightHolder.location.setBackgroundResource(R.drawable.common_radius_3_bg_blue);
            }
            rightHolder.location.setVisibility(View.VISIBLE);
            rightHolder.location.setText(XApplication.getLoc().getCity());
        } else {
            rightHolder.location.setVisibility(View.GONE);
        }

        // A recycled row may still show the mask of an upload; only an upload below shows it.
        rightHolder.maskView.setVisibility(View.GONE);
        // Text rows hide the image view so that a recycled image row does not show through.
        if (chatMessage.getType() == Chat.TYPE_CHAT_TEXT) {
            rightHolder.textView.setText(convertNormalStringToSpannableString(body.getContent()), TextView.BufferType.SPANNABLE);
            rightHolder.textView.setVisibility(View.VISIBLE);
            rightHolder.imageView.setVisibility(View.GONE);
        } else if (chatMessage.getType() == Chat.TYPE_CHAT_IMG) {
            rightHolder.textView.setVisibility(View.GONE);
            // Only a message whose extend object is a BodyExtend carries upload progress; other
            // image messages just load their content.
            if (chatMessage.get_extend() instanceof BodyExtend) {
                double uploadingRate = ((BodyExtend) chatMessage.get_extend()).getUploadingRate();
                // Turns the uploaded fraction into the part still to go. For example, 0.25
                // uploaded gives 0.75, so the mask covers three quarters of the image height.
                uploadingRate = 1 - uploadingRate;
                XApplication.getImageLoader().displayImage(chatMessage.getBody().getContent(), rightHolder.imageView);
                ImageUtil.ImageSize size = null;
                if (body.getHeight() == null || body.getWidth() == null) {
                    size = ImageUtil.ImageSize.instance;
                } else {
                    size = ImageUtil.sizeFromOrigin(body.getWidth(), body.getHeight());
                }
                ViewGroup.LayoutParams layout = rightHolder.maskView.getLayoutParams();
                // The mask height is taken from the same size calculation as bindLeft, with the
                // fallback size used when the body lacks a width or height.
                layout.height = (int) (size.getHeight() * uploadingRate);
                rightHolder.maskView.setLayoutParams(layout);

                // The mask shows only while part of the upload remains. A rate of 1 gives 0 and
                // hides it, and a rate of 0 gives 1 and shows it at full height.
                if (uploadingRate > 0 && uploadingRate <= 1) {
                    rightHolder.maskView.setVisibility(View.VISIBLE);
                } else {
                    rightHolder.maskView.setVisibility(View.GONE);
                }

            } else {
                XApplication.getImageLoader().displayImage(body.getContent(), rightHolder.imageView);
            }
            XApplication.getImageLoader().displayImage(body.getContent(), rightHolder.imageView);
            rightHolder.imageView.setVisibility(View.VISIBLE);
        }
        rightHolder.avatar.setOnClickListener(context);
        return v;
    }

    /**
     * Matches the shortest bracketed run of non-whitespace, so "[a][b]" yields "[a]" and then
     * "[b]" as separate matches.
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * Throws on a null message, because startsWith is called on it first.
     */
    private CharSequence convertNormalStringToSpannableString(String message) {
        String hackTxtEnd = message;
        // A message that is one bracketed token, or begins and ends with one, gets one space
        // appended, so the returned text then runs one character past the last span.
        if (message.startsWith("[") && message.endsWith("]")) {
            hackTxtEnd = message + " ";
        }
        SpannableString value = SpannableString.valueOf(hackTxtEnd);

        Matcher matcher = EMOTION_URL.matcher(value);
        // Every emoticon is drawn at 20 dp, converted to pixels for this device.
        int size = DisplayUtil.dip2px(context, 20);
        while (matcher.find()) {
            String emotion = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();
            // Only matches shorter than 8 characters, brackets included, are looked up. "[smile]"
            // is 7 and is looked up, while "[abcdefg]" is 9 and stays as plain text.
            if (end - start < 8) {
                // Unknown codes stay as plain text, and a resource that cannot be decoded leaves
                // its match unchanged as well.
                if (FaceImages.getFaceMap().containsKey(emotion)) {
                    int face = FaceImages.getFaceMap().get(emotion);
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), face);
                    if (bitmap != null) {
                        // The decoded bitmap is scaled to a square, so faces with other
                        // proportions are stretched.
                        bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
                        ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);
                        // The image span replaces exactly the matched characters. Exclusive bounds
                        // keep text typed at either edge out of the span.
                        value.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return value;
    }

    /**
     * Caches the left bubble's child views so that a recycled row skips findViewById. It is stored
     * as the row's tag.
     */
    class LeftHolder {
        View avatarContainer;
        ImageView avatar;
        TextView nickname;
        TextView textView;
        ImageView imageView;
        TextView timeLabel;
        View timeContainer;
        ImageView genderIcon;
        ImageView vipIcon; //vip
        ImageView vIcon;
        TextView location;
        TextView adminIcon;
    }

    /**
     * Same role as LeftHolder for the right bubble, plus the mask that covers an image during
     * upload.
     */
    class RightHolder {
        View avatarContainer;
        ImageView avatar;
        TextView nickname;
        TextView textView;
        /**
         * The mask's height is set from the upload progress, and it is hidden whenever no upload
         * is pending.
         */
        View maskView;
        ImageView imageView;
        TextView timeLabel;
        View timeContainer;
        ImageView genderIcon;
        ImageView vipIcon; //vip
        ImageView vIcon;
        TextView location;
        TextView adminIcon;
    }

    /**
     * Returns an empty string for a null time, which the time labels then show as blank.
     */
    private String formatTime(Long time) {
        String result = "";
        if (time != null) {
            Date messageDate = new Date(time);
            Calendar cal = Calendar.getInstance();
            cal.setTime(messageDate);
            // Days are counted from 1970 in the local time zone, so a day of another year is as
            // many days back as it is.
            int messageDay = (int) DateUtil.localDay(time); //信息的日子

            // The calendar is pointed at now only to read today's day number, then set back to the
            // message date, because the formatting and the weekday below read from it.
            cal.setTime(new Date());
            int today = (int) DateUtil.localDay(cal.getTimeInMillis());// 今天
            cal.setTime(messageDate);

            // The gap in local days picks the format. 0 gives HH:mm, 1 and 2 give HH:mm after a
            // word for yesterday or the day before, and 3 to 5 give a weekday name before HH:mm.
            if (messageDay == today) {
                result = DateUtil.format(cal.getTime(), "HH:mm");
            } else if (today - messageDay == 1) {
                result = "昨天 " + DateUtil.format(cal.getTime(), "HH:mm");
            } else if (today - messageDay == 2) {
                result = "前天 " + DateUtil.format(cal.getTime(), "HH:mm");
            } else if (today - messageDay > 2 && today - messageDay <= 5) {
                String hourMinute = DateUtil.format(cal.getTime(), "HH:mm");
                // The weekday is read from the calendar, which by now holds the message's date
                // rather than today's.
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                if (Calendar.SUNDAY == dayOfWeek) {
                    result = "星期天 " + hourMinute;
                } else if (Calendar.MONDAY == dayOfWeek) {
                    result = "星期一 " + hourMinute;
                } else if (Calendar.TUESDAY == dayOfWeek) {
                    result = "星期二 " + hourMinute;
                } else if (Calendar.WEDNESDAY == dayOfWeek) {
                    result = "星期三 " + hourMinute;
                } else if (Calendar.THURSDAY == dayOfWeek) {
                    result = "星期四 " + hourMinute;
                } else if (Calendar.FRIDAY == dayOfWeek) {
                    result = "星期五 " + hourMinute;
                } else if (Calendar.SATURDAY == dayOfWeek) {
                    result = "星期六 " + hourMinute;
                } else {
                    result = DateUtil.format(messageDate, "HH:mm");
                }
            } else {
                // A gap over five days, or a negative one from a time later than now, gives the
                // full date with seconds.
                result = DateUtil.format(cal.getTime(), "yy/MM/dd HH:mm:ss");
            }

        }
        return result;
    }
}
