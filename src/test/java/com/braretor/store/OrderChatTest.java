/*
 * Opens ChatRoomAV with order_id and other_id extras and checks its live chat on the Realtime
 * Database node Order_Chat/<orderId>. Rows are told apart by which message layout the adapter
 * used. A send writes a new child with sender r1, type text and a Long date, and adds one
 * Notification document in Firestore. Blank text writes nothing, and a missing other id closes the
 * screen.
 */
package com.braretor.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braretor.store.activity.ChatRoomAV;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Job 52: the order chat of ChatRoomAV, live on Order_Chat/<orderId>, with a notification for the driver. */
public class OrderChatTest extends AppTest {

    /**
     * A null otherId still puts the other_id extra, but with a null value.
     */
    private static ChatRoomAV open(String orderId, String otherId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatRoomAV.class).putExtra("order_id", orderId).putExtra("other_id", otherId);
        ChatRoomAV av = Device.start(ChatRoomAV.class, i);
        Device.run(100);
        return av;
    }

    /** The row texts, "me: …" or "driver: …" by the row layout the adapter picked; rows with neither (a voice message) are left out. */
    private static String rows(ChatRoomAV av) {
        RecyclerView r = av.findViewById(R.id.avChatRoom_recycler);
        StringBuilder b = new StringBuilder();
        // Only the rows currently attached to the RecyclerView are read.
        for (int i = 0; i < r.getChildCount(); i++) {
            TextView me = r.getChildAt(i).findViewById(R.id.itemMessageMeText_txt_message);
            TextView other = r.getChildAt(i).findViewById(R.id.itemMessageOtherText_txt_message);
            // A row with neither text view is skipped, such as the voice record message.
            if (me == null && other == null) continue;
            b.append(me != null ? "me: " + me.getText() : "driver: " + other.getText()).append('\n');
        }
        return b.toString();
    }

    private static void send(ChatRoomAV av, String text) {
        ((EditText) av.findViewById(R.id.avChatRoom_edt_message)).setText(text);
        av.findViewById(R.id.avChatRoom_img_send).performClick();
        Device.run(100);
    }

    @Test
    public void showsBothSidesLiveAndSendsWithANotification() {
        TrackData.signedInRestaurant();
        Device.db().child("Order_Chat").child("o1").setValue(Device.map(
                "-Nk1", Device.map("message", "I am at the door", "sender", "d1", "type", "text", "date", 1700000000000L),
                "-Nk2", Device.map("message", "Coming", "sender", "r1", "type", "text", "date", 1700000060000L),
                "-Nk3", Device.map("message", "https://example.com/voice.m4a", "sender", "d1", "type", "record", "date", 1700000070000L)));
        // d1's messages use the other layout and r1's the own layout; the record message -Nk3 has
        // no text view and is left out.
        ChatRoomAV av = open("o1", "d1");
        assertEquals("driver: I am at the door\nme: Coming\n", rows(av));

        // The padded text is sent trimmed as "Thanks". Then a driver message written straight to
        // the database shows up without reopening, which proves the list follows the node live.
        send(av, "  Thanks  ");
        Device.db().child("Order_Chat").child("o1").child("-Nk9").setValue(
                Device.map("message", "On my way", "sender", "d1", "type", "text", "date", 1700000090000L));
        Device.run(100);
        assertEquals("driver: I am at the door\nme: Coming\nme: Thanks\ndriver: On my way\n", rows(av));

        DataSnapshot chat = Device.db().child("Order_Chat").child("o1").get().getResult();
        // Five children: the three seeded, the one sent, and the one the test wrote.
        assertEquals(5, chat.getChildrenCount());
        DataSnapshot sent = null;
        for (DataSnapshot m : chat.getChildren()) if ("Thanks".equals(m.child("message").getValue())) sent = m;
        assertNotNull(sent);
        assertEquals("r1", sent.child("sender").getValue());
        assertEquals("text", sent.child("type").getValue());
        assertTrue(sent.child("date").getValue() instanceof Long);

        // One notification: body is the sent text, the title names the store, and customData
        // carries the order id. containsValue is used where only the value, not its key, is
        // checked.
        List<DocumentSnapshot> ntf = FirebaseFirestore.getInstance().collection("Notification").get().getResult().getDocuments();
        assertEquals(1, ntf.size());
        Map<String, Object> doc = ntf.get(0).getData();
        assertEquals("Thanks", doc.get("body"));
        assertEquals("Message from restaurant: Sample Kitchen", doc.get("title"));
        assertTrue(doc.containsValue("new_message"));
        assertTrue(doc.containsValue("d1"));
        assertEquals("r1", doc.get("senderId"));
        assertEquals(Device.map("order_id", "o1"), doc.get("customData"));
    }

    @Test
    public void blankMessagesAndMissingIdsSendNothing() {
        TrackData.signedInRestaurant();
        ChatRoomAV av = open("o1", "d1");
        send(av, "   ");
        // A blank message neither clears the field nor writes to the chat node or to Notification.
        assertEquals("   ", ((EditText) av.findViewById(R.id.avChatRoom_edt_message)).getText().toString());
        assertTrue(!Device.db().child("Order_Chat").child("o1").get().getResult().exists());
        assertTrue(FirebaseFirestore.getInstance().collection("Notification").get().getResult().isEmpty());

        // Without an other id the screen finishes at once with the "Missing information" toast.
        ChatRoomAV noDriver = open("o1", null);
        assertTrue(noDriver.isFinishing());
        assertEquals("Missing information", ShadowToast.getTextOfLatestToast());
    }
}
