// Stand-in SMS outbox: every text "sent" to a phone number (number, text), readable by runs and tests; shared with the local SMS gateway.
package localserver;

import java.util.ArrayList;
import java.util.List;

public class SmsOutbox {

    private static final List<String[]> messages = new ArrayList<>();

    public static synchronized void add(String number, String text) {
        messages.add(new String[]{number, text});
    }

    public static synchronized List<String[]> all() {
        List<String[]> copy = new ArrayList<>();
        for (String[] m : messages) copy.add(m.clone());
        return copy;
    }

    /** The most recent message, or null when none was sent. */
    public static synchronized String[] last() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).clone();
    }
}
