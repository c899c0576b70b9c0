package com.braretor.store.fbmodel;

/**
 * Colour picked for a menu choice (Choice.color). The app only passes it along, so no field is
 * mapped; a stored color value must therefore be an object.
 */
public class Color {

    public Color() {
    }
}
