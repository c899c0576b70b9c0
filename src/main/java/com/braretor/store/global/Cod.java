/*
 * Six int codes numbered 0 to 5 without gaps, so each value is distinct.
 */
package com.braretor.store.global;

public class Cod {
    public static final int ERROR_EMPTY_COD = 0;
    public static final int ERROR_LESS_COD = 1;
    public static final int ERROR_MORE_COD = 2;
    public static final int SUCCESS_COD = 3;
    public static final int AVATAR_COD = 4;
    public static final int OVERLAY_PERMISSION_RC = 5;
}
