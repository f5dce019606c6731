/*
 * Checks the nearby-people grid reached from the Home tab: users are placed around a simulated
 * device location, then the test reads the first page, opens a profile, loads the next page by
 * scrolling, filters to women and pulls to refresh. The steps depend on each other, since every
 * expected count comes from the users created at the start plus the newcomer added before the
 * refresh, and the fix's city must reach the server.
 */
package com.ixvilia.im.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.ixvilia.im.AppTest;
import com.ixvilia.im.MainActivity;
import com.ixvilia.im.R;
import com.ixvilia.im.activity.PersonInfoActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import in.srain.cube.views.ptr.PtrFrameLayout;
import standin.server.Store;

/** J14: nearby people (Home tab, people button): grid, load more, filter, pull to refresh. */
public class NearbyFragmentTest extends AppTest {

    /**
     * Creates a user and places them at the given latitude and longitude on the server, with an
     * empty address.
     */
    private static Store.User person(String phone, String name, int gender, double lat, double lon) {
        Store.User u = server.createUser(phone, name, gender);
        server.setLocation(u.viewId, lat, lon, "");
        return u;
    }

    @Test
    public void peopleAroundTheDevicePagedFilteredAndRefreshed() {
        Store.User me = signIn("13800138100", "我", 1);
        Store.User nearest = person("13800138101", "近0", 2, 39.9001, 116.40);
        // Twenty-one more users a thousandth of a degree apart, odd i men and even i women, so
        // with 近0 there are 22 near the device, 11 of them women.
        for (int i = 1; i < 22; i++) {
            person("138001382" + (10 + i), "近" + i, i % 2 == 0 ? 2 : 1, 39.9001 + i * 0.001, 116.40);
        }
        // Far from the fix, so this user appears on no page.
        person("13800138199", "远方", 2, 31.23, 121.47);

        // The device reports where it is (through the location stand-in) after the main screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = open(MainActivity.class);
        View root = main.getWindow().getDecorView();
        // The fix carries the city name in its extras; the check after the first page expects it
        // on the server.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.90);
        fix.setLongitude(116.40);
        fix.setExtras(new Bundle());
        fix.getExtras().putString("city", "北京市");
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling delivers the fix before the people button is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        click(root, R.id.home_wish_button_rank);
        GridView grid = root.findViewById(R.id.nearby_grid);
        // The first page holds 20 of the 22 nearby users, nearest first.
        waitFor("first page", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
        assertEquals("北京市", server.user(me.viewId).city);
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("近0", text(first, R.id.nearby_item_nickname));
        click(first, R.id.nearby_item_avatar);
        Intent profile = nextStarted(main);
        assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the nearest user's viewId.
        assertEquals(nearest.viewId, profile.getLongExtra("viewId", 0));

        // Scrolled to the end: the next page (the far user is not "nearby").
        grid.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        // setSelection alone does not report the scroll coming to rest, so the idle state is
        // passed to the grid's scroll listener by hand.
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The last two nearby users are appended, making 22.
        waitFor("second page", () -> grid.getAdapter().getCount() == 22);

        // Filter: women only.
        click(root, R.id.home_title_menu);
        // The filter menu is the newest window added to the window manager, so the last view in
        // the list is its content.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        click(windows.get(windows.size() - 1), R.id.gender_female);
        // The 11 women among the nearby users.
        waitFor("women", () -> grid.getAdapter().getCount() == 11);
        assertEquals("附近(女)", text(root, R.id.home_title_menu)); // the list is of nearby people until another distance is picked

        // Pull to refresh shows a newcomer.
        person("13800138198", "新来的", 2, 39.8999, 116.40);
        ((PtrFrameLayout) root.findViewById(R.id.nearby_grid_ptr)).autoRefresh(true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // the header's scroll runs on the clock
        // The newcomer makes 12 women, and at latitude 39.8999 against 39.9001 for 近0 it is
        // nearest to the fix at 39.90, so it takes the first cell.
        waitFor("refreshed", () -> grid.getAdapter().getCount() == 12);
        assertEquals("新来的", text(grid.getAdapter().getView(0, null, grid), R.id.nearby_item_nickname));
    }
}
