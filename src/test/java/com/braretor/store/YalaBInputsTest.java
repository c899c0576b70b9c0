/*
 * Robolectric test of the Yala B inputs on HomeAV. It picks the second branch, car, an order value
 * and a bag, then sets the customer's address on the map: LocatingSheet starts GpsAV, a simulated
 * GPS fix is accepted, and its result is handed back to the home screen. Submitting stores a
 * distance and a price, worked out from DrivingPrice, in the inputs kept in Paper under
 * CURRENT_YALA_B_INPUTS. Reset then clears them.
 */
package com.braretor.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.braretor.store.activity.GpsAV;
import com.braretor.store.activity.HomeAV;
import com.braretor.store.localmodel.YalaBInputs;
import com.braretor.store.sheet.LocatingSheet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.paperdb.Paper;

/** Job 21: the Yala B inputs, the customer's address on the map through GpsAV, the price from the distance. */
public class YalaBInputsTest extends AppTest {

    /**
     * Reads the stored inputs afresh on each call, so the test sees the values written after a
     * later reset.
     */
    private static YalaBInputs kept() {
        return Paper.book().read("CURRENT_YALA_B_INPUTS");
    }

    @Test
    public void mapAddressFromGpsGivesDistanceAndPriceAndResetClearsAll() {
        YalaData.restaurant(false, true, false);
        Device.db("DrivingPrice").setValue(Device.map("standard", "1", "kilo", "0.5"));
        HomeAV home = HomeData.home().get();
        home.findViewById(R.id.sheetYalaBInputs_txt_branch).performClick();
        YalaData.tap("Second branch");
        home.findViewById(R.id.sheetYalaBInputs_txt_vehicle).performClick();
        YalaData.tap(home.getString(R.string.car_only));
        ((EditText) home.findViewById(R.id.sheetYalaBInputs_edt_orderValue)).setText("20");
        ((CheckBox) home.findViewById(R.id.sheetYalaBInputs_box_bag)).setChecked(true);

        home.findViewById(R.id.sheetYalaBInputs_txt_customerAddress).performClick();
        YalaData.tap(home.getString(R.string.location_on_map));
        LocatingSheet sheet = (LocatingSheet) home.getSupportFragmentManager().findFragmentByTag("LOCATING_SHEET_TAG");
        // Tapping the place on the locating sheet must start GpsAV; its intent is taken so it can
        // be run and answered.
        sheet.getView().findViewById(R.id.sheetLocating_txt_place).performClick();
        Intent gpsIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(GpsAV.class.getName(), gpsIntent.getComponent().getClassName());

        // The device stands 3.33 km north of the second branch.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The location mode and the GPS provider are switched on before the fix is simulated, so
        // GpsAV can use it.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(YalaData.LAT + 0.04);
        here.setLongitude(YalaData.LNG);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        GpsAV gps = Device.start(GpsAV.class, gpsIntent);
        gps.findViewById(R.id.avGps_txt_ok).performClick();
        // Hands GpsAV's result back to the home screen as if the activity had returned, after
        // which the sheet shows the point with six decimals.
        shadowOf(home).receiveResult(gpsIntent, shadowOf(gps).getResultCode(), shadowOf(gps).getResultIntent());
        Device.run(100);
        assertEquals("31.990000, 35.910000", ((TextView) sheet.getView().findViewById(R.id.sheetLocating_txt_place)).getText().toString());
        sheet.getView().findViewById(R.id.sheetLocating_txt_submit).performClick();
        Device.until(() -> kept().price != null, 5000);

        YalaBInputs in = kept();
        assertEquals(31.99, in.customerLatLng.latitude, 1e-9);
        // The device at 31.99 and b2 at 31.96 are 0.03 degrees apart, about 3.336 km. The price is
        // the standard 1 plus 3.336 times the kilo rate 0.5, or 2.668, and the tolerance allows
        // for rounding. The screen shows these as 3.34 KM and 2.67.
        assertEquals(3.336, Double.parseDouble(in.distance), 0.001);
        assertEquals(1 + Double.parseDouble(in.distance) * 0.5, Double.parseDouble(in.price), 0.005);
        assertEquals("b2", in.branch.getId());
        assertEquals("car", in.vehicle);
        assertEquals("20", in.orderValue);
        assertTrue(in.isBagRequired);
        String screen = Device.screen(home);
        assertTrue(screen, screen.contains("3.34 KM\n20\n2.67\nCar\n"));

        // Reset clears the branch, point, price, distance and bag, returns the vehicle to "all",
        // unchecks the box and removes the KM line from the screen.
        home.findViewById(R.id.sheetYalaBInputs_img_reset).performClick();
        in = kept();
        assertNull(in.branch);
        assertNull(in.customerLatLng);
        assertNull(in.price);
        assertNull(in.distance);
        assertFalse(in.isBagRequired);
        assertEquals("all", in.vehicle);
        assertFalse(((CheckBox) home.findViewById(R.id.sheetYalaBInputs_box_bag)).isChecked());
        assertFalse(Device.screen(home).contains("KM"));
    }
}
