/*
 * Shared constants: string keys and labels, plus two integer labels, 0 and 1, that pair with the
 * yala_a_method key.
 */
package com.braretor.store.config;

public class Config {

    public static final String yala_a_method_KEY = "yala_a_method";
    public static final int yala_a_method_old_LABEL = 0;
    public static final int yala_a_method_new_LABEL = 1;

    public static final String cross_search_b_to_a = "CrossSearchBToA";
    public static final String tracking_LABEL = "tracking";

}
