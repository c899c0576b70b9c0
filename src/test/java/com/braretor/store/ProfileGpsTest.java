/*
 * Two screen tests. ProfileAV loads a user by id and table and shows the name, counts per star and
 * comments of that user's ratings. GpsAV only returns a location once it has a fix, and it handles
 * a coarse-only permission grant. Both start with TrackData.signedInRestaurant(). The GPS tests
 * switch location mode on through Settings.Secure and feed fixes and permission answers through
 * the Robolectric shadows.
 */
package com.braretor.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.braretor.store.activity.GpsAV;
import com.braretor.store.activity.ProfileAV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 54: ProfileAV shows a user and its ratings; job 55: GpsAV hands back the current fix. */
public class ProfileGpsTest extends AppTest {

    private static ProfileAV profile(String id, String table) {
        // The user id and the table to read it from travel as extras. The short run lets the reads
        // land before the screen is checked.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProfileAV.class).putExtra("user_id", id).putExtra("user_table", table);
        ProfileAV av = Device.start(ProfileAV.class, i);
        Device.run(100);
        return av;
    }

    private static String text(Activity av, int id) {
        return ((TextView) av.findViewById(id)).getText().toString();
    }

    @Test
    public void captainProfileSumsTheRatings() {
        TrackData.signedInRestaurant();
        TrackData.driverAndBranches("small");
        // Three ratings of 4.5, 3 and 5. The screen counts 4.5 and 5 as five-star (2 users), 3 as
        // three-star (1) and none as four-star. Their mean, 12.5 / 3 ≈ 4.167, is expected on the
        // bar as 4.2 within 0.001.
        Device.db().child("User_Rating").child("d1").setValue(Device.map(
                "r1", Device.map("stars", "4.5", "comment", "Fast", "date", 1700000000000L),
                "r2", Device.map("stars", "3", "comment", "Late", "date", 1700000000000L),
                "r3", Device.map("stars", "5", "comment", "Kind", "date", 1700000000000L)));
        // d1 is the captain written by TrackData.driverAndBranches, whose name the screen should
        // show.
        ProfileAV av = profile("d1", "Captain");

        assertEquals("Sami", text(av, R.id.avProfile_txt_name));
        assertEquals("2 User", text(av, R.id.avProfile_txt_5Stars_users));
        assertEquals("0 User", text(av, R.id.avProfile_txt_4Stars_users));
        assertEquals("1 User", text(av, R.id.avProfile_txt_3Stars_users));
        assertEquals(4.2f, ((RatingBar) av.findViewById(R.id.avProfile_ratingBar)).getRating(), 0.001f);
        String screen = Device.screen(av);
        assertTrue(screen.contains("Fast") && screen.contains("Late") && screen.contains("Kind"));
    }

    @Test
    public void unknownUserIsNotFound() {
        TrackData.signedInRestaurant();
        // An unknown id shows a not-found message on the screen, while a missing table makes the
        // screen finish.
        assertTrue(Device.screen(profile("zz", "Captain")).contains("User not found"));
        assertTrue(profile("d1", null).isFinishing());
    }

    @Test
    public void okReturnsTheFixOnlyOnceThereIsOne() {
        TrackData.signedInRestaurant();
        // High-accuracy mode makes the screen treat location as switched on.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        GpsAV av = Device.start(GpsAV.class, new Intent(RuntimeEnvironment.getApplication(), GpsAV.class));
        // Before any fix, OK only shows a toast and the screen stays open.
        av.findViewById(R.id.avGps_txt_ok).performClick();
        assertEquals("Please detect location", ShadowToast.getTextOfLatestToast());
        assertFalse(av.isFinishing());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.9);
        fix.setLongitude(35.8);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the registered location listeners.
        shadowOf((LocationManager) av.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Device.run(100);
        av.findViewById(R.id.avGps_txt_ok).performClick();
        assertTrue(av.isFinishing());
        // The fix comes back as RESULT_OK with lat and lng extras equal to the simulated
        // coordinates.
        assertEquals(Activity.RESULT_OK, shadowOf(av).getResultCode());
        assertEquals(31.9, shadowOf(av).getResultIntent().getDoubleExtra("lat", 0), 0);
        assertEquals(35.8, shadowOf(av).getResultIntent().getDoubleExtra("lng", 0), 0);
    }

    @Test
    public void approximateLocationIsEnoughAndUpdatesEndWithTheScreen() {
        TrackData.signedInRestaurant();
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Both location permissions are denied, so the screen has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<GpsAV> c = Robolectric.buildActivity(GpsAV.class, new Intent(RuntimeEnvironment.getApplication(), GpsAV.class)).setup();
        Device.run(50);
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The answer assumes the fine permission was asked first and the coarse one second. With
        // only coarse granted, the screen still registers for updates.
        c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Device.run(50);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        // After leaving and destroying the screen, no location listener may remain.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
