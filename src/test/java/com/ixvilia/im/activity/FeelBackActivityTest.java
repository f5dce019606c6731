/*
 * Tests the feedback screen: choosing categories, typing text, and adding or removing pictures
 * while their uploads run. A picture enters through the grid's last tile, which starts a chooser
 * for a result; the test answers it with a PNG written to the cache directory. Upload progress is
 * read by reflection from the activity's urlsList, where a picture without an address yet holds
 * null. Submitted feedback and uploaded files are read from server state under its lock.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J36: feedback (opened from the settings screen). */
public class FeelBackActivityTest extends AppTest {

    /**
     * Reassigned when the second test reopens the screen.
     */
    private FeelBackActivity feedback;
    private View root;

    private void openFeedback() {
        signIn("13800138009", "反馈人", 1);
        feedback = open(FeelBackActivity.class);
        root = feedback.getWindow().getDecorView();
    }

    /** Taps the grid's add tile and answers the picture chooser with a new file (its upload starts). */
    private void choosePicture(String name) throws Exception {
        File file = new File(feedback.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 20×20 PNG, so the chosen file decodes as an image.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GridView grid = root.findViewById(R.id.feel_back_grid_view);
        // The last tile is the add tile. Clicking it starts the picture chooser.
        int tile = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
        Intent chooser = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // Returning RESULT_OK with the file's Uri is what starts that picture's upload.
        shadowOf(feedback).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Chooses a picture and waits until it is the uploaded-th picture with an address. */
    private void addPicture(String name, int uploaded) throws Exception {
        choosePicture(name);
        // Counts only non-null entries, so it waits until this many pictures have an address.
        waitFor("upload of " + name, () -> uploadedUrls().stream().filter(Objects::nonNull).count() == uploaded);
    }

    private void deletePicture(int position) {
        GridView grid = root.findViewById(R.id.feel_back_grid_view);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Deletion happens through the dialog that a tap on a picture tile opens.
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.dialog_delete);
    }

    @SuppressWarnings("unchecked")
    private List<String> uploadedUrls() {
        try {
            // The list is private to the activity. If the field is missing, the lookup fails with
            // an AssertionError.
            Field f = FeelBackActivity.class.getDeclaredField("urlsList");
            f.setAccessible(true);
            return (List<String>) f.get(feedback);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object sent(String key) {
        synchronized (server.state()) {
            // Reads one field of the first stored feedback entry.
            return ((Map<?, ?>) (Object) server.state().feedback.get(0)).get(key);
        }
    }

    @Test
    public void categoriesTextAndPicturesAreSent() throws Exception {
        openFeedback();
        click(root, R.id.feel_back_qus1_layout);
        click(root, R.id.feel_back_qus3_layout);
        ((EditText) root.findViewById(R.id.feel_back_eidt)).setText("聊天页面偶尔闪退");
        addPicture("a.png", 1);
        addPicture("b.png", 2);
        // The address of b is kept for later, because a is deleted before submitting and only b is
        // left to be sent.
        String second = uploadedUrls().get(1);

        // pictures deleted or submitted while their upload runs
        choosePicture("c.png");
        // Position 2 is c, removed while its upload is still running.
        deletePicture(2); // while its upload runs
        choosePicture("d.png");
        // Submitting while d uploads is held back with a toast, and the screen stays open.
        click(root, R.id.feel_back_commit); // while its upload runs: held back
        assertEquals("图片上传中,请稍后", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        waitFor("uploads of c and d", () -> {
            synchronized (server.state()) {
                // Four files reach the server, including c despite its deletion, and no picture
                // still lacks an address.
                return server.state().files.size() == 4 && !uploadedUrls().contains(null);
            }
        });
        // After c was removed, d sits at position 2.
        deletePicture(2); // d, to make room

        // a picture whose upload is refused (over the upload host's size limit) leaves the grid
        server.setUploadLimit(0);
        choosePicture("e.png");
        // The refused picture's entry is dropped, leaving a and b.
        waitFor("e refused", () -> uploadedUrls().size() == 2);
        // Position 2 holds the add-tile Bitmap again instead of e.
        assertTrue(((GridView) root.findViewById(R.id.feel_back_grid_view)).getAdapter().getItem(2) instanceof Bitmap); // the add tile again

        deletePicture(0); // the first picture
        click(root, R.id.feel_back_commit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        waitFor("feedback", () -> {
            synchronized (server.state()) {
                return server.state().feedback.size() == 1;
            }
        });
        // The two chosen categories are joined with '#' into one label.
        assertEquals("闪退#界面错位", sent("label"));
        assertEquals("聊天页面偶尔闪退", sent("msg"));
        assertEquals(second, sent("imageUrl"));
        assertTrue(second.startsWith("http://images.example/"));
    }

    @Test
    public void feedbackWithoutTextIsRefusedByTheServerThoughTheAppSaysSent() {
        openFeedback();
        click(root, R.id.feel_back_qus2_layout);
        click(root, R.id.feel_back_commit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());

        // A second submission, this time with text, follows on a fresh screen.
        feedback = open(FeelBackActivity.class); // then once more, with text
        root = feedback.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.feel_back_eidt)).setText("太卡了");
        click(root, R.id.feel_back_commit);
        waitFor("feedback", () -> {
            synchronized (server.state()) {
                return !server.state().feedback.isEmpty();
            }
        });
        assertEquals("太卡了", sent("msg"));
        synchronized (server.state()) {
            // Only one entry is stored, and it carries the second submission's text.
            assertEquals(1, server.state().feedback.size());
        }
    }
}
