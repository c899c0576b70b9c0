// Stand-in for the Printooth Bluetooth-printer library (a Kotlin object): init keeps the application context; nothing else is used.
package com.mazenrashed.printooth;

import android.content.Context;

public final class Printooth {
    public static final Printooth INSTANCE = new Printooth();

    private Context context;

    private Printooth() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
