package com.braretor.store.utils.loading;

/**
 * One state of a background job as posted to observers, with the value it concerns (for example
 * the order id that was rated); the value is null where a state has none.
 */
public class LoadingStatus {

    public enum Status {
        NONE,
        LOADING,
        SUCCESS,
        UPDATING,
        ERROR
    }

    private final String value;
    private final Status status;

    public LoadingStatus(String value, Status status) {
        this.value = value;
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }
}
