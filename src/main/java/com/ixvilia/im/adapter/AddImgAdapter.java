/*
 * Backs a grid of picked images that ends with an add-picture placeholder. Items are either String
 * file paths, which ImageUtil decodes on every getView, or Bitmaps shown directly; the placeholder
 * is a Bitmap. add and delete keep at most three items: the placeholder is dropped when a third
 * image arrives and restored once the last item is a path again.
 */
package com.ixvilia.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvilia.im.R;
import com.ixvilia.im.util.ImageUtil;

import java.util.List;

public class AddImgAdapter extends BaseAdapter {
	private Context context;
	private List<Object> paths;

	public AddImgAdapter(Context context, List<Object> paths) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.add_img_item,
					parent, false);
		}
		AddImgViewHold viewHold = (AddImgViewHold) view.getTag();
		if (viewHold == null) {
			viewHold = new AddImgViewHold();
			viewHold.img = (ImageView) view.findViewById(R.id.add_img_item_view);
			view.setTag(viewHold);
		}
		
		if(paths.get(position) instanceof Bitmap) {
			viewHold.img.setImageBitmap((Bitmap)paths.get(position));
		} else {
			String path = (String) paths.get(position);
			Bitmap bitmap = ImageUtil.convertToBitmap(path);
			viewHold.img.setImageBitmap(bitmap);
		}

		return view;
	}
	
	/**
	 * Expects the placeholder as the last item. With [a, placeholder], the path is inserted at
	 * index 1, giving [a, path, placeholder]. With three items, the placeholder is removed and the
	 * path appended, giving [a, b, path].
	 */
	public void add(String path) {
		if(paths.size() == 3) {
			paths.remove(paths.size()-1);
			paths.add(paths.size(), path);
		} else {
			paths.add(paths.size()-1, path);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * After removal, if the last item is a String, no placeholder remains, so one is appended; for
	 * example, [a, b, c] minus b gives [a, c, placeholder]. At least one item must remain after
	 * removal.
	 */
	public void delete(int position) {
		paths.remove(position);
		if(paths.get(paths.size()-1) instanceof String) {
			Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_addpic);
			Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
			paths.add(paths.size(), bitmap);
		}
		notifyDataSetChanged();
	}

	class AddImgViewHold {
		ImageView img;
	}
}
