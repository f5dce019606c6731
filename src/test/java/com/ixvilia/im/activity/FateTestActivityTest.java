package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.Store;

/** J38: the fate test questions (FateTestActivity and CustomQuestionActivity). */
public class FateTestActivityTest extends AppTest {

    private static List<Store.Question> own(long owner) {
        synchronized (server.state()) {
            List<Store.Question> list = new ArrayList<>();
            for (Store.Question q : server.state().questions.values()) {
                if (q.owner == owner) list.add(q);
            }
            return list;
        }
    }

    private static Store.Question question(long id, long owner, String text, String a, String b) {
        Store.Question q = new Store.Question();
        q.id = id;
        q.owner = owner;
        q.type = 2;
        q.question = text;
        q.answers.add(a);
        q.answers.add(b);
        synchronized (server.state()) {
            server.state().questions.put(id, q);
        }
        return q;
    }

    private static ListView openList(FateTestActivity fate, int rows) {
        ListView list = fate.findViewById(R.id.list_question);
        waitFor("questions", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static View longPress(ListView list, int row) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    private static void save(CustomQuestionActivity custom) {
        click(custom.getWindow().getDecorView(), R.id.base_title_text_right);
        waitFor("saved", custom::isFinishing);
    }

    @Test
    public void officialQuestionsLoadAndAnOwnQuestionIsAddedWithItsAnswer() {
        Store.User me = signIn("13800138011", "测试者", 2);
        FateTestActivity fate = open(FateTestActivity.class);
        View root = fate.getWindow().getDecorView();
        openList(fate, 0);
        assertEquals("约会你更喜欢哪里?", text(root, R.id.fate_question2_view));
        assertEquals("咖啡馆", text(root, R.id.fate_question_two_answer_two));

        click(root, R.id.fate_customquestion_view);
        Intent add = shadowOf(fate).getNextStartedActivityForResult().intent;
        CustomQuestionActivity custom = open(CustomQuestionActivity.class, add).get();
        ((EditText) custom.findViewById(R.id.my_question)).setText("理想的晚餐?");
        ((EditText) custom.findViewById(R.id.answer_A)).setText("火锅");
        ((EditText) custom.findViewById(R.id.answer_B)).setText("西餐");
        ((RadioButton) custom.findViewById(R.id.radio_answer_B)).setChecked(true);
        save(custom);
        assertEquals(111, shadowOf(custom).getResultCode());
        Store.Question added = own(me.viewId).get(0);
        assertEquals("理想的晚餐?", added.question);
        synchronized (server.state()) {
            assertEquals("西餐", server.state().correctAnswers.get(me.viewId + ":" + added.id));
        }

        ListView list = openList(open(FateTestActivity.class), 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("理想的晚餐?", text(row, R.id.text_question));
        assertTrue(((RadioButton) row.findViewById(R.id.radio_answer_B)).isChecked());
    }

    @Test
    public void modifyAndDeleteActOnTheLongPressedQuestion() {
        Store.User me = signIn("13800138012", "测试者", 2);
        question(900001, me.viewId, "最爱的季节?", "春天", "秋天");
        question(900002, me.viewId, "最爱的颜色?", "红色", "蓝色");
        FateTestActivity fate = open(FateTestActivity.class);
        ListView list = openList(fate, 2);

        click(longPress(list, 0), R.id.dialog_modify);
        CustomQuestionActivity custom = open(CustomQuestionActivity.class, shadowOf(fate).getNextStartedActivity()).get();
        EditText text = custom.findViewById(R.id.my_question);
        assertEquals("最爱的季节?", text.getText().toString());
        assertEquals("秋天", ((EditText) custom.findViewById(R.id.answer_B)).getText().toString());
        text.setText("最喜欢的季节?");
        save(custom);
        waitFor("modified", () -> "最喜欢的季节?".equals(own(me.viewId).get(0).question));
        assertEquals(2, own(me.viewId).size());

        click(longPress(list, 0), R.id.dialog_delete);
        assertEquals(1, list.getAdapter().getCount());
        waitFor("deleted", () -> own(me.viewId).size() == 1);
        assertEquals(900002, own(me.viewId).get(0).id);
    }
}
