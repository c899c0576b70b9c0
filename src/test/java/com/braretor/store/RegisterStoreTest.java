/*
 * Covers the AuthenticationSheet that LoginAV opens: registering a new store for an unknown phone,
 * and signing in from inside the sheet. The setup seeds two work areas, two provinces and an
 * enabled GPS fix, which registration stores as the restaurant's location. fill() types a name,
 * picks spinner positions and submits. The checks cover the records a registration writes, the
 * toast for each missing field, permission and GPS handling, a phone that gets taken meanwhile, a
 * sheet closed or rotated away, and the sheet's own six-character code check.
 */
package com.braretor.store;

import static com.braretor.store.Device.map;
import static com.braretor.store.Device.value;
import static com.braretor.store.LoginData.next;
import static com.braretor.store.LoginData.put;
import static com.braretor.store.LoginData.restaurant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.braretor.store.activity.LoginAV;
import com.braretor.store.sheet.AuthenticationSheet;
import com.braretor.store.utils.Auth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import localserver.SmsOutbox;

/** Job 12 (register a new store in the AuthenticationSheet) and job 13 (sign-in inside the sheet). */
public class RegisterStoreTest extends AppTest {

    /**
     * The international form that the number typed as 790000001 takes, both when it is stored and
     * when the sheet sends the SMS.
     */
    private static final String PHONE = "+962790000001";

    private LoginAV login;
    private View sheet;

