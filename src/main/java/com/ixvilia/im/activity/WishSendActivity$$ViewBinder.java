/*
 * Binds five view fields of a WishSendActivity to the views with matching resource ids, and clears
 * them again. bind looks up each required view through the finder and casts it to the field's
 * type. helpBtn is the one field stored as a plain View, with no cast. Each description string
 * labels its field for the finder.
 */
package com.ixvilia.im.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ixvilia.im.R;

public class WishSendActivity$$ViewBinder<T extends WishSendActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_wish_item_content, "field 'wishContent'");
    target.wishContent = finder.castView(view, R.id.common_wish_item_content, "field 'wishContent'");
    view = finder.findRequiredView(source, R.id.common_wish_item_button_help, "field 'helpBtn'");
    target.helpBtn = view;
    view = finder.findRequiredView(source, R.id.common_wish_contact_wx_icon, "field 'wxButton'");
    target.wxButton = finder.castView(view, R.id.common_wish_contact_wx_icon, "field 'wxButton'");
    view = finder.findRequiredView(source, R.id.common_wish_contact_qq_icon, "field 'qqButton'");
    target.qqButton = finder.castView(view, R.id.common_wish_contact_qq_icon, "field 'qqButton'");
    view = finder.findRequiredView(source, R.id.common_wish_contact_phone_icon, "field 'phoneButton'");
    target.phoneButton = finder.castView(view, R.id.common_wish_contact_phone_icon, "field 'phoneButton'");
  }

  /**
   * Nulls exactly the five fields bind set, so the target keeps no view references after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.wishContent = null;
    target.helpBtn = null;
    target.wxButton = null;
    target.qqButton = null;
    target.phoneButton = null;
  }
}
