/*
 * Two ID and name string pairs, each value equal to its own constant's name.
 */
package com.braretor.store.global;

public class Chnl {
    public final static String NEW_TASK_CHANNEL_ID = "NEW_TASK_CHANNEL_ID";
    public final static String NEW_TASK_CHANNEL_NAME = "NEW_TASK_CHANNEL_NAME";
    public final static String OFFERAT_CANCELED_CHANNEL_ID = "OFFERAT_CANCELED_CHANNEL_ID";
    public final static String OFFERAT_CANCELED_CHANNEL_NAME = "OFFERAT_CANCELED_CHANNEL_NAME";
}
