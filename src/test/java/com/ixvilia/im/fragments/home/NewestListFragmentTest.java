package com.ixvilia.im.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.XApplication;
import com.ixvilia.im.fragments.HomeFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import in.srain.cube.views.ptr.PtrFrameLayout;
import standin.server.Store;

/** J8–J10: the wish feed on the Home tab of MainActivity. */
public class NewestListFragmentTest extends AppTest {

    private MainActivity main;
    private View root;
    private ListView list;

    /** The device is in Beijing (the location stand-in's fix); the Home tab opens on the feed. */
    private void openHome() {
        shadowOf(XApplication.getContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.40);
        Bundle place = new Bundle();
        place.putString("city", "北京");
        place.putString("district", "东城区");
        fix.setExtras(place);
        shadowOf((LocationManager) XApplication.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        main = open(MainActivity.class);
        root = main.getWindow().getDecorView();
        list = root.findViewById(R.id.wish_item_list);
    }

    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list), R.id.common_wish_item_content));
        }
        return texts;
    }

    /**
     * Runs the main looper frame by frame over ms of Robolectric's clock: the pull header slides by
     * reposting itself, which a plain idle() at one instant would run for ever.
     */
    static void frames(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 16) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    private NewestListFragment feed() {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME");
        return (NewestListFragment) home.getChildFragmentManager().findFragmentByTag(HomeFragment.FRAGMENT_WISH);
    }

    private Store.User user(String nickname, int gender, double lat, double lon, String city) {
        Store.User u = server.createUser("1390000" + (server.state().users.size() + 1000), nickname, gender);
        server.setLocation(u.viewId, lat, lon, city);
        return u;
    }

    private void filter(int option) {
        click(root, R.id.home_title_menu);
        PopupWindow popup = shadowOf(XApplication.getContext()).getLatestPopupWindow();
        click(popup.getContentView(), option);
        popup.dismiss();
    }

    @Test
    public void feedPagesRefreshesAndFiltersByGenderAndDistance() {
        Store.User wang = user("老王", 1, 31.23, 121.47, "上海");
        Store.User li = user("小丽", 2, 23.13, 113.26, "广州");
        Store.User mei = user("小美", 2, 39.92, 116.41, "北京");
        server.createWish(wang.viewId, "老王的愿望");
        server.createWish(li.viewId, "小丽的愿望");
        for (int i = 1; i <= 10; i++) {
            server.createWish(mei.viewId, "小美的愿望" + i);
        }
        Store.User me = signIn("13800138009", "阿强", 1);
        openHome();
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
        assertEquals("小美的愿望10", rows().get(0));
        assertEquals("筛选", text(root, R.id.home_title_menu));

        // scrolled to the end: the next page after the last wish shown
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        feed().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("second page", () -> list.getAdapter().getCount() == 12);
        assertEquals("老王的愿望", rows().get(11));

        // pulled down: the first page again, with the wish posted meanwhile on top
        server.createWish(li.viewId, "小丽的新愿望");
        ((PtrFrameLayout) root.findViewById(R.id.wish_item_prt_list_view)).autoRefresh();
        long end = System.currentTimeMillis() + 15000;
        while (!rows().get(0).equals("小丽的新愿望") && System.currentTimeMillis() < end) {
            frames(50);
        }
        frames(3000); // the header closes
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("小丽的新愿望", rows().get(0));

        filter(R.id.gender_male);
        waitFor("men's wishes", () -> rows().equals(List.of("老王的愿望")));
        assertEquals("筛选(男)", text(root, R.id.home_title_menu));

        filter(R.id.gender_female);
        waitFor("women's wishes", () -> rows().size() == 10);
        filter(R.id.distancce_nearby);
        assertEquals("附近(女)", text(root, R.id.home_title_menu));
        waitFor("women's wishes nearby", () -> list.getAdapter().getCount() == 10 && !rows().contains("小丽的新愿望"));
        assertTrue(rows().contains("小美的愿望1"));
        assertEquals("北京", server.user(me.viewId).city);
    }
}
