/*
 * Checks the VIP purchase screen. Three packages load, and tapping a package header expands its
 * hidden detail with the privileges and the buy rows. The three-month row of the second package is
 * then bought through each channel, and each purchase records an order that the server keeps
 * unpaid. It reuses PayCornActivityTest's helpers, so chooser row 0 becomes order channel 1 and
 * row 1 becomes channel 2. At the end the server-side payment raises the level on the server only.
 */
package com.ixvilia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.LinearLayout;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.util.SharedPrefrenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** J34: becoming a VIP ("大叔"); paid the same way as coins (PayCornActivityTest). */
public class PayDashuActivityTest extends AppTest {

    @Test
    public void packagesAndPrivilegesThenAnUnpaidOrder() {
        Store.User me = signIn("13800138005", "大叔", 1);
        PayDashuActivity pay = open(PayDashuActivity.class);
        LinearLayout packages = pay.findViewById(R.id.pay_package_container);
        waitFor("packages", () -> packages.getChildCount() == 3);
        View gold = packages.getChildAt(1);
        assertEquals("金牌大叔", text(gold, R.id.pay_vip_item_name));
        View detail = gold.findViewById(R.id.pay_vip_item_package_detail);
        assertEquals(View.GONE, detail.getVisibility());
        // The detail stays collapsed until the header is clicked, so the privilege and buy rows
        // are read only after this click.
        click(gold, R.id.pay_vip_item_package);
        assertEquals(View.VISIBLE, detail.getVisibility());
        LinearLayout privileges = gold.findViewById(R.id.pay_vip_item_privilege_container);
        assertEquals("免费聊天", text(privileges.getChildAt(0), R.id.pay_vip_item_privilege_text));
        View threeMonths = ((LinearLayout) gold.findViewById(R.id.pay_vip_item_buy_container)).getChildAt(1);
        assertEquals("180", text(threeMonths, R.id.pay_vip_item_buy_price));

        PayCornActivityTest.buy(threeMonths.findViewById(R.id.pay_vip_item_buy_button), 1);
        Store.Order order = PayCornActivityTest.order(me.viewId, 2);
        // Package index 1 gives level 2, and buy row index 1 gives 3 months, matching the rows
        // picked above.
        assertEquals(2, order.vipLevel);
        assertEquals(3, order.months);
        waitFor("alipay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
        assertFalse(order.paid);
        assertEquals(0, server.user(me.viewId).vipLevel);
        assertEquals(0, SharedPrefrenceUtil.getInt(XApplication.getContext(), "my_vip_level", 0));

        // Cleared so that the WeChat failure toast read below is a new one, not the Alipay toast
        // left from before.
        ShadowToast.reset();
        PayCornActivityTest.buy(threeMonths.findViewById(R.id.pay_vip_item_buy_button), 0);
        Store.Order weixin = PayCornActivityTest.order(me.viewId, 1);
        PayCornActivityTest.weChatAnswer(pay);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Like the Alipay try, the WeChat failure leaves this screen open.
        assertFalse(pay.isFinishing() || weixin.paid);
        assertEquals(0, server.user(me.viewId).vipLevel);

        // Marking the Alipay order paid moves the server's VIP level from 0 to 2.
        server.markOrderPaid(order.orderId);
        assertEquals(2, server.user(me.viewId).vipLevel);
        // The VIP level the app keeps in its settings does not follow the server's change.
        assertEquals(0, SharedPrefrenceUtil.getInt(XApplication.getContext(), "my_vip_level", 0));
    }
}
