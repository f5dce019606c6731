/*
 * Lists two-choice questions; each row shows the question and two radio buttons, with the button
 * holding the correct answer pre-checked. Tapping the question text shows or hides the answer
 * group. Rows are recycled through a holder stored as the row's tag, and each bind attaches a new
 * click listener with its own open flag.
 */
package com.ixvilia.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.model.beans.Question;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {

    private List<Question> questions;
    private Context context;

    public QuestionAdapter(Context context, List<Question> questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.custom_question, parent, false);
        }
        questionHolder holder = (questionHolder) view.getTag();
        final questionHolder finalHolder;
        if (holder == null) {
            holder = new questionHolder();
            holder.question = (TextView) view.findViewById(R.id.text_question);
            holder.answerA = (RadioButton) view.findViewById(R.id.radio_answer_A);
            holder.answerB = (RadioButton) view.findViewById(R.id.radio_answer_B);
            holder.answers = (RadioGroup) view.findViewById(R.id.radio_group);
            view.setTag(holder);
        }
        holder.question.setText(questions.get(position).getQuestion());
        // The answers array needs at least two entries; only indexes 0 and 1 are shown.
        holder.answerA.setText(questions.get(position).getAnswers()[0]);
        holder.answerB.setText(questions.get(position).getAnswers()[1]);
        String correctAnswer = questions.get(position).getCorrectAnswer();
        // For answers {yes, no} with correct answer no, the index is 1 and B is checked; a correct
        // answer not in the array also gives 0, so A is checked.
        int index = getIndex(questions.get(position).getAnswers(), correctAnswer);
        if (index == 0) {
            // Both buttons sit in one RadioGroup, so checking one unchecks the other and a
            // recycled row loses its old selection.
            holder.answerA.setChecked(true);
        } else {
            holder.answerB.setChecked(true);
        }
        // A separate variable is needed because holder is reassigned above and the anonymous
        // listener can only capture a final one.
        finalHolder = holder;
        holder.question.setOnClickListener(new View.OnClickListener() {
            // Starts false for each new listener, so on a recycled row the first tap always sets
            // the group visible, even if it was already open.
            boolean isOpen = false;

            @Override
            public void onClick(View view) {
                if (!isOpen) {
                    finalHolder.answers.setVisibility(View.VISIBLE);
                    isOpen = true;
                } else {
                    finalHolder.answers.setVisibility(View.GONE);
                    isOpen = false;
                }
            }
        });
        return view;
    }

    /**
     * Returns the first index whose answer equals ans, or 0 when none does; ans must be non-null.
     */
    private int getIndex(String[] answers, String ans) {
        for (int i = 0; i < answers.length; i++) {
            if (ans.equals(answers[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Removes from the shared list only; the caller must call notifyDataSetChanged.
     */
    public void delete(int position) {
        questions.remove(position);
    }

    class questionHolder {
        private TextView question;
        private RadioButton answerA;
        private RadioButton answerB;
        private RadioGroup answers;
    }
}
