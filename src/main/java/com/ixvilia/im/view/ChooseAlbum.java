/*
 * An empty PopupWindow subclass that adds no behavior of its own.
 */
package com.ixvilia.im.view;

import android.widget.PopupWindow;

public class ChooseAlbum extends PopupWindow{
}
