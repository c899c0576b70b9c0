/*
 * Converts Firestore order documents into the app's order models. toOfferatOrder builds an
 * OfferatOrder from a finished Task, flattening nested maps for the delivery address, restaurant
 * location and name, cart items and their options. parseOrder and parseTaskToOrder fill the
 * simpler Order model, one from a DocumentSnapshot and one from a Task, with the same
 * field-by-field checks. The methods share no state and may be called in any order. Each field is
 * copied only when its key is present, so absent keys leave the model's own defaults in place.
 */
package com.braretor.store.domain.mapper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.braretor.store.coordinate.CoordinateUtils;
import com.braretor.store.fbmodel.CartItem;
import com.braretor.store.fbmodel.CartOption;
import com.braretor.store.fbmodel.CmLatLng;
import com.braretor.store.fbmodel.DeliveryAddress;
import com.braretor.store.fbmodel.Localizable;
import com.braretor.store.fbmodel.OfferatOrder;
import com.braretor.store.fbmodel.Order;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Holds only static methods and one constant, so it is never instantiated to be used.
 */
public class OrderMapper {
    /**
     * Smallest number of characters kept when an item's totalWithDiscount text is shortened. The
     * real limit is the larger of this and the count of digits before the decimal point.
     */
    private static final int BILL_MAX_DIGITS = 5;

