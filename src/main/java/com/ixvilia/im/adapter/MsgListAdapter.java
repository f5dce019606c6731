/*
 * Turns Session rows into item_session views, with view lookup and shared binding kept in the
 * nested SessionHolder so that MultiSessionListAdapter can reuse them. getView recycles the row,
 * lets SessionHolder.of find or create the holder and calls bind for the common fields. It then
 * sets the VIP badge and the dating mark, which only single chats show. setList only swaps the
 * reference, so the caller must trigger a redraw.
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
import com.ixvilia.im.model.beans.Dating;
import com.ixvilia.im.model.db.Session;

import java.util.List;

/**
 * Single-chat session rows of MsgFragment: avatar, title with the VIP badge, a mark for agreed
 * dates (dating status 2), the last message with its time, and the unread count.
 */
public class MsgListAdapter extends BaseAdapter {

    private Context context;
    private List<Session> list;

    public MsgListAdapter(Context context, List<Session> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<Session> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so an ID follows the slot, not the session, when sessions
        // reorder.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_session, parent, false);
        }
        SessionHolder holder = SessionHolder.of(view);
        Session session = list.get(position);
        holder.bind(session);

        int vipLevel = session.getVipLevel();
        // Levels 1 to 4 map to their badge icons; any other level hides the badge, which also
        // clears it on a recycled row.
        if (vipLevel == 1) {
            holder.vip.setImageResource(R.mipmap.icon_dashu_silver);
            holder.vip.setVisibility(View.VISIBLE);
        } else if (vipLevel == 2) {
            holder.vip.setImageResource(R.mipmap.icon_dashu_golden);
            holder.vip.setVisibility(View.VISIBLE);
        } else if (vipLevel == 3) {
            holder.vip.setImageResource(R.mipmap.icon_dashu_diamond);
            holder.vip.setVisibility(View.VISIBLE);
        } else if (vipLevel == 4) {
            holder.vip.setImageResource(R.mipmap.icon_dashu_4);
            holder.vip.setVisibility(View.VISIBLE);
        } else {
            holder.vip.setVisibility(View.GONE);
        }

        // The mark is reset in both branches because a recycled row may still carry a mark from
        // another session.
        if (session.getDatingStatus() == Dating.DATING_AGREE) {
            holder.mark.setText("约会");
            holder.mark.setVisibility(View.VISIBLE);
        } else {
            holder.mark.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Views of an item_session row, shared with MultiSessionListAdapter.
     */
    static class SessionHolder {
        ImageView avatar;
        TextView title;
        ImageView vip;
        TextView mark;
        TextView lastMessage;
        TextView time;
        TextView unread;

        static SessionHolder of(View view) {
            // A null tag means a freshly inflated row. The lookup then happens once and is stored
            // in the tag, so later binds of that row skip findViewById.
            SessionHolder holder = (SessionHolder) view.getTag();
            if (holder == null) {
                holder = new SessionHolder();
                holder.avatar = (ImageView) view.findViewById(R.id.session_item_avatar);
                holder.title = (TextView) view.findViewById(R.id.session_item_title);
                holder.vip = (ImageView) view.findViewById(R.id.session_item_vip);
                holder.mark = (TextView) view.findViewById(R.id.session_item_mark);
                holder.lastMessage = (TextView) view.findViewById(R.id.session_item_last_message);
                holder.time = (TextView) view.findViewById(R.id.session_item_time);
                holder.unread = (TextView) view.findViewById(R.id.session_item_unread);
                view.setTag(holder);
            }
            return holder;
        }

        /**
         * Avatar, title, last message, time ("yyyy-MM-dd HH:mm:ss" shown as "MM-dd HH:mm") and
         * the unread count (hidden at 0, "99+" above 99).
         */
        void bind(Session session) {
            // The default avatar is set first so that a recycled row does not keep the previous
            // session's picture while the new image loads.
            avatar.setImageResource(R.mipmap.icon_avatar_default);
            XApplication.getImageLoader().displayImage(session.getAvatar(), avatar);
            title.setText(session.getTitle());
            lastMessage.setText(session.getLast_message());
            String messageTime = session.getLast_message_time();
            // For a value in yyyy-MM-dd HH:mm:ss form, characters 5 to 15 keep MM-dd HH:mm.
            // Strings shorter than 16 characters, and null, are shown unchanged.
            if (messageTime != null && messageTime.length() >= 16) {
                messageTime = messageTime.substring(5, 16);
            }
            time.setText(messageTime);
            int unreadCount = session.getUnread_count();
            if (unreadCount > 0) {
                // For example, 7 shows as 7, while 100 and 5000 both show as 99+.
                unread.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
                unread.setVisibility(View.VISIBLE);
            } else {
                unread.setVisibility(View.GONE);
            }
        }
    }
}
