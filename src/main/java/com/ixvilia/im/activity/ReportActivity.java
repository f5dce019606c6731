/*
 * Lets a user report another user for one chosen reason and, separately, add or remove that user
 * on the blacklist. Checking a radio button sets the reason text; the send button passes it with
 * the intent's type, fromUserid, toUserid and reportId extras to MyModel.report, and a
 * ReportSuccess event on the EventBus shows a toast and closes the screen.
 */
package com.ixvilia.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixvilia.im.BaseActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.MyModel;
import com.ixvilia.im.view.ToggleButton;

import de.greenrobot.event.EventBus;

/**
 * 举报
 * 
 * 
 */
public class ReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ToggleButton.OnToggleChanged {
    private ToggleButton toggle; // 加入黑名单
    /**
     * Null until a radio button with one of the seven listed ids is checked; other ids leave it
     * unchanged.
     */
    private String reportContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_report);
        setTitle("用户举报");
        getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toggle = (ToggleButton) findViewById(R.id.add_black_toggle);
        toggle.setOnToggleChanged(this);
        Button sendReport = (Button) findViewById(R.id.send_report);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.report_rg);
        radioGroup.setOnCheckedChangeListener(this);
        sendReport.setOnClickListener(this);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs first; only the send button is handled here.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.send_report:
                if (reportContent != null) {
                    // Any missing extra is sent as 0, and the screen stays open until the success
                    // event arrives.
                    MyModel.instance().report(getIntent().getIntExtra("type",0),
                            getIntent().getLongExtra("fromUserid", 0l),
                            getIntent().getLongExtra("toUserid", 0l), getIntent().getLongExtra("reportId", 0l), reportContent);
                } else {
                    Toast.makeText(this, "请选择举报信息", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.report_radio_guanggao:
                reportContent = "垃圾广告";
                break;
            case R.id.report_radio_seqing:
                reportContent = "色情、骚扰";
                break;
            case R.id.report_radio_ruma:
                reportContent = "诽谤辱骂";
                break;
            case R.id.report_radio_baoli:
                reportContent = "血腥暴力";
                break;
            case R.id.report_radio_qizha:
                reportContent = "欺诈(酒托、话费托等骗钱行为)";
                break;
            case R.id.report_radio_weifa:
                reportContent = "违法行为(涉毒、暴恐、违禁品等)";
                break;
            case R.id.report_radio_daohao:
                reportContent = "这个号被盗用了";
                break;
        }
    }

    @Override
    public void onToggle(boolean on) {
        if (on) {
            // Each flip acts at once, independent of sending the report: on adds toUserid with 0
            // as the second argument, off removes it.
            MyModel.instance().addBlack(getIntent().getLongExtra("toUserid", 0l), 0);
        } else {
            MyModel.instance().DeleteBlack(getIntent().getLongExtra("toUserid", 0l));
        }
    }

    /**
     * The screen closes only after the model confirms the report through this event.
     */
    public void onEventMainThread(AmayaEvent.ReportSuccess data) {
        Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