    // Map firestore data to offerat order model
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<OfferatOrder> toOfferatOrder(Task<DocumentSnapshot> task) {
        // The list always ends up with exactly one element, the order built below.
        List<OfferatOrder> dataList = new ArrayList<>();
        OfferatOrder orderData = new OfferatOrder();
        // The id is the document's own id; the document data has no "id" field.
        orderData.setId(task.getResult().getId());
        // A key whose value is null is skipped like a missing key. Any other value is turned into
        // text, so a stored number such as 12.5 becomes "12.5".
        Optional.ofNullable(task.getResult().get("areaId")).map(String::valueOf).ifPresent(orderData::setAreaId);
        Optional.ofNullable(task.getResult().get("branchArea")).map(String::valueOf).ifPresent(orderData::setBranchArea);
        Optional.ofNullable(task.getResult().get("extraPercentOnMenu")).map(String::valueOf).ifPresent(orderData::setExtraPercentOnMenu);
        Optional.ofNullable(task.getResult().get("appPercentFromOrder")).map(String::valueOf).ifPresent(orderData::setAppPercentFromOrder);
        Optional.ofNullable(task.getResult().get("customerName")).map(String::valueOf).ifPresent(orderData::setCustomerName);
        Optional.ofNullable(task.getResult().get("driverPhone")).map(String::valueOf).ifPresent(orderData::setDriverPhone);
        Optional.ofNullable(task.getResult().get("driverRating")).map(String::valueOf).ifPresent(orderData::setDriverRating);
        Optional.ofNullable(task.getResult().get("appPayment")).map(String::valueOf).ifPresent(orderData::setAppPayment);
        Optional.ofNullable(task.getResult().get("driverVehicle")).map(String::valueOf).ifPresent(orderData::setDriverVehicle);
        Optional.ofNullable(task.getResult().get("customerPayment")).map(String::valueOf).ifPresent(orderData::setCustomerPayment);
        Optional.ofNullable(task.getResult().get("driverId")).map(String::valueOf).ifPresent(orderData::setDriverId);
        // The value goes through its text form, so a Boolean true or the string "TRUE" gives true,
        // while a number such as 1 or any other text gives false.
        Optional.ofNullable(task.getResult().get("dev")).map(x -> Boolean.valueOf(String.valueOf(x))).ifPresent(orderData::setDev);
        Optional.ofNullable(task.getResult().get("paymentMethod")).map(String::valueOf).ifPresent(orderData::setPaymentMethod);
        Optional.ofNullable(task.getResult().get("customerPhone")).map(String::valueOf).ifPresent(orderData::setCustomerPhone);
        // Each date is read only when its key exists, so an order that never reached a stage keeps
        // that date unset.
        if (task.getResult().contains("dateConfirmed")) {
            orderData.setDateConfirmed(task.getResult().getDate("dateConfirmed"));
        }
        if (task.getResult().contains("datePrepared")) {
            orderData.setDatePrepared(task.getResult().getDate("datePrepared"));
        }
        if (task.getResult().contains("datePlaced")) {
            orderData.setDatePlaced(task.getResult().getDate("datePlaced"));
        }
        if (task.getResult().contains("datePicked")) {
            orderData.setDatePicked(task.getResult().getDate("datePicked"));
        }
        if (task.getResult().contains("dateCanceled")) {
            orderData.setDateCanceled(task.getResult().getDate("dateCanceled"));
        }
        if (task.getResult().contains("dateDelivered")) {
            orderData.setDateDelivered(task.getResult().getDate("dateDelivered"));
        }
        Optional.ofNullable(task.getResult().get("offeratCommission")).map(String::valueOf).ifPresent(orderData::setOfferatCommission);
        Optional.ofNullable(task.getResult().get("offeratHasTakenCommission")).map(x -> Boolean.valueOf(String.valueOf(x))).ifPresent(orderData::setOfferatHasTakenCommission);
        Optional.ofNullable(task.getResult().get("customerId")).map(String::valueOf).ifPresent(orderData::setCustomerId);

        // The delivery address is set whenever the key exists; an address with text but no
        // "latLng" key keeps its text and has no coordinates.
        if (task.getResult().contains("deliveryAddress")) {
            // Stored maps are read untyped, and values are turned into text with + "" as they are
            // copied.
            Map address = (Map<String, Object>) task.getResult().get("deliveryAddress");
            DeliveryAddress newAddress = new DeliveryAddress();
            // A key present with a null value still yields an empty DeliveryAddress rather than
            // none.
            if (address == null) {
                orderData.setDeliveryAddress(newAddress);
            } else {
                if (address.containsKey("address")) {
                    newAddress.setAddress(address.get("address") + "");
                }
                if (address.containsKey("autoAddress")) {
                    newAddress.setAutoAddress(address.get("autoAddress") + "");
                }
                if (address.containsKey("latLng")) {
                    Map latLng = (Map<String, String>) address.get("latLng");
                    if (latLng == null) {
                        // A "latLng" key holding null becomes the point (0.0, 0.0), not a missing
                        // point.
                        newAddress.setLatLng(new CmLatLng(0.0, 0.0));
                    } else {
                        // Latitude and longitude are each read from the same map with their own
                        // key.
                        double lat = CoordinateUtils.extractCoordinate(latLng, "lat");
                        double lng = CoordinateUtils.extractCoordinate(latLng, "lng");
                        newAddress.setLatLng(new CmLatLng(lat, lng));
                    }
                }
                orderData.setDeliveryAddress(newAddress);
            }

        }
        // The delivery, payment and restaurant fields below follow the same rule: copied as text
        // when present and non-null.
        Optional.ofNullable(task.getResult().get("deliveryDistance")).map(String::valueOf).ifPresent(orderData::setDeliveryDistance);
        Optional.ofNullable(task.getResult().get("deliveryDuration")).map(String::valueOf).ifPresent(orderData::setDeliveryDuration);
        Optional.ofNullable(task.getResult().get("deliveryFee")).map(String::valueOf).ifPresent(orderData::setDeliveryFee);
        Optional.ofNullable(task.getResult().get("driverPayment")).map(String::valueOf).ifPresent(orderData::setDriverPayment);
        Optional.ofNullable(task.getResult().get("numId")).map(String::valueOf).ifPresent(orderData::setNumId);
        Optional.ofNullable(task.getResult().get("offeratPercentFromCaptain")).map(String::valueOf).ifPresent(orderData::setOfferatPercentFromCaptain);
        Optional.ofNullable(task.getResult().get("offeratRestaurantId")).map(String::valueOf).ifPresent(orderData::setOfferatRestaurantId);
        Optional.ofNullable(task.getResult().get("orderSum")).map(String::valueOf).ifPresent(orderData::setOrderSum);
        // The stored key is read with its spelling as it stands and feeds orderSumBeforeDiscount.
        Optional.ofNullable(task.getResult().get("orderSumBeforDiscount")).map(String::valueOf).ifPresent(orderData::setOrderSumBeforeDiscount);
        Optional.ofNullable(task.getResult().get("os")).map(String::valueOf).ifPresent(orderData::setOs);
        Optional.ofNullable(task.getResult().get("prepareDuration")).map(String::valueOf).ifPresent(orderData::setPrepareDuration);
        // Parsed the same way as "dev", so only a true value or the text "true" in any case sets
        // printed.
        Optional.ofNullable(task.getResult().get("printed")).map(x -> Boolean.valueOf(String.valueOf(x))).ifPresent(orderData::setPrinted);
        Optional.ofNullable(task.getResult().get("restaurantImage")).map(String::valueOf).ifPresent(orderData::setRestaurantImage);

        // As with the delivery address, a null map gives (0.0, 0.0), while a missing key leaves
        // the restaurant location unset.
        if (task.getResult().contains("restaurantLatLng")) {
            Map latLng = (Map<String, String>) task.getResult().get("restaurantLatLng");
            double latVal = (latLng != null) ? CoordinateUtils.extractCoordinate(latLng, "lat") : 0.0;
            double lngVal = (latLng != null) ? CoordinateUtils.extractCoordinate(latLng, "lng") : 0.0;
            orderData.setRestaurantLatLng(new CmLatLng(latVal, lngVal));
        }

        // The name is built from both languages. A null map or a missing language leaves that part
        // as "", so a map holding only "ar" gives an empty English name.
        if (task.getResult().contains("restaurantName")) {
            String ar = "";
            String en = "";
            Map name = (Map<String, String>) task.getResult().get("restaurantName");
            if (name != null) {
                if (name.containsKey("ar")) {
                    ar = name.get("ar") + "";
                }
                if (name.containsKey("en")) {
                    en = name.get("en") + "";
                }
            }
            // Set whenever the key exists, even if both parts end up empty.
            orderData.setRestaurantName(new Localizable(ar,en));
        }
        // Payment, phone and status are text copies; a status stored as a number such as 3 becomes
        // "3".
        Optional.ofNullable(task.getResult().get("restaurantPayment")).map(String::valueOf).ifPresent(orderData::setRestaurantPayment);
        Optional.ofNullable(task.getResult().get("restaurantPhone")).map(String::valueOf).ifPresent(orderData::setRestaurantPhone);
        Optional.ofNullable(task.getResult().get("status")).map(String::valueOf).ifPresent(orderData::setStatus);

        // Totals and tax values stay as text here; no arithmetic is done on them.
        Optional.ofNullable(task.getResult().get("subTotal")).map(String::valueOf).ifPresent(orderData::setSubTotal);
        Optional.ofNullable(task.getResult().get("tdOrderId")).map(String::valueOf).ifPresent(orderData::setTdOrderId);
        Optional.ofNullable(task.getResult().get("tdRestaurantId")).map(String::valueOf).ifPresent(orderData::setTdRestaurantId);
        Optional.ofNullable(task.getResult().get("taxAmount")).map(String::valueOf).ifPresent(orderData::setTaxAmount);
        Optional.ofNullable(task.getResult().get("taxPercent")).map(String::valueOf).ifPresent(orderData::setTaxPercent);

        // Items are copied only when the key exists and holds a list. A null list leaves the
        // order's items unset rather than empty.
        if (task.getResult().contains("items")) {
            List<CartItem> itemsList = new ArrayList<>();
            List<Map<String, Object>> items = (List<Map<String, Object>>) task.getResult().get("items");
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    CartItem item = new CartItem();
                    // Name and description are reset to "" only when the entry has an "item" key.
                    // Without it, they keep whatever the new CartItem starts with.
                    if (items.get(i).containsKey("item")) {
                        Map itemDetail = (Map<String, String>) items.get(i).get("item");
                        item.setDesc("");
                        item.setName("");
                        if (itemDetail != null) {
                            if (itemDetail.containsKey("description")) {
                                // Only the Arabic ("ar") texts are copied into the cart item;
                                // other languages are ignored.
                                Map desc = (Map<String, String>) itemDetail.get("description");
                                if (desc != null) {
                                    if (desc.containsKey("ar")) {
                                        item.setDesc(desc.get("ar") + "");
                                    }
                                }
                            }
                            if (itemDetail.containsKey("name")) {
                                Map name = (Map<String, String>) itemDetail.get("name");
                                if (name != null) {
                                    if (name.containsKey("ar")) {
                                        item.setName(name.get("ar") + "");
                                    }
                                }
                            }
                        }
                    }
                    // A fresh list for each item keeps one item's options out of the next item.
                    List<CartOption> optionList = new ArrayList<>();
                    // Without an "options" key, addOptions is never called for this item. With a
                    // null value, it gets an empty list.
                    if (items.get(i).containsKey("options")) {
                        List<Map<String, Object>> itemOptions = (List<Map<String, Object>>) items.get(i).get("options");
                        // A null options value still gives the item an empty option list.
                        if (itemOptions == null) {
                            item.addOptions(optionList);
                        } else {
                            CartOption cartOption;
                            // Each option starts from quantity "1", price "0" and an empty name,
                            // so a missing key never carries over the previous option's value.
                            // optionId is never assigned, so every CartOption gets an empty id.
                            String optionId = "";
                            for (Map<String, Object> optionObj : itemOptions) {
                                String name = "";
                                String quantity = "1";
                                String price = "0";
                                if (optionObj.containsKey("quantity")) {
                                    quantity = optionObj.get("quantity") + "";
                                }
                                if (optionObj.containsKey("price")) {
                                    price = optionObj.get("price") + "";
                                }
                                if (optionObj.containsKey("option")) {
                                    Map optionData = (Map<String, String>) optionObj.get("option");
                                    if (optionData != null) {
                                        if (optionData.containsKey("name")) {
                                            Map nameOfOption = (Map<String, String>) optionData.get("name");
                                            // The name stays empty when the "name" entry has no
                                            // "ar", or when "option" or "name" is absent.
                                            if (nameOfOption != null && nameOfOption.containsKey("ar")) {
                                                name = nameOfOption.get("ar") + "";
                                            } else {
                                                name = "";
                                            }
                                        }
                                    }
                                }
                                // Options are kept in the stored order, one CartOption per map.
                                cartOption = new CartOption(optionId, name, quantity, price);
                                optionList.add(cartOption);
                            }
                            item.addOptions(optionList);
                        }
                    }
                    // The stored "quantity" becomes the item's amount; these four fields stay
                    // unset when missing or null.
                    Optional.ofNullable(items.get(i).get("note")).map(String::valueOf).ifPresent(item::setNote);
                    Optional.ofNullable(items.get(i).get("quantity")).map(String::valueOf).ifPresent(item::setAmount);
                    Optional.ofNullable(items.get(i).get("price")).map(String::valueOf).ifPresent(item::setPrice);
                    Optional.ofNullable(items.get(i).get("totalPrice")).map(String::valueOf).ifPresent(item::setTotalPrice);
                    // A missing or null value defaults to "0.0", which is already within the
                    // limit.
                    String totalWithDiscount = Optional.ofNullable(items.get(i).get("totalWithDiscount")).
                            map(String::valueOf).orElse("0.0");

                    // The truncation cuts characters, not decimal places. "123.456" becomes
                    // "123.4" and "12345.67" becomes "12345". The integer part is never cut, so
                    // "123456" stays and "123456.7" becomes "123456". The "0.0" default used when
                    // the field is absent is never cut.
                    int maxLength = Math.max(BILL_MAX_DIGITS, totalWithDiscount.contains(".") ? totalWithDiscount.indexOf('.') : totalWithDiscount.length());
                    // For "12.3456", the point is at index 2, so the limit is max(5, 2) = 5 and
                    // the text becomes "12.34".
                    if (totalWithDiscount.length() > maxLength) {
                        totalWithDiscount = totalWithDiscount.substring(0, maxLength);
                    }
                    item.setTotalWithDiscount(totalWithDiscount);
                    // Every entry of the list becomes one CartItem, even if none of its keys are
                    // present.
                    itemsList.add(item);
                }
                orderData.setItems(itemsList);
            }
        }
        // "total" is read last but does not depend on anything above; each field is read
        // separately.
        Optional.ofNullable(task.getResult().get("total")).map(String::valueOf).ifPresent(orderData::setTotal);
        dataList.add(orderData);
        return dataList;
    }

    /**
     * Fills an Order from a single snapshot. Fields that are missing, or that fail to parse in the
     * guarded blocks, are simply left unset.
     */
    public static Order parseOrder(final DocumentSnapshot document) {
        Order order = new Order();
        // A snapshot with no data yields an empty Order without even its id.
        if (document.getData() == null) {
            return order;
        }
        // The id comes from the document itself, not from its fields.
        order.setOrderId(document.getId());

        //Bill Image
        if (document.contains("billImage")) {
            order.setBillImage(document.getString("billImage"));
        }

        //Bill Number
        if (document.contains("billNumber")) {
            order.setBillNumber(document.getString("billNumber"));
        }
        //Branch Area
        if (document.contains("branchArea")) {
            order.setBranchArea(document.getString("branchArea"));
        }

        //Branch Id
        if (document.contains("branchId")) {
            order.setBranchId(document.getString("branchId"));
        }

        //Branch Name
        String name = "";
        // Any exception while reading the branch name is swallowed, which leaves the branch name
        // unset.
        try {
            if (document.contains("branchName")) {
                Object branchName = document.get("branchName");
                // The name may be stored as plain text or as a language map. From a map, only "ar"
                // is used, and a map without "ar" gives "".
                if (branchName instanceof String) {
                    name = branchName + "";
                } else if (branchName instanceof Map) {
                    Map<String, String> map = (Map<String, String>) branchName;
                    if (map.containsKey("ar")) {
                        name = map.get("ar");
                    }
                } else {
                    // Any other type, including a null value, sets an empty name.
                    name = "";
                }
                order.setBranchName(name);
            }
        } catch (Exception ignored) {
        }

        //Buyer Region Id
        if (document.contains("buyerRegionId")) {
            order.setBuyerRegionId(document.getString("buyerRegionId"));
        }

        //Buyer Region Name
        if (document.contains("buyerRegionName")) {
            order.setBuyerRegionName(document.getString("buyerRegionName"));
        }

        //Area Id
        if (document.contains("customerAreaId")) {
            order.setCustomerAreaId(document.getString("customerAreaId"));
        }

        //Area Name
        if (document.contains("customerAreaName")) {
            order.setCustomerAreaName(document.getString("customerAreaName"));
        }

        //Customer Name
        if (document.contains("customerName")) {
            order.setCustomerName(document.getString("customerName"));
        }

        //Customer Phone
        if (document.contains("customerPhone")) {
            order.setCustomerPhone(document.getString("customerPhone"));
        }

        //driver Id
        if (document.contains("driverId")) {
            order.setDriverId(document.getString("driverId"));
        }

        //End Time
        if (document.contains("endTime")) {
            try {
                // requireNonNull turns a null timestamp into an exception that the catch swallows.
                // A present but null endTime therefore leaves the end time unset instead of
                // calling toDate on null.
                order.setEndTime(Objects.requireNonNull(document.getTimestamp("endTime")).toDate());
            } catch (Exception ignored) {
            }
        }

        //Level
        if (document.contains("level")) {
            order.setLevel(document.getString("level"));
        }

        //Numeric Order Id
        if (document.contains("numericOrderId")) {
            order.setNumericOrderId(document.getString("numericOrderId"));
        }

        //Is Offerat
        if (document.contains("offerat")) {
            // Comparing against Boolean.TRUE maps a null value to false instead of failing on
            // unboxing.
            order.setOfferat((Boolean.TRUE.equals(document.getBoolean("offerat"))));
        }

        //Order Rank
        if (document.contains("orderRank")) {
            order.setOrderRank(document.getString("orderRank"));
        }

        //Order Type
        if (document.contains("orderType")) {
            order.setOrderType(document.getString("orderType"));
        }

        //PickTime
        if (document.contains("pickTime")) {
            try {
                // Same guard as endTime: a null pickTime leaves the pick time unset.
                order.setPickTime(Objects.requireNonNull(document.getTimestamp("pickTime")).toDate());
            } catch (Exception ignored) {
            }
        }

        //Restaurant Name
        name = "";
        if (document.contains("restaurantName")) {
            Object resObj = document.get("restaurantName");
            // Text is used as is. A map uses its non-null "ar" value, or "" without one.
            if (resObj instanceof String) {
                name = (String) resObj;
            } else if (resObj instanceof Map) {
                Map<String, String> map = (Map<String, String>) resObj;
                if (map.get("ar") != null) {
                    name += map.get("ar");
                }
            } else {
                // Other types fall back to their toString, and a null value gives a null name,
                // unlike the branch name above, which becomes "".
                name = resObj != null ? resObj.toString() : null;
            }
            order.setRestaurantName(name);
        }

        //Restaurant Rank Off
        if (document.contains("restaurantRankOff")) {
            // As with "offerat", an absent or null flag never turns on restaurantRankOff.
            order.setRestaurantRankOff((Boolean.TRUE.equals(document.getBoolean("restaurantRankOff"))));
        }

        //StartTime
        if (document.contains("startTime")) {
            try {
                // Same guard as endTime: a null startTime leaves the start time unset.
                order.setStartTime(Objects.requireNonNull(document.getTimestamp("startTime")).toDate());
            } catch (Exception ignored) {
            }
        }

        //Status
        if (document.contains("status")) {
            // Status and store id are turned into text with + "", so numeric values are accepted
            // too.
            order.setStatus(document.get("status") + "");
        }

        //Store Id
        if (document.contains("storeId")) {
            order.setStoreId(document.get("storeId") + "");
        }

        //Store Address
        try {
            // Any failure here leaves the store location unset. That includes a null map, which
            // fails on containsKey, and a coordinate that is not a number.
            if (document.contains("storeLatLng")) {
                Map<String, Object> address = (Map<String, Object>) document.get("storeLatLng");
                Double lat = 0.0;
                Double lng = 0.0;
                // A coordinate that is missing or null falls back to 0.0. A value of 33.5 stored
                // as a number or as the text "33.5" parses the same.
                lat = address.containsKey("lat") && address.get("lat") != null ? Double.parseDouble(address.get("lat") + "") : lat;
                lng = address.containsKey("lng") && address.get("lng") != null ? Double.parseDouble(address.get("lng") + "") : lng;
                CmLatLng latLng = new CmLatLng(lat, lng);
                order.setStoreLatLng(latLng);
            }
        } catch (Exception ignored) {
        }

        //Tariff
        if (document.contains("tariff")) {
            // Tariff, vehicle and yalaType accept any stored type and keep its text form.
            order.setTariff(document.get("tariff") + "");
        }

        //Vehicle
        if (document.contains("vehicle")) {
            order.setVehicle(document.get("vehicle") + "");
        }

        //Watched
        if (document.contains("watched")) {
            // Only a stored true sets watched.
            order.setWatched((Boolean.TRUE.equals(document.getBoolean("watched"))));
        }

        //YalaType
        if (document.contains("yalaType")) {
            order.setYalaType(document.get("yalaType") + "");
        }


        //task
        if (document.contains("task")) {
            // task is always set, with "" when the key is absent, so callers get a non-null value.
            order.setTask(document.get("task") + "");
        } else {
            order.setTask("");
        }

        //isOfferatCommissionOrder
        if (document.contains("isOfferatCommissionOrder")) {
            // Absent gives null, while present but null gives false. This lets callers tell "not a
            // commission order" apart from "never recorded".
            order.setIsOfferatCommissionOrder((Boolean.TRUE.equals(document.getBoolean("isOfferatCommissionOrder"))));
        } else {
            order.setIsOfferatCommissionOrder(null);
        }

        //offeratCommissionValueToBeDeductedOnComplete
        if (document.contains("offeratCommissionValueToBeDeductedOnComplete")) {
            // Also explicitly null when absent, matching the flag above.
            order.setOfferatCommissionValueToBeDeductedOnComplete(document.getString("offeratCommissionValueToBeDeductedOnComplete"));
        } else {
            order.setOfferatCommissionValueToBeDeductedOnComplete(null);
        }
        return order;
    }


