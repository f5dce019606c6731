/*
 * Checks the two web links on the login screen. Each link starts a web screen that must show the
 * expected title and load exactly the URL passed in its "url" extra. That URL is then fetched
 * directly, and its HTML must contain the matching heading.
 */
package com.ixvilia.im.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;
import com.ixvilia.im.activity.LoginActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** J39: web pages, here the user agreement and the "no SMS code" help from the login screen. */
public class WebViewActivityTest extends AppTest {

    /**
     * Reads the whole response body as UTF-8. Try-with-resources closes the stream even when
     * reading fails.
     */
    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void loginLinksOpenTheServersPagesUnderTheirTitles() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        int[] links = {R.id.login_user_negotiate, R.id.login_nosecuritycode_text};
        String[] titles = {"示例应用用户协议", "收不到验证码"};
        String[] headings = {"<h1>用户协议</h1>", "<h1>收不到验证码?</h1>"};
        for (int i = 0; i < links.length; i++) {
            click(login.getWindow().getDecorView(), links[i]);
            Intent next = nextStarted(login);
            // The started Intent is replayed into a fresh WebViewActivity, which loads the
            // Intent's URL.
            WebViewActivity web = open(WebViewActivity.class, next).get();
            assertEquals(titles[i], text(web.getWindow().getDecorView(), R.id.common_view_title_text_center));
            // The shadow of the content WebView records the last URL passed to loadUrl.
            String url = shadowOf((WebView) web.contentView).getLastLoadedUrl();
            assertEquals(next.getStringExtra("url"), url);
            assertTrue(page(url).contains(headings[i]));
        }
    }
}
