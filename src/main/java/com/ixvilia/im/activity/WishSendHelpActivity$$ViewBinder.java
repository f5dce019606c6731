/*
 * Fills WishSendHelpActivity's wishSendHelpListView with the view whose id is
 * common_wish_send_help_list when ButterKnife binds the activity. The finder fails if that view is
 * missing. unbind sets the field back to null.
 */
package com.ixvilia.im.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ixvilia.im.R;

public class WishSendHelpActivity$$ViewBinder<T extends WishSendHelpActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_wish_send_help_list, "field 'wishSendHelpListView'");
    target.wishSendHelpListView = finder.castView(view, R.id.common_wish_send_help_list, "field 'wishSendHelpListView'");
  }

  @Override public void unbind(T target) {
    target.wishSendHelpListView = null;
  }
}
