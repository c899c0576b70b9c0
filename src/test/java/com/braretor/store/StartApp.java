/*
 * Runs the whole app once under Robolectric, starting it the way a launcher tap would. It first
 * starts the local servers, registers Picasso's content provider, grants notification and location
 * permissions and fixes the ANDROID_ID, all before any activity exists. When the start.restaurant
 * property is set, a restaurant is signed in through HomeData. It then resolves the launcher
 * activity from the package manager, starts it and lets Device.follow carry on from it. The screen
 * it ends on is printed and saved as target/start.png.
 */
package com.braretor.store;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import localserver.LocalServers;

/**
 * The start: Robolectric hosts the app as a device would, on the stand-ins seeded from stubs/seed.
 * -Dstart.restaurant=ID starts with that restaurant signed in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServers.start();
        // The provider is set up under this authority before the first activity starts, so it is
        // in place for any image loading during startup.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.braretor.store.com.squareup.picasso");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A fixed ANDROID_ID, so any device record the app writes lands under the same id on every
        // run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String restaurant = System.getProperty("start.restaurant");
        // Unset or empty means the app starts signed out.
        if (restaurant != null && !restaurant.isEmpty()) {
            HomeData.signIn(restaurant);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first launcher match and throws if the manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // 1500 is handed to Device.follow as is. Whatever activity it returns is the one printed
        // and captured, which need not be the launcher activity.
        Activity shown = Device.follow(Device.start(main, launcher), 1500);
        System.out.println("=== " + shown.getClass().getSimpleName() + " ===\n" + Device.screen(shown));
        File png = new File("target/start.png");
        Device.png(shown, png);
        System.out.println("=== screenshot: " + png.getAbsolutePath());
    }
}
