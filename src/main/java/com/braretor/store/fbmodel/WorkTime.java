package com.braretor.store.fbmodel;

/**
 * Opening-hours record of a restaurant (OfferatRestaurant.worktime). The app reads none of its
 * fields, so nothing is mapped; a stored worktime value must therefore be an object.
 */
public class WorkTime {

    public WorkTime() {
    }
}
