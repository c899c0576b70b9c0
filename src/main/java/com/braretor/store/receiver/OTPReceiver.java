package com.braretor.store.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS (android.provider.Telephony.SMS_RECEIVED) and hands each message to the
 * listener bound last: the full text (parts of a long SMS joined), given twice, because the
 * listener reads the code from the first and matches the second against the text it sent.
 * Without a bound listener the message is ignored.
 */
public class OTPReceiver extends BroadcastReceiver {

    private static OTPListener sListener;

    /**
     * Replaces any listener bound before; null unbinds.
     */
    public static void bindListener(OTPListener listener) {
        sListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()))
            return;

        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null || parts.length == 0)
            return;

        StringBuilder text = new StringBuilder();
        for (SmsMessage part : parts) {
            if (part == null) continue;
            if (part.getMessageBody() != null) text.append(part.getMessageBody());
        }

        OTPListener listener = sListener;
        if (listener != null && text.length() > 0) {
            listener.otpReceived(text.toString(), text.toString());
        }
    }

    public interface OTPListener {
        /**
         * @param message the text of the SMS (the code leads it)
         * @param text    the text of the SMS again, to be matched against the message sent
         */
        void otpReceived(String message, String text);
    }
}
