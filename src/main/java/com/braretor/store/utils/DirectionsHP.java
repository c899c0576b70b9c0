/*
 * Asks the Google Directions web service for a route between two points and reports the distance
 * of the first route's first leg through IFaceDouble. The request URL is built by concatenation
 * from the travel mode, both coordinates and a key from string resources. It is sent
 * asynchronously through Mtd.getGoogleApi(), and the JSON reply is parsed in the callback.
 */
package com.braretor.store.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.braretor.store.R;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Mtd;
import com.braretor.store.iface.IFaceDouble;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DirectionsHP {

    public static void getDistance(LatLng sourceLatLng, LatLng destinationLatLng, String mode, final Context context, final IFaceDouble listener) {
        // Each coordinate is written with Java's default double formatting; for example, latitude
        // 31.5 and longitude 34.4 give "origin=31.5,34.4".
        String strOrigin = "origin=" + sourceLatLng.latitude + "," + sourceLatLng.longitude;
        String strDest = "destination=" + destinationLatLng.latitude + "," + destinationLatLng.longitude;

        String url = Cst.baseUrl + "/maps/api/directions/json?mode=" + mode + "&transit_routing_preference=less_driving&force&" +
                strOrigin + "&" + strDest + "&key=" + context.getString(R.string.google_maps_key);

        Mtd.getGoogleApi().getPath(url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // unsuccessful responses carry no body
                if (response.body() == null) {
                    listener.onFailure(response.message());
                    return;
                }
                try {
                    // Only routes[0].legs[0].distance.value is read. A reply with no routes or no
                    // legs makes the JSONException path report a failure rather than calling
                    // onEmpty. The value is fetched as a string and then parsed to a double.
                    String value = new JSONObject(response.body()).getJSONArray("routes")
                            .getJSONObject(0)
                            .getJSONArray("legs")
                            .getJSONObject(0)
                            .getJSONObject("distance")
                            .getString("value");
                    if (!TextUtils.isEmpty(value)) {
                        listener.onSuccess(Double.parseDouble(value));
                    } else {
                        listener.onEmpty();
                    }
                } catch (JSONException e) {
                    listener.onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                listener.onFailure(t.getMessage());
            }
        });
    }
}
