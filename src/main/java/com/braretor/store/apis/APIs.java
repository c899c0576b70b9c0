/*
 * Wraps each remote call the store makes as a static method that builds a full request URL by
 * string concatenation, creates an ApiService from RetrofitClient for the matching base URL, and
 * enqueues an asynchronous GET or PUT. Endpoint path segments come from APIsNames constant names,
 * so renaming a constant changes the URL that is called. Cloud-function calls add the shared
 * credentials and current user id through apiParams. No method returns a value or blocks: results
 * reach callers only through ApiListener, Listener_apiAddOrder or Listener_apiCreateOrder, invoked
 * from Retrofit's callback.
 */
package com.braretor.store.apis;

import android.net.Uri;
import android.text.TextUtils;

import com.braretor.store.debug.DEBUG;
import com.braretor.store.remote.RetrofitClient;
import com.braretor.store.utils.Auth;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public class APIs {
	public static final String my_username = "YOUR_API_USERNAME";
	public static final String my_password = "YOUR_API_PASSWORD";
	/**
	 * Read once when the class loads, so setting the system property later has no effect; it must
	 * end with "/" because endpoint names are appended directly after it.
	 */
	private static final String CLOUD_FUNCTIONS_BASE_URL = System.getProperty("store.cloud_functions_url", "https://us-central1-YOUR_PROJECT_ID.cloudfunctions.net/");


	/**
	 * Each constant's name() is appended verbatim as the endpoint path, so constant spelling and
	 * case must match the server routes exactly.
	 */
	public enum APIsNames {
		apiCancelOrder, apiCreateOrder, apiAddOrder, apiUpdateOfOrderStatus, availability, SendMessage
	}

	private static final String MENU_ITEM_BASE_URL = System.getProperty("store.menu_api_url", "https://menu-api.example/api/v1/items/");


	public interface ApiService {
		@GET
		Call<String> getPath(@Url String url);
		@PUT
		Call<String> putPath(@Url String url);
	}

	/**
	 * onFailure may receive a server-supplied message, a fixed text, or a Throwable message, which
	 * can be null.
	 */
	public interface ApiListener {
		public void onSuccess(String msg);

		public void onFailure(String msg);
	}

	private static String apiParams() {
		// The result starts with "&", so it must follow a query that is already opened with "?";
		// Auth.uID() is read on every call, so the id reflects the user signed in at request time.
		return "&apiUsername=" + my_username + "&apiPassword=" + my_password + "&apiUserId=" + Auth.uID();
	}


	/********************************************************************************************************
	 * ************************* Toggle Menu Item ************************************************************
	 ********************************************************************************************************/

	public static void apiToggleMenuItem(String itemName, ApiListener listener) {
		// Build the full URL
		String pathUrl = MENU_ITEM_BASE_URL + APIsNames.availability.name() + "/" + Uri.encode(itemName);


		// The client is created for MENU_ITEM_BASE_URL, but the PUT goes to pathUrl; for itemName
		// "Chicken Wrap" this is the base plus "availability/Chicken%20Wrap", because Uri.encode
		// escapes the space.
		ApiService apiService = RetrofitClient.getClient(MENU_ITEM_BASE_URL).create(ApiService.class);
		Call<String> call = apiService.putPath(pathUrl);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				// Success is judged by the HTTP status alone; the response body is never read.
				if (response.isSuccessful()) {
					listener.onSuccess("Successful");
				} else {
					listener.onFailure("Error Pleas Try Again");
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// Reached for network errors or when the response cannot be converted, not for
				// non-2xx statuses.
				listener.onFailure(t.getMessage());
			}
		});
	}

	/********************************************************************************************************
	 * ************************* OTP SMS *****************************************************************
	 ********************************************************************************************************/

	public static void sendOTPSMS(String code, String phone, ApiListener listener) {
		// Unlike the class constants, this property is read again on every call.
		String BASE_URL = System.getProperty("store.sms_url", "https://josms.net/");
		String SenderId = "YOUR_SENDER_ID";
		String AccName = "YOUR_ACCOUNT_NAME";
		String AccPass = "YOUR_ACCOUNT_PASSWORD";



		String pathUrl = BASE_URL + "SMSServices/Clients/Prof/RestSingleSMS_General/SendSMS" ;




		// Create query parameters
		pathUrl += "?senderid=" + SenderId;
		// Uri.encode escapes characters such as a leading "+" in the phone number, which would
		// otherwise be read as a space in the query.
		pathUrl += "&numbers=" + Uri.encode(phone);
		pathUrl += "&accname=" + AccName;
		pathUrl += "&AccPass=" + AccPass;
		pathUrl += "&msg=" + code;

		ApiService apiService = RetrofitClient.getClient(BASE_URL).create(ApiService.class);
		Call<String> call = apiService.getPath(pathUrl);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				// As with the menu toggle, only the HTTP status decides the outcome; the
				// provider's body is ignored.
				if (response.isSuccessful()) {
					listener.onSuccess("Otp Send");
				} else {
					listener.onFailure("Otp Not Send");
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				listener.onFailure(t.getMessage());
			}
		});
	}

	/******************************************************************************************************
	 * ********************************** Cancel Order API ***************************************************
	 ******************************************************************************************************/

	public static void apiCancelOrder(String orderId, ApiListener listener) {
		// Credentials are sent twice, as username/password here and as apiUsername/apiPassword
		// from apiParams, and the user id goes both as restaurantId and apiUserId.
		String params = "?username=" + my_username +
				"&password=" + my_password +
				"&orderId=" + orderId +
				"&restaurantId=" + Auth.uID() +
				apiParams();

		String pathUrl = CLOUD_FUNCTIONS_BASE_URL + APIsNames.apiCancelOrder.name() + params;

		ApiService apiService = RetrofitClient.getClient(CLOUD_FUNCTIONS_BASE_URL).create(ApiService.class);
		Call<String> call = apiService.getPath(pathUrl);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if (response.isSuccessful()) {
					try {
						// A 2xx body must be JSON containing "message" and a boolean
						// "isSuccessful"; "message" is read first, so a body without it fails even
						// when isSuccessful is true.
						JSONObject jo = new JSONObject(response.body());
						String message = jo.getString("message");
						if (jo.getBoolean("isSuccessful")) {


							listener.onSuccess(message);
						} else {
							listener.onFailure(message);
						}


					} catch (Exception ex) {

						// "1" marks a parse failure on a 2xx response; "0" below marks one on an
						// error response, which lets callers tell the two apart.
						listener.onFailure("Error happened. 1");
					}
				} else {


					try {
						// The error body is expected to be JSON with an "error" field; a null
						// errorBody or non-JSON text throws and falls to the generic message.
						String error = new JSONObject(response.errorBody().string()).getString("error");
						listener.onFailure(error);
					} catch (Exception ex) {

						listener.onFailure("Error happened. 0");
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

				listener.onFailure(t.getMessage());
			}
		});
	}


	/******************************************************************************************************
	 * ********************************** API Update Order Status ***************************************************
	 ******************************************************************************************************/

	public static void updateOfferatOrderStatus(String status, String orderId, String prepareDuration, Listener_apiAddOrder listener) {
		// Values are concatenated without encoding and no apiParams are added; for status "ready",
		// orderId "A1" and prepareDuration "15", the query is
		// "?orderId=A1&status=ready&prepareDuration=15".
		String orderIdSegment = "?orderId=" + orderId;
		String statusSegment = "&status=" + status;
		String prepareDurationSegment = "&prepareDuration=" + prepareDuration;

		String pathUrl = CLOUD_FUNCTIONS_BASE_URL + APIsNames.apiUpdateOfOrderStatus.name() + orderIdSegment + statusSegment + prepareDurationSegment;

		ApiService apiService = RetrofitClient.getClient(CLOUD_FUNCTIONS_BASE_URL).create(ApiService.class);
		Call<String> call = apiService.getPath(pathUrl);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if (response.isSuccessful()) {
					// The raw body is passed on unparsed, so callers must interpret it; it may be
					// null.
					listener.onDone(response.body());
				} else {
					listener.onFailed("not done");
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

				listener.onFailed(t.getMessage());
			}
		});

	}


	/**
	 * Shared by updateOfferatOrderStatus and apiAddOrder; onDone receives a single string, which
	 * is either the raw body or the "result" field depending on the caller.
	 */
	public interface Listener_apiAddOrder {
		void onDone(String result);

		void onFailed(String msg);
	}

	/******************************************************************************************************
	 * ********************************** Add Order API ***************************************************
	 ******************************************************************************************************/
	public static void apiAddOrder(String tdOrderId, String orderSize, boolean sameDriver, Listener_apiAddOrder listener) {
		String pathUrl = CLOUD_FUNCTIONS_BASE_URL + APIsNames.apiAddOrder.name();
		pathUrl += "?tdOrderId=" + tdOrderId;
		pathUrl += "&orderSize=" + orderSize;
		// String concatenation turns the boolean into "true" or "false" in the query.
		pathUrl += "&sameDriver=" + sameDriver;
		pathUrl += apiParams();

		ApiService apiService = RetrofitClient.getClient(CLOUD_FUNCTIONS_BASE_URL).create(ApiService.class);
		Call<String> call = apiService.getPath(pathUrl);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if (response.isSuccessful()) {
					try {
						JSONObject res = new JSONObject(response.body());
						// A non-empty "error" field wins even on a 2xx status and returns early;
						// an empty "error" falls through to the normal checks.
						if (res.has("error")) {
							String error = res.getString("error");
							if (!TextUtils.isEmpty(error)) {
								listener.onFailed(error);
								return;
							}
						}

						// All three keys must be present; the two arrays must parse as JSONArray
						// or the exception path reports its message, but only "result" reaches the
						// listener.
						if (res.has("tdOrdersIds") && res.has("tdOrdersNumIds") && res.has("result")) {
							JSONArray tdOrdersIds = res.getJSONArray("tdOrdersIds");
							JSONArray tdOrderNumIds = res.getJSONArray("tdOrdersNumIds");
							String result = res.getString("result");
							listener.onDone(result);
						} else {
							listener.onFailed("not done");
						}
					} catch (Exception e) {

						listener.onFailed(e.getMessage());
					}
				} else {
					try {
						String error = new JSONObject(response.errorBody().string()).getString("error");
						listener.onFailed(error);
					} catch (Exception ex) {

						// ex.getMessage() can be null here, so listeners should not assume a
						// non-null message.
						listener.onFailed(ex.getMessage());
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

				listener.onFailed(t.getMessage());
			}
		});
	}


	public interface Listener_apiCreateOrder {
		void onDone(String orderId, String orderNumId, String result);

		void onFailed(String msg);
	}

	/******************************************************************************************************
	 * ********************************** Create Order API ***************************************************
	 ******************************************************************************************************/
	public static void apiCreateOrder(String myBranchId, String myRestId, String myVehicle, String buyerRegionIdRes, String buyerRegionNameRes, Listener_apiCreateOrder listener) {
		String pathUrl = CLOUD_FUNCTIONS_BASE_URL + APIsNames.apiCreateOrder.name();
		pathUrl += "?username=" + my_username;
		pathUrl += "&password=" + my_password;
		pathUrl += "&branchId=" + myBranchId;
		pathUrl += "&restaurantId=" + myRestId;
		pathUrl += "&vehicle=" + myVehicle;
		pathUrl += "&buyerRegionIdRes=" + buyerRegionIdRes;
		pathUrl += "&buyerRegionNameRes=" + buyerRegionNameRes;

		// apiParams goes last because it begins with "&" and needs the "?" opened above.
		pathUrl += apiParams();
		// Log only the endpoint; the full URL carries credentials
		DEBUG.log("pathUrl", CLOUD_FUNCTIONS_BASE_URL + APIsNames.apiCreateOrder.name());
		ApiService apiService = RetrofitClient.getClient(CLOUD_FUNCTIONS_BASE_URL).create(ApiService.class);
		Call<String> call = apiService.getPath(pathUrl);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if (response.isSuccessful()) {
					try {
						JSONObject res = new JSONObject(response.body());

						// All three keys are required; getString converts numeric ids to their
						// string form, so a numeric orderNumId such as 42 arrives as "42".
						if (res.has("result") && res.has("orderId") && res.has("orderNumId")) {
							String orderId = res.getString("orderId");
							String orderNumId = res.getString("orderNumId");
							String result = res.getString("result");
							listener.onDone(orderId, orderNumId, result);
						} else {
							listener.onFailed("order not created");
						}
					} catch (Exception e) {

						listener.onFailed(e.getMessage());
					}
				} else {
					try {
						String error = new JSONObject(response.errorBody().string()).getString("error");
						listener.onFailed(error);
					} catch (Exception ex) {

						listener.onFailed(ex.getMessage());
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

				listener.onFailed(t.getMessage());
			}
		});
	}


}
