/*
 * Opens two screens in turn and checks what they show. The first must show its centre title, hide
 * the right title text, hold exactly one content child, and finish when the left title button is
 * clicked. The second must show its heading text.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;

import org.junit.Test;

/** J41: the static screens (NoSecurityCodeActivity, AlreadyHaveCode) open, show and go back. */
public class NoSecurityCodeActivityTest extends AppTest {

    @Test
    public void staticScreensShowTheirTextAndGoBack() {
        NoSecurityCodeActivity noCode = open(NoSecurityCodeActivity.class);
        View root = noCode.getWindow().getDecorView();
        assertEquals("收不到验证码", text(root, R.id.base_title_text_center));
        assertEquals(View.GONE, root.findViewById(R.id.base_title_text_right).getVisibility());
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.ly_content)).getChildCount());
        click(root, R.id.base_title_button_left);
        assertTrue(noCode.isFinishing());

        AlreadyHaveCode sent = open(AlreadyHaveCode.class);
        ViewGroup content = sent.findViewById(R.id.ly_content);
        // The heading is found by position, as the first child of the content container's first
        // child, so reordering that layout breaks this lookup.
        TextView heading = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("验证码已发送", heading.getText().toString());
    }
}
