/*
 * Collects user feedback from five problem check boxes, free text and picked pictures, and sends
 * it all in one call. Pictures are tracked in two lists that move together: paths, which is handed
 * to the grid adapter and starts with the add-picture bitmap, and urlsList, whose entries stay
 * null until their upload finishes. Picking a picture adds to both lists and asks for an upload
 * token. The token event starts the upload, and its callback either fills in the address or drops
 * the picture. Submitting is refused while any entry is still null; otherwise labels, text and
 * addresses are each joined with '#' and passed to MyModel.FeelBack.
 */
package com.ixvilia.im.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilia.im.BaseActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.adapter.AddImgAdapter;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.util.ImageUtil;
import com.ixvilia.im.util.MyLog;
import com.ixvilia.im.util.SDCardUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

//用户反馈页面
public class FeelBackActivity  extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,AdapterView.OnItemClickListener{
    private LinearLayout layoutQues1;//问题1LinearLayout
    private LinearLayout layoutQues2;//卡顿 linearlayout
    private LinearLayout layoutQues3;//界面错位 linearlayout
    private LinearLayout layoutQues4;//垃圾信息 linearlayout
    private LinearLayout layoutQues5;//加载速度慢 linearlayout
    /**
     * Each box matches, by its place, one of the five labels built on submit: ques1 the first,
     * ques5 the last.
     */
    private CheckBox ques1,ques2,ques3,ques4,ques5; // 5个Checkbox
    private EditText editText;// 编辑框
    private GridView addImg;// 点击添加图片控件
    /**
     * Request code of the picture chooser, checked again in onActivityResult.
     */
    private static final int SELECT_PICTURE = 222;
    private TextView commitBtn;// 提交控件