    @Before
    public void areasProvincesAndAFix() {
        // Work areas a1 and a2 and provinces p1 and p2 fill the registration spinners.
        put("WorkArea", map("a1", map("area", "Amman"), "a2", map("area", "Zarqa")));
        FirebaseFirestore.getInstance().collection("Province").document("p1").set(map("name", "Amman"));
        FirebaseFirestore.getInstance().collection("Province").document("p2").set(map("name", "Irbid"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.98);
        fix.setLongitude(35.84);
        fix.setTime(System.currentTimeMillis());
        // GPS is enabled and given a fix at 31.98, 35.84, which a successful registration stores
        // as the location.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).simulateLocation(fix);
    }

    private LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A new number through LoginAV's code: the sheet opens on its registration panel. */
    private void openRegistration() {
        login = Device.start(LoginAV.class, new Intent());
        // The LoginAV code is the first four characters of the SMS; an unknown number then opens
        // the sheet on registration.
        LoginData.typeCode(login, LoginData.requestCode(login, "790000001")[1].substring(0, 4));
        sheet = LoginData.sheetView(login);
    }

    /**
     * Positions are spinner indexes, and index 0 counts as nothing selected. The short run lets
     * selection listeners fire before submit, and the longer one lets the registration finish.
     */
    private void fill(String name, int province, int area) {
        ((EditText) sheet.findViewById(R.id.sheetAuthRegistration_edt_name)).setText(name);
        ((Spinner) sheet.findViewById(R.id.sheetAuthRegistration_spinner_province)).setSelection(province);
        ((Spinner) sheet.findViewById(R.id.sheetAuthRegistration_spinner_area)).setSelection(area);
        Device.run(50);
        sheet.findViewById(R.id.sheetAuthRegistration_txt_submit).performClick();
        Device.run(500);
    }

    private boolean shown(int id) {
        // isShown is true only when the view and all its ancestors are visible.
        return sheet.findViewById(id).isShown();
    }

    @Test
    public void aNewStoreIsRegisteredAndSignedIn() {
        openRegistration();
        Spinner areas = sheet.findViewById(R.id.sheetAuthRegistration_spinner_area);
        // Three entries for two areas: position 0 is the empty choice, so Zarqa (a2) is at 2, and
        // Irbid (p2) is likewise at 2.
        assertEquals(3, areas.getCount());
        assertEquals("Zarqa", areas.getItemAtPosition(2));
        assertEquals("Irbid", ((Spinner) sheet.findViewById(R.id.sheetAuthRegistration_spinner_province)).getItemAtPosition(2));

        // Positions 2 and 2 pick province p2 and area a2, which the assertions below expect in the
        // stored record.
        fill("Falafel House", 2, 2);

        String id = Auth.uID();
        assertNotNull(id);
        Map<?, ?> store = (Map<?, ?>) value("Restaurant/" + id);
        assertEquals("Falafel House", store.get("name"));
        assertEquals(PHONE, store.get("phone"));
        assertEquals("p2", store.get("province"));
        assertEquals("a2", store.get("area"));
        assertEquals("b", store.get("rank"));
        assertEquals(map("lat", 31.98, "lng", 35.84), store.get("location"));
        Map<?, ?> branches = (Map<?, ?>) value("Branch/" + id);
        // The branch key is generated, so the single branch is read as the first value.
        Map<?, ?> branch = (Map<?, ?>) branches.values().iterator().next();
        assertEquals(1, branches.size());
        assertEquals("a2", branch.get("area"));
        assertEquals(true, branch.get("tinyOrder"));
        assertNotNull(value("LocalDatabase/lastWrite/Restaurant"));
        assertNotNull(value("Administration/sign_out/store/signed/" + id));
        DocumentSnapshot yala = FirebaseFirestore.getInstance().collection("RestaurantYalaSystem").document(id).get().getResult();
        assertEquals(false, yala.get("yalaArea"));
        assertEquals(true, yala.get("yalaDistance"));
        assertEquals(".activity.HomeAV", next());
    }

    @Test
    public void eachMissingFieldIsNamedAndNothingIsWritten() {
        openRegistration();

        // A name of only spaces counts as missing. Each fill leaves out one field in turn (name,
        // then province, then area), and each gets its own toast.
        fill("  ", 1, 1);
        assertEquals(login.getString(R.string.enter_store_name), ShadowToast.getTextOfLatestToast());
        fill("Falafel House", 0, 1);
        assertEquals(login.getString(R.string.select_province_please), ShadowToast.getTextOfLatestToast());
        fill("Falafel House", 1, 0);
        assertEquals(login.getString(R.string.select_work_area), ShadowToast.getTextOfLatestToast());

        assertTrue(shown(R.id.sheetAuthRegistration_txt_submit));
        // None of the three attempts wrote a restaurant or signed anyone in.
        assertNull(value("Restaurant"));
        assertNull(Auth.getCurrentUser());
    }

    @Test
    public void aDeniedLocationStopsAndGpsOffOpensTheSettings() {
        openRegistration();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fill("Falafel House", 1, 1);
        // The permission request comes from a separate activity that Device.follow returns; it is
        // answered with a denial for each of the two permissions asked.
        Activity dexter = Device.follow(login, 100);
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Device.run(200);
        assertEquals(login.getString(R.string.no_permissions_granted), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission granted but GPS off, submitting opens the location source settings and
        // still writes nothing.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        fill("Falafel House", 1, 1);

        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertNull(value("Restaurant"));
    }

    @Test
    public void aPhoneTakenMeanwhileIsRefused() {
        openRegistration();
        // The phone is taken after the sheet opened, so submitting is refused and only r9 remains
        // under Restaurant.
        restaurant("r9", "Quick Kitchen", PHONE);

        fill("Falafel House", 1, 1);

        assertEquals(login.getString(R.string.this_phone_nom_is_already_exists), ShadowToast.getTextOfLatestToast());
        assertNull(LoginData.sheet(login));
        assertEquals(1, ((Map<?, ?>) value("Restaurant")).size());
        assertNull(value("Branch"));
        assertNull(Auth.getCurrentUser());
    }

    @Test
    public void aSheetClosedBeforeTheFirstFixRegistersNothingWhenTheFixComes() {
        // With no last known fix, registration waits for the first fix. The sheet is closed before
        // that fix arrives, so the later fix writes nothing.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        openRegistration();
        fill("Falafel House", 1, 1);
        LoginData.sheet(login).getDialog().cancel();
        Device.run(200);
        assertNull(LoginData.sheet(login));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.99);
        fix.setLongitude(35.85);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(fix);
        Device.run(300);

        assertNull(value("Restaurant"));
        assertNull(Auth.getCurrentUser());
    }

    @Test
    public void aRotationWhileRegisteringClosesTheSheet() {
        ActivityController<LoginAV> c = Robolectric.buildActivity(LoginAV.class, new Intent()).setup();
        login = c.get();
        Device.run(50);
        LoginData.typeCode(login, LoginData.requestCode(login, "790000001")[1].substring(0, 4));
        assertNotNull(LoginData.sheet(login));

        // Recreating the activity is how a rotation is simulated; afterwards the sheet is gone and
        // the phone login card is shown again.
        c.recreate();
        Device.run(200);

        assertNull(LoginData.sheet(c.get()));
        assertTrue(c.get().findViewById(R.id.avLogin_crd_loginPhone).isShown());
    }

    /** The sheet as LoginAV opens it for a signed-in id, moved to its sign-in panel by its retry (reset). */
    private AuthenticationSheet signInSheet(String userId) {
        login = Device.start(LoginAV.class, new Intent());
        // Opens the sheet for a given user id and email directly, then reset() moves it to the
        // sign-in panel.
        AuthenticationSheet s = new AuthenticationSheet(userId, null, "shop@example.com");
        s.show(login.getSupportFragmentManager(), AuthenticationSheet.SHEET_TAG);
        Device.run(100);
        s.reset();
        Device.run(100);
        sheet = LoginData.sheetView(login);
        ((EditText) sheet.findViewById(R.id.sheetAuthMethod_edt_phone)).setText("790000001");
        sheet.findViewById(R.id.sheetAuthMethod_txt_request).performClick();
        Device.run(100);
        return s;
    }

    private void verify(String code) {
        ((EditText) sheet.findViewById(R.id.sheetAuthVerification_edt_code)).setText(code);
        sheet.findViewById(R.id.sheetAuthVerification_txt_verify).performClick();
        Device.run(200);
    }

    @Test
    public void sheetSignInLogsInTheActiveRestaurant() {
        restaurant("u1", "Old Record", "+962790000001");
        restaurant("r2", "Active Kitchen", "+962790000002");
        // ActiveId/u1 points to r2, so a sheet sign-in for u1 signs r2 in, and only r2 gets a
        // sign-out mark.
        put("ActiveId/u1", map("id", "r2"));
        signInSheet("u1");
        String[] sms = SmsOutbox.last();
        assertEquals(PHONE, sms[0]);

        // The sheet's code is the first six characters of the SMS.
        verify(sms[1].substring(0, 6));

        assertEquals("r2", Auth.uID());
        assertEquals("Active Kitchen", Auth.uName());
        assertNotNull(value("Administration/sign_out/store/signed/r2"));
        assertNull(value("Administration/sign_out/store/signed/u1"));
        assertEquals(".activity.HomeAV", next());
    }

    @Test
    public void sheetSignInChecksTheCodeThenRegistersAnUnknownId() {
        signInSheet("u2");
        String code = SmsOutbox.last()[1].substring(0, 6);

        // A five-character code is rejected as not entered before any comparison is made; a wrong
        // six-character code then gives invalid_code and leaves the verify panel open.
        verify("12345");
        assertEquals(login.getString(R.string.enter_verification_code_please), ShadowToast.getTextOfLatestToast());
        verify(code.equals("000000") ? "111111" : "000000");
        assertEquals(login.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.sheetAuthVerification_txt_verify));

        // The right code for an id with no restaurant moves the sheet to registration without
        // signing in or opening home.
        verify(code);
        assertTrue(shown(R.id.sheetAuthRegistration_txt_submit));
        assertFalse(Auth.isSignedIn());
        assertNull(next());
    }
}
