/*
 * Runs the app's startup checks in sequence and then hands off to login or sign-out handling. The
 * first run starts from the notification-permission callback in onCreate, and later resumes re-run
 * it. A run checks Google Play Services, then network connectivity, then a one-shot database read
 * of the store version record. If that record is switched on, it resolves the restaurant user and
 * branches on the signed-in state. A second chain (overlay permission, then auto-start settings,
 * then a Huawei notice) ends by calling continueOpening, which repeats the connectivity and
 * version checks. Two Paper flags, "auto_start" and "protected_alert", stop the auto-start and
 * Huawei prompts from appearing again.
 */
package com.braretor.store.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.braretor.store.R;
import com.braretor.store.fbmodel.AppVersion;
import com.braretor.store.fbmodel.User;
import com.braretor.store.global.Cod;
import com.braretor.store.global.Mtd;
import com.braretor.store.global.Perm;
import com.braretor.store.utils.AppVersionHelper;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.GooglePlayServices;
import com.braretor.store.utils.SignOut;

import java.util.List;

import io.paperdb.Paper;

public class SplashAV extends AppCompatActivity {

    /**
     * Set by the first onResume so that only later resumes trigger run(); the first pass is
     * started from the permission listener in onCreate instead.
     */
    private boolean isOnResumeCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.av_splash);

        // The listener calls run() whatever isGranted holds, so a denied permission does not block
        // startup.
        Perm.askNotificationPermissions(this, new Perm.Listener() {
            @Override
            public void onListened(boolean isGranted, String permission) {
                run();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume comes right after onCreate while the permission request is pending;
        // returning here keeps run() from starting a second time at once. Later resumes, such as
        // coming back from a settings screen, re-run the full check chain.
        if (!isOnResumeCalled) {
            isOnResumeCalled = true;
            return;
        }
        this.run();
    }

    private void run() {
        // When Play Services is unsupported, only the update dialog is shown and nothing else
        // proceeds until the next resume.
        if (GooglePlayServices.isGooglePlayServicesSupported(this)) {
            continueOpening();
        } else {
            GooglePlayServices.showUpdateGooglePlayServicesDialog(this);
        }
    }

    private void continueOpening() {

        // With no connection the activity just shows a toast and stays put; the next onResume
        // retries.
        if (!Mtd.isConnected(this)) {
            Mtd.toast(R.string.check_your_internet_connection, this);
            return;
        }

        checkVersion();
    }

    private void afterVersion() {
        if (Auth.isSignedIn()) {
            new SignOut(this, true).query();
        } else {
            AvLauncher.launchLoginAV(this);
        }

    }

    private void checkVersion() {

        // An empty version string cannot address a database node, so the whole task stack is
        // closed instead.
        final String version = Mtd.getAppVersion(this);

        if (TextUtils.isEmpty(version)) {
            Mtd.toast(R.string.missid_info, this);
            finishAffinity();
            return;
        }

        // Reads AppVersion/store/<installed version> once; for example, version "1.4" reads
        // AppVersion/store/1.4. Neither callback calls back into checkVersion.
        Mtd.db()
                .child("AppVersion")
                .child("store")
                .child(version)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (Mtd.isThisDsOk(dataSnapshot)) {
                            AppVersion value = dataSnapshot.getValue(AppVersion.class);
                            // Only a present record whose isOn() is true lets startup continue to
                            // the user lookup; any other record shows the update dialog with its
                            // message.
                            if (value != null && value.isOn()) {
                                getRestaurantUser();
                            } else {
                                AppVersionHelper.showUpdateVersionDialog(value.getMessage(), SplashAV.this);
                            }
                        } else {
                            // A snapshot that fails Mtd.isThisDsOk, such as a version with no
                            // node, ends the app the same way as a read error.
                            Mtd.toast(R.string.missid_info, SplashAV.this);
                            finishAffinity();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Mtd.toast(R.string.onFailure, SplashAV.this);
                        finishAffinity();
                    }
                });
    }

    private void getRestaurantUser() {

        // Picks the id in this order: with no cached user, the Firebase auth UID; with a cached
        // user, its own id if non-empty, else the auth UID if non-empty. A cached user with id ""
        // and auth UID "u1" resolves to "u1".
        String cuid = null;
        if (Auth.getCurrentUser() == null) {
            cuid = Auth.firebaseAuthUID();
        } else {
            if (!TextUtils.isEmpty(Auth.getCurrentUser().getId())) {
                cuid = Auth.getCurrentUser().getId();
            } else if (!TextUtils.isEmpty(Auth.firebaseAuthUID())) {
                cuid = Auth.firebaseAuthUID();
            }
        }

        if (!TextUtils.isEmpty(cuid)) {
            Mtd.db()
                    .child("Restaurant")
                    .child(cuid)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DataSnapshot> task) {
                            // A failed read only shows a toast; no navigation happens, so the
                            // splash stays until the next resume runs the chain again.
                            if (task.isSuccessful()) {
                                if (Mtd.isThisDsOk(task.getResult())) {
                                    User value = task.getResult().getValue(User.class);
                                    final String key = task.getResult().getKey();
                                    // The snapshot key, which is cuid, is copied into the user's
                                    // id before the user is cached, so afterVersion sees a
                                    // complete current user.
                                    if (Mtd.isThisRestaurantOk(value)) {
                                        value.setId(key);
                                        Auth.setCurrentUser(value);
                                        afterVersion();
                                    } else { // User not okay
                                        AvLauncher.launchLoginAV(getApplicationContext());
                                    }
                                } else { // ds !Ok
                                    AvLauncher.launchLoginAV(getApplicationContext());
                                }
                            } else { // !Task
                                Mtd.toast(R.string.onFailure, getApplicationContext());
                            }
                        }
                    });
        } else {
            // With no usable id there is nothing to look up, and afterVersion decides between
            // sign-out handling and login from Auth.isSignedIn().
            afterVersion();
        }

    }

    /**
     * Entry to the permission chain: overlay permission first, then auto-start, then Huawei, which
     * finally calls continueOpening.
     */
    public void checkDrawOverlayPermission() {
        /* check if we already  have permission to draw over other apps */
        if (!Settings.canDrawOverlays(this)) {
            showGrantOverlayPermissionDialog();
        } else {
            checkAutoStart();
        }
    }

    private void checkAutoStart() {
        // Once the auto-start step has been completed or given up on, it is skipped and control
        // moves straight to the Huawei check.
        boolean isAutoStartWasEnabled = Paper.book().read("auto_start", false);

        if (isAutoStartWasEnabled) {
            checkHuawei();
            return;
        }

        try {
            Intent intent = new Intent();
            // Manufacturer names are matched case-insensitively; a device from an unlisted maker
            // leaves the intent without a component.
            String manufacturer = android.os.Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }

            // The settings dialog is offered only when some activity resolves for the intent;
            // otherwise the flow goes on to checkHuawei.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                showAutoStartDialog(intent);
            } else {
                checkHuawei();
            }
        } catch (Exception e) {
            showErrorWhileAutoStartDialog();
        }
    }

    private void showErrorWhileAutoStartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.auto_start_app_en);
        builder.setMessage(R.string.auto_start_app_en_message_manually);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // checkHuawei runs before the flag is written, and the flag is set even though
                // auto-start may not have been enabled, so this prompt is not shown again.
                dialogInterface.dismiss();
                checkHuawei();
                Paper.book().write("auto_start", true);
            }
        });
        Mtd.showAlert(builder);
    }

    private void showAutoStartDialog(final Intent intent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.auto_start_app_en);
        builder.setMessage(R.string.auto_start_app_en_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The flag is stored only after the settings screen actually starts; a missing
                // activity falls back to the manual-instructions dialog.
                try {
                    startActivity(intent);
                    Paper.book().write("auto_start", true);
                } catch (ActivityNotFoundException exc) {
                    showErrorWhileAutoStartDialog();
                }
            }
        });
        Mtd.showAlert(builder);
    }

    private void showGrantOverlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so tapping the text view is the only way forward.
        builder.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_overlay_permission, null);
        builder.setView(view);
        TextView txt_ok = view.findViewById(R.id.dialogOverlayPermission_txt_ok);
        txt_ok.setText(R.string.grant_overlay_permission);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mtd.dismissAlert();
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    // The request code routes the return to onActivityResult, which checks the
                    // permission again.
                    startActivityForResult(intent, Cod.OVERLAY_PERMISSION_RC);
                } catch (ActivityNotFoundException ex) {
                    showGrantOverlayPermissionManuallyDialog();
                } catch (Exception e) {
                    showGrantOverlayPermissionManuallyDialog();
                }
            }
        });

        Mtd.showAlert(builder);
    }

    private void showGrantOverlayPermissionManuallyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_overlay_permission, null);
        builder.setView(view);
        TextView txt_ok = view.findViewById(R.id.dialogOverlayPermission_txt_ok);
        txt_ok.setText(R.string.please_go_to_phone_settings_and_enable_overlay_permission_for_our_app);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mtd.dismissAlert();
                // Opens the general settings screen under the same request code, so returning
                // still runs the overlay re-check in onActivityResult.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(intent, Cod.OVERLAY_PERMISSION_RC);
            }
        });
        Mtd.showAlert(builder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Cod.OVERLAY_PERMISSION_RC) {
            // Only a granted overlay permission moves on to the auto-start step; a refusal shows a
            // toast and ends the chain there.
            if (Settings.canDrawOverlays(this)) {
                checkAutoStart();
            } else {
                Mtd.toast(R.string.no_permissions_granted, this);
            }
        }
    }

    private void checkHuawei() {
        // Non-Huawei devices go straight to continueOpening; Huawei devices see the protected-apps
        // notice once.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            String protectedAlert = Paper.book().read("protected_alert", null);
            // The flag is stored as the string "true", not a boolean, so the check compares text;
            // a null or empty value means the notice has not been acknowledged.
            if (!TextUtils.isEmpty(protectedAlert) && protectedAlert.equals("true")) {

                continueOpening();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.huawei_protected_apps_title);
                builder.setMessage(R.string.huawei_protected_apps_message);
                builder.setIcon(R.drawable.huawei_color_128px);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before continueOpening so the notice is not repeated
                        // on later runs.
                        Paper.book().write("protected_alert", "true");

                        continueOpening();

                    }
                });
                builder.show();
            }
        } else {

            continueOpening();

        }
    }

}
