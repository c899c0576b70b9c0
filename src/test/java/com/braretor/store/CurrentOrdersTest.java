/*
 * Tests the store's current-orders screen, TaskLevelAV. order() writes Firestore orders with a
 * store, level, offer flag, task and start time; openFromChat() reaches the screen through the
 * chat room's my-orders button; rows() counts what the list's adapter holds. The tests check which
 * orders each tab keeps, that a "completed" local broadcast reloads the list, the empty state and
 * recovery from offline.
 */
package com.braretor.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.activity.ChatRoomAV;
import com.braretor.store.activity.TaskLevelAV;
import com.braretor.store.adapter.TaskLevelAdapter;
import com.braretor.store.utils.TaskLevelLoaderHP;
import com.vlonjatg.progressactivity.ProgressRelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.Map;

/** Job 53: the "my orders" buttons open TaskLevelAV, whose two tabs list the store's orders that are on the way. */
public class CurrentOrdersTest extends AppTest {

    /**
     * Starts from TrackData.order's document for the level, then overrides the fields the screen
     * filters on. The id serves as both the document id and numericOrderId, which the rows show as
     * #id.
     */
    private static void order(String id, String storeId, String level, boolean offerat, String task, long start) {
        Map<String, Object> o = TrackData.order(level, "0");
        o.put("storeId", storeId);
        o.put("offerat", offerat);
        o.put("task", task);
        o.put("startTime", new Date(start));
        o.put("numericOrderId", id);
        Device.fs("Order/" + id, o);
    }

    /**
     * Counts the adapter's items rather than laid-out children, so rows beyond the screen are
     * counted too.
     */
    private static int rows(Activity av) {
        return ((RecyclerView) av.findViewById(R.id.avTaskLevel_recycler)).getAdapter().getItemCount();
    }

    /**
     * Device.follow starts each activity that the click asked for and returns the last one, which
     * the test expects to be TaskLevelAV.
     */
    private static Activity openFromChat() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatRoomAV.class).putExtra("order_id", "o1").putExtra("other_id", "d1");
        ChatRoomAV chat = Device.start(ChatRoomAV.class, i);
        chat.findViewById(R.id.actionBar_img_myOrders).performClick();
        return Device.follow(chat, 300);
    }

    @Test
    public void myOrdersListsBothAppsAndRefreshesOnBroadcast() {
        TrackData.signedInRestaurant();
        TrackData.driverAndBranches("small");
        // Worked example: the first tab keeps r1's shipping orders with offerat true, so 2001 and
        // 2002. 2003 is not an offer, 2004 is completed and 2005 belongs to r2. The delivery tab
        // then shows only 2003.
        order("2001", "r1", "shipping", true, "of1", 1000);
        order("2002", "r1", "shipping", true, "of2", 2000);
        order("2003", "r1", "shipping", false, null, 3000);
        order("2004", "r1", "completed", false, null, 4000);
        order("2005", "r2", "shipping", true, "of5", 5000);

        Activity av = openFromChat();
        assertEquals(TaskLevelAV.class, av.getClass());
        assertEquals(2, rows(av));

        av.findViewById(R.id.avTaskLevel_txt_topDelivery).performClick();
        Device.run(300);
        assertEquals(1, rows(av));
        assertTrue(Device.screen(av).contains("#2003"));

        // The new order appears only after the "completed" broadcast reloads the tab, giving 2003
        // and 2006.
        order("2006", "r1", "shipping", false, null, 6000);
        LocalBroadcastManager.getInstance(av).sendBroadcast(new Intent("completed"));
        Device.run(300);
        assertEquals(2, rows(av));
        assertTrue(Device.screen(av).contains("#2006"));
    }

    @Test
    public void theDeliveringLevelListsTheShippingOrdersThatHaveADriver() {
        TrackData.signedInRestaurant();
        order("2001", "r1", "shipping", false, null, 1000);
        order("2002", "r1", "shipping", false, null, 2000);
        order("2003", "r1", "shipping", false, null, 3000);
        order("2004", "r1", "completed", false, null, 4000);
        // Of r1's three shipping orders, 2002 gets status 1 and 2003 gets an empty driverId. The
        // delivering level is expected to keep two of the three.
        Device.fs().collection("Order").document("2002").update(Device.map("status", "1"));
        Device.fs().collection("Order").document("2003").update(Device.map("driverId", ""));
        Activity av = openFromChat();

        // A separate adapter and loader, on a new progress layout, test loadLevel("delivering") by
        // itself; the activity only serves as context.
        TaskLevelAdapter adapter = new TaskLevelAdapter((FragmentActivity) av);
        new TaskLevelLoaderHP(adapter, new ProgressRelativeLayout(av, null), av).loadLevel("delivering");
        Device.run(300);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void noCurrentOrdersShowsTheEmptyState() {
        TrackData.signedInRestaurant();
        // The only order is completed, so its offer flag and task do not bring it onto the list.
        order("2004", "r1", "completed", true, "of4", 4000);
        Activity av = openFromChat();
        assertEquals(0, rows(av));
        assertTrue(Device.screen(av).contains("No orders for this filter"));
    }

    @Test
    public void aBroadcastWhileOfflineReloadsTheScreen() {
        TrackData.signedInRestaurant();
        order("2001", "r1", "shipping", true, "of1", 1000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // TaskLevelAV is built while offline, so its first load shows the no-connection state. The
        // saved NetworkInfo is restored before the broadcast, which makes the screen load again
        // and find 2001.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<TaskLevelAV> c = Robolectric.buildActivity(TaskLevelAV.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskLevelAV.class)).setup();
        Device.run(300);
        assertTrue(Device.screen(c.get()).contains("No internet connection"));

        shadowOf(cm).setActiveNetworkInfo(online);
        LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("completed"));
        Device.run(300);
        assertEquals(1, rows(c.get()));
    }
}
