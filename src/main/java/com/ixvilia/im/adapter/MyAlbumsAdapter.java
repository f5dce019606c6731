/*
 * Lays out a grid whose last two positions are fixed add cells following the album photos, and
 * inflates a fresh view on every call. Every image view sends its clicks to the owning MyFragment,
 * and the tag alone tells the fragment what was tapped. setDataList swaps the list without a
 * redraw.
 */
package com.ixvilia.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.fragments.MyFragment;

import java.util.List;
import java.util.Map;

/**
 * The own album grid of MyFragment: the photos (maps with type, photoId and url; type 3 is a
 * private photo, shown blurred) followed by an "add photos" cell and an "add private photos" cell.
 * Clicks go to MyFragment, which tells the cells apart by tag: the photoId string on photos (0 when
 * a photo has none, which does nothing), IMAGE_TYPE_ADD and IMAGE_TYPE_ADD_SELF on the two add
 * cells.
 */
public class MyAlbumsAdapter extends BaseAdapter {

    public static final int IMAGE_TYPE_NONE = 0;
    public static final int IMAGE_TYPE_ADD = -1;
    public static final int IMAGE_TYPE_ADD_SELF = -3;

    private MyFragment fragment;
    private List<Map<String, String>> dataList;

    public MyAlbumsAdapter(MyFragment fragment, List<Map<String, String>> dataList) {
        this.fragment = fragment;
        this.dataList = dataList;
    }

    public void setDataList(List<Map<String, String>> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // Two add cells follow the photos.
        return dataList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // The two add cells have no backing data, so they return null.
        return position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so no label visibility or tag from an earlier position can leak
        // into this cell.
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_my_album, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.my_album_item_image);
        TextView label = (TextView) view.findViewById(R.id.my_album_item_label);
        imageView.setOnClickListener(fragment);
        // Example: with 3 photos, positions 0 to 2 are photos, 3 is the add cell and 4 is the
        // private add cell.
        if (position == dataList.size()) {
            // Tags are Integer on the add cells but String on photos, so the click handler must
            // check the type before reading a tag.
            imageView.setTag(IMAGE_TYPE_ADD);
            imageView.setImageResource(R.mipmap.icon_addpic);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            label.setText("照片");
        } else if (position == dataList.size() + 1) {
            imageView.setTag(IMAGE_TYPE_ADD_SELF);
            imageView.setImageResource(R.mipmap.icon_addpic);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            label.setText("私密照");
        } else {
            Map<String, String> photo = dataList.get(position);
            String photoId = photo.get("photoId");
            imageView.setTag(photoId != null ? photoId : String.valueOf(IMAGE_TYPE_NONE));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            XApplication.getImageLoader().displayImage(photo.get("url"), imageView);
            // The type is compared as a string, so a missing type simply hides the label.
            if ("3".equals(photo.get("type"))) {
                label.setText("私密");
            } else {
                label.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
