package com.braretor.store.fbmodel;

/**
 * Account record read from the Restaurant node (stores) and the Captain node (drivers), and kept
 * in the Paper cache as the signed-in store. The id is the node key: it is not stored under the
 * node but copied in by whoever reads it. Property names come from the getters, setters and
 * is-methods, so block, kitchen, seenAd, tied and customerAreaRequired are stored under those
 * names.
 */
public class User {

    /**
     * Stored field names used in queries and single-field writes; name() is the key.
     */
    public enum KEYS {
        phone,
        seenAd
    }

    public String id;
    public String name;
    public String phone;
    public String email;
    public String avatar;
    /**
     * Work area id of the store or driver; "all" means every area.
     */
    public String area;
    public String province;
    public String rank;
    /**
     * Captain category of a driver, "A" or "B" (Cst.captain_category_a/b).
     */
    public String category;
    /**
     * Category of captains a store may hire through Yala B.
     */
    public String captainCategory;
    /**
     * Driver vehicle size, "small" (car) or "big".
     */
    public String driverType;
    /**
     * Id of the restaurant a tied driver belongs to; empty for a free driver.
     */
    public String tiedRestaurantId;
    public CmLatLng location;
    public boolean block;
    public boolean kitchen;
    public boolean seenAd;
    public boolean tied;
    public boolean customerAreaRequired;

    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCaptainCategory() {
        return captainCategory;
    }

    public void setCaptainCategory(String captainCategory) {
        this.captainCategory = captainCategory;
    }

    public String getDriverType() {
        return driverType;
    }

    public void setDriverType(String driverType) {
        this.driverType = driverType;
    }

    public String getTiedRestaurantId() {
        return tiedRestaurantId;
    }

    public void setTiedRestaurantId(String tiedRestaurantId) {
        this.tiedRestaurantId = tiedRestaurantId;
    }

    public CmLatLng getLocation() {
        return location;
    }

    public void setLocation(CmLatLng location) {
        this.location = location;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isKitchen() {
        return kitchen;
    }

    public void setKitchen(boolean kitchen) {
        this.kitchen = kitchen;
    }

    public boolean isSeenAd() {
        return seenAd;
    }

    public void setSeenAd(boolean seenAd) {
        this.seenAd = seenAd;
    }

    public boolean isTied() {
        return tied;
    }

    public void setTied(boolean tied) {
        this.tied = tied;
    }

    public boolean isCustomerAreaRequired() {
        return customerAreaRequired;
    }

    public void setCustomerAreaRequired(boolean customerAreaRequired) {
        this.customerAreaRequired = customerAreaRequired;
    }
}
