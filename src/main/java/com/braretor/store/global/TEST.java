/*
 * One static method that takes an Android Context and returns without acting.
 */
package com.braretor.store.global;

import android.content.Context;

public class TEST {

	public static void test(Context c) {
	}
}
