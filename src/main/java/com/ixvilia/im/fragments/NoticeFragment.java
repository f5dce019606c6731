/*
 * Builds the view for one group-chat notice, which must be given through setNotice before the view
 * is created. When no notice is set, no view is returned. Type 1 uses the red-packet layout and
 * any other type uses the h5 layout with tappable links. Both fill the sender's avatar, name,
 * gender and VIP icons from the notice's user brief. Clicks go to the MultiChatActivity given
 * through setContext. The avatar is tagged with the sender's view id and the red-packet container
 * with the notice's view id.
 */
package com.ixvilia.im.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.MultiChatActivity;
import com.ixvilia.im.model.beans.Notice;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.util.DateUtil;
import com.ixvilia.im.util.UIUtil;

public class NoticeFragment extends Fragment {
    private static final String TAG = NoticeFragment.class.getSimpleName();
    private Notice notice;
    /**
     * Used as the click listener for the avatar and the red-packet container. If it is not set
     * before onCreateView, those listeners are set to null.
     */
    private MultiChatActivity context;

    public NoticeFragment() {
    }

    /**
     * Read only in onCreateView, so it has to be set before the view is created.
     */
    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        // A Fragment whose onCreateView returns null has no UI.
        if (notice == null) {
            return view;
        }
        int type = notice.getType();
        UserBrief userBrief = notice.getUserBrief();
        long time = notice.getTime();
        String content = notice.getContent();
        String htmlContent = notice.getHtmlContent();

        if (type == 1) {
            view = inflater.inflate(R.layout.mchat_item_notice_redpacket, container, false);
            ImageView noticeAvatar = (ImageView) view.findViewById(R.id.redpacket_avatar);
            TextView nickname = (TextView) view.findViewById(R.id.redpacket_nickname);
            ImageView genderIcon = (ImageView) view.findViewById(R.id.redpacket_gender);
            ImageView vipIcon = (ImageView) view.findViewById(R.id.redpacket_dashu_vip);
            TextView timeLabel = (TextView) view.findViewById(R.id.redpacket_time);
            TextView contentText = (TextView) view.findViewById(R.id.redpacket_content);
            View redpacketContent = view.findViewById(R.id.mchat_item_redpacket_container);

            // A notice without a user brief fills in no avatar, name or icons.
            if (userBrief != null) {
                XApplication.getImageLoader().displayImage(userBrief.getAvatar(), noticeAvatar);
                noticeAvatar.setTag(userBrief.getViewId());
                noticeAvatar.setOnClickListener(context);
                nickname.setText(userBrief.getNickname());
                // Gender 2 selects the female icon; every other value, including 0, selects the
                // male icon.
                if (userBrief.getGender() == 2) {
                    genderIcon.setImageResource(R.mipmap.icon_female);
                } else {
                    genderIcon.setImageResource(R.mipmap.icon_male);
                }
                // VIP levels 1 to 4 each select their own icon and show it; any other level hides
                // the icon.
                if (1 == userBrief.getVipLevel()) {
                    vipIcon.setImageResource(R.mipmap.icon_dashu_silver);
                    vipIcon.setVisibility(View.VISIBLE);
                } else if (2 == userBrief.getVipLevel()) {
                    vipIcon.setImageResource(R.mipmap.icon_dashu_golden);
                    vipIcon.setVisibility(View.VISIBLE);
                } else if (3 == userBrief.getVipLevel()) {
                    vipIcon.setImageResource(R.mipmap.icon_dashu_diamond);
                    vipIcon.setVisibility(View.VISIBLE);
                } else if (4 == userBrief.getVipLevel()) {
                    vipIcon.setImageResource(R.mipmap.icon_dashu_4);
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
            } else {
                // Without a user brief, the VIP icon is hidden. The avatar, name and gender views
                // keep their layout defaults and get no click listener.
                vipIcon.setVisibility(View.GONE);
            }
            // Hours and minutes in 24-hour form, with no date.
            timeLabel.setText(DateUtil.format(time, "HH:mm"));
            // No LinkMovementMethod is set here, unlike the h5 branch, so this text's spans do not
            // receive taps; clicks are handled through the container below.
            contentText.setText(UIUtil.getClickableHtml(content));
            redpacketContent.setOnClickListener(context);
            // The notice's view id tags the container, while the avatar carries the user's view
            // id. The activity's listener receives both.
            redpacketContent.setTag(notice.getViewId());
        } else {
            view = inflater.inflate(R.layout.mchat_item_notice_h5, container, false);
            ImageView noticeAvatar = (ImageView) view.findViewById(R.id.mchat_item_jump_avatar);
            TextView nickname = (TextView) view.findViewById(R.id.mchat_item_jump_nickname);
            ImageView genderIcon = (ImageView) view.findViewById(R.id.mchat_item_jump_gender);
            ImageView vipIcon = (ImageView) view.findViewById(R.id.mchat_item_jump_dashu_icon);
            TextView timeLabel = (TextView) view.findViewById(R.id.mchat_item_jump_time);
            final TextView htmlContentText = (TextView) view.findViewById(R.id.mchat_item_jump_content);

            if (userBrief != null) {
                XApplication.getImageLoader().displayImage(userBrief.getAvatar(), noticeAvatar);
                noticeAvatar.setTag(userBrief.getViewId());
                noticeAvatar.setOnClickListener(context);
                nickname.setText(userBrief.getNickname());
                if (userBrief.getGender() == 2) {
                    genderIcon.setImageResource(R.mipmap.icon_female);
                } else {
                    genderIcon.setImageResource(R.mipmap.icon_male);
                }
                if (1 == userBrief.getVipLevel()) {
                    vipIcon.setImageResource(R.mipmap.icon_dashu_silver);
                    vipIcon.setVisibility(View.VISIBLE);
                } else if (2 == userBrief.getVipLevel()) {
                    vipIcon.setImageResource(R.mipmap.icon_dashu_golden);
                    vipIcon.setVisibility(View.VISIBLE);
                } else if (3 == userBrief.getVipLevel()) {
                    vipIcon.setImageResource(R.mipmap.icon_dashu_diamond);
                    vipIcon.setVisibility(View.VISIBLE);
                } else if (4 == userBrief.getVipLevel()) {
                    vipIcon.setImageResource(R.mipmap.icon_dashu_4);
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
            } else {
                vipIcon.setVisibility(View.GONE);
            }
            timeLabel.setText(DateUtil.format(time, "HH:mm"));
            htmlContentText.setText(UIUtil.getClickableHtml(htmlContent));
            // Needed so the clickable spans built from the HTML respond to taps.
            htmlContentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return view;
    }

    @Override
    public MultiChatActivity getContext() {
        return context;
    }

    public void setContext(MultiChatActivity context) {
        this.context = context;
    }
}
