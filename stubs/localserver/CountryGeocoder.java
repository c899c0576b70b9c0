// Stand-in for the device's geocoder (Robolectric has none): a shadow of android.location.Geocoder, registered in robolectric.properties, that finds a point's country from the areas of the countries that OperatingCountries names, with no address lines.
package localserver;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class CountryGeocoder {

    /** Country codes and their areas (latitude range, then longitude range); the first area holding the point wins. */
    private static final String[] CODES = {"JO", "EG", "TR"};
    private static final double[][] AREAS = {
            {29.18, 33.38, 34.95, 39.30},
            {21.99, 31.67, 24.70, 36.90},
            {35.81, 42.11, 25.66, 44.82},
    };

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        for (int i = 0; i < AREAS.length; i++) {
            double[] area = AREAS[i];
            if (latitude >= area[0] && latitude <= area[1] && longitude >= area[2] && longitude <= area[3]) {
                Address address = new Address(Locale.ROOT);
                address.setCountryCode(CODES[i]);
                return Collections.singletonList(address);
            }
        }
        return Collections.emptyList();
    }
}
