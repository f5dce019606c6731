/*
 * Binds Recorder items to item_voice rows through ArrayAdapter: the constructor passes the list
 * and layout to the superclass, so getItem indexes that same list, and getView inflates a row only
 * when no recycled view is offered, then fills in its length text.
 */
package com.ixvilia.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.model.beans.Recorder;

import java.util.List;

/**
 * Recorded voice rows of ReleaseVoiceWish: a play bubble (layoutLength, with the voice_anim image
 * the screen animates while playing) and the length in whole seconds.
 */
public class VoiceListAdapter extends ArrayAdapter<Recorder> {

    public VoiceListAdapter(Context context, List<Recorder> datas) {
        super(context, R.layout.item_voice, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_voice, parent, false);
        }
        TextView seconds = (TextView) view.findViewById(R.id.voice_item_time);
        // Math.round on the float gives an int, so 3.6 seconds shows as 4 followed by a double
        // quote.
        seconds.setText(Math.round(getItem(position).getTime()) + "\"");
        return view;
    }
}
