/*
 * Runs the store's sign-in screen, which has two panels switched by showView: a phone-entry panel
 * and a four-digit code panel. On the phone path the number is validated and normalised, a random
 * code is texted through APIs.sendOTPSMS, and the code typed or auto-filled from OTPReceiver is
 * checked against mOTP. Attempt, resend and validity limits are kept in activity fields and two
 * CountDownTimers. FirebaseUI Google or Facebook sign-in returns through a result launcher
 * registered in onCreate. Either path looks the user up under the Restaurant node, stamps a time
 * under the Administration sign-out branch, then calls Auth.signIn and opens home, while unknown
 * users get an AuthenticationSheet.
 */
package com.braretor.store.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.braretor.store.R;
import com.braretor.store.adapter.CountryKeyAP;
import com.braretor.store.apis.APIs;
import com.braretor.store.debug.DEBUG;
import com.braretor.store.fbmodel.User;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Firebase;
import com.braretor.store.global.Mtd;
import com.braretor.store.receiver.OTPReceiver;
import com.braretor.store.sheet.AuthenticationSheet;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.TimeHP;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class LoginAV extends AppCompatActivity {

    private LoginVH mLoginVH;
    private OTPVH mOTPVH;
    private FirebaseAuth mAuth;
    private ActivityResultLauncher<Intent> mSignInLauncher;
    /**
     * Dial code chosen in the spinner, kept with its leading plus; empty until a position 0 or 1
     * selection arrives, which clickLoginByPhone rejects with a toast.
     */
    private String mInputCountryPhoneCode = "";
    /**
     * Local number without a leading zero; joined after mInputCountryPhoneCode both for the SMS
     * target and for the database phone lookup.
     */
    private String mInputPhoneNumber;
    /**
     * Code currently expected; blanked by the validity timer so late entries are refused without
     * using an attempt.
     */
    private String mOTP;
    /**
     * Entries left for the current code, reset to 3 by otpSent on every send.
     */
    private int mOTPAttempts;
    /**
     * Sends remaining, set to 3 per login click and decremented in otpSent, so one click allows
     * the first send plus two resends.
     */
    private int mResendOTPCounter;
    /**
     * Full SMS body last sent; OTPReceiver input is only accepted when its text equals this
     * string.
     */
    private String mMessageSent;
    /**
     * Both timers are replaced on each send and cancelled in onDestroy.
     */
    private CountDownTimer mTimerOTPValidity;
    private CountDownTimer mTimerResendOTP;
    /**
     * Code lifetime in milliseconds, five minutes; RESEND_TIMEOUT below is the one-minute wait
     * before resend unlocks.
     */
    private static final long OTP_TIMEOUT = 300000;
    private static final long RESEND_TIMEOUT = 60000;
    private static final int LOGIN_VIEW = 0;
    private static final int OTP_VIEW = 1;
    /**
     * Digits in a code; matches the four entry fields and the 1000 to 9999 range produced in
     * sendOTP.
     */
    public static final int OTP_LENGTH = 4;
    private static final int SMS_PERMISSION_RC = 82;
    private static final String FETCHER_STRING = "OTP";
    private TestLoginVH mTestLoginVH;

    /**
     * The view holders must exist before showView runs, and initFirebaseAuth registers its result
     * launcher here because registration has to happen before the activity starts.
     * requestSmsPermission reaches sendOTP while mResendOTPCounter is still 0, so that first call
     * only leaves the login panel showing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_login);
        initTestLogin();
        mLoginVH = new LoginVH();
        mOTPVH = new OTPVH();
        showView(LOGIN_VIEW);
        initFirebaseAuth();
        requestSmsPermission();
        receiveOTP();
        DEBUG.log("isDebugging "+DEBUG.isDebugging());
    }

    /**
     * Stops both timers so their tick and finish callbacks do not keep updating this screen's
     * views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimerResendOTP != null) {
            mTimerResendOTP.cancel();
        }
        if (mTimerOTPValidity != null) {
            mTimerOTPValidity.cancel();
        }
    }


    /**
     * The id-based login panel is visible only when DEBUG.isDebugging() is true; otherwise it is
     * GONE but its button is still wired.
     */
    private void initTestLogin() {
        mTestLoginVH = new TestLoginVH();
        mTestLoginVH.mRoot.setVisibility(DEBUG.isDebugging() ? View.VISIBLE : View.GONE);
        mTestLoginVH.mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testSignById();
            }
        });
    }

    /**
     * Loads Restaurant/<id> directly by key. A found record gets the same sign-out time stamp as
     * the real flows, and sign-in happens once that write completes, whatever its outcome. An
     * empty id stops early with a toast.
     */
    private void testSignById() {
        String s = mTestLoginVH.mEdtUserId.getText().toString().trim();
        if (TextUtils.isEmpty(s)){
            Mtd.toast("a",getApplicationContext());
            return;
        }

        Mtd.db().child("Restaurant").child(s).get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DataSnapshot> task) {
                if (task.isSuccessful()){
                    User restaurant = task.getResult().getValue(User.class);
                    if (restaurant == null) {
                        Mtd.toast(R.string.missid_info, getApplicationContext());
                        return;
                    }
                    // The id comes from the snapshot key and is used in the stamp path below and
                    // by Auth.signIn.
                    restaurant.setId(task.getResult().getKey());
                    Mtd.db().child("Administration").
                            child(Firebase.ST_Key.sign_out.name()).
                            child("store").
                            child("signed").
                            child(restaurant.getId()).
                            setValue(TimeHP.timeStamp()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                    Auth.signIn(restaurant);
                                    AvLauncher.launchHomeAV("all",LoginAV.this,true,null);

                                }
                            });
                }
            }
        });
    }


    /**
     * Registers a listener with OTPReceiver. It fills the four digit fields from the first four
     * characters of message only when text equals the exact body last sent, so an SMS with any
     * other body, such as one for an earlier code, is ignored; message must then hold at least
     * four characters. Each setText fires otpTextWatcher, and the fourth completes the code and
     * runs verification.
     */
    private void receiveOTP() {
        OTPReceiver.bindListener(new OTPReceiver.OTPListener() {
            @Override
            public void otpReceived(String message, String text) {

                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(mMessageSent) && text.equals(mMessageSent)) {
                    mOTPVH.edt_1.setText(String.valueOf(message.charAt(0)));
                    mOTPVH.edt_2.setText(String.valueOf(message.charAt(1)));
                    mOTPVH.edt_3.setText(String.valueOf(message.charAt(2)));
                    mOTPVH.edt_4.setText(String.valueOf(message.charAt(3)));
                }

            }
        });
    }


    /**
     * A denied RECEIVE_SMS shows a toast. When granted, a code is sent only if a number was
     * entered and mResendOTPCounter is still 3, meaning a login click happened but no send has
     * succeeded yet, since otpSent drops the counter to 2.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == SMS_PERMISSION_RC) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                Mtd.toast(R.string.no_permissions_granted, getApplicationContext());
            } else if (!TextUtils.isEmpty(mInputPhoneNumber) && mResendOTPCounter == 3) {
                sendOTP();
            }
        }
    }

    /**
     * Goes straight to sendOTP; both onCreate and clickLoginByPhone send through this method.
     */
    private void requestSmsPermission() {
        sendOTP();
    }

    /**
     * Returning to LOGIN_VIEW re-enables the login buttons that clickLoginByPhone disables while a
     * send is in flight; any other value than the two constants changes nothing.
     */
    private void showView(int view) {

        switch (view) {
            case LOGIN_VIEW: {
                mLoginVH.linRoot.setVisibility(View.VISIBLE);
                mOTPVH.linRoot.setVisibility(View.GONE);
                loginButtonsEnabled(true);
                break;
            }
            case OTP_VIEW: {
                mLoginVH.linRoot.setVisibility(View.GONE);
                mOTPVH.linRoot.setVisibility(View.VISIBLE);
                break;
            }

        }


    }

    /**
     * Validates the number for the selected dial code and starts a fresh three-send cycle. Buttons
     * are disabled first to block double taps, and each early return re-enables them.
     */
    private void clickLoginByPhone() {

        //close Clicks
        loginButtonsEnabled(false);


        if (TextUtils.isEmpty(mInputCountryPhoneCode)) {
            loginButtonsEnabled(true);
            Mtd.toast(R.string.select_country_phone_code, getApplicationContext());
            return;
        }

        String tempPhone = mLoginVH.edtPhone.getText().toString().trim();


        if (TextUtils.isEmpty(tempPhone)) {
            loginButtonsEnabled(true);
            Mtd.toast(R.string.enter_your_phone, getApplicationContext());
            return;
        }

        // For +962, a number of Cst.JORDAN_PHONE_NOM_LENGTH_WITHOUT_0 digits without a leading
        // zero is kept as is, and a 10-digit number starting with 0 loses that zero, so 0123456789
        // becomes 123456789. Any other shape returns without a toast.
        if (mInputCountryPhoneCode.equals("+962")) {
            if (tempPhone.length() == Cst.JORDAN_PHONE_NOM_LENGTH_WITHOUT_0 && !tempPhone.startsWith("0")) {
                mInputPhoneNumber = tempPhone;

            } else if (tempPhone.length() == 10 && tempPhone.startsWith("0")) {
                mInputPhoneNumber = tempPhone.substring(1);

            } else {
                loginButtonsEnabled(true);
                return;
            }
        } else if (mInputCountryPhoneCode.equals("+20")) {

            // For +20 the same rule applies with Cst.EGYPT_PHONE_NOM_LENGTH_WITHOUT_0 and an
            // 11-digit zero-prefixed form, so 01234567890 becomes 1234567890.
            if (tempPhone.length() == Cst.EGYPT_PHONE_NOM_LENGTH_WITHOUT_0 && !tempPhone.startsWith("0")) {

                mInputPhoneNumber = tempPhone;

            } else if (tempPhone.length() == 11 && tempPhone.startsWith("0")) {
                mInputPhoneNumber = tempPhone.substring(1);

            } else {
                loginButtonsEnabled(true);
                return;
            }
        } else {
            // Any dial code other than the two handled above is rejected.
            loginButtonsEnabled(true);
            Mtd.toast(R.string.enter_phone_nom_correctly, getApplicationContext());
            return;
        }

        // Three sends per login click: this one plus up to two resends, counted down in otpSent.
        mResendOTPCounter = 3;
        requestSmsPermission();

    }

    /**
     * Generates and texts a new code while sends remain, otherwise falls back to the login panel.
     * The loading dialog stays up until the API answers; success moves on to otpSent, failure
     * shows a toast and returns to the login panel.
     */
    private void sendOTP() {

        if (mResendOTPCounter <= 0) {
            showView(LOGIN_VIEW);
            return;
        }
        // Drops the plus before joining, so +962 with 123456789 gives 962123456789.
        String finalPhone = mInputCountryPhoneCode.substring(1) + mInputPhoneNumber;

        // nextInt(9000) returns 0 to 8999, so adding 1000 always gives four digits: 0 gives 1000
        // and 8999 gives 9999, never a leading zero.
        mOTP = String.valueOf(new SecureRandom().nextInt(9000) + 1000);
        // The body is the code, a space, then the localized message; OTPReceiver matching compares
        // against this exact string.
        mMessageSent = mOTP + " " + getString(R.string.otp_message);

        Mtd.showLoading(this);
        APIs.sendOTPSMS(mMessageSent, finalPhone, new APIs.ApiListener() {
            @Override
            public void onSuccess(String data) {
                Mtd.dismissLoading();
                otpSent();

            }

            @Override
            public void onFailure(String error) {

                Mtd.dismissLoading();
                Mtd.toast(R.string.onFailure, getApplicationContext());
                showView(LOGIN_VIEW);

            }
        });
    }


    /**
     * Runs after a successful send: shows the code panel with the full number, clears and
     * re-enables the digit fields, restarts the attempt count and both timers, and decides whether
     * another resend is offered.
     */
    private void otpSent() {
        DEBUG.log("OTP sent");

        showView(OTP_VIEW);
        mOTPVH.txtPhoneNumber.setText(mInputCountryPhoneCode + mInputPhoneNumber);

        mOTPVH.txtResendOTP.setEnabled(false);
        mOTPVH.txtResendOTP.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_7));
        mOTPVH.txtTimer.setText("");
        handleOTPNumbersView("", R.drawable.otp_number_bg, true);

        mOTPAttempts = 3;
        // Pre-decrement: a counter of 3 becomes 2 and the resend row shows; after two resends it
        // reaches 0 and the row hides, so no fourth send can be requested from this panel.
        if (--mResendOTPCounter > 0) {
            mOTPVH.linResendOTP.setVisibility(View.VISIBLE);
        } else {
            mOTPVH.linResendOTP.setVisibility(View.GONE);
        }
        mOTPVH.edt_1.requestFocus();

        mOTPVH.imgResendOTP.setVisibility(View.GONE);
        mOTPVH.txtTimer.setVisibility(View.VISIBLE);
        // An earlier timer is cancelled before being replaced, so two countdowns never write to
        // txtTimer at once.
        if (mTimerResendOTP != null) {
            mTimerResendOTP.cancel();
        }
        mTimerResendOTP = new CountDownTimer(RESEND_TIMEOUT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left over a localized unit label; integer division turns
                // 59400 ms into 59.
                mOTPVH.txtTimer.setText(String.valueOf(millisUntilFinished / 1000) + "\n" + getString(R.string.sec));
            }

            @Override
            public void onFinish() {

                // After the minute, resend becomes tappable through both the text and the icon,
                // and the icon takes the countdown's place.
                mOTPVH.txtResendOTP.setEnabled(true);
                mOTPVH.imgResendOTP.setEnabled(true);
                mOTPVH.txtResendOTP.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_5));
                mOTPVH.txtTimer.setVisibility(View.GONE);
                mOTPVH.imgResendOTP.setVisibility(View.VISIBLE);

            }
        }.start();


        if (mTimerOTPValidity != null) {
            mTimerOTPValidity.cancel();
        }
        // Five minutes after sending, clearing mOTP makes otpTextWatcher refuse the code with
        // otp_not_valid_yet instead of comparing it.
        mTimerOTPValidity = new CountDownTimer(OTP_TIMEOUT, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                mOTP = "";

            }
        }.start();

    }


    /**
     * Applies one text, background and enabled state to all four digit fields; each null argument
     * leaves that aspect unchanged. Setting text fires otpTextWatcher per field, which returns
     * early while fewer than four digits are present.
     */
    private void handleOTPNumbersView(String value, Integer bg, Boolean enabled) {

        if (value != null) {
            mOTPVH.edt_1.setText(value);
            mOTPVH.edt_2.setText(value);
            mOTPVH.edt_3.setText(value);
            mOTPVH.edt_4.setText(value);

        }
        if (bg != null) {
            mOTPVH.edt_1.setBackgroundResource(bg);
            mOTPVH.edt_2.setBackgroundResource(bg);
            mOTPVH.edt_3.setBackgroundResource(bg);
            mOTPVH.edt_4.setBackgroundResource(bg);
        }

        if (enabled != null) {
            mOTPVH.edt_1.setEnabled(enabled);
            mOTPVH.edt_2.setEnabled(enabled);
            mOTPVH.edt_3.setEnabled(enabled);
            mOTPVH.edt_4.setEnabled(enabled);
        }


    }


    /**
     * Toggles all three login buttons together, including the Google and Facebook ones that
     * handleUI hides.
     */
    private void loginButtonsEnabled(boolean enabled) {
        mLoginVH.btnLoginPhone.setEnabled(enabled);
        mLoginVH.btnLoginGoogle.setEnabled(enabled);
        mLoginVH.btnLoginFacebook.setEnabled(enabled);
    }

    /**
     * Sets up the FirebaseUI flow used by sign(). Only RESULT_OK with a current Firebase user
     * continues to signedInWithFirebase with its uid and email; any other outcome shows
     * failed_login.
     */
    private void initFirebaseAuth() {
        mAuth = FirebaseAuth.getInstance();
        mSignInLauncher = registerForActivityResult(
                new FirebaseAuthUIActivityResultContract(),
                new ActivityResultCallback<FirebaseAuthUIAuthenticationResult>() {
                    @Override
                    public void onActivityResult(FirebaseAuthUIAuthenticationResult result) {

                        if (result.getResultCode() == RESULT_OK && mAuth.getCurrentUser() != null) {
                            signedInWithFirebase(mAuth.getCurrentUser().getUid(), mAuth.getCurrentUser().getEmail());
                        } else {
                            Mtd.toast(R.string.failed_login, LoginAV.this);
                        }
                    }
                }
        );

    }

    /**
     * Looks up Restaurant/<uid>. A snapshot passing Mtd.isThisDsOk is mapped to User, given its
     * key as id, stamped under the Administration sign-out store signed node, then signed in and
     * sent home. A snapshot failing that check opens the sign-up sheet with the uid and email;
     * read or write failures toast and return to the login panel.
     */
    private void signedInWithFirebase(String uid, String email) {
        Mtd.showLoading(getApplicationContext());
        Mtd.db().child("Restaurant").child(uid).get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DataSnapshot> task) {
                if (task.isSuccessful()) {
                    if (Mtd.isThisDsOk(task.getResult())) {
                        User restaurant = task.getResult().getValue(User.class);
                        if (restaurant != null) {
                            restaurant.setId(task.getResult().getKey());
                            Mtd.db().child("Administration").
                                    child(Firebase.ST_Key.sign_out.name()).
                                    child("store").
                                    child("signed").
                                    child(restaurant.getId()).
                                    setValue(TimeHP.timeStamp()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                            Mtd.dismissLoading();
                                            if (task.isSuccessful()) {

                                                Auth.signIn(restaurant);
                                                AvLauncher.launchHomeAV("all", LoginAV.this, true, null);

                                            } else {
                                                Mtd.toast(R.string.onFailure, getApplicationContext());
                                                showView(LOGIN_VIEW);
                                            }
                                        }
                                    });

                        } else {
                            Mtd.dismissLoading();
                            Mtd.toast(R.string.missid_info, getApplicationContext());
                            showView(LOGIN_VIEW);
                        }
                    } else {

                        // sheetSignUP dismisses the loading dialog itself, so this branch does
                        // not.
                        sheetSignUP(uid, null, email);

                    }
                } else {
                    Mtd.dismissLoading();
                    Mtd.toast(R.string.onFailure, getApplicationContext());
                    showView(LOGIN_VIEW);
                }
            }
        });
    }

    /**
     * Hides the loading dialog, resets the login panel and hands registration to
     * AuthenticationSheet with the key and whichever of phone or email the caller knows; the other
     * is passed as null.
     */
    private void sheetSignUP(String key, String phone, String email) {
        Mtd.dismissLoading();
        showView(LOGIN_VIEW);
        AuthenticationSheet authenticationSheet = new AuthenticationSheet(key, phone, email);
        authenticationSheet.show(getSupportFragmentManager(), "AuthenticationSheet_TAG");
    }

    /**
     * Queries the Restaurant whose phone child equals the dial-code-prefixed number. Exactly one
     * match signs in the same way as signedInWithFirebase. A result failing Mtd.isThisDsOk makes a
     * fresh push key and opens the sign-up sheet with it and the phone.
     */
    private void signedInWithPhone(String phone) {
        Mtd.showLoading(LoginAV.this);
        Mtd.db().child("Restaurant").orderByChild(User.KEYS.phone.name()).equalTo(phone).get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DataSnapshot> task) {
                if (task.isSuccessful()) {
                    if (Mtd.isThisDsOk(task.getResult())) {
                        // Two or more records sharing the phone give wrong_data rather than
                        // picking one.
                        if (task.getResult().getChildrenCount() == 1L) {
                            User restaurant = null;
                            // The loop only reads the first and sole child to get both its value
                            // and its key.
                            for (DataSnapshot ds : task.getResult().getChildren()) {

                                restaurant = ds.getValue(User.class);
                                String id = ds.getKey();
                                if (restaurant != null)
                                    restaurant.setId(id);
                                break;
                            }
                            if (restaurant != null) {
                                // Effectively final copy so the inner callback can capture it.
                                User finalRestaurant = restaurant;
                                Mtd.db().child("Administration").
                                        child(Firebase.ST_Key.sign_out.name()).
                                        child("store").
                                        child("signed").
                                        child(finalRestaurant.getId()).
                                        setValue(TimeHP.timeStamp()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                                Mtd.dismissLoading();
                                                if (task.isSuccessful()) {

                                                    Auth.signIn(finalRestaurant);
                                                    AvLauncher.launchHomeAV("all", LoginAV.this, true, null);

                                                } else {
                                                    Mtd.toast(R.string.onFailure, getApplicationContext());
                                                    showView(LOGIN_VIEW);
                                                }
                                            }
                                        });

                            } else {
                                Mtd.dismissLoading();
                                Mtd.toast(R.string.missid_info, getApplicationContext());
                                showView(LOGIN_VIEW);
                            }
                        } else {
                            Mtd.dismissLoading();
                            Mtd.toast(R.string.wrong_data, getApplicationContext());
                            showView(LOGIN_VIEW);
                        }
                    } else {
                        // push().getKey() generates a new unique child key locally; nothing is
                        // written under it here.
                        String key = Mtd.db().child("Restaurant").push().getKey();
                        if (TextUtils.isEmpty(key)) {
                            Mtd.dismissLoading();
                            Mtd.toast(R.string.missid_info, getApplicationContext());
                            showView(LOGIN_VIEW);
                        } else {

                            sheetSignUP(key, phone, null);
                        }
                    }
                } else {
                    Mtd.dismissLoading();
                    Mtd.toast(R.string.onFailure, getApplicationContext());
                    showView(LOGIN_VIEW);
                }
            }
        });
    }


    /**
     * Starts FirebaseUI with exactly one provider, so no choice between methods is offered; the
     * outcome arrives in the callback registered by initFirebaseAuth.
     */
    private void sign(AuthUI.IdpConfig provider) {
        List<AuthUI.IdpConfig> providers = Arrays.asList(provider);

        Intent signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder().setAvailableProviders(providers)
                .build();
        mSignInLauncher.launch(signInIntent);
    }

    public interface SmsAPI {
        @GET
        Call<String> getPath(@Url String url);
    }

    /**
     * Holds and wires the phone-entry panel. Constructor order matters: views must be found before
     * listeners are attached or visibility changed.
     */
    class LoginVH {

        public LinearLayout linRoot;
        public ImageView imgBack;
        public TextView txtLoginByPhone;
        public EditText edtPhone;
        public CardView btnLoginPhone;
        public CardView btnLoginFacebook;
        public CardView btnLoginGoogle;
        public ImageView imgLogo;
        public LinearLayout linOr;
        public TextView txtLogo;
        public Spinner spinnerCountries;

        public LoginVH() {
            initUI();
            listenUI();
            handleUI();
        }

        /**
         * Leaves only the phone path visible by hiding the logo, divider and both social buttons,
         * and relabels the panel for phone verification with a back arrow.
         */
        private void handleUI() {
            imgLogo.setVisibility(View.GONE);
            linOr.setVisibility(View.GONE);
            btnLoginFacebook.setVisibility(View.GONE);
            btnLoginGoogle.setVisibility(View.GONE);
            txtLogo.setText(R.string.verify_phone_number);
            txtLoginByPhone.setText(R.string.request_code);
            imgBack.setVisibility(View.VISIBLE);


        }

        private void initUI() {
            linRoot = findViewById(R.id.avLogin_lin_login);
            edtPhone = findViewById(R.id.avLogin_edt_phoneNumber);
            btnLoginPhone = findViewById(R.id.avLogin_crd_loginPhone);
            btnLoginFacebook = findViewById(R.id.avLogin_crd_loginFacebook);
            btnLoginGoogle = findViewById(R.id.avLogin_crd_loginGoogle);
            imgLogo = findViewById(R.id.avLogin_img_logo);
            linOr = findViewById(R.id.avLogin_lin_or);
            txtLogo = findViewById(R.id.avLogin_txt_logo);
            txtLoginByPhone = findViewById(R.id.avLogin_txt_loginByPhone);
            imgBack = findViewById(R.id.avLogin_img_back);
            spinnerCountries = findViewById(R.id.avLogin_spinner_countries);
            CountryKeyAP adapter = new CountryKeyAP(getApplicationContext());
            spinnerCountries.setAdapter(adapter);

            spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // Position 0 selects +962 with a 10-character limit and position 1 selects +20
                    // with 11, the zero-prefixed lengths clickLoginByPhone accepts; any other
                    // position keeps the previous code.
                    switch (i) {
                        case 0: {
                            mInputCountryPhoneCode = "+962";
                            Mtd.setEditTextMaxLength(edtPhone, 10);
                            break;
                        }
                        case 1: {
                            mInputCountryPhoneCode = "+20";
                            Mtd.setEditTextMaxLength(edtPhone, 11);
                            break;
                        }
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        /**
         * Google and Facebook clicks build a single-provider config for sign(); the back arrow
         * closes the activity.
         */
        private void listenUI() {
            btnLoginPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickLoginByPhone();

                }
            });

            btnLoginGoogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sign(new AuthUI.IdpConfig.GoogleBuilder().build());
                }
            });
            btnLoginFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sign(new AuthUI.IdpConfig.FacebookBuilder().build());
                }
            });

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        }
    }

    /**
     * Holds the code-entry panel; its fields are package-private and read directly by the
     * activity's methods.
     */
    class OTPVH {
        LinearLayout linRoot;
        LinearLayout linOTP;
        TextView txtPhoneNumber;
        ImageView imgResendOTP;
        EditText edt_1;
        EditText edt_2;
        EditText edt_3;
        EditText edt_4;
        LinearLayout linResendOTP;
        TextView txtTimer;
        TextView txtResendOTP;

        public OTPVH() {
            initUI();
            listenUI();
        }

        private void listenUI() {
            // Tapping the shown number returns to the login panel so the number can be edited.
            txtPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showView(LOGIN_VIEW);
                }
            });

            txtResendOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resendOTP();

                }
            });
            imgResendOTP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendOTP();
                }
            });
            edt_1.addTextChangedListener(otpTextWatcher);
            edt_2.addTextChangedListener(otpTextWatcher);
            edt_3.addTextChangedListener(otpTextWatcher);
            edt_4.addTextChangedListener(otpTextWatcher);


        }

        /**
         * Locks both resend controls against repeat taps, stops the old timers and sends again;
         * the new resend timer unlocks them when it finishes. Relies on otpSent having created
         * both timers, which happens before this panel is shown.
         */
        private void resendOTP() {
            txtResendOTP.setEnabled(false);
            imgResendOTP.setEnabled(false);
            mTimerOTPValidity.cancel();
            mTimerResendOTP.cancel();
            sendOTP();
        }


        private void initUI() {
            linResendOTP = findViewById(R.id.avLogin_otp_lin_resendOTP);
            imgResendOTP = findViewById(R.id.avLogin_otp_img_timer);
            linRoot = findViewById(R.id.avLogin_lin_otp);
            linOTP = findViewById(R.id.avLogin_otp_lin_otp);
            txtPhoneNumber = findViewById(R.id.avLogin_otp_txt_phoneNumber);
            edt_1 = findViewById(R.id.avLogin_otp_edt_number1);
            edt_2 = findViewById(R.id.avLogin_otp_edt_number2);
            edt_3 = findViewById(R.id.avLogin_otp_edt_number3);
            edt_4 = findViewById(R.id.avLogin_otp_edt_number4);
            txtTimer = findViewById(R.id.avLogin_otp_txt_timer);
            txtResendOTP = findViewById(R.id.avLogin_otp_txt_resendOTP);


        }

        /**
         * Shared by all four fields. A typed character moves focus forward from the focused field,
         * then the four trimmed values are joined and checked once they reach OTP_LENGTH.
         */
        TextWatcher otpTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                String s = charSequence.toString().trim();
                if (edt_1.hasFocus() && !TextUtils.isEmpty(s)) {
                    edt_2.requestFocus();
                } else if (edt_2.hasFocus() && !TextUtils.isEmpty(s)) {
                    edt_3.requestFocus();
                } else if (edt_3.hasFocus() && !TextUtils.isEmpty(s)) {
                    edt_4.requestFocus();
                }


                String code = edt_1.getText().toString().trim() +
                        edt_2.getText().toString().trim() +
                        edt_3.getText().toString().trim() +
                        edt_4.getText().toString().trim();

                if (code.length() != OTP_LENGTH)
                    return;
                // An expired or never-issued code stops here without consuming an attempt.
                if (TextUtils.isEmpty(mOTP)) {
                    Mtd.toast(R.string.otp_not_valid_yet, getApplicationContext());
                    return;
                }
                // Each complete entry costs an attempt, so starting from 3 the third wrong entry
                // ends the session.
                mOTPAttempts--;

                // A match disables the fields, leaving their text, and signs in by the
                // dial-code-prefixed number.
                if (mOTP.equals(code)) {
                    handleOTPNumbersView(null, null, false);
                    signedInWithPhone(mInputCountryPhoneCode + mInputPhoneNumber);
                } else {

                    // At zero attempts the login panel returns; the fields are still cleared below
                    // so an old entry is not left in place.
                    if (mOTPAttempts <= 0) {
                        Mtd.toast(R.string.you_have_used_all_try, getApplicationContext());
                        showView(LOGIN_VIEW);
                    }
                    // Clearing the fields re-fires this watcher, but the joined code is then
                    // shorter than four digits so it returns early.
                    handleOTPNumbersView("", R.drawable.otp_number_bg_error, null);
                    linOTP.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
                    edt_1.requestFocus();


                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    /**
     * Views for the debug id login built by initTestLogin.
     */
    class TestLoginVH {

        public View mRoot;
        public EditText mEdtUserId;
        public View mBtnLogin;

        public TestLoginVH() {

            mRoot = findViewById(R.id.avLogin_viw_testLogin);
            mEdtUserId = findViewById(R.id.avLogin_edt_test_userId);
            mBtnLogin = findViewById(R.id.avLogin_viw_testBtnLogin);
        }
    }

}
