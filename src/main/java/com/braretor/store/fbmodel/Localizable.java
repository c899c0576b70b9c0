/*
 * A two-language text holder with Arabic and English strings. It can be built from a JSONObject,
 * and its localized method picks the text to show for a context.
 */
package com.braretor.store.fbmodel;

import android.content.Context;

import com.braretor.store.global.Mtd;

import org.json.JSONObject;

public class Localizable {

    public String ar, en;

    public Localizable() {

    }

    public Localizable(String ar, String en) {
        this.ar = ar;
        this.en = en;
    }

    /**
     * Each key is read in its own try, so a missing en still lets ar load. An absent key leaves
     * its field null.
     */
    public Localizable(JSONObject jsonObject) {
        try {
            this.en = jsonObject.get("en").toString();
        } catch (Exception e) {

        }

        try {
            this.ar = jsonObject.get("ar").toString();
        } catch (Exception e) {

        }
    }

    public String getAr() {
        return ar;
    }

    public void setAr(String ar) {
        this.ar = ar;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    /**
     * Falls back to ar whenever Mtd.getName gives an empty string for this context.
     */
    public String localized(Context context) {
        if (!Mtd.getName(this, context).isEmpty()) {
            return Mtd.getName(this, context);
        } else {
            return getAr();
        }
    }
}
