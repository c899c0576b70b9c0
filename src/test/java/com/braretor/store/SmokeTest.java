package com.braretor.store;

import static org.junit.Assert.assertEquals;

import com.braretor.store.activity.SplashAV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launcherStarts() {
        assertEquals("Store", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        android.app.Activity a = Device.follow(Device.start(SplashAV.class, new android.content.Intent()), 500);
        System.out.println(a.getClass() + "\n" + Device.screen(a));
    }
}
