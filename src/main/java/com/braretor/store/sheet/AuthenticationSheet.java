/*
 * Runs store sign-in and sign-up inside a bottom sheet that shows one of three panels: a method
 * panel (phone with SMS code, Google or Facebook), a code-entry panel and a registration panel.
 * Every sign-in route produces an AuthCredential that goes through signInWithCredential. On
 * success, checkRestaurantDB either logs in through coLogin or opens the registration panel.
 * Registration checks the name, province and area, obtains a location through a permission check,
 * the GPS settings screen and fused location updates, then rejects a duplicate phone or email
 * before uploadAccount writes the store in chained stages. Google and Facebook results are
 * delivered to the hosting activity, which has to pass them into googleCallback and
 * facebookCallback. Selections, the phone number, the verification id and the last location are
 * kept in fields shared by all these asynchronous callbacks.
 */
package com.braretor.store.sheet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.braretor.store.R;
import com.braretor.store.adapter.CountryKeyAP;
import com.braretor.store.fbmodel.ActiveId;
import com.braretor.store.fbmodel.Branch;
import com.braretor.store.fbmodel.CmLatLng;
import com.braretor.store.fbmodel.Province;
import com.braretor.store.fbmodel.RestaurantYalaSystem;
import com.braretor.store.fbmodel.User;
import com.braretor.store.fbmodel.WorkArea;
import com.braretor.store.global.Cst;
import com.braretor.store.global.Firebase;
import com.braretor.store.global.Mtd;
import com.braretor.store.utils.Auth;
import com.braretor.store.utils.AvLauncher;
import com.braretor.store.utils.TimeHP;
import com.vlonjatg.progressactivity.ProgressFrameLayout;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A dialog fragment that keeps its own copy of the attached activity in mActivity. Nearly every
 * callback below uses it for toasts, strings and launches, so the sheet only works between
 * onAttach and onDetach.
 */
public class AuthenticationSheet extends BottomSheetDialogFragment {
    /**
     * Panel ids accepted by switchView. Each id shows exactly one of the three holder roots and
     * hides the other two.
     */
    private static final int VIEW_TYPE_METHOD = 0;
    private static final int VIEW_TYPE_VERIFICATION = 1;
    private static final int VIEW_TYPE_REGISTRATION = 2;
    /**
     * Request code for the Google sign-in intent. The intent is started on the activity, not the
     * fragment, so the result reaches the activity's onActivityResult under this code.
     */
    private static final int GOOGLE_METHOD_COD = 22;

    //Properties ************************************************************
    public static final String SHEET_TAG = "AuthenticationSheet_TAG";

    /**
     * Given only through the constructor. Registration needs a non-empty id and at least one of
     * phone or email. createAccount copies the phone and email into the new record.
     */
    private final String mUserID;
    private final String mUserPhone;
    private final String mUserEmail;

    /**
     * Set by the country spinner. While it is empty, the request button stops with a missing-info
     * toast.
     */
    private String mCountryKey;
    /**
     * First holds the typed digits, then the full number with the country key prepended. That full
     * form is sent for verification and shown on the code panel.
     */
    private String mPhone;

    private View mView;
    private Activity mActivity;

    private String mCode;
    /**
     * Filled only by onCodeSent. The verify button refuses to build a credential while it is
     * empty.
     */
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    //Registration
    private String mName;
    /**
     * Both ids stay null until a real spinner row (position 1 or higher) is chosen. register
     * checks the province first, then the area.
     */
    private String mSelectedAreaId;
    private String mSelectedProvinceId;
    /**
     * Filled by the location callback. It stays set after a failed registration, so a later
     * register call goes straight to createAccount without asking for location again.
     */
    private LatLng mLatLng;


    //Firebase
    private PhoneAuthOptions mPhoneAuthOptions;
    /**
     * Shared by every phone verification request. Built once in configureMethods.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Assigned in onCreate from Auth.auth(), then replaced in configureMethods with
     * FirebaseAuth.getInstance(). All credential sign-ins here use the second instance.
     */
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    /**
     * Built lazily on the first Google sign-in and reused on later ones.
     */
    private GoogleSignInOptions gso;
    private GoogleSignInClient gsc;
    private BeginSignInRequest mGoogleSignInRequest;
    /**
     * Created in onCreate. Facebook login results only reach the callback registered in
     * signInByFacebook after facebookCallback passes the activity result into this manager.
     */
    private CallbackManager mCallbackManager;

    //Views
    private ProgressFrameLayout mRoot;
    /**
     * Each holder exposes an mLinRoot that switchView shows or hides, plus the inputs and buttons
     * of its panel. initUI must create them before any configure method runs.
     */
    private SheetAuthMethodVH mHolderMethod;
    private SheetAuthVerificationVH mHolderVerification;
    private SheetAuthRegistrationVH mHolderRegistration;

