/*
 * Callback for a click on a list item, passed the clicked view and its position.
 */
package com.ixvilia.im.model.interfaces;

import android.view.View;

public interface MyItemClickListener {
    public void onItemClick(View view,int position);
}
