/*
 * Links each supported printer brand to the exact manufacturer string the device reports.
 */
package com.braretor.store.posprinter;

public enum PosPrinter {
    imin("iMin Technology"),
    sunmi("SUNMI");

    public final String name;

    private PosPrinter(String name) {
        this.name = name;
    }
}
