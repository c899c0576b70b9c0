/*
 * Holds a device push token with its area id, and builds the map used to store a new token record,
 * which adds a timestamp set by the server.
 */
package com.braretor.store.ntf;

import com.google.firebase.firestore.FieldValue;

import java.util.HashMap;
import java.util.Map;

public class Token {

    /**
     * The constant names are the map keys, so renaming a constant renames the stored field; date
     * exists only as a key, not as a field.
     */
    public enum Keys{
        token,
        areaId,
        date,
    }

    public String token;
    public String areaId;

    public Token(){}

    public Token(String token, String areaId) {
        this.token = token;
        this.areaId = areaId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public static Map<String, Object> newOne(String token, String areaId) {
        Map<String, Object> data = new HashMap();
        data.put(Keys.token.name(), token);
        data.put(Keys.areaId.name(), areaId);
        // FieldValue.serverTimestamp() is a Firestore sentinel, so the stored date comes from the
        // server clock at write time, not the device clock.
        data.put(Keys.date.name(), FieldValue.serverTimestamp());
        return data;
    }
}
