/*
 * Shows a list of images for upload whose entries are Bitmaps, remote URL strings or local file
 * path strings. The last entry is normally an add-picture Bitmap slot; add inserts new paths in
 * front of it and delete puts it back when the tail is a path. The list is edited in place, so the
 * caller's list changes too.
 */
package com.ixvilia.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.util.ImageUtil;
import com.ixvilia.im.view.RecyeleImageView;

import java.util.List;

/**
 * 上传图片列表适配器
 */
public class PictureAdapter extends BaseAdapter {

    private Context context;
    private List<Object> paths;

    public PictureAdapter(Context context, List<Object> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.add_image_item, viewGroup, false);
        }
        AddImgViewHold viewHold = (AddImgViewHold) view.getTag();
        if (viewHold == null) {
            viewHold = new AddImgViewHold();
            viewHold.img = (RecyeleImageView) view.findViewById(R.id.add_img_item_view);
            view.setTag(viewHold);
        }
        if (paths.get(position) instanceof Bitmap) {
            viewHold.img.setImageBitmap((Bitmap) paths.get(position));
        } else if (paths.get(position).toString().startsWith("h")) {
            XApplication.getImageLoader().displayImage(paths.get(position).toString(), viewHold.img);
        } else {
            String path = (String) paths.get(position);
            Bitmap bitmap = ImageUtil.convertToBitmap(path);
            viewHold.img.setImageBitmap(bitmap);
        }
        return view;
    }

    class AddImgViewHold {
        RecyeleImageView img;
    }

    /**
     * With [a, b, slot] a new path lands at index 2, giving [a, b, path, slot]; at size 10 the
     * last entry is removed and the path appended, so add never takes a list of ten to eleven.
     */
    public void add(String path) {
        if (paths.size() == 10) {
            paths.remove(paths.size() - 1);
            paths.add(paths.size(), path);
        } else {
            // Needs at least one entry; on an empty list the index is -1 and add throws.
            paths.add(paths.size() - 1, path);
        }
        notifyDataSetChanged();
    }

    public void delete(int position) {
        paths.remove(position);
        // If the tail is now a path, no add slot is left, so the add icon is appended as a Bitmap;
        // ten paths minus one gives nine paths plus the slot.
        if (paths.get(paths.size()-1) instanceof String) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_addpic);
            Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
            paths.add(paths.size(), bitmap);
        }
        notifyDataSetChanged();
    }
}
