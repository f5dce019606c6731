/*
 * Holds an image list and a RecyclerView view holder whose image click reports the holder's
 * position to a MyItemClickListener.
 */
package com.ixvilia.im.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixvilia.im.R;
import com.ixvilia.im.model.interfaces.MyItemClickListener;

import java.util.List;

public class BIgImageAdapter {
	private List<Object> images;


	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private MyItemClickListener listener;
		public ImageView imageView;

		public ViewHolder(View itemView,MyItemClickListener listener) {
			super(itemView);
			this.listener = listener;
			imageView = (ImageView) itemView.findViewById(R.id.big_image);
			imageView.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			// Clicks are ignored when no listener was passed to the constructor.
			if(listener != null) {
				listener.onItemClick(v, getPosition());
			}
		}
	}
	
}
