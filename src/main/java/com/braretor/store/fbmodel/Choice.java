package com.braretor.store.fbmodel;

import java.util.List;
import java.util.Map;

/**
 * A choice group of a meal, stored in the list Food.choices. type is "single" or "multi";
 * maxSelect is the typed limit for "multi". nested maps the adapter position of another choice to
 * the position of the item in it that this choice hangs under; null means not nested.
 */
public class Choice {

    public String id;
    public Localizable name;
    public String type;
    public String maxSelect;
    public Color color;
    public List<ChoiceItem> items;
    public Map<String, String> nested;
    public boolean hide;

    public Choice() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Localizable getName() {
        return name;
    }

    public void setName(Localizable name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMaxSelect() {
        return maxSelect;
    }

    public void setMaxSelect(String maxSelect) {
        this.maxSelect = maxSelect;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public List<ChoiceItem> getItems() {
        return items;
    }

    public void setItems(List<ChoiceItem> items) {
        this.items = items;
    }

    public Map<String, String> getNested() {
        return nested;
    }

    public void setNested(Map<String, String> nested) {
        this.nested = nested;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
