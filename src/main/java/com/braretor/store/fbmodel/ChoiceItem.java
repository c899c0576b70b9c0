package com.braretor.store.fbmodel;

/**
 * One entry of a menu choice group, stored inside Food.choices. The price is the text the store
 * typed; hide keeps the entry on the menu but out of sight.
 */
public class ChoiceItem {

    public Localizable name;
    public String price;
    public boolean hide;

    public ChoiceItem() {
    }

    public Localizable getName() {
        return name;
    }

    public void setName(Localizable name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
