/*
 * Shows an album as a grid of photo cells built from a list of maps, followed by one invite cell.
 * Every image view sends clicks to the activity; a photo cell is tagged with its photoId String
 * and the invite cell with the Integer IMAGE_TYPE_INVITE.
 */
package com.ixvilia.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.activity.PersonInfoActivity;

import java.util.List;
import java.util.Map;

public class PersonAlbumsAdapter extends BaseAdapter {

    public static final int IMAGE_TYPE_NONE = 0;
    public static final int IMAGE_TYPE_ADD = -1;
    public static final int IMAGE_TYPE_INVITE = -2;

    private PersonInfoActivity context;
    private List<Map<String, String>> dataList;

    public PersonAlbumsAdapter(PersonInfoActivity context, List<Map<String, String>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // One extra cell for the invite slot: 3 photos give 4 cells, with positions 0 to 2 as
        // photos and 3 as the invite.
        return dataList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is not used, so no state carries
        // over between cells.
        LinearLayout imageContainer = (LinearLayout) context.getLayoutInflater().inflate(R.layout.fragment_my_album_item, null);
        ImageView imageView = (ImageView) imageContainer.findViewById(R.id.view_my_album_photo_item);
        imageView.setOnClickListener(context);
        if (position == dataList.size()) {
            imageView.setTag(IMAGE_TYPE_INVITE);
            imageView.setImageResource(R.mipmap.icon_photo_invite);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // Each map is read for the url and photoId keys.
            String url = dataList.get(position).get("url");
            String photoId = dataList.get(position).get("photoId");
            imageView.setTag(photoId);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            XApplication.getImageLoader().displayImage(url, imageView);
        }
        return imageContainer;
    }
}
