package com.braretor.store;

import static com.braretor.store.Device.map;

import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;

import com.braretor.store.global.Mtd;
import com.braretor.store.sheet.AuthenticationSheet;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.RuntimeEnvironment;

import localserver.SmsOutbox;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Test data and device steps for start-up, login and registration (issue 6). */
final class LoginData {

    private LoginData() {
    }


    static void put(String path, Object value) {
        Device.db(path).setValue(value);
    }

    /** The switch of the installed version: AppVersion/store/<versionName>. */
    static void version(boolean on, String message) {
        put("AppVersion/store/" + Mtd.getAppVersion(RuntimeEnvironment.getApplication()), map("on", on, "message", message));
    }

    static void restaurant(String id, String name, String phone) {
        put("Restaurant/" + id, map("name", name, "phone", phone, "area", "a1", "rank", "b",
                "location", map("lat", 31.95, "lng", 35.91), "seenAd", true));
    }

    /** The class name of the next activity the app asked for, or null. */
    static String next() {
        Intent i = Device.started();
        return i == null || i.getComponent() == null ? null : i.getComponent().getShortClassName();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the number into LoginAV and asks for the code; returns the SMS that the gateway sent, or null. */
    static String[] requestCode(Activity login, String phone) {
        int before = SmsOutbox.all().size();
        type(login, R.id.avLogin_edt_phoneNumber, phone);
        login.findViewById(R.id.avLogin_crd_loginPhone).performClick();
        Device.until(() -> SmsOutbox.all().size() != before, 2000);
        Device.run(200);
        List<String[]> all = SmsOutbox.all();
        return all.size() == before ? null : all.get(all.size() - 1);
    }

    /** Types the 4 digits into LoginAV's code boxes, one box at a time as a user does. */
    static void typeCode(Activity login, String code) {
        int[] boxes = {R.id.avLogin_otp_edt_number1, R.id.avLogin_otp_edt_number2, R.id.avLogin_otp_edt_number3, R.id.avLogin_otp_edt_number4};
        for (int i = 0; i < 4; i++) type(login, boxes[i], code.substring(i, i + 1));
        Device.run(300);
    }

    static AuthenticationSheet sheet(AppCompatActivity a) {
        return (AuthenticationSheet) a.getSupportFragmentManager().findFragmentByTag(AuthenticationSheet.SHEET_TAG);
    }

    static View sheetView(AppCompatActivity a) {
        return sheet(a).getDialog().getWindow().getDecorView();
    }

    /** The SMS_RECEIVED broadcast that a phone sends when the text arrives (one GSM deliver PDU, UCS-2). */
    static Intent sms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(from.length());
        pdu.write(0x91); // international number
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        byte[] time = {0x62, 0x21, (byte) 0x81, 0x21, 0x43, 0x00, 0x00};
        pdu.write(time, 0, time.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
    }
}
