/*
 * Exercises MoneyHP, TimeHP, NumericOrderIdHP and DEBUG through their public calls on Robolectric.
 * Callback results land in small arrays, since anonymous classes capture only effectively final
 * locals, and the asynchronous cases are read after Device.run. The server-time test must make its
 * first call before Auth.signIn.
 */
package com.braretor.store.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braretor.store.AppTest;
import com.braretor.store.Device;
import com.braretor.store.debug.DEBUG;
import com.braretor.store.fbmodel.User;
import com.braretor.store.iface.NumericOrderIdCallback;
import com.braretor.store.iface.ServerTimeCallback;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The small rules that the jobs rest on: money, time, numeric order ids, debug numbers. */
public class RulesTest extends AppTest {

    @Test
    public void moneyParsesCommaAndArabicSeparatorsAndRoundsToCents() {
        assertEquals(12.5, MoneyHP.strToNum("12,5"), 0);
        // Three fraction digits are rounded to cents: 3,456 reads as 3.456 and comes back as 3.46,
        // so the result is compared exactly.
        assertEquals(3.46, MoneyHP.strToNum("3,456"), 0);
        assertEquals(7.25, MoneyHP.strToNum("7٫25"), 0);
        assertEquals(12.05, MoneyHP.strToNum("12,05"), 0);
        assertEquals(7.05, MoneyHP.strToNum("7٫05"), 0);
        assertEquals("12.05", MoneyHP.strToStr("12,05"));
        // Comma and point together are not taken as thousands and decimal separators; the whole
        // input is rejected with null.
        assertNull(MoneyHP.strToNum("1,234.56"));
        assertNull(MoneyHP.strToStr("1,234.56"));
        assertNull(MoneyHP.strToNum("abc"));
        assertNull(MoneyHP.strToNum(null));
        // The display form has a JD prefix, thousands grouping and always two decimals, and an
        // empty string shows as JD0.00.
        assertEquals("JD1,234.50", MoneyHP.ui("1234.5").toString());
        assertEquals("JD12.50", MoneyHP.ui("12,5").toString());
        assertEquals("JD0.00", MoneyHP.ui("").toString());
    }

    @Test
    public void timeAgoPicksItsBucketAndTakesSeconds() {
        Context c = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertEquals("Now", TimeHP.timeAgo(now + 60_000, c));
        // Dividing by 1000 passes seconds instead of milliseconds, and 90 seconds back must still
        // land in the one-minute bucket.
        assertEquals("A minute ago", TimeHP.timeAgo((now - 90_000) / 1000, c));
        // The extra second keeps each age past its boundary: 5 minutes 1 second gives ago 5
        // minutes.
        assertEquals("ago 5 minutes", TimeHP.timeAgo(now - 5 * 60_000 - 1000, c));
        assertEquals("ago 3 hours", TimeHP.timeAgo(now - 3 * 3_600_000 - 1000, c));
        assertEquals("Yesterday", TimeHP.timeAgo(now - 30 * 3_600_000L, c));
        assertEquals("ago 4 days", TimeHP.timeAgo(now - 4 * 86_400_000L - 1000, c));
    }

    @Test
    public void numericOrderIdIsReservedForTheServerOrderUnderToday() throws Exception {
        final String[] got = new String[1];
        new NumericOrderIdHP("order-7", new NumericOrderIdCallback() {
            @Override
            public void onSuccess(String orderIdNumber) {
                got[0] = orderIdNumber;
            }

            @Override
            public void onFailure(String errorMsg) {
                got[0] = "failed " + errorMsg;
            }
        }).run();
        Device.run(50);
        String day = new SimpleDateFormat("dd_MM_yyyy").format(new Date());
        // On failure got[0] holds failure text and no document matches. On success the id names a
        // document under today's dd_MM_yyyy key whose serverOrderId is the given order.
        assertEquals("order-7", FirebaseFirestore.getInstance().collection("NumericOrderID").document(day)
                .collection("ids").document(got[0]).get().getResult().getString("serverOrderId"));
    }

    @Test
    public void serverTimeNeedsASessionAndComesFromTheStoredValue() {
        final String[] got = new String[2];
        ServerTimeCallback callback = new ServerTimeCallback() {
            @Override
            public void onSuccess(long time) {
                got[1] = String.valueOf(time);
            }

            @Override
            public void onEmpty() {
                got[1] = "empty";
            }

            @Override
            public void onFailure(String errorMsg) {
                got[0] = errorMsg;
            }
        };
        TimeHP.serverTime(callback);
        // With no signed-in user the failure text comes back at once, before Device.run.
        assertEquals("Session Expired", got[0]);
        User user = new User();
        user.setId("r1");
        Auth.signIn(user);
        long before = System.currentTimeMillis();
        TimeHP.serverTime(callback);
        Device.run(50);
        // An onEmpty answer leaves "empty" here and fails the parse, so a server time no earlier
        // than the clock read before the call is required.
        assertTrue(Long.parseLong(got[1]) >= before);
    }

    @Test
    public void debugNumbersMatchExactlyAndDebuggingIsOff() {
        assertTrue(DEBUG.isDebugPhoneNumber("+962123456789"));
        assertFalse(DEBUG.isDebugPhoneNumber("0123456789"));
        assertFalse(DEBUG.isDebugPhoneNumber(null));
        assertFalse(DEBUG.isDebugging());
    }
}
