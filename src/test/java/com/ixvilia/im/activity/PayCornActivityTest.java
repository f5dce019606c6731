/*
 * Drives the coin purchase screen against the in-process server. It waits for the four packages,
 * then buys the second package once through each pay channel. After each purchase it checks the
 * order the server recorded, that the order stays unpaid, and that the balance stays 0. The
 * helpers buy, order and weChatAnswer are also called from PayDashuActivityTest and
 * PersonInfoActivityTest, and they are meant to run in that order. buy taps the chooser row, order
 * waits for the server to record the request, and weChatAnswer runs the answer activity the app
 * started.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;
import com.ixvilia.im.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/**
 * J33: buying coins. The billing stand-ins answer unpaid: the WeChat stand-in hands the app's
 * WXPayEntryActivity a cancelled payment, the real Alipay SDK answers at once with a failure under
 * Robolectric (its repeat-request guard, while the simulated clock stays under 3 s, so it tries no
 * network).
 */
public class PayCornActivityTest extends AppTest {

    /** Clicks the package's buy button and the pay channel row (0 WeChat, 1 Alipay) in the chooser. */
    static void buy(View buyButton, int channel) {
        buyButton.performClick();
        ListView rows = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so the adapter builds a fresh one for the position,
        // and the position doubles as the item id.
        rows.performItemClick(rows.getAdapter().getView(channel, null, rows), channel, channel);
        // Idling the main looper runs the click handling the dialog posted before the caller
        // starts waiting on the server.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Store.Order order(long viewId, int payChannel) {
        // The condition reads the user's latest order and passes only when its channel matches. An
        // earlier order on the other channel therefore never satisfies a later wait. Chooser row 0
        // is checked here as channel 1, and row 1 as channel 2.
        waitFor("order", () -> server.lastOrder(viewId) != null && server.lastOrder(viewId).payChannel == payChannel);
        return server.lastOrder(viewId);
    }

    /** WeChat's pay answer: the stand-in starts the app's WXPayEntryActivity (from the pay thread), run here. */
    static WXPayEntryActivity weChatAnswer(Activity pay) {
        Intent[] answer = new Intent[1];
        // The assignment inside the condition keeps the intent from the poll that found one,
        // because nextStarted gives null until the answer has been started.
        waitFor("wechat answer", () -> (answer[0] = nextStarted(pay)) != null);
        assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        // The activity is built from the very intent the app sent, so whatever payment result it
        // carries reaches WXPayEntryActivity.
        return open(WXPayEntryActivity.class, answer[0]).get();
    }

    @Test
    public void packagesSignOrdersThatStayUnpaid() {
        Store.User me = signIn("13800138001", "买家", 1);
        PayCornActivity pay = open(PayCornActivity.class);
        LinearLayout items = pay.findViewById(R.id.pay_corn_item_container);
        waitFor("packages", () -> items.getChildCount() == 4);
        assertEquals("0", text(pay.getWindow().getDecorView(), R.id.pay_corn_balance));
        View second = items.getChildAt(1);
        assertEquals("300愿望币", text(second, R.id.pay_corn_item_package_name));
        assertEquals("￥30", text(second, R.id.pay_corn_item_buy_button));

        buy(second.findViewById(R.id.pay_corn_item_buy_button), 0);
        Store.Order weixin = order(me.viewId, 1);
        assertEquals(300, weixin.coins);
        // The part after the comma is the user the purchase is for. The screen was opened without
        // naming anyone, so it is 0 here, while PersonInfoActivityTest sees her viewId in the same
        // place.
        assertEquals("true,0", weixin.info);
        // Unlike the Alipay path below, the WeChat answer activity finishes itself once it has
        // handled the result.
        assertTrue(weChatAnswer(pay).isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The toast is cleared so that the Alipay wait below cannot be satisfied by this WeChat
        // toast.
        ShadowToast.reset();

        buy(second.findViewById(R.id.pay_corn_item_buy_button), 1);
        Store.Order ali = order(me.viewId, 2);
        waitFor("alipay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The Alipay failure leaves the pay screen open.
        assertFalse(pay.isFinishing());
        assertFalse(weixin.paid || ali.paid);
        assertEquals(0, server.user(me.viewId).balance);

        // Only the provider's callback pays an order; the open screen does not learn of it.
        server.markOrderPaid(ali.orderId);
        // Marking the Alipay order paid credits its 300 coins to the server balance at once.
        assertEquals(300, server.user(me.viewId).balance);
        assertEquals("0", text(pay.getWindow().getDecorView(), R.id.pay_corn_balance));
        PayCornActivity again = open(PayCornActivity.class);
        // A newly opened screen loads the balance asynchronously, so the test polls for 300
        // instead of reading the field straight after opening.
        waitFor("new balance", () -> "300".equals(text(again.getWindow().getDecorView(), R.id.pay_corn_balance)));
    }
}
