/*
 * Shows the fate test screen: three system questions, each with two radio answers, and a list of
 * the user's own questions. onCreate registers with EventBus and asks QuestionModel for the
 * questions. The reply arrives in onEventMainThread, which splits it by type, fills the question
 * texts and answer buttons, checks each stored correct answer and binds the custom list. The
 * confirm button sends each system question's checked answer text back through QuestionModel. Long
 * pressing a custom question offers delete or edit; edits and additions come back through
 * onActivityResult, which fetches the list again.
 */
package com.ixvilia.im.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvilia.im.BaseActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.adapter.QuestionAdapter;
import com.ixvilia.im.model.AmayaEvent;
import com.ixvilia.im.model.QuestionModel;
import com.ixvilia.im.model.beans.Question;
import com.ixvilia.im.view.ListViewForScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 缘分测试Activity
 */

public class FateTestActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Title views of the three system questions; tapping one switches which answer group is shown.
     */
    private TextView textQues1;// 问题1
    private TextView textQues2;
    private TextView textQues3;
    private TextView questionCustomView;// 个人问题的idView
    private RadioGroup groupAnwser1;// 第一个RadioGroup
    private RadioGroup groupAnwser2;// 第二个RadioGroup
    private RadioGroup groupAnwser3;// 第三个RadioGroup

    private RadioButton question1AnswerA;// 第一个问题的第一个答案
    private RadioButton question1AnswerB;
    private RadioButton question2AnswerA;
    private RadioButton question2AnswerB;
    private RadioButton question3AnswerA;
    private RadioButton question3AnswerB;

    private ListViewForScrollView selfQuestion;// 自定义问题列表
    private QuestionAdapter adapter;
    private boolean flagShowQues1 = true;
    private boolean flagShowQues2 = false;
    private boolean flagShowQues3 = false;
    /**
     * Filled only in onEventMainThread with the type 1 questions, in the order received. Indices 0
     * to 2 are read, so the reply needs at least three of them.
     */
    private List<Question> systemQuestions;
    /**
     * Every question whose type is not 1. It backs the list adapter, and long-press positions
     * index into it.
     */
    private List<Question> customQuestions;
    /**
     * Dialog from the latest long press; its delete button dismisses it through this field.
     */
    private AlertDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_fatetest);

        setTitle("缘分测试");

        ImageButton backBtn = getButtonLeft();
        backBtn.setBackgroundResource(R.mipmap.icon_back_24);
        backBtn.setOnClickListener(this);
        Button btnright = getButtonRight();
        btnright.setText("确认");
        btnright.setOnClickListener(this);

        // Registered before the fetch below so the question event has a subscriber; unregistered
        // in onDestroy.
        EventBus.getDefault().register(this);

        questionCustomView = (TextView) findViewById(R.id.fate_customquestion_view);
        textQues1 = (TextView) findViewById(R.id.fate_question1_view);
        textQues2 = (TextView) findViewById(R.id.fate_question2_view);
        textQues3 = (TextView) findViewById(R.id.fate_question3_view);
        groupAnwser1 = (RadioGroup) findViewById(R.id.fate_question_one);
        groupAnwser2 = (RadioGroup) findViewById(R.id.fate_question_two);
        groupAnwser3 = (RadioGroup) findViewById(R.id.fate_question_three);

        textQues1.setOnClickListener(this);
        textQues2.setOnClickListener(this);
        textQues3.setOnClickListener(this);
        // Requests the question list; onEventMainThread receives the reply as
        // AmayaEvent.GetQuestion and fills the views found here.
        QuestionModel.instance().GetQuestion();
        questionCustomView.setOnClickListener(this);

        //第一个问题中的第一个答案
        question1AnswerA = (RadioButton) groupAnwser1.findViewById(R.id.question_one_answer_one);
        question1AnswerB = (RadioButton) groupAnwser1.findViewById(R.id.question_one_answer_two);
        question2AnswerA = (RadioButton) groupAnwser2.findViewById(R.id.fate_question_two_answer_one);
        question2AnswerB = (RadioButton) groupAnwser2.findViewById(R.id.fate_question_two_answer_two);
        question3AnswerA = (RadioButton) groupAnwser3.findViewById(R.id.fate_question_three_answer_one);
        question3AnswerB = (RadioButton) groupAnwser3.findViewById(R.id.fate_question_three_answer_two);


        selfQuestion = (ListViewForScrollView) findViewById(R.id.list_question);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fate_customquestion_view:
                Intent intent = new Intent(this, CustomQuestionActivity.class);
                startActivityForResult(intent, 0);
                break;

            // Each title tap leaves exactly one group visible. If the tapped question's own group
            // is open, it closes and the next one opens (1 to 2, 2 to 3, 3 back to 1); otherwise
            // only its own group is shown.
            case R.id.fate_question1_view:

                if (groupAnwser1.getVisibility() == View.VISIBLE) {
                    groupAnwser1.setVisibility(View.GONE);
                    groupAnwser2.setVisibility(View.VISIBLE);
                    groupAnwser3.setVisibility(View.GONE);
                } else {
                    groupAnwser1.setVisibility(View.VISIBLE);
                    groupAnwser2.setVisibility(View.GONE);
                    groupAnwser3.setVisibility(View.GONE);
                }
                break;

            // Same rule; the group after the second is the third.
            case R.id.fate_question2_view:
                if (groupAnwser2.getVisibility() == View.VISIBLE) {
                    groupAnwser2.setVisibility(View.GONE);
                    groupAnwser3.setVisibility(View.VISIBLE);
                    groupAnwser1.setVisibility(View.GONE);
                } else {
                    groupAnwser2.setVisibility(View.VISIBLE);
                    groupAnwser1.setVisibility(View.GONE);
                    groupAnwser3.setVisibility(View.GONE);
                }

                break;
            // Here the next group wraps around to the first.
            case R.id.fate_question3_view:
                if (groupAnwser3.getVisibility() == View.VISIBLE) {
                    groupAnwser3.setVisibility(View.GONE);
                    groupAnwser1.setVisibility(View.VISIBLE);
                    groupAnwser2.setVisibility(View.GONE);
                } else {
                    groupAnwser3.setVisibility(View.VISIBLE);
                    groupAnwser1.setVisibility(View.GONE);
                    groupAnwser2.setVisibility(View.GONE);
                }
                break;

            case R.id.base_title_button_left:
                finish();
                break;
            // Sends one update per system question, pairing its id with the text of its checked
            // answer. systemQuestions is set only by the question event, so that event must have
            // arrived first.
            case R.id.base_title_text_right:
                // 保存三个系统问题选中的答案
                QuestionModel.instance().QuestionConfig(systemQuestions.get(0).getId(), checkedAnswer(groupAnwser1));
                QuestionModel.instance().QuestionConfig(systemQuestions.get(1).getId(), checkedAnswer(groupAnwser2));
                QuestionModel.instance().QuestionConfig(systemQuestions.get(2).getId(), checkedAnswer(groupAnwser3));


                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 111 is handled: a question was added or changed, so the list is
        // fetched again.
        if (requestCode == 0 && resultCode == 111) {
            QuestionModel.instance().GetQuestion();
        }
    }

    /** The text of the answer checked in one of the system questions' groups. */
    private String checkedAnswer(RadioGroup group) {
        // getCheckedRadioButtonId gives the checked button's id, which is then looked up inside
        // the group; the answer's text, not its index, is sent. onEventMainThread checks one
        // button in every group, so after it has run there is a button to read.
        return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
    }

    /**
     * EventBus calls this on the main thread for each GetQuestion event. Each call rebuilds both
     * lists and creates a new adapter, so a refetch replaces all of the screen's question state.
     */
    public void onEventMainThread(AmayaEvent.GetQuestion data) {

        // The event's map holds the list under "questions"; the cast is unchecked.
        List<Question> questions = (List<Question>) data.map.get("questions");
        systemQuestions = new ArrayList<>();
        customQuestions = new ArrayList<>();
        for (Question question : questions) {
            if (question.getType() == 1) {    //单位
                systemQuestions.add(question);
            } else {
                customQuestions.add(question);    //自己
            }
        }

        // Needs three system questions and, below, at least two answers each; only the first two
        // answers are shown.
        textQues1.setText(systemQuestions.get(0).getQuestion());
        textQues2.setText(systemQuestions.get(1).getQuestion());
        textQues3.setText(systemQuestions.get(2).getQuestion());
        String[] answers1 = systemQuestions.get(0).getAnswers();
        question1AnswerA.setText(answers1[0]);
        question1AnswerB.setText(answers1[1]);
        String[] answers2 = systemQuestions.get(1).getAnswers();
        question2AnswerA.setText(answers2[0]);
        question2AnswerB.setText(answers2[1]);
        String[] answers3 = systemQuestions.get(2).getAnswers();
        question3AnswerA.setText(answers3[0]);
        question3AnswerB.setText(answers3[1]);
        // The stored correct answer preselects its button. For answers {"X","Y"} with correct
        // answer "Y", getIndex returns 1 and B is checked; an index of 0 checks A.
        String correctAnswer1 = systemQuestions.get(0).getCorrectAnswer();
        if (getIndex(answers1, correctAnswer1) == 0) {
            question1AnswerA.setChecked(true);
        } else {
            question1AnswerB.setChecked(true);
        }
        String correctAnswer2 = systemQuestions.get(1).getCorrectAnswer();
        if (getIndex(answers2, correctAnswer2) == 0) {
            question2AnswerA.setChecked(true);
        } else {
            question2AnswerB.setChecked(true);
        }
        String correctAnswer3 = systemQuestions.get(2).getCorrectAnswer();
        if (getIndex(answers3, correctAnswer3) == 0) {
            question3AnswerA.setChecked(true);
        } else {
            question3AnswerB.setChecked(true);
        }
        // The new adapter shows the custom questions, and long presses on them go to
        // onItemLongClick.
        adapter = new QuestionAdapter(this, customQuestions);
        selfQuestion.setAdapter(adapter);
        selfQuestion.setOnItemLongClickListener(FateTestActivity.this);


    }

    /**
     * Linear search that returns the index of the first element equal to string. It returns 0 when
     * none matches, so the caller then checks answer A.
     */
    private int getIndex(String[] array, String string) {
        for (int i = 0; i < array.length; i++) {

            if (array[i].equals(string)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events reach this activity once it is gone.
        EventBus.getDefault().unregister(this);

    }


    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {

        // A new dialog for each long press. It is shown first, then its window content is replaced
        // with the dialog_modify layout, and both buttons are found through that window.
        myDialog = new AlertDialog.Builder(FateTestActivity.this).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_modify);
        View viewBtn = myDialog.getWindow().findViewById(R.id.dialog_delete);
        viewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除
                QuestionModel.instance().DeleteQuestion(customQuestions.get(position).getId());
                // The server delete is requested and the row is dropped from the adapter at once,
                // without waiting for a reply.
                adapter.delete(position);
                adapter.notifyDataSetChanged();
                myDialog.dismiss();
            }
        });
        myDialog.getWindow().findViewById(R.id.dialog_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //修改
                Intent intent = new Intent(getApplicationContext(), CustomQuestionActivity.class);
                // Opened for a result, so onActivityResult fetches the changed list. The correct
                // answer travels under the key "currentAnswer".
                intent.putExtra("question", customQuestions.get(position).getQuestion());

                intent.putExtra("answers", customQuestions.get(position).getAnswers());

                intent.putExtra("currentAnswer", customQuestions.get(position).getCorrectAnswer());

                intent.putExtra("Id", customQuestions.get(position).getId());


                // Request code 0 matches the check in onActivityResult. The dialog is not
                // dismissed on this path.
                startActivityForResult(intent, 0);
            }
        });

        // Returning false reports the long press as not consumed.
        return false;
    }


}
