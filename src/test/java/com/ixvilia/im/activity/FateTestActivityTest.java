/*
 * Tests the fate-test screen: answering the official questions and adding, modifying and deleting
 * the user's own questions. Helpers seed and read questions directly in the server store under its
 * lock. Questions with owner 0 are the official ones, and the chosen answers live in
 * correctAnswers under "owner:questionId". FateTestActivity starts CustomQuestionActivity for a
 * result. Because the test drives each activity by hand, save returns that result with
 * receiveResult, and only then does the list reload.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** J38: the fate test questions (FateTestActivity and CustomQuestionActivity). */
public class FateTestActivityTest extends AppTest {

    /**
     * Collects the questions of one owner, in the store's iteration order. Owner 0 yields the
     * official questions.
     */
    private static List<Store.Question> own(long owner) {
        synchronized (server.state()) {
            List<Store.Question> list = new ArrayList<>();
            for (Store.Question q : server.state().questions.values()) {
                if (q.owner == owner) list.add(q);
            }
            return list;
        }
    }

    /**
     * Seeds a type-2 question with two answers straight into the store, so the screen finds it on
     * its first load.
     */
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
        // The adapter must exist even when 0 rows are expected, so an empty list counts only after
        // it has loaded.
        waitFor("questions", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static View longPress(ListView list, int row) {
        // Calls the long-click listener directly with a freshly built row view, using the position
        // as the item id too.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        // The modify/delete menu is the most recent AlertDialog.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    /** Saves the question and hands the screen's result back to the fate test, which lists the questions again. */
    private static void save(CustomQuestionActivity custom, FateTestActivity fate, Intent request) {
        click(custom.getWindow().getDecorView(), R.id.base_title_text_right);
        waitFor("saved", custom::isFinishing);
        // The edit screen reports a save with result code 111, which the fate test expects back.
        assertEquals(111, shadowOf(custom).getResultCode());
        // The result is not delivered by itself here; passing the same request intent lets the
        // fate test match it to the started request.
        shadowOf(fate).receiveResult(request, 111, shadowOf(custom).getResultIntent());
    }

    /** Opened from the settings screen's 缘分测试 row. */
    private static FateTestActivity openFromSettings() {
        MySettingActivity setting = open(MySettingActivity.class);
        click(setting.getWindow().getDecorView(), R.id.my_setting_fatetest);
        return follow(setting, FateTestActivity.class);
    }

    private static String correctAnswer(long owner, long questionId) {
        synchronized (server.state()) {
            // Returns null until an answer has been stored for that owner and question.
            return server.state().correctAnswers.get(owner + ":" + questionId);
        }
    }

    @Test
    public void officialAnswersAreSavedAndAnOwnQuestionIsAddedWithItsAnswer() {
        Store.User me = signIn("13800138011", "测试者", 2);
        FateTestActivity fate = openFromSettings();
        View root = fate.getWindow().getDecorView();
        // The user has no own questions yet. The official ones appear in fixed views, not in this
        // list.
        ListView list = openList(fate, 0);
        assertEquals("约会你更喜欢哪里?", text(root, R.id.fate_question2_view));
        assertEquals("咖啡馆", text(root, R.id.fate_question_two_answer_two));

        // 确认 stores the answer picked for each official question
        ((RadioButton) root.findViewById(R.id.fate_question_two_answer_two)).setChecked(true);
        click(root, R.id.base_title_text_right);
        List<Store.Question> official = own(0);
        // Waits until an answer exists for all three official questions, because confirming stores
        // them asynchronously.
        waitFor("answers stored", () -> correctAnswer(me.viewId, official.get(0).id) != null
                && correctAnswer(me.viewId, official.get(1).id) != null && correctAnswer(me.viewId, official.get(2).id) != null);
        assertEquals(official.get(0).answers.get(0), correctAnswer(me.viewId, official.get(0).id));
        assertEquals("咖啡馆", correctAnswer(me.viewId, official.get(1).id));

        click(root, R.id.fate_customquestion_view);
        Intent add = shadowOf(fate).getNextStartedActivityForResult().intent;
        CustomQuestionActivity custom = open(CustomQuestionActivity.class, add).get();
        ((EditText) custom.findViewById(R.id.answer_A)).setText("火锅");
        // With no question and only answer A filled in, the save is refused with a toast and the
        // screen stays open.
        click(custom.getWindow().getDecorView(), R.id.base_title_text_right); // no question, one answer: refused
        assertEquals("请输入问题和答案", ShadowToast.getTextOfLatestToast());
        assertFalse(custom.isFinishing());
        ((EditText) custom.findViewById(R.id.my_question)).setText("理想的晚餐?");
        ((EditText) custom.findViewById(R.id.answer_B)).setText("西餐");
        ((RadioButton) custom.findViewById(R.id.radio_answer_B)).setChecked(true);
        save(custom, fate, add);
        // The selected radio button comes back as the letter "B" in the result intent.
        assertEquals("B", shadowOf(custom).getResultIntent().getStringExtra("answer"));
        Store.Question added = own(me.viewId).get(0);
        assertEquals("理想的晚餐?", added.question);
        assertEquals("西餐", correctAnswer(me.viewId, added.id));

        // back on the fate test, the list shows it
        openList(fate, 1);
        // The new row keeps answer B checked, as chosen on the edit screen.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("理想的晚餐?", text(row, R.id.text_question));
        assertTrue(((RadioButton) row.findViewById(R.id.radio_answer_B)).isChecked());
    }

    @Test
    public void modifyAndDeleteActOnTheLongPressedQuestion() {
        Store.User me = signIn("13800138012", "测试者", 2);
        // Both questions are seeded before the screen opens, so the list starts with two rows.
        question(900001, me.viewId, "最爱的季节?", "春天", "秋天");
        question(900002, me.viewId, "最爱的颜色?", "红色", "蓝色");
        FateTestActivity fate = openFromSettings();
        ListView list = openList(fate, 2);

        // Modify opens the edit screen pre-filled with the long-pressed question and its answers.
        click(longPress(list, 0), R.id.dialog_modify);
        Intent modify = shadowOf(fate).getNextStartedActivityForResult().intent;
        CustomQuestionActivity custom = open(CustomQuestionActivity.class, modify).get();
        EditText text = custom.findViewById(R.id.my_question);
        assertEquals("最爱的季节?", text.getText().toString());
        assertEquals("秋天", ((EditText) custom.findViewById(R.id.answer_B)).getText().toString());
        text.setText("最喜欢的季节?");
        ((EditText) custom.findViewById(R.id.answer_B)).setText("冬天");
        ((RadioButton) custom.findViewById(R.id.radio_answer_B)).setChecked(true);
        save(custom, fate, modify);
        assertEquals("最喜欢的季节?", own(me.viewId).get(0).question);
        // Answer A stays as seeded, and only answer B is replaced.
        assertEquals(List.of("春天", "冬天"), own(me.viewId).get(0).answers);
        assertEquals("冬天", correctAnswer(me.viewId, 900001));
        // The list reloads after the result arrives, so the new text is waited for rather than
        // read at once.
        waitFor("changed in the list", () -> "最喜欢的季节?".equals(text(list.getAdapter().getView(0, null, list), R.id.text_question)));
        assertEquals(2, own(me.viewId).size());

        click(longPress(list, 0), R.id.dialog_delete);
        // Deleting removes the row from the adapter immediately. The store catches up afterwards,
        // hence the wait that follows.
        assertEquals(1, list.getAdapter().getCount());
        waitFor("deleted", () -> own(me.viewId).size() == 1);
        assertEquals(900002, own(me.viewId).get(0).id);
    }
}
