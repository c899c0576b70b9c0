// Stand-in for the Printooth Bluetooth-printer library (a Kotlin object): only init is used, and it has nothing to set up.
package com.mazenrashed.printooth;

import android.content.Context;

public final class Printooth {
    public static final Printooth INSTANCE = new Printooth();

    private Printooth() {
    }

    public void init(Context context) {
    }
}
