/*
 * Application subclass that sets up process-wide services once in onCreate: local storage,
 * Firebase with offline caching for two references, printer services, and the shared-preferences
 * manager. It then starts an asynchronous fetch of cancellation reasons and stores a successful
 * result in shared preferences under a fixed key. A static getter exposes the instance to the rest
 * of the app.
 */
package com.braretor.store.app;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.imin.printer.PrinterHelper;
import com.mazenrashed.printooth.Printooth;
import com.braretor.store.cancellation_reasons.CancellationReasons;
import com.braretor.store.cancellation_reasons.FetchCancellationListener;
import com.braretor.store.cancellation_reasons.model.CancellationReasonModel;
import com.braretor.store.data.shareprefrence.SharedPrefManager;
import com.braretor.store.global.Firebase;
import com.braretor.store.posprinter.sunmi.SunmiPrinterHP;

import io.paperdb.Paper;

import java.util.List;

public class app extends Application {
    private static app instance;
    private SharedPrefManager sharedPref;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes outside the main dex can be
        // loaded by the initialization below.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(this);

        FirebaseApp.initializeApp(this); // ابدأ الفايربيز


        Printooth.INSTANCE.init(this);

        // تمكين التخزين المؤقت (Persistence)
        Firebase.buyer_region_REF.keepSynced(true);
        Firebase.work_area_REF.keepSynced(true);
        // getInstance() returns null until this assignment, so code running earlier in onCreate
        // must not call it.
        instance = this;
        SunmiPrinterHP.getInstance().initSunmiPrinterService(this);
        PrinterHelper.getInstance().initPrinterService(this);
        // sharedPref has to be set before fetchCancellationReasons, because the success callback
        // writes through it.
        sharedPref = SharedPrefManager.getInstance(this);
        fetchCancellationReasons();


    }


    public static app getInstance() {
        return instance;
    }


    private void fetchCancellationReasons() {
        CancellationReasons cr = new CancellationReasons();
        // The fetch is asynchronous; on failure, including an empty result, nothing is written, so
        // any previously stored list stays in place.
        cr.fetchCancellationReasons(new FetchCancellationListener() {
            @Override
            public void onSuccess(List<CancellationReasonModel> Listcancellationreasons) {
                saveCancellationReasonShPref(Listcancellationreasons);
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private void saveCancellationReasonShPref(List<CancellationReasonModel> Listcancellationreasons) {
        // Other code reading the reasons must use the same "cancellation_reasons" key.
        sharedPref.saveList("cancellation_reasons", Listcancellationreasons);
    }

}
