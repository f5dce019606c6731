/*
 * Lets the user write a question with two answers, mark one of them correct and save it through
 * QuestionModel. The title bar's right button checks the three fields, then posts a new question,
 * or modifies an existing one when the launching intent carries an "Id" extra. Results come back
 * as EventBus events. An AddQuestion event triggers a second call that marks the chosen answer
 * correct, and a SetAnswer event returns the entered text and choice to the caller and closes the
 * screen. The check field follows the radio group and links these steps by indexing the answer
 * list built at save time.
 */
package com.ixvilia.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixvilia.im.BaseActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.QuestionModel;
import com.ixvilia.im.model.beans.Question;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CustomQuestionActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private EditText answerA;
    private EditText answerB;
    private EditText question;
    private String answerAS;
    private String answerBS;
    private String questionText;
    private List<String> ansList;
    private RadioButton radioButtonA;
    private RadioButton radioButtonB;
    private RadioGroup radioGroup;
    /**
     * Index of the correct answer, 0 for A and 1 for B; it stays 0 until the radio group reports a
     * change, so A is the default.
     */
    private int check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_questioncustomer);
        setTitle("问题设置");
        ImageButton mBtnLeft = getButtonLeft();
        mBtnLeft.setBackgroundResource(R.mipmap.icon_back_24);
        mBtnLeft.setOnClickListener(this);
        // Registration is what lets the onEventMainThread handlers below receive events; onDestroy
        // unregisters, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        Button mBtnRight = getButtonRight();
        mBtnRight.setText("保存");
        mBtnRight.setPadding(10, 10, 10, 10);
        mBtnRight.setOnClickListener(this);
        mBtnRight.setGravity(Gravity.CENTER);
        answerA = (EditText) findViewById((R.id.answer_A));
        answerB = (EditText) findViewById((R.id.answer_B));
        question = (EditText) findViewById((R.id.my_question));
        radioButtonA = (RadioButton) findViewById(R.id.radio_answer_A);
        radioButtonB = (RadioButton) findViewById(R.id.radio_answer_B);
        radioGroup = (RadioGroup) findViewById(R.id.radio_answer_group);
        radioGroup.setOnCheckedChangeListener(this);
        // 修改: FateTestActivity passes the question being changed
        String[] answers = getIntent().getStringArrayExtra("answers");
        if (answers != null) {
            question.setText(getIntent().getStringExtra("question"));
            answerA.setText(answers[0]);
            answerB.setText(answers[1]);
            // Calling check here fires onCheckedChanged, which sets check. For example, answers
            // {"x","y"} with currentAnswer "y" selects B and check becomes 1, while any other
            // currentAnswer selects A.
            radioGroup.check(answers[1].equals(getIntent().getStringExtra("currentAnswer")) ? R.id.radio_answer_B : R.id.radio_answer_A);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_button_left:
                finish();
                break;
            case R.id.base_title_text_right:
                answerAS = answerA.getText().toString().trim();
                answerBS = answerB.getText().toString().trim();
                questionText = question.getText().toString().trim();
                // The request goes out only when the question and both answers are filled in.
                if (answerBS.isEmpty() || answerAS.isEmpty() || questionText.isEmpty()) {
                    Toast.makeText(this, "请输入问题和答案", Toast.LENGTH_SHORT).show();
                } else {
                    // Both answers are sent as one string separated by "#"
                    StringBuffer stringBuffer = new StringBuffer();
                    // For example, answers "yes" and "no" become "yes#no".
                    stringBuffer.append(answerAS).append("#").append(answerBS);
                    ansList = new ArrayList<>();
                    ansList.add(answerAS);
                    ansList.add(answerBS);
                    if (getIntent().hasExtra("Id")) {
                        // ModifyQuestion takes the answers as a list rather than the joined
                        // string; the id is read as an int and widened to long.
                        QuestionModel.instance().ModifyQuestion((long) getIntent().getIntExtra("Id", 0), questionText, ansList);
                    } else {
                        QuestionModel.instance().PostQuestion(questionText, stringBuffer.toString());
                    }

                }
                break;

        }
    }

    // Once the question is created or changed, set the selected answer as the correct one
    public void onEventMainThread(AmayaEvent.AddQuestion data) {
        // ansList is built only by the save click, so this handler depends on that click having
        // run first.
        Question saved = data.map.get("question1");
        int id = saved.getId();
        // check picks the answer text, so check 1 sends the second answer entered.
        String correctAnswer = ansList.get(check);
        QuestionModel.instance().QuestionConfig(id, correctAnswer);
    }

    public void onEventMainThread(AmayaEvent.SetAnswer data) {
        Intent intent = getIntent();
        intent.putExtra("answerA", answerAS);
        intent.putExtra("answerB", answerBS);
        intent.putExtra("question", questionText);
        // The caller receives the choice as a letter rather than as the index.
        intent.putExtra("answer", check == 0 ? "A" : "B");
        // A caller must match result code 111 to read these extras.
        setResult(111, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the two answer buttons leave check unchanged.
        switch (checkedId) {
            case R.id.radio_answer_A:
                check = 0;
                break;
            case R.id.radio_answer_B:
                check = 1;
                break;
        }
    }
}
