/*
 * Feeds a grid with face drawable resource IDs, one recycled ImageView per cell, each sized by the
 * caller's itemSize.
 */
package com.ixvilia.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One face page: each cell shows a face drawable, itemSize pixels high.
 */
public class FaceGridAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> faces;
    private int itemSize;

    public FaceGridAdapter(Context context, List<Integer> faces, int itemSize) {
        this.context = context;
        this.faces = faces;
        this.itemSize = itemSize;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled cell already has its size, scale type and padding, so only the image needs to
        // change.
        if (convertView != null) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            // Uses AbsListView params because the parent is a list or grid view; the width fills
            // the column and the height is fixed.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // A fifth of the cell is padded on each side, so an itemSize of 100px leaves a 60px
            // square for the face.
            int padding = itemSize / 5;
            imageView.setPadding(padding, padding, padding, padding);
        }
        imageView.setImageResource(faces.get(position));
        return imageView;
    }
}
