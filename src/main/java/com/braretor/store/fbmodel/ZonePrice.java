package com.braretor.store.fbmodel;

import java.util.List;
import java.util.Map;

/**
 * Distance price entry under Zone_Price/<storeId>/<code>: a price and the zones it covers. The code
 * (node key), the store id and the zone list are not stored; the reader fills them in.
 */
public class ZonePrice {

    public String price;
    public Map<String, String> zoneMap;
    public String code;
    public String storeId;
    public List<String> zoneList;

    public ZonePrice() {
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Map<String, String> getZoneMap() {
        return zoneMap;
    }

    public void setZoneMap(Map<String, String> zoneMap) {
        this.zoneMap = zoneMap;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public List<String> getZoneList() {
        return zoneList;
    }

    public void setZoneList(List<String> zoneList) {
        this.zoneList = zoneList;
    }
}
