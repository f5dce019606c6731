/*
 * Shows a list of wish template texts and sends back the one the user taps. init registers on the
 * EventBus, binds views, shows a loading dialog and asks WishesModel for the help list. The list
 * comes back as a MAIN_WISH_TEMP_LIST event, and its strings feed the inner adapter. Tapping a row
 * posts MAIN_WISH_TEMP_SELECTED with the row's displayed text and finishes. Dragging the list up
 * or down hides the soft keyboard, and onDestroy unregisters and dismisses the dialog.
 */
package com.ixvilia.im.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixvilia.im.BaseActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.WishesModel;
import com.ixvilia.im.util.DialogUtil;
import com.ixvilia.im.util.StringUtil;
import com.ixvilia.im.view.MediaManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class WishSendHelpActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {

  @Bind(R.id.common_wish_send_help_list)
  ListView wishSendHelpListView;

  private Adapter wishSendHelpAdapter;
  private List<String>  dataList;
  private static final String PLACEHOLDER_TEXT="text";
  private static final String PLACEHOLDER_NUMBER="number";

  private EditText editor;
  public static final int touchMoveDistance = 15;
  public static double mPreviousY = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout(R.layout.activity_wish_send_help);
    init();
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    unload();
  }

  private void init() {
    // Registration comes before getWishHelp is called so that the reply event finds this activity
    // subscribed.
    EventBus.getDefault().register(this);
    ButterKnife.bind(this);
    setTitle("愿望帮助");
    getButtonLeft().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    DialogUtil.showLodingView(this, "加载中");
    WishesModel.instance().getWishHelp();
  }

  private void unload() {
    EventBus.getDefault().unregister(this);
    MediaManager.release();
    DialogUtil.dismissLodingView();
  }


  /**
   * EventBus delivers this on the main thread. dataList must be set before the adapter is
   * attached, because getCount reads it. Each delivery builds a fresh adapter, and the touch
   * listener only starts working once data has arrived.
   */
  public void onEventMainThread(AmayaEvent.MAIN_WISH_TEMP_LIST helpEvent){
    DialogUtil.dismissLodingView();
    this.dataList = helpEvent.dataList;
    WishSendHelpAdapter adapter = new WishSendHelpAdapter();
    wishSendHelpListView.setAdapter(adapter);
    wishSendHelpListView.setOnTouchListener(this);
  }


  @Override
  public void onClick(View v) {
    super.onClick(v);
    // Rows send their clicks here from getView. The text posted is the rendered row text, with
    // blanks already shown as underscores, not the raw template.
    if(v.getId()==R.id.wish_send_help_item){
      TextView itemText = ButterKnife.findById(v, R.id.wish_send_help_item_text);
      hideKeyBoard();
      EventBus.getDefault().post(new AmayaEvent.MAIN_WISH_TEMP_SELECTED(itemText.getText().toString()));
      finish();
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent ev){
    super.onTouchEvent(ev);
    //只在滑动时触发
    if (ev.getAction() == MotionEvent.ACTION_MOVE) {
      double currentY = ev.getY();
      double distanceY = currentY - mPreviousY;
      if (distanceY < -touchMoveDistance) {
        mPreviousY = currentY;
        hideKeyBoard();
      } else if (distanceY > touchMoveDistance) {
        mPreviousY = currentY;
        hideKeyBoard();
      }
    }
    // Returning false leaves the event unconsumed, so the ListView still scrolls and handles
    // clicks.
    return false;
  }

  private void hideKeyBoard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    //隐藏软键盘
    imm.hideSoftInputFromWindow(wishSendHelpListView.getWindowToken(), 0);
  }


  /**
   **************************************************************************************************愿望帮助********************************************************************************************
   **/
  class WishSendHelpAdapter extends BaseAdapter {

    public WishSendHelpAdapter() {
    }

    @Override
    public int getCount() {
      return dataList.size();
    }

    @Override
    public Object getItem(int position) {
      return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      String helpText = dataList.get(position);
      LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_wish_send_help_item, null);
      TextView itemText = ButterKnife.findById(view, R.id.wish_send_help_item_text);
      //填充下划线
      String[] parts = helpText.split("#");
      for (String text : parts) {
        if (StringUtil.isNotEmpty(text)) {
          if (text.equals(PLACEHOLDER_TEXT)||text.equals(PLACEHOLDER_NUMBER)){
            itemText.setText(itemText.getText()+"____");
          }else{
            itemText.setText(itemText.getText() + text);
          }
        }
      }

      view.setTag(position);
      view.setOnClickListener(WishSendHelpActivity.this);
      return view;
    }

  }


}