/// For Task
    public static Order parseTaskToOrder(Task<DocumentSnapshot> task) {
        Order order = new Order();
        // Only a null result returns early. A snapshot for a missing document still gets its id,
        // then finds no keys, so only task, the commission flag and the commission value are set.
        if (task.getResult() == null) {
            return order;
        }
        order.setOrderId(task.getResult().getId());

        //Bill Image
        if (task.getResult().contains("billImage")) {
            order.setBillImage(task.getResult().getString("billImage"));
        }

        //Bill Number
        if (task.getResult().contains("billNumber")) {
            order.setBillNumber(task.getResult().getString("billNumber"));
        }
        //Branch Area
        if (task.getResult().contains("branchArea")) {
            order.setBranchArea(task.getResult().getString("branchArea"));
        }

        //Branch Id
        if (task.getResult().contains("branchId")) {
            order.setBranchId(task.getResult().getString("branchId"));
        }

        //Branch Name
        String name = "";
        try {
            if (task.getResult().contains("branchName")) {
                Object branchName = task.getResult().get("branchName");
                // Text is used as is, and a map uses its non-null "ar" value or gives "". Other
                // types become their toString and null stays null, unlike parseOrder, which uses
                // "" for both.
                if (branchName instanceof String) {
                    name = (String) branchName;
                } else if (branchName instanceof Map) {
                    Map<String, String> map = (Map<String, String>) branchName;
                    if (map.get("ar") != null) {
                        name += map.get("ar");
                    }
                } else {
                    name = branchName != null ? branchName.toString() : null;
                }
                order.setBranchName(name); 
            }
        } catch (Exception ignored) {
        }

        //Buyer Region Id
        if (task.getResult().contains("buyerRegionId")) {
            order.setBuyerRegionId(task.getResult().getString("buyerRegionId"));
        }

        //Buyer Region Name
        if (task.getResult().contains("buyerRegionName")) {
            order.setBuyerRegionName(task.getResult().getString("buyerRegionName"));
        }

        //Area Id
        if (task.getResult().contains("customerAreaId")) {
            order.setCustomerAreaId(task.getResult().getString("customerAreaId"));
        }

        //Area Name
        if (task.getResult().contains("customerAreaName")) {
            order.setCustomerAreaName(task.getResult().getString("customerAreaName"));
        }

        //Customer Name
        if (task.getResult().contains("customerName")) {
            order.setCustomerName(task.getResult().getString("customerName"));
        }

        //driver Id
        if (task.getResult().contains("driverId")) {
            order.setDriverId(task.getResult().getString("driverId"));
        }

        //End Time
        if (task.getResult().contains("endTime")) {
            try {
                order.setEndTime(Objects.requireNonNull(task.getResult().getTimestamp("endTime")).toDate());
            } catch (Exception ignored) {
            }
        }

        //Level
        if (task.getResult().contains("level")) {
            order.setLevel(task.getResult().getString("level"));
        }

        //Numeric Order Id
        if (task.getResult().contains("numericOrderId")) {
            order.setNumericOrderId(task.getResult().getString("numericOrderId"));
        }

        //Is Offerat
        if (task.getResult().contains("offerat")) {
            order.setOfferat((Boolean.TRUE.equals(task.getResult().getBoolean("offerat"))));
        }

        //Order Rank
        if (task.getResult().contains("orderRank")) {
            order.setOrderRank(task.getResult().getString("orderRank"));
        }

        //Order Type
        if (task.getResult().contains("orderType")) {
            order.setOrderType(task.getResult().getString("orderType"));
        }

        //PickTime
        if (task.getResult().contains("pickTime")) {
            try {
                order.setPickTime(Objects.requireNonNull(task.getResult().getTimestamp("pickTime")).toDate());
            } catch (Exception ignored) {
            }
        }

        //Restaurant Name
        name = "";
        if (task.getResult().contains("restaurantName")) {
            Object resObj = task.getResult().get("restaurantName");
            if (resObj instanceof String) {
                name = (String) resObj;
            } else if (resObj instanceof Map) {
                Map<String, String> map = (Map<String, String>) resObj;
                if (map.get("ar") != null) {
                    name += map.get("ar");
                }
            } else {
                name = resObj != null ? resObj.toString() : null;
            }
            order.setRestaurantName(name);
        }

        //Restaurant Rank Off
        if (task.getResult().contains("restaurantRankOff")) {
            order.setRestaurantRankOff((Boolean.TRUE.equals(task.getResult().getBoolean("restaurantRankOff"))));
        }

        //StartTime
        if (task.getResult().contains("startTime")) {
            try {
                order.setStartTime(Objects.requireNonNull(task.getResult().getTimestamp("startTime")).toDate());
            } catch (Exception ignored) {
            }
        }

        //Status
        if (task.getResult().contains("status")) {
            order.setStatus(task.getResult().get("status") + "");
        }

        //Store Id
        if (task.getResult().contains("storeId")) {
            order.setStoreId(task.getResult().get("storeId") + "");
        }

        //Store Address
        try {
            if (task.getResult().contains("storeLatLng")) {
                Map<String, Object> address = (Map<String, Object>) task.getResult().get("storeLatLng");
                Double lat = 0.0;
                Double lng = 0.0;
                // There is no null check on the coordinate values here. A null "lat" becomes the
                // text "null", fails to parse and is swallowed below, so the whole store location
                // stays unset. parseOrder would use 0.0 for that coordinate instead.
                lat = address.containsKey("lat") ? Double.parseDouble(address.get("lat") + "") : lat;
                lng = address.containsKey("lng") ? Double.parseDouble(address.get("lng") + "") : lng;
                CmLatLng latLng = new CmLatLng(lat,lng);
                order.setStoreLatLng(latLng);
            }
        } catch (Exception ignored) {
        }

        //Tariff
        if (task.getResult().contains("tariff")) {
            order.setTariff(task.getResult().get("tariff") + "");
        }

        //Vehicle
        if (task.getResult().contains("vehicle")) {
            order.setVehicle(task.getResult().get("vehicle") + "");
        }

        //Watched
        if (task.getResult().contains("watched")) {
            order.setWatched((Boolean.TRUE.equals(task.getResult().getBoolean("watched"))));
        }

        //YalaType
        if (task.getResult().contains("yalaType")) {
            order.setYalaType(task.getResult().get("yalaType") + "");
        }


        //task
        if (task.getResult().contains("task")) {
            // As in parseOrder, task, the commission flag and the commission value are written
            // whether or not their keys exist.
            order.setTask(task.getResult().get("task") + "");
        } else {
            order.setTask("");
        }

        //isOfferatCommissionOrder
        if (task.getResult().contains("isOfferatCommissionOrder")) {
            order.setIsOfferatCommissionOrder((Boolean.TRUE.equals(task.getResult().getBoolean("isOfferatCommissionOrder"))));
        } else {
            order.setIsOfferatCommissionOrder(null);
        }

        //offeratCommissionValueToBeDeductedOnComplete
        if (task.getResult().contains("offeratCommissionValueToBeDeductedOnComplete")) {
            order.setOfferatCommissionValueToBeDeductedOnComplete(task.getResult().getString("offeratCommissionValueToBeDeductedOnComplete"));
        } else {
            order.setOfferatCommissionValueToBeDeductedOnComplete(null);
        }

        // The Order is returned even when only a few keys were found; no field is required.
        return order;
    }

}
