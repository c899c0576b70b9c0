package com.braretor.store.fbmodel;

/**
 * AppVersion/store/<versionName>: whether this installed version may run (on) and the message
 * shown when it may not.
 */
public class AppVersion {

    public boolean on;
    public String message;

    public AppVersion() {
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
