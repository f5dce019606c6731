/*
 * Blacklist screen. onCreate requests the current user's blacklist, and the GetBlackList event
 * fills the list with the users stored under the "black" key. Tapping a row opens a dialog whose
 * only option removes that user through MyModel and drops the row from the list. The EventBus
 * registration is released in onDestroy.
 */
package com.ixvilia.im.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.im.BaseActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.adapter.BlackListAdapter;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.model.beans.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BlackActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ArrayList<User> black;
    private BlackListAdapter adapter;
    private AlertDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("黑名单");
        hideButtonRight();
        setContentLayout(R.layout.activity_black);
        listView = (ListView) findViewById(R.id.black_list_view);
        MyModel.instance().getBlackList(XApplication.getCurrentUser().getViewId());
        EventBus.getDefault().register(this);

    }

    public void onEventMainThread(AmayaEvent.GetBlackList event) {
        // The event's map is untyped, so this is an unchecked cast. The same list object backs the
        // adapter, so removing from it changes what the list shows.
        black = (ArrayList<User>) event.map.get("black");
        adapter = new BlackListAdapter(this, black);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, final long id) {

        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        // The custom layout replaces the window's content after show(), so the dialog's built-in
        // views are not used.
        myDialog.getWindow().setContentView(R.layout.dialog_delete);

        TextView removeText = (TextView) myDialog.getWindow().findViewById(R.id.dialog_delete);
        removeText.setText("从黑名单中移除");
        removeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The server call receives the row id, while the local list drops the row by
                // position; nothing here waits for the call's result.
                MyModel.instance().DeleteBlack(id);
                black.remove(position);
                adapter.notifyDataSetChanged();
                myDialog.dismiss();

            }
        });

    }
}
