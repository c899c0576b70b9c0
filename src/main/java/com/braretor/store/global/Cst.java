/*
 * Shared constants for the app: database node and field names, message payload keys, request
 * codes, durations, limits and a few fixed values. Every final member is a compile-time constant
 * except baseUrl, AMMAN_LATLNG and NOTIFICATION_VIBRATION, which are computed when the class
 * loads. Compile-time constants are copied into the classes that use them, so a change here takes
 * effect only after those classes are recompiled too. Two members, the ring_that strings, are not
 * final.
 */
package com.braretor.store.global;

import com.google.android.gms.maps.model.LatLng;

public class Cst {
    /**
     * Read once at class load from the system property store.maps_url, falling back to the fixed
     * maps host; setting the property afterwards has no effect on this value.
     */
    public static final String baseUrl = System.getProperty("store.maps_url", "https://maps.googleapis.com");
    public static final String AUTH_KEY_FCM = "YOUR_FCM_SERVER_KEY";
    /**
     * Joining keys with this forms a nested database path: "a" + FB_SLASH + "b" gives "a/b".
     */
    public static final String FB_SLASH = "/";
    public static final String LOG = "MYLOG";
    public static final String CURRENT_YALA_B_INPUTS = "CURRENT_YALA_B_INPUTS";
    public static final int ERROR_ITEM_TYPE = 12;
    public static final String yala_customer_call_LABEL = "yala_customer_call";
    public static final String yala_customer_approval_LABEL = "yala_customer_approval";
    public static final String yala_a_new_method_order_created_LABEL = "yala_a_new_method_order_created";
    public static final String order_COL = "Order";
    public static final String store_LABEL = "store";
    public static final String potential_order_COL = "PotentialOrder";
    public static final String yala_a_new_method_order_COL = "YalaANewMethodOrder";
    public static final String captain_TBL = "Captain";
    public static final String yala_customer_call_TBL = "YalaCustomerCall";
    /**
     * The customer calling duration below is four times this one: 40000 / 10000 = 4.
     */
    public static final long YALA_A_NEW_METHOD_CALLBACK_DURATION = 10000;
    public static final long YALA_CUSTOMER_CALLING_DURATION = 40000;
    public static final String _0_LABEL = "0";
    public static final String restaurant_contact_LABEL = "restaurantContact";
    public static final String driver_name_LABEL = "driver_name";
    /**
     * "order" here and "Order" in order_COL differ only in case; database keys are case-sensitive,
     * so they name different children.
     */
    public static final String order_LABEL = "order";
    public static final String lat_LABEL = "lat";
    public static final String lng_LABEL = "lng";
    /**
     * The largest six-digit number, so any non-negative ID up to this bound prints in at most six
     * digits.
     */
    public static final int MAX_NUMERIC_ORDER_ID = 999999;
    public static final String _1_LABEL = "1";
    public static final String phone_LABEL = "phone";
    public static final String all_LABEL = "all";
    /**
     * Map zoom levels as floats; the location zoom sits 4 levels below the maximum, 22 - 18.
     */
    public static final float ZOOM_LOCATION = 18f;
    public static final float MAX_ZOOM = 22f;
    public static final String protected_alert_LABEL = "protected_alert";
    /**
     * This code and the other request codes here (354, 75, 988, 464) are distinct, so a result
     * handler can tell which request returned by its code alone.
     */
    public static final int OVERLAY_PERMISSION_REQUEST_CODE = 734;
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 354;
    public static final String CALL_ADMIN_SHEET_TAG = "CALL_ADMIN_SHEET_TAG";
    public static final String LOCATING_SHEET_TAG = "LOCATING_SHEET_TAG";
    public static final int CAR_REQUEST_CODE = 75;
    /**
     * Not final, unlike the constants around them: any code may reassign these two at runtime and
     * all readers then see the new value, and they are read from this class rather than copied
     * into callers.
     */
    public static String ring_that_new_LBL = "ring_that_new";
    public static String ring_that_canceled_LBL = "ring_that_canceled";
    public static final String refresh_orders_LBL = "refresh_orders";
    /**
     * These values equal _1_LABEL and _0_LABEL, so comparing against either name gives the same
     * result.
     */
    public static final String YALA_TYPE_CUSTOMER = "1";
    public static final String YALA_TYPE_YALA = "0";
    public static final String yala_LABEL = "yala";
    public static final String top_delivery_yala_customer_LABEL = "top_delivery_yala_customer";
    public static final String other_id_LABEL = "other_id";
    public static final String title_LABEL = "title";
    public static final String body_LABEL = "body";
    public static final String store_name_LABEL = "store_name";
    public static final String order_nom_LABEL = "order_nom";
    public static final String user_id_LABEL = "user_id";
    public static final String receiver_id_LABEL = "receiver_id";
    public static final String driver_decline_LABEL = "driver_decline";
    public static final String driver_accept_LABEL = "driver_accept";
    public static final String order_type_LABEL = "orderType";
    public static final String driver_LABEL = "driver";
    public static final String sender_type_LABEL = "sender_type";
    /**
     * Not the same key as store_name_LABEL ("store_name"); the two spellings name different
     * children.
     */
    public static final String STORE_NAME_LABEL = "StoreName";
    public static final String NOTE_LABEL = "note";
    public static final String restaurant_LABEL = "restaurant";
    public static final String meal_SBL = "Meal";
    public static final String driver_order_COL = "Driver_Order";
    public static final String car_location_TBL = "Car_Location";
    public static final String van_location_TBL = "Van_Location";
    public static final String zone_price_TBL = "Zone_Price";
    public static final String order_chat_TBL = "Order_Chat";
    public static final String book_driver_TBL = "BookDriver";
    public static final String distribute_driver_TBL = "DistributeDriver";
    public static final String priority_drivers_COL = "PriorityDrivers";
    public static final String driving_price_TBL = "DrivingPrice";
    /**
     * Both category names share one declaration, and each is final.
     */
    public static final String captain_category_a = "A", captain_category_b = "B";
    public static final String company_ratio_TBL = "CompanyRatio";
    public static final String captain_amount_COL = "CaptainAmount";
    public static final String captain_last_order_COL = "CaptainLastOrder";
    public static final String captain_uptime_COL = "CaptainUptime";
    public static final String restaurant_TBL = "Restaurant";
    public static final String event_COL = "Event";
    public static final String user_rating_TBL = "User_Rating";
    public static final String DRIVERS_RATING_COL = "DriversRating";
    public static final String cuisine_COL = "Cuisine";
    public static final String province_COL = "Province";
    public static final String menu_COL = "Menu";
    public static final String STORE_ID_LABEL = "StoreId";
    public static final String numeric_order_id_COL = "NumericOrderID";
    public static final String restaurant_yala_system_COL = "RestaurantYalaSystem";
    public static final String administration_TBL = "Administration";
    public static final String DIRECTIONS_DRIVING_MODE = "driving";
    public static final String user_LABEL = "user";
    public static final double DEFAULT_MAX_SEARCH_RADIUS = 3.5;
    public static final double CROSS_B_TO_A_RADIUS = 5.0;
    /**
     * Dividing metres by this gives kilometres; for example 3500 / 1000 = 3.5, the same number as
     * DEFAULT_MAX_SEARCH_RADIUS.
     */
    public static final double KILO_METRE_IN_METRES = 1000;
    /**
     * 0.250 is exactly representable as a double, so this constant carries no rounding error of
     * its own.
     */
    public static final double MINIMUM_CAPTAIN_AMOUNT_TO_ORDERING = 0.250;
    public static final String new_meals_category_LABEL = "new_meals_category";
    public static final String ids_LABEL = "ids";
    public static final String PAPER_ORDER_IDS = "orderIds";
    public static final String sender_id_LABEL = "sender_id";
    public static final String amount = "amount";
    public static final String customer_address_LABEL = "customer_address";
    public static final String DRIVER_PHONE_LABEL = "driverPhone";
    public static final String user_table_LABEL = "user_table";
    public static final String distance_LABEL = "distance";
    public static final int DAY_HOUR_START = 6;
    public static final String COPY_LABEL = "Copied Text";
    public static final String ENGLISH_CODE = "en";
    public static final String ARABIC_CODE = "ar";
    public static final String AREA_LBL = "area";
    /**
     * AREA_LBL above also holds "area", so either constant yields the same key.
     */
    public static final String area_LABEL = "area";
    /**
     * Includes a space on each side: "a" + separator + "b" gives "a // b".
     */
    public static final String separator = " // ";
    public static final String on_LABEL = "on";
    public static final String off_LABEL = "off";
    public static final String true_LABEL = "true";
    public static final String big_LABEL = "big";
    public static final String small_LABEL = "small";
    public static final String completed_LABEL = "completed";
    public static final String canceled_LABEL = "canceled";
    public static final String created_LABEL = "created";
    public static final String shipping_LABEL = "shipping";
    public static final String top_delivery_LABEL = "top_delivery";
    public static final String multi_LABEL = "multi";
    public static final String bike_LABEL = "bike";
    public static final String car_LABEL = "car";
    public static final String order_value_LABEL = "orderValue";
    public static final String signed_LABEL = "signed";
    public static final String online_LABEL = "online";
    public static final String ntf_type_LABEL = "ntf_type";
    public static final String huawei_LABEL = "huawei";
    public static final String level_LABEL = "level";
    public static final String block_LABEL = "block";
    public static final String name_LABEL = "name";
    public static final String fav_LABEL = "fav";
    public static final String branch_TBL = "Branch";
    public static final String branch_tariff_TBL = "BranchTariff";
    public static final String branch_name_LABEL = "branch_name";
    public static final String branch_latlng_LABEL = "branch_latlng";
    public static final String branch_LABEL = "branch";
    public static final String convert_order_LABEL = "convert_order";
    public static final String shipment_picked = "shipment_picked";
    public static final double ERROR_DOUBLE_VALUE = -5555.555;
    /**
     * Built once when the class loads; LatLng fields are final, so sharing this one instance
     * cannot change its coordinates.
     */
    public static final LatLng AMMAN_LATLNG = new LatLng(31.972785,35.938752);
    public static final long MINUTE_IN_MILLIS = 1000;
    public static final int PHONE_VERIFICATION_CODE_LENGTH = 6;
    public static final String message_LABEL = "message";
    public static final String active_id_TBL = "ActiveId";
    public static final String app_version_TBL = "AppVersion";
    public static final String device_info_TBL = "Device_Info";
    /**
     * final fixes only the array reference: any caller can still overwrite its four elements, and
     * every later user sees that change.
     */
    public static final long[] NOTIFICATION_VIBRATION = new long[]{500, 500, 500, 500};
    public static final String delivery_price_LABEL = "deliveryPrice";
    public static final String TIMESTAMP_LABEL = "timestamp";
    public static final String text_LABEL = "text";
    public static final String record_LABEL = "record";
    public static final String topic_LBL = "topic";
    public static final String job_id_LABEL = "jobId";
    public static final String restaurant_id_LABEL = "restaurant_id";
    public static final String new_offerat_order_LBL = "newOfferatOrder";
    public static final String offerat_order_id_LBL = "offeratOrderID";
    public static final String JD = "JD";
    public static final String KM = "KM";
    /**
     * "storeId" here and "StoreId" in STORE_ID_LABEL differ only in case; database keys are
     * case-sensitive, so the two name different children.
     */
    public static final String store_id_LABEL = "storeId";
    public static final String single_LABEL = "single";
    public static final String RATING_LABEL = "rating";
    public static final String is_LABEL = "is";
    public static final String foods_subCOL = "foods";
    public static final String categories_subCOL = "categories";
    public static final String date_placed_LABEL = "datePlaced";
    /**
     * "driverName" differs from driver_name_LABEL's "driver_name", so the two are separate keys.
     */
    public static final String DRIVER_NAME_LABEL = "driverName";
    public static final int GPS_REQUEST_CODE = 988;
    /**
     * Same strings as _0_LABEL and _1_LABEL; a value that matches one constant of a pair also
     * matches the other.
     */
    public static final String status_0_LABEL = "0";
    public static final String status_1_LABEL = "1";
    public static final String date_LABEL = "date";
    public static final String start_time_LABEL = "startTime";
    public static final long FRACTION_BETWEEN_KILOS_CALLED = 4000;
    public static final String DRIVER_ID_LABEL = "driverId";
    public static final String call_id_LABEL = "call_id";
    public static final String t_LBL = "t";
    public static final String a_LBL = "a";
    public static final String b_LBL = "b";
    public static final String email_LABEL = "email";
    public static final int CODEC_PHONE_LENGTH = 13;
    public static final String DRIVERS_RATING_FEEDBACK_COL = "DriversRatingFeedback";
    /**
     * Adding the leading 0 gives full lengths of 10 for this constant and 11 for the next.
     */
    public static final int JORDAN_PHONE_NOM_LENGTH_WITHOUT_0 = 9;
    public static final int EGYPT_PHONE_NOM_LENGTH_WITHOUT_0 = 10;
    public static final String RATE_LABEL = "rate";
    public static final String RATE_COUNT_LABEL = "ratingCount";
    /**
     * Carries its own leading dot, so it is appended directly: "x" + JPG gives "x.jpg".
     */
    public static final String JPG = ".jpg";
    /**
     * A non-ASCII literal; the source must be compiled as UTF-8 or this text is corrupted.
     */
    public static final String DINAR_AR = "دينار";
    public static final String offerat_hub_TBL = "OfferatHub";
    public static final String otp_url_contents_FKEY = "OTPUrlContents";
    public static final String yala_b_pending_TBL = "YalaBPending";
    public static final String customer_app_SBL = "CustomerApp";
    public static final String config_TBL = "Config";
    public static final String radius_LABEL = "radius";
    public static final String auto_start_LABEL = "auto_start";
    /**
     * "companyRatio" differs only in case from company_ratio_TBL's "CompanyRatio", so the two are
     * distinct keys.
     */
    public static final String company_ratio_LABEL = "companyRatio";
    public static final String restaurants_statement_COL = "RestaurantsStatement";
    public static final String server_time_TBL = "ServerTime";
    public static final String area_id_LBL = "areaId";
    public static final String area_name_LBL = "areaName";
    /**
     * Together with STORE_NAME_MAX_LENGTH this gives the store name length bounds, 2 and 30.
     */
    public static final int STORE_NAME_MIN_LENGTH = 2;
    public static final int STORE_NAME_MAX_LENGTH = 30;
    public static final int CALL_REQUEST_CODE = 464;
    public static final String EVENT_ID_PRESS_YALA = "EVENT_ID_PRESS_YALA";
    public static final String EVENT_ID_YALA_CUSTOMER_BUSY = "EVENT_ID_YALA_CUSTOMER_BUSY";
    public static final String offerat_LABEL = "offerat";
    public static final String offerat_canceled_LABEL = "offerat_canceled";
    public static final String offerat_orders_COL = "OfferatOrders";
    public static final String offerat_restaurants_COL = "OfferatRestaurants";
    public static final String CANCEL_REASON_LBL = "cancel_reason";

    public static final String ORDER_ID_LABEL = "order_id";
    /**
     * name() of the single constant returns exactly "subscribed_topics", so renaming it changes
     * any string derived from it.
     */
    public enum STATES{
        subscribed_topics
    }
}
