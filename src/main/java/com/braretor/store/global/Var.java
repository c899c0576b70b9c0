/*
 * Two static AlertDialog slots shared app-wide, null until assigned.
 */
package com.braretor.store.global;

import androidx.appcompat.app.AlertDialog;

public class Var {
    public static AlertDialog mAlert, mAlertLoading;
}
