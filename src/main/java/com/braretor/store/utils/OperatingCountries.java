/*
 * Decides whether a map position lies in a country the store operates in. getOperatingCountries
 * reads a map of country keys to boolean flags from the database and returns the enabled keys
 * lower-cased. getCountryCodeFromLatLng reverse-geocodes a position to a lower-cased ISO country
 * code. isCountryValidToOrder chains the two, loading the list first and then geocoding, and
 * reports true only when the code is in the list. Lower-casing both sides lets a key stored as
 * "EG" match a geocoded "EG".
 */
package com.braretor.store.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.braretor.store.global.Mtd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OperatingCountries {

  public static final String operating_countries_FBKEY = "OperatingCountries";


  /**
   * These constants are upper case, while the lists and codes produced below are lower case, so
   * compare them case-insensitively.
   */
  public static final String EGYPT_COUNTRY_CODE = "EG";
  public static final String EGYPT_COUNTRY_PHONE_CODE = "+20";
  public static final String JORDAN_COUNTRY_CODE = "JO";
  public static final String JORDAN_COUNTRY_PHONE_CODE = "+962";
  public static final String TURKEY_COUNTRY_CODE = "TR";
  public static final String TURKEY_COUNTRY_PHONE_CODE = "+90";


  public interface OperatingCountriesListener {
    void onResult(List<String> operatingCountries);
  }

  public interface CountryListener {
    void onResult(String countryCode);
  }

  /**
   * Loads the lower-cased codes of the countries enabled in the database.
   */
  public static void getOperatingCountries(final OperatingCountriesListener listener) {

    Mtd.db().child("Administration")
        .child(operating_countries_FBKEY).get()
        .addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
          @Override
          public void onComplete(@NonNull Task<DataSnapshot> task) {

            List<String> countries_ = new ArrayList<>();

            // A failed read or a snapshot rejected by Mtd.isThisDsOk still calls the listener,
            // with an empty list.
            if (task.isSuccessful() && Mtd.isThisDsOk(task.getResult())) {

              for (DataSnapshot ds : task.getResult().getChildren()) {

                // Each child is keyed by country code with a boolean value; children set to false
                // are left out.
                boolean valid = ds.getValue(Boolean.class);

                if (valid) {
                  String cc = ds.getKey().toString().trim();
                  cc = cc.toLowerCase();
                  countries_.add(cc);
                }

              }

            }

            listener.onResult(countries_);

          }
        });

  }


  /**
   * Geocoder.getFromLocation blocks the calling thread, so the listener is called before this
   * method returns.
   */
  public static void getCountryCodeFromLatLng(LatLng latLng, Context context, final CountryListener listener) {

    String countryCode = null;
    try {

      //The Locale class is used to identify a specific language and region.
      Geocoder geocoder = new Geocoder(context, new Locale("ar"));
      List<Address> addressList = geocoder.getFromLocation(
          latLng.latitude,
          latLng.longitude,
          1);
      // When the geocoder finds nothing, the empty list makes get(0) throw, and the catch below
      // leaves countryCode null, which is what the listener receives.
      Address address = addressList.get(0);

      countryCode = address.getCountryCode().trim();
      countryCode = countryCode.toLowerCase();

    } catch (Exception ignored) {
    }

    listener.onResult(countryCode);

  }


  public interface CountryValidToOrderListener {
    void onResult(boolean countryValidToOrder);
  }

  public static void isCountryValidToOrder(final LatLng latLng, final Context context, final CountryValidToOrderListener listener) {

    OperatingCountries.getOperatingCountries(new OperatingCountriesListener() {
      @Override
      public void onResult(List<String> operatingCountries) {

        // An empty list means no country is enabled, so the answer is false without geocoding.
        if (operatingCountries != null && operatingCountries.size() > 0) {

          OperatingCountries.getCountryCodeFromLatLng(latLng, context, new CountryListener() {
            @Override
            public void onResult(String countryCode) {

              boolean validCountryOrder = false;

              // A null code, from failed geocoding, counts as not allowed.
              if (TextUtils.isEmpty(countryCode)) {
                listener.onResult(false);
                return;
              }

              if (operatingCountries.contains(countryCode)) {
                validCountryOrder = true;
              } else {
                listener.onResult(false);
                return;
              }

              listener.onResult(validCountryOrder);

            }
          });

        } else {
          listener.onResult(false);
        }

      }
    });


  }

}
