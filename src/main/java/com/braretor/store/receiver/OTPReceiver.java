package com.braretor.store.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS (android.provider.Telephony.SMS_RECEIVED) and hands each message to the
 * listener bound last: the full text (parts of a long SMS joined) and the sender's address.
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

        String sender = null;
        StringBuilder text = new StringBuilder();
        for (SmsMessage part : parts) {
            if (part == null) continue;
            if (sender == null) sender = part.getOriginatingAddress();
            if (part.getMessageBody() != null) text.append(part.getMessageBody());
        }

        OTPListener listener = sListener;
        if (listener != null && text.length() > 0) {
            listener.otpReceived(text.toString(), sender);
        }
    }

    public interface OTPListener {
        /**
         * @param message the text of the SMS
         * @param number  the sender's address (phone number or name)
         */
        void otpReceived(String message, String number);
    }
}
