/*
 * Reuses MsgListAdapter's SessionHolder for group sessions. getView recycles an item_session row,
 * binds the shared fields and then overrides the parts that differ for groups. setList replaces
 * the list reference without triggering a redraw.
 */
package com.ixvilia.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvilia.im.R;
import com.ixvilia.im.model.db.Session;

import java.util.List;

/**
 * Group-chat session rows of MultiSessionFragment: group image, name, last message with its time
 * and the unread count. Sessions of type -1 (not open yet) are marked.
 */
public class MultiSessionListAdapter extends BaseAdapter {

    private Context context;
    private List<Session> list;

    public MultiSessionListAdapter(Context context, List<Session> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<Session> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // The database gives null, not an empty list, before its first session is saved.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_session, parent, false);
        }
        MsgListAdapter.SessionHolder holder = MsgListAdapter.SessionHolder.of(view);
        Session session = list.get(position);
        holder.bind(session);
        // Groups never show the VIP badge. Hiding it on every bind keeps a recycled row from
        // showing one.
        holder.vip.setVisibility(View.GONE);
        // The mark is set or hidden in both branches, since SessionHolder.bind leaves it as the
        // recycled row had it.
        if (Session.SESSION_TYPE_INVALID == session.getType()) {
            holder.mark.setText("即将开放");
            holder.mark.setVisibility(View.VISIBLE);
        } else {
            holder.mark.setVisibility(View.GONE);
        }
        return view;
    }
}