    private AddImgAdapter adapter;
    /**
     * Handed to the grid adapter. It holds the add-picture Bitmap and the String paths of picked
     * pictures, and onItemClick tells them apart by type.
     */
    private ArrayList<Object> paths;
    /**
     * Path of the most recently picked picture, read by the token handler when the token arrives.
     */
    private String path;
    private AlertDialog myDialog;
    /**
     * One entry per picked image, in grid order (the add tile sits last, so grid position i is
     * entry i): null while its upload runs, then the uploaded address.
     */
    private List<String> urlsList = new ArrayList<>();// 保存已上传图片的地址
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_feelback);
        setTitle("用户反馈");
         hideButtonRight();
        getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //注册
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        layoutQues1 = (LinearLayout) findViewById(R.id.feel_back_qus1_layout);
        layoutQues2 = (LinearLayout) findViewById(R.id.feel_back_qus2_layout);
        layoutQues3 = (LinearLayout) findViewById(R.id.feel_back_qus3_layout);
        layoutQues4 = (LinearLayout) findViewById(R.id.feel_back_qus4_layout);
        layoutQues5 = (LinearLayout) findViewById(R.id.feel_back_qus5_layout);
        ques1 = (CheckBox) findViewById(R.id.feel_back_qus1);
        ques2 = (CheckBox) findViewById(R.id.feel_back_qus2);
        ques3 = (CheckBox) findViewById(R.id.feel_back_qus3);
        ques4 = (CheckBox) findViewById(R.id.feel_back_qus4);
        ques5 = (CheckBox) findViewById(R.id.feel_back_qus5);
        editText = (EditText) findViewById(R.id.feel_back_eidt);
        addImg = (GridView) findViewById(R.id.feel_back_grid_view);
        commitBtn = (TextView) findViewById(R.id.feel_back_commit);

        // 设置点击事件
        layoutQues1.setOnClickListener(this);
        layoutQues2.setOnClickListener(this);
        layoutQues3.setOnClickListener(this);
        layoutQues4.setOnClickListener(this);
        layoutQues5.setOnClickListener(this);
        // 设置状态改变监听
        ques1.setOnCheckedChangeListener(this);
        // 设置提交按钮的点击事件
        commitBtn.setOnClickListener(this);
        // The grid starts with one item, the add-picture bitmap, which onItemClick treats as the
        // add button.
        paths = new ArrayList<>();
        Drawable drawable= getResources().getDrawable(R.mipmap.icon_addpic);
        Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
        paths.add(bitmap);
        adapter = new AddImgAdapter(this,paths );
        addImg.setAdapter(adapter);
        addImg.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap anywhere on a row flips its box, so the whole row works as the toggle. Submit
            // reads isChecked directly.
            case R.id.feel_back_qus1_layout:
                ques1.setChecked(!ques1.isChecked());
                break;
            case R.id.feel_back_qus2_layout:
                ques2.setChecked(!ques2.isChecked());
                break;
            case R.id.feel_back_qus3_layout:
                ques3.setChecked(!ques3.isChecked());
                break;
            case R.id.feel_back_qus4_layout:
                ques4.setChecked(!ques4.isChecked());
                break;
            case R.id.feel_back_qus5_layout:
                ques5.setChecked(!ques5.isChecked());
                break;
            case R.id.feel_back_commit:
                // 点击的时提交按钮
                // A picture still uploading holds the feedback back, so none is left out.
                if (urlsList.contains(null)) {
                    Toast.makeText(this, "图片上传中,请稍后", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Labels of the checked boxes in box order, joined by '#'. With the first and
                // third boxes checked, the result is "闪退#界面错位".
                StringBuilder sb = new StringBuilder();
                ArrayList<String> labels = new ArrayList<String>();
                labels.add("闪退");
                labels.add("卡顿");
                labels.add("界面错位");
                labels.add("垃圾信息");
                labels.add("加载速度慢");
                ArrayList<CheckBox> checkBoxList = new ArrayList<CheckBox>();// 添加到集合
                checkBoxList.add(ques1);
                checkBoxList.add(ques2);
                checkBoxList.add(ques3);
                checkBoxList.add(ques4);
                checkBoxList.add(ques5);
                for (int i = 0; i < checkBoxList.size(); i++) {
                    if (checkBoxList.get(i).isChecked()) {
                        sb.append(labels.get(i)).append("#");//拼接字符串
                    }
                }
                if (sb.length()>0){
                    sb.setLength(sb.length()-1);//去除末尾的#号
                }
                String msg = editText.getText().toString().trim();
                // Two addresses a and b give "a#b".
                StringBuilder urls = new StringBuilder();
                // Joined the same way with '#'. Every picture left has its address by now. With
                // none, the result is "".
                if (urlsList.size()!=0) {
                    for (int i = 0; i < urlsList.size(); i++) {
                        urls.append(urlsList.get(i)).append("#");
                    }
                    urls.setLength(urls.length() - 1);//去除末尾的#号
                }
                // Sent without waiting for a reply; the success toast and finish follow at once.
                MyModel.instance().FeelBack(sb.toString(),msg,urls.toString());
                Toast.makeText(this,"提交成功",Toast.LENGTH_SHORT).show();
                finish();
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    }

    // 接收来自服务器的七牛token
    public void onEventMainThread(AmayaEvent.GetQiNiuToken data) {
        // The token reply carries the upload token and the object key in its map.
        HashMap<String, String> map = data.map;
        String token = map.get("token");
        String key = map.get("key");
        // Held in a final local so the callback matches entries against the file that was actually
        // uploaded, even if path changes in the meantime.
        final String file = path;
        // 请求七牛
        XApplication.getUploadManager().put(file, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        MyLog.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                        // The address goes to the first picture of this file still waiting for
                        // one (a picture deleted meanwhile has no entry left). A failed upload
                        // takes its picture out, as a delete does.
                        for (int i = 0; i < urlsList.size(); i++) {
                            // Example: with urlsList [a, null, null] and the same file B in places
                            // 1 and 2, the first finished upload of B fills index 1 and the next
                            // fills index 2.
                            if (urlsList.get(i) == null && file.equals(paths.get(i))) {
                                if (info.isOK()) {
                                    urlsList.set(i, "http://images.example/" + key);
                                } else {
                                    // Removed from both lists at the same index so they stay
                                    // aligned.
                                    adapter.delete(i);
                                    urlsList.remove(i);
                                }
                                break;
                            }
                        }
                    }
                }, null);

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // The Bitmap item opens a chooser for any image type. A path item instead offers to delete
        // that picture.
        if( paths.get(position) instanceof Bitmap) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), SELECT_PICTURE);

        }else {
            myDialog = new AlertDialog.Builder(this).create();
            myDialog.show();
            myDialog.getWindow().setContentView(R.layout.dialog_delete);
            View viewBtn = myDialog.getWindow().findViewById(R.id.dialog_delete);
            viewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both lists lose the same position, so later pictures and their entries stay
                    // paired.
                    adapter.delete(position);
                    urlsList.remove(position);
                    myDialog.dismiss();
                }
            });
        }
        }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //判断是否是图像选择Intent返回
        if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE) {
            //获取到返回的图像文件
            Uri uri = data.getData();
            //获取该图像在SD卡中的路径
            path = SDCardUtil.getRealFilePath(this, uri);
            // The picture enters the grid and urlsList gets a null entry at the matching place.
            // The token requested next starts the upload in onEventMainThread.
            adapter.add(path);
            urlsList.add(null);
            MyModel.instance().getQiNiuToken();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
