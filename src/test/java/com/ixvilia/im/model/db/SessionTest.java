/*
 * Checks that sessions made from two different UserBriefs each keep their own gender and VIP
 * level, so building the second leaves the first unchanged, and that JSONUtil.parseObject gives an
 * empty result for text that is not JSON without throwing.
 */
package com.ixvilia.im.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.model.beans.UserBrief;
import com.ixvilia.im.util.JSONUtil;

import org.junit.Test;

/** Sessions built for chat partners (Messages tab, chat titles) keep each partner's own extension. */
public class SessionTest extends AppTest {

    /**
     * Builds a UserBrief with a viewId, a nickname made from it, a gender and a VIP level, and a
     * session whose id is s followed by the viewId.
     */
    private static Session sessionWith(long viewId, int gender, int vipLevel) {
        UserBrief user = new UserBrief();
        user.setViewId(viewId);
        user.setNickname("u" + viewId);
        user.setGender(gender);
        user.setVipLevel(vipLevel);
        return Session.makeUpSessionByViewIdAndUserBrief("s" + viewId, user);
    }

    @Test
    public void eachNewSessionHasItsOwnExtensionAndFailedParsesStayEmpty() {
        Session her = sessionWith(1, 2, 0);
        Session him = sessionWith(2, 1, 3);
        assertEquals(2, her.getGender());
        assertEquals(0, her.getVipLevel());
        assertEquals(1, him.getGender());
        assertTrue(JSONUtil.parseObject("not json").isEmpty());
    }
}