    //Models
    private User mRestaurant;

    /**
     * Requests an ID token (needed to build the Firebase credential in googleCallback) and the
     * email. The options and client are bound to mActivity and created only once.
     */
    private void signInByGoogle() {

        if (gso == null) {
            gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mActivity.getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
        }

        if (gsc == null) {
            gsc = GoogleSignIn.getClient(mActivity, gso);
        }


        Intent signInIntent = gsc.getSignInIntent();
        // Started through the activity rather than this fragment, so the hosting activity has to
        // hand the returned intent to googleCallback.
        mActivity.startActivityForResult(signInIntent, GOOGLE_METHOD_COD);
    }

    //Constructor ************************************************************


    public AuthenticationSheet(String userID, String userPhone, String userEmail) {
        // Stored as final fields for the life of the sheet. register and createAccount read them,
        // and checkRestaurantDB and uploadAccount key database paths on mUserID.
        this.mUserID = userID;
        this.mUserPhone = userPhone;
        this.mUserEmail = userEmail;
    }

    /**
     * Used only when the system recreates the sheet (rotation, process restore). The ids given to
     * the other constructor cannot be restored, so such a sheet closes itself in onCreate.
     */
    public AuthenticationSheet() {
        this(null, null, null);
    }

    //Methods ************************************************************
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate because an activity result launcher has to be registered before
        // the fragment starts. The settings screen returns no useful result, so GPS is checked
        // again: if it is on, location updates begin; if not, the settings screen reopens. This
        // repeats until GPS is enabled.
        mLauncherGPS = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (Mtd.isGpsEnabled(mActivity)) {
                            getCurrentLatLng();
                        } else {
                            launchSettingsGPS();
                        }
                    }
                }
        );

        // Receives fixes from getCurrentLatLng. Each non-null location is stored, updates are
        // removed so the request stops, and createAccount continues the registration using that
        // location.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {


                if (locationResult == null) {
                    return;
                }

                // Cleared first, so a result with no non-null location leaves mLatLng null instead
                // of keeping an older value.
                mLatLng = null;
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        mLatLng = new LatLng(
                                location.getLatitude(),
                                location.getLongitude());
                        mFusedLocation.removeLocationUpdates(mLocationCallback);

                        createAccount();
                    }
                }


            }
        };

        // A high-accuracy request that asks for updates every 1000 ms, no faster than 1000 ms, and
        // only after a move of at least 5 metres, using the constants at the end of the class.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
        // mActivity is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        mFusedLocation = LocationServices.getFusedLocationProviderClient(mActivity);

        mAuth = Auth.auth();
        mCallbackManager = CallbackManager.Factory.create();
        if (mUserID == null) dismiss();

    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // The inflated root is kept in mView so initUI can find the panel views after
        // onViewCreated.
        mView = inflater.inflate(R.layout.sheet_auth, container, false);
        return mView;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initUI must run first, because each configure method attaches listeners to the holders
        // it creates.
        super.onViewCreated(view, savedInstanceState);
        initUI();
        configureMethods();
        configureVerification();
        configureRegistration();


        // The sheet opens on the registration panel. switchView also hides the loading state.
        // reset is what moves it to the method panel.
        switchView(VIEW_TYPE_REGISTRATION);
    }

    //Methods ---- UI  -------------------------------------------------------------------------

    public void reset() {
        // Clears the phone field and returns to the method panel. The retry button in showError
        // calls this.
        mHolderMethod.mEdtPhone.setText("");
        switchView(VIEW_TYPE_METHOD);
    }

    //Methods ---- UI  -------------------------------------------------------------------------

    private void configureRegistration() {

        //Populate data regions data list
        Firebase.work_area_REF.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot DS) {

                // Reads the work areas once. A null entry at index 0 with a "select area" title
                // keeps spinner positions equal to list indices: choosing position 2 reads
                // listArea.get(2), the second valid area. Children that fail the checks are
                // skipped and get no row.
                if (Mtd.isThisDsOk(DS)) {
                    List<WorkArea> listArea = new ArrayList<>();
                    List<String> titles = new ArrayList<>();


                    //add empty row
                    listArea.add(null);
                    titles.add(mActivity.getString(R.string.select_area));

                    for (DataSnapshot ds : DS.getChildren()) {
                        if (Mtd.isThisDsOk(ds)) {
                            WorkArea area = ds.getValue(WorkArea.class);

                            if (Mtd.isThisWorkAreaOk(area)) {
                                area.setId(ds.getKey());
                                listArea.add(area);
                                titles.add(area.getArea());
                            }
                        }
                    }

                    // The adapter is attached only when at least one real area was found.
                    // Otherwise the spinner gets no adapter, mSelectedAreaId stays null, and
                    // register stops at the area check.
                    if (listArea.size() > 1) {

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.item_spinner_selected, titles);
                        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
                        mHolderRegistration.mSpnrArea.setAdapter(adapter);
                        mHolderRegistration.mSpnrArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Cleared before the position check, so picking the placeholder
                                // row removes an earlier choice.
                                mSelectedAreaId = null;
                                if (position <= 0) {
                                    return;
                                }

                                mSelectedAreaId = listArea.get(position).getId();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                    }

                }

            }


            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed read leaves the area spinner empty and only shows a toast.
                Mtd.toast(R.string.onFailure, mActivity);
            }
        });

        //Populate province data list

        Mtd.fs().collection("Province")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        // Loads the provinces the same way as the areas: a null placeholder at
                        // index 0, then only documents that pass Mtd.isDoc and Mtd.isProvince,
                        // with each document id copied into the model.
                        if (Mtd.isQuery(queryDocumentSnapshots)) {
                            List<Province> listProvince = new ArrayList<>();
                            List<String> titles = new ArrayList<>();


                            //add empty row
                            listProvince.add(null);
                            titles.add(mActivity.getString(R.string.select_province));

                            for (DocumentSnapshot ds : queryDocumentSnapshots.getDocuments()) {
                                if (Mtd.isDoc(ds)) {
                                    Province province = ds.toObject(Province.class);

                                    if (Mtd.isProvince(province)) {
                                        province.setId(ds.getId());
                                        listProvince.add(province);
                                        titles.add(province.getName());
                                    }
                                }
                            }

                            // Requires at least one real province besides the placeholder before
                            // the spinner gets an adapter.
                            if (listProvince.size() > 1) {

                                ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.item_spinner_selected, titles);
                                adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
                                mHolderRegistration.mSpnrProvince.setAdapter(adapter);
                                mHolderRegistration.mSpnrProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Reset first, then set only for position 1 or higher.
                                        // Position 0 means no province is selected.
                                        mSelectedProvinceId = null;
                                        if (position <= 0) {
                                            return;
                                        }

                                        mSelectedProvinceId = listProvince.get(position).getId();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            }
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the province spinner stays empty, so registration cannot get
                        // past the province check.
                        Mtd.toast(R.string.onFailure, mActivity);
                    }
                });
        // The submit button only starts register; all checks happen there.
        mHolderRegistration.mTxtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
    }

    private void register() {
        // Loading is shown first, and every early return below hides it again. After all checks
        // pass, loading stays visible until the location or account chain finishes.
        showLoading();
        mRestaurant = null;

        // Connectivity is checked before any input, so an offline user sees only the connection
        // toast.
        if (!Mtd.isConnected(mActivity)) {
            //No Internet Connection !!!
            hideLoading();

            Mtd.toast(R.string.check_your_internet_connection, mActivity);
            return;
        }


        // Needs the user id and at least one contact value. createAccount depends on this, because
        // it only queries when a phone or email exists. When they are missing, the user is signed
        // out as well as warned.
        if (TextUtils.isEmpty(mUserID) ||
                (TextUtils.isEmpty(mUserPhone) &&
                        TextUtils.isEmpty(mUserEmail))
        ) {

            hideLoading();
            Mtd.toast(R.string.missid_info, mActivity);
            Auth.signOut(mActivity);
            return;
        }

        // Trimmed, so a name of only spaces counts as empty.
        mName = mHolderRegistration.mEdtName.getText().toString().trim();
        if (TextUtils.isEmpty(mName)) {

            Mtd.toast(R.string.enter_store_name, mActivity);
            hideLoading();
            return;
        }

        if (TextUtils.isEmpty(mSelectedProvinceId)) {
            Mtd.toast(R.string.select_province_please, mActivity);
            hideLoading();
            return;
        }

        if (TextUtils.isEmpty(mSelectedAreaId)) {
            Mtd.toast(R.string.select_work_area, mActivity);
            hideLoading();
            return;
        }


        // A stored fix skips the permission and GPS steps. Without one, getLocation reaches
        // createAccount through the location callback.
        if (mLatLng != null) {
            createAccount();
        } else {
            getLocation();
        }
    }

    /**
     * Asks for fine and coarse location together. Only when both are granted does it continue to
     * the GPS check; any denial hides loading and shows a toast.
     */
    private void getLocation() {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        Dexter.withContext(mActivity)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            checkGPS();
                        } else {
                            hideLoading();
                            Mtd.toast(R.string.no_permissions_granted, mActivity);
                        }

                    }

                    // Opens location settings when GPS is off. An exception from launching
                    // settings is caught, loading is hidden, and the exception message is shown as
                    // a toast.
                    private void checkGPS() {
                        if (Mtd.isGpsEnabled(mActivity)) {
                            getCurrentLatLng();
                        } else {
                            try {
                                launchSettingsGPS();
                            } catch (Exception e) {
                                hideLoading();
                                Mtd.toast(e.getMessage(), mActivity);
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions,
                            PermissionToken token) {
                        // Continues the request without showing a custom rationale, so the system
                        // permission dialog appears again.
                        token.continuePermissionRequest();
                    }

                }).check();
    }

    /**
     * Loading stays visible while the settings screen is open. mLauncherGPS handles the return and
     * checks GPS again.
     */
    private void launchSettingsGPS() {
        Mtd.toast(R.string.enable_location_services_please, mActivity);

        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        mLauncherGPS.launch(intent);
    }

    /**
     * Delivers callbacks on the calling thread's looper. It is only called from UI and result
     * callbacks here, so fixes arrive on the main thread and can update the views.
     */
    private void getCurrentLatLng() {
        mFusedLocation.requestLocationUpdates(
                mLocationRequest,
                mLocationCallback,
                Looper.myLooper());
    }

    /**
     * Requires mLatLng to be non-null. It is reached only from register when a fix exists, or from
     * the location callback right after one is stored. Each call builds a fresh record from the
     * current form values and the constructor values.
     */
    private void createAccount() {

        mRestaurant = new User();

        mRestaurant.setRank("b");
        mRestaurant.setBlock(false);
        mRestaurant.setKitchen(false);
        // The location is converted into the app's CmLatLng model for storage. The Branch in
        // uploadAccount stores the same point through Mtd.latLngToCm.
        mRestaurant.setLocation(new CmLatLng(mLatLng.latitude, mLatLng.longitude));
        mRestaurant.setName(mName);

        mRestaurant.setArea(mSelectedAreaId);
        mRestaurant.setProvince(mSelectedProvinceId);

        // Only non-empty contact values are copied, so the uniqueness check below uses whichever
        // value the constructor provided.
        if (!TextUtils.isEmpty(mUserPhone)) {
            mRestaurant.setPhone(mUserPhone);
        }
        if (!TextUtils.isEmpty(mUserEmail)) {
            mRestaurant.setEmail(mUserEmail);
        }

        mRestaurant.setSeenAd(true);

        // Phone takes priority: the email is only checked when no phone exists. register
        // guarantees at least one exists, so one of the two queries always runs.
        if (!TextUtils.isEmpty(mRestaurant.getPhone())) {

            // The User have phone number

            Mtd.db().child("Restaurant")
                    .orderByChild("phone")
                    .equalTo(mRestaurant.getPhone())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // Any existing Restaurant child with the same phone counts as a
                            // duplicate. The sheet shows a toast and is dismissed without writing
                            // anything.
                            if (Mtd.isThisDsOk(dataSnapshot)) {
                                Mtd.toast(R.string.this_phone_nom_is_already_exists, mActivity);
                                dismiss();
                            } else {

                                uploadAccount();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // A cancelled query ends the attempt with loading hidden. Nothing has
                            // been written at this point.
                            hideLoading();
                            Mtd.toast(R.string.onFailure, mActivity);
                        }
                    });


        } else if (!TextUtils.isEmpty(mRestaurant.getEmail())) {

            // The User have email

            Mtd.db().child("Restaurant")
                    .orderByChild("email")
                    .equalTo(mRestaurant.getEmail())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // Same duplicate rule as the phone branch, matching on the stored
                            // email field instead.
                            if (Mtd.isThisDsOk(dataSnapshot)) {
                                Mtd.toast(R.string.this_email_is_already_exists, mActivity);
                                dismiss();

                            } else {
                                uploadAccount();
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            hideLoading();
                            Mtd.toast(R.string.onFailure, mActivity);
                        }
                    });

        }


    }

    private void uploadAccount() {

        // Every new store gets one branch, named with the "main branch" string and set to the
        // chosen area. Its address is resolved from mLatLng by Mtd.getFullAddress.
        Branch branch = new Branch();
        branch.setTinyOrder(true);
        branch.setName(mActivity.getString(R.string.main_branch));
        branch.setArea(mSelectedAreaId);
        branch.setAddress(Mtd.getFullAddress(mLatLng, mActivity));
        branch.setLatLng(Mtd.latLngToCm(mLatLng));

        // push() only generates a unique child key under Branch/<mUserID>; nothing is written
        // until the update below. An empty key stops the upload.
        String Key = Mtd.db()
                .child("Branch")
                .child(mUserID)
                .push().getKey();
        if (TextUtils.isEmpty(Key)) {
            hideLoading();
            Mtd.toast(R.string.missid_info, mActivity);
            return;
        }

        // The three paths go into one updateChildren call, so the restaurant record, its first
        // branch and the last-write timestamp are written together or not at all.
        Map<String, Object> map = new HashMap<>();

        map.put("Restaurant/" + mUserID, mRestaurant);
        map.put("Branch/" + mUserID + "/" + Key, branch);
        map.put("LocalDatabase/lastWrite/Restaurant", TimeHP.timeStamp());

        Mtd.db()
                .updateChildren(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Runs only after the update succeeds. It then sets a RestaurantYalaSystem
                        // document whose id is the user id, overwriting any document with that id.
                        WriteBatch batch = Mtd.batch();
                        RestaurantYalaSystem yalaSystem = new RestaurantYalaSystem();
                        yalaSystem.setYalaArea(false);
                        yalaSystem.setYalaDistance(true);
                        batch.set(Mtd.fs().collection("RestaurantYalaSystem").document(mUserID), yalaSystem);
                        // Each stage starts only after the previous one succeeds. A later failure
                        // hides loading and shows a toast, but the writes already made stay in
                        // place.
                        batch.commit()
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {

                                        // Writes a timestamp under Administration, then the
                                        // sign_out key name, then store/signed/<mUserID>. coLogin
                                        // writes to the same path.
                                        Mtd.db()
                                                .child("Administration")
                                                .child(Firebase.ST_Key.sign_out.name())
                                                .child("store")
                                                .child("signed")
                                                .child(mUserID)
                                                .setValue(TimeHP.timeStamp())
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        // The id is attached only after all writes finish.
                                                        // The record handed to Auth.signIn then carries
                                                        // mUserID.
                                                        mRestaurant.setId(mUserID);
                                                        Auth.signIn(mRestaurant);

                                                        // Here the home screen opens without dismissing the
                                                        // sheet or hiding loading, unlike coLogin, which
                                                        // dismisses first.
                                                        AvLauncher.launchHomeAV("all", mActivity, true, null);

                                                        Mtd.toast(R.string.welcome, mActivity);
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                hideLoading();
                                                Mtd.toast(R.string.onFailure, mActivity);
                                            }
                                        });


                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                hideLoading();
                                Mtd.toast(R.string.onFailure, mActivity);
                            }
                        });


                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideLoading();
                        Mtd.toast(R.string.onFailure, mActivity);
                    }
                });
    }

    private void configureVerification() {

        // Verifies the typed SMS code against the id saved by onCodeSent. When auto-verification
        // calls onVerificationCompleted, this button is not needed.
        mHolderVerification.mTxtVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showLoading();

                if (!Mtd.isConnected(mActivity)) {
                    //No Internet Connection !!!
                    hideLoading();

                    Mtd.toast(R.string.check_your_internet_connection, mActivity);
                    return;
                }

                // Empty until onCodeSent has run, so pressing verify before a code was sent stops
                // here.
                if (TextUtils.isEmpty(mVerificationId)) {
                    hideLoading();
                    Mtd.toast(R.string.missid_info, mActivity);
                    return;
                }

                // Reset before reading, so a failed read cannot leave an older code in the field.
                mCode = null;
                try {
                    mCode = mHolderVerification.mEdtCode.getText().toString().trim();
                } catch (Exception e) {
                    hideLoading();
                    Mtd.toast(R.string.onFailure, mActivity);
                    return;
                }

                // The trimmed input must be exactly 6 characters. For example, "12345" and
                // "1234567" are both rejected before any credential is built.
                if (mCode.length() != Cst.PHONE_VERIFICATION_CODE_LENGTH) {
                    hideLoading();
                    Mtd.toast(R.string.enter_verification_code_please, mActivity);
                    return;
                }

                // Create Credential

                PhoneAuthCredential credential =
                        PhoneAuthProvider.getCredential(mVerificationId, mCode);

                //sign in to account with this credential

                signInWithCredential(credential);


            }
        });

    }

    /**
     * The common exit of phone, Google and Facebook sign-in. On success loading stays visible,
     * because checkRestaurantDB decides whether to log in or register. On failure, an invalid code
     * gets its own message and every other error gets the generic one.
     */
    private void signInWithCredential(AuthCredential credential) {

        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            //user signed in -
                            // check if this user is a restaurant and log in with it
                            // else
                            // continue registration

                            checkRestaurantDB();

                        } else {

                            hideLoading();

                            // Sign in failed, display a message and update the UI

                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid

                                Mtd.toast(R.string.invalid_code, mActivity);


                            } else {
                                Mtd.toast(R.string.onFailure, mActivity);

                            }

                        }
                    }
                });
    }

    /**
     * Reads Restaurant/<mUserID>, keyed by the id passed to the constructor. There are three
     * results. A valid record goes on to the ActiveId lookup. A missing or invalid record opens
     * registration. A cancelled read shows the error state.
     */
    private void checkRestaurantDB() {

        // Check if this user id is in Restaurant Database

        Mtd.db()
                .child("Restaurant")
                .child(mUserID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (Mtd.isThisDsOk(dataSnapshot)) {

                            User restaurant = dataSnapshot.getValue(User.class);
                            // Only a record that passes Mtd.isThisRestaurantOk is used for login.
                            // A record that exists but fails the check is treated like no record
                            // and opens registration.
                            if (Mtd.isThisRestaurantOk(restaurant)) {
                                // the user id exists in the Restaurant Database,
                                // so we can use it as login
                                restaurant.setId(dataSnapshot.getKey());


                                // we need to get ActiveId branch use it as a login <<< IMPORTANT
                                Mtd.db()
                                        .child("ActiveId")
                                        .child(mUserID)
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                // When ActiveId/<mUserID> exists, login switches to
                                                // the restaurant record that ActiveId points to.
                                                // When it is absent, the user's own record is used.
                                                if (Mtd.isThisDsOk(dataSnapshot)) {
                                                    ActiveId activeId = dataSnapshot.getValue(ActiveId.class);

                                                    // An ActiveId entry that exists but fails its check
                                                    // is not ignored: it stops login with the error
                                                    // state and does not fall back to the user's own
                                                    // record.
                                                    if (Mtd.isThisActiveIdOk(activeId)) {
                                                        // it's a recently activated id

                                                        // we need to get the active data and use it

                                                        Mtd.db()
                                                                .child("Restaurant")
                                                                .child(activeId.getId())
                                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                                        if (Mtd.isThisDsOk(dataSnapshot)) {

                                                                            User activeRestaurant = dataSnapshot.getValue(User.class);
                                                                            String restaurantId = dataSnapshot.getKey();
                                                                            // The key is attached before validation so the
                                                                            // validated object carries its id. It is set only
                                                                            // when both the record and its key are present.
                                                                            if (activeRestaurant != null && !TextUtils.isEmpty(restaurantId)) {
                                                                                activeRestaurant.setId(restaurantId);
                                                                            }

                                                                            if (Mtd.isThisRestaurantOk(activeRestaurant)) {
                                                                                coLogin(activeRestaurant);
                                                                            } else {
                                                                                // something is wrong, this branch is corrupted

                                                                                showError(mActivity.getString(R.string.missid_info));
                                                                            }

                                                                        } else {
                                                                            // something is wrong, this branch is corrupted

                                                                            showError(mActivity.getString(R.string.missid_info));
                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                                                        showError(mActivity.getString(R.string.onFailure));
                                                                    }
                                                                });

                                                    } else {
                                                        // something is wrong, this branch is corrupted

                                                        showError(mActivity.getString(R.string.missid_info));
                                                    }

                                                } else {
                                                    // normal fresh login

                                                    coLogin(restaurant);
                                                }

                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                                showError(mActivity.getString(R.string.onFailure));
                                            }
                                        });


                            } else {
                                switchView(VIEW_TYPE_REGISTRATION);
                            }


                        } else {

                            // this user is authenticated, but it's not a store in our database,
                            // so continue with registration

                            switchView(VIEW_TYPE_REGISTRATION);
                        }


                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                        showError(mActivity.getString(R.string.onFailure));
                    }
                });

    }

    private void showError(String msg) {
        // Replaces the content with an error view and a retry button, passing an empty
        // description. Retry runs reset, which returns to the method panel with an empty phone
        // field.
        mRoot.showError(
                R.drawable.alert_black_128px,
                msg,
                "",
                mActivity.getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        reset();
                    }
                }
        );
    }

    private void coLogin(User restaurant) {

        // The chosen record is signed in (Auth, Paper key currentUser) before the network
        // write. If the write fails, the local copy stays while the sheet shows the error.
        Auth.signIn(restaurant);

        // Writes the same signed-in timestamp path as uploadAccount. Only after it succeeds is the
        // sheet dismissed and the home screen opened.
        Mtd.db()
                .child("Administration")
                .child(Firebase.ST_Key.sign_out.name())
                .child("store")
                .child("signed")
                .child(restaurant.getId())
                .setValue(TimeHP.timeStamp())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        dismiss();
                        AvLauncher.launchHomeAV("all", mActivity, true, null);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                showError(mActivity.getString(R.string.onFailure));
            }
        });

    }

    private void configureMethods() {

        // Replaces the instance set in onCreate. All later sign-ins use this one.
        mAuth = FirebaseAuth.getInstance();

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Receives a credential with no typed code and sends it straight to
            // signInWithCredential, skipping the code panel.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.

                signInWithCredential(credential);

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Both branches are empty. Every failure type ends with the same toast and hides
                // loading.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                }

                Mtd.toast(R.string.failed_to_verify_your_number, mActivity);
                hideLoading();
            }

            @Override
            public void onCodeSent(@NonNull String verificationId,
                                   @NonNull PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.

                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                // Saved together with the verification id. switchView then shows the code panel,
                // clears the code field and hides loading, and the full number is shown there.
                mResendToken = token;


                switchView(VIEW_TYPE_VERIFICATION);
                mHolderVerification.mTxtPhone.setText(mPhone);

            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String s) {
                // Keeps the default behaviour. The 10-second timeout set in the request ends up
                // here without any change to the UI.
                super.onCodeAutoRetrievalTimeOut(s);
            }

        };

        // method Spinner countries
        CountryKeyAP adp = new CountryKeyAP(mActivity);
        // Spinner rows are read by position below, so the adapter's row order must match the
        // cases: position 0 and 1 each set a country key and a maximum phone length.
        mHolderMethod.mSpinnerCountries.setAdapter(adp);

        mHolderMethod.mSpinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 sets "+962" and limits input to 9 characters. Position 1 sets "+20"
                // and limits it to 10. Any other position keeps the previous key and shows a
                // wrong-data toast.
                switch (position) {
                    case 0:
                        mCountryKey = "+962";
                        Mtd.setEditTextMaxLength(mHolderMethod.mEdtPhone, Cst.JORDAN_PHONE_NOM_LENGTH_WITHOUT_0);
                        break;
                    case 1:
                        mCountryKey = "+20";
                        Mtd.setEditTextMaxLength(mHolderMethod.mEdtPhone, Cst.EGYPT_PHONE_NOM_LENGTH_WITHOUT_0);
                        break;
                    default:
                        hideLoading();
                        Mtd.toast(R.string.wrong_data, mActivity);
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        mHolderMethod.mTxtRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Loading is shown first. Every validation failure below hides it before
                // returning.
                showLoading();

                if (!Mtd.isConnected(mActivity)) {
                    //No Internet Connection !!!
                    hideLoading();
                    Mtd.toast(R.string.check_your_internet_connection, mActivity);
                    return;
                }

                if (TextUtils.isEmpty(mCountryKey)) {
                    hideLoading();
                    Mtd.toast(R.string.missid_info, mActivity);
                    return;
                }

                // Cleared before reading, so a failed read cannot leave an older number for the
                // checks below.
                mPhone = null;
                try {
                    mPhone = mHolderMethod.mEdtPhone.getText().toString().trim();
                } catch (Exception e) {
                    hideLoading();
                    Mtd.toast(e.getMessage(), mActivity);
                    return;
                }

                // For "+962", the local number must be exactly 9 characters and must not start
                // with '0'. For example, "712345678" becomes "+962712345678". Numbers starting
                // with "78" go to signInByGoogle instead, and loading stays visible.
                if (mCountryKey.equals("+962") && mPhone.length() == Cst.JORDAN_PHONE_NOM_LENGTH_WITHOUT_0 && mPhone.charAt(0) != '0') {
                    if (mPhone.startsWith("78")){
                        signInByGoogle();
                        return;
                    }
                    mPhone = mCountryKey + mPhone;
                } else if (mCountryKey.equals("+20") && mPhone.length() == Cst.EGYPT_PHONE_NOM_LENGTH_WITHOUT_0 && mPhone.charAt(0) != '0') {

                    // For "+20", the number needs exactly 10 characters and no leading '0'. For
                    // example, "1012345678" becomes "+201012345678". Any other combination shows
                    // the "enter phone correctly" toast.
                    mPhone = mCountryKey + mPhone;
                } else {
                    hideLoading();
                    Mtd.toast(R.string.enter_phone_nom_correctly, mActivity);
                    return;
                }


                // The activity binds the verification to the screen, and 10 seconds is the
                // auto-retrieval timeout. The results come back through mCallbacks, either as
                // onCodeSent or as an instant credential.
                mPhoneAuthOptions =
                        PhoneAuthOptions.newBuilder(mAuth)
                                .setPhoneNumber(mPhone)       // Phone number to verify
                                .setTimeout(10L, TimeUnit.SECONDS) // Timeout and unit
                                .setActivity(mActivity)                 // Activity (for callback binding)
                                .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                                .build();
                PhoneAuthProvider.verifyPhoneNumber(mPhoneAuthOptions);

            }
        });

        // The Google button skips the phone checks and does not show loading before the account
        // picker opens.
        mHolderMethod.mTxtGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                signInByGoogle();
            }
        });

        // Starts Facebook login. Its result comes back through the activity and facebookCallback.
        mHolderMethod.mTxtFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                signInByFacebook();
            }
        });
    }

    private void signInByFacebook() {

        // Asks for the email and public profile permissions. The callback is registered right
        // after starting, which works because the result is only delivered later, when
        // facebookCallback passes it to mCallbackManager.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook access token becomes a Firebase credential, so this path continues
                // exactly like phone and Google sign-in.
                AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                signInWithCredential(credential);
            }

            @Override
            public void onError(@NonNull FacebookException error) {
                showError(mActivity.getString(R.string.onFailure));

            }

            // A cancelled login does nothing. The click did not show loading, so there is nothing
            // to hide.
            @Override
            public void onCancel() {

            }
        });
    }


    private void showLoading() {
        // Shows the layout's loading state, which hides all panels until showContent or showError
        // is called.
        mRoot.showLoading();
    }

    private void hideLoading() {
        // Shows the panels again. switchView also calls this, so changing panels always ends a
        // loading state.
        mRoot.showContent();
    }

    private void initUI() {
        // Depends on mView from onCreateView. All three holders look up their views in the same
        // inflated layout.
        mRoot = mView.findViewById(R.id.sheetAuth_frm_root);
        mHolderMethod = new SheetAuthMethodVH(mView);
        mHolderVerification = new SheetAuthVerificationVH(mView);
        mHolderRegistration = new SheetAuthRegistrationVH(mView);
    }

    private void switchView(int switchId) {

        // Exactly one panel root is visible after each known id. An unknown id changes no
        // visibility but still hides loading.
        switch (switchId) {
            case VIEW_TYPE_VERIFICATION:
                mHolderMethod.mLinRoot.setVisibility(View.GONE);
                mHolderVerification.mLinRoot.setVisibility(View.VISIBLE);
                mHolderRegistration.mLinRoot.setVisibility(View.GONE);
                // Clears the code field each time the code panel opens, so a code from an earlier
                // request is not reused.
                mHolderVerification.mEdtCode.setText("");

                break;

            case VIEW_TYPE_METHOD:
                mHolderMethod.mLinRoot.setVisibility(View.VISIBLE);
                mHolderVerification.mLinRoot.setVisibility(View.GONE);
                mHolderRegistration.mLinRoot.setVisibility(View.GONE);

                break;
            case VIEW_TYPE_REGISTRATION:
                mHolderMethod.mLinRoot.setVisibility(View.GONE);
                mHolderVerification.mLinRoot.setVisibility(View.GONE);
                mHolderRegistration.mLinRoot.setVisibility(View.VISIBLE);
                break;
        }

        hideLoading();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removed only when a listener was set, so an unset listener is skipped without a call on
        // mAuth.
        if (mAuthStateListener != null) {
            mAuth.removeAuthStateListener(mAuthStateListener);
        }
    }


    public void googleCallback(Intent data) {

        // Public entry for the result of the Google intent, which the activity receives under the
        // request code 22. getResult throws ApiException when sign-in failed, and its message is
        // shown in the error state.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = task.getResult(ApiException.class);

            if (account != null) {
                // Only the ID token from the requested options is passed; the access token
                // argument is null.
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                signInWithCredential(credential);
            } else {
                // A null account only shows a toast and does not change the panel or loading
                // state.
                Mtd.toast(R.string.not_logged_in, mActivity);
            }
        } catch (ApiException e) {
            showError(e.getMessage());
        }
    }

    public void facebookCallback(int requestCode, int resultCode, Intent data) {
        // Must be called by the hosting activity with its own onActivityResult arguments. Without
        // it, the callback registered in signInByFacebook never runs.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


    //Properties -- Global ************************************************************

    private static final int UPDATE_INTERVAL = 1000;
    /**
     * LocationRequest intervals are in milliseconds and the smallest displacement is in metres, so
     * the request asks for updates about once a second after a move of at least 5 metres.
     */
    private static final int FASTEST_INTERVAL = 1000;
    private static final int DISPLACEMENT = 5;
    /**
     * Built once in onCreate and used both to start and to remove updates, so add and remove work
     * on the same callback instance.
     */
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocation;
    private LocationRequest mLocationRequest;
    /**
     * Registered in onCreate and used only by launchSettingsGPS.
     */
    private ActivityResultLauncher<Intent> mLauncherGPS;


    //Overridden methods -- Global ************************************************************

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mActivity is only set when the context is an Activity. Every other method uses that
        // reference for toasts, strings, launches and location services.
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A request still waiting for its first fix is stopped, so no fix reaches createAccount
        // after the sheet has left.
        mFusedLocation.removeLocationUpdates(mLocationCallback);
        // Cleared when the sheet is detached, so the fragment keeps no reference to the activity
        // after it leaves.
        this.mActivity = null;

    }


}
