/*
 * Tests phone login on LoginAV: a code is requested, the SMS is captured in SmsOutbox, and the
 * code is then typed or delivered as an incoming SMS. LoginData.requestCode returns the recipient
 * and the message text, and the first four characters of the message are the code. The checks
 * cover which restaurant gets signed in and marked under Administration/sign_out/store/signed, the
 * refusals shown as toasts, the limit on wrong codes, and the resend and expiry timings that the
 * tests drive through the main looper's clock.
 */
package com.braretor.store;

import static com.braretor.store.LoginData.next;
import static com.braretor.store.LoginData.restaurant;
import static com.braretor.store.LoginData.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.braretor.store.activity.LoginAV;
import com.braretor.store.apis.APIs;
import com.braretor.store.global.Firebase;
import com.braretor.store.utils.Auth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import localserver.SmsOutbox;

/** Job 9: phone login with a 4-digit code sent through the SMS gateway. */
public class PhoneLoginTest extends AppTest {

    /**
     * Set by requestCode, so each test that uses otpShown or typeCode calls requestCode first.
     */
    private LoginAV login;

    private String[] requestCode(String phone) {
        login = Device.start(LoginAV.class, new Intent());
        // Element 0 is the number the gateway received and element 1 is the message; the result is
        // null when no code was sent.
        return LoginData.requestCode(login, phone);
    }

    private boolean otpShown() {
        return login.findViewById(R.id.avLogin_lin_otp).getVisibility() == View.VISIBLE;
    }

    @Test
    public void typedCodeSignsInTheRestaurantWithThatPhone() {
        restaurant("r1", "Sample Kitchen", "+962791234567");
        restaurant("r2", "Other Kitchen", "+962799999999");

        // The local form with a leading 0 reaches the gateway with the 0 dropped and 962 put in
        // front, without a plus.
        String[] sms = requestCode("0791234567");

        assertEquals("962791234567", sms[0]);
        assertTrue(otpShown());
        typeCode(login, sms[1].substring(0, 4));
        assertEquals("r1", Auth.uID());
        // Only the signed-in restaurant gets a sign-out mark; r2, which has a different phone,
        // gets none.
        assertNotNull(Device.value("Administration/sign_out/store/signed/r1"));
        assertNull(Device.value("Administration/sign_out/store/signed/r2"));
        assertEquals(".activity.HomeAV", next());
    }

    @Test
    public void codeFromTheIncomingSmsOpensRegistrationForANewNumber() {
        // No restaurant has this number, so a correct code leads to registration instead of
        // sign-in.
        String[] sms = requestCode("790000001");

        // Delivers the code as an incoming SMS broadcast instead of typing it. The registration
        // sheet opens, but nobody is signed in and no screen is started.
        RuntimeEnvironment.getApplication().sendBroadcast(LoginData.sms("962790000000", sms[1]));
        Device.run(300);

        assertNotNull(LoginData.sheet(login));
        assertNull(Auth.getCurrentUser());
        assertNull(next());
    }

    @Test
    public void aNumberWrittenWithItsPlusReachesTheGatewayWhole() {
        // The count is taken first so that until() waits for a message that is actually new.
        int before = SmsOutbox.all().size();
        APIs.sendOTPSMS("1234 is your verification code", "+962791234567", new APIs.ApiListener() {
            @Override
            public void onSuccess(String msg) {
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        Device.until(() -> SmsOutbox.all().size() != before, 2000);

        // When the number already starts with a plus, the gateway receives it exactly as written.
        assertEquals("+962791234567", SmsOutbox.last()[0]);
    }

    @Test
    public void gatewaySettingsWithoutTheSenderAreAFailure() {
        // The settings hold a base URL, user and password but no sender, and that must end in
        // onFailure.
        Device.db("OfferatHub/OTPUrlContents").setValue(Device.map("baseUrl", "https://sms.example/", "user", "store", "password", "pass"));
        // A one-element array lets the anonymous listener record its outcome for the wait below.
        String[] answer = {null};
        Firebase.getOTPUrlContents(new Firebase.OTPUrlContentsListener() {
            @Override
            public void onResult(String BaseUrl, String User, String Pass, String Sender) {
                answer[0] = "result";
            }

            @Override
            public void onFailure() {
                answer[0] = "failure";
            }
        });
        Device.until(() -> answer[0] != null, 2000);

        assertEquals("failure", answer[0]);
    }

    @Test
    public void aTooShortNumberSendsNoCode() {
        // Eight digits are too few, so no code is sent and the code panel stays hidden.
        assertNull(requestCode("79123456"));
        assertTrue(!otpShown());
    }

    @Test
    public void twoRestaurantsWithOnePhoneAreRefused() {
        restaurant("r1", "Sample Kitchen", "+962791234567");
        restaurant("r2", "Copy Kitchen", "+962791234567");

        // Two restaurants share this phone, so a correct code gives the wrong_data toast and no
        // sign-in marks at all.
        String code = requestCode("791234567")[1].substring(0, 4);
        typeCode(login, code);

        assertEquals(login.getString(R.string.wrong_data), ShadowToast.getTextOfLatestToast());
        assertNull(Auth.getCurrentUser());
        assertNull(Device.value("Administration/sign_out/store/signed"));
    }

    @Test
    public void threeWrongCodesEndTheAttempt() {
        String code = requestCode("791234567")[1].substring(0, 4);
        // The wrong code is chosen to differ from the real one in every case.
        String wrong = code.equals("1111") ? "2222" : "1111";

        typeCode(login, wrong);
        typeCode(login, wrong);
        // After two wrong tries the code panel is still open; the third try ends the attempt.
        assertTrue(otpShown());
        typeCode(login, wrong);

        assertEquals(login.getString(R.string.you_have_used_all_try), ShadowToast.getTextOfLatestToast());
        assertTrue(!otpShown());
        assertNull(Auth.getCurrentUser());
    }

    @Test
    public void resendAfterAMinuteAndTheCodeLapsesAfterFiveMinutes() {
        requestCode("791234567");
        View resend = login.findViewById(R.id.avLogin_otp_txt_resendOTP);
        // Resending is disabled right after a code is sent.
        assertTrue(!resend.isEnabled());

        // Advancing the main looper 61 seconds passes the one-minute resend wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        int sent = SmsOutbox.all().size();
        resend.performClick();
        Device.until(() -> SmsOutbox.all().size() != sent, 2000);
        // The extra run confirms that a single click adds exactly one message.
        Device.run(200);
        assertEquals(sent + 1, SmsOutbox.all().size());
        String second = SmsOutbox.last()[1];

        // Five more minutes make the resent code lapse. The restaurant is added only afterwards,
        // so expiry is the only reason the code is refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        restaurant("r1", "Sample Kitchen", "+962791234567");
        typeCode(login, second.substring(0, 4));
        assertEquals(login.getString(R.string.otp_not_valid_yet), ShadowToast.getTextOfLatestToast());
        assertNull(Auth.getCurrentUser());
    }
}
