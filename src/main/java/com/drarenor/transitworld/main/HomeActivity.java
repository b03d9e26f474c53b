/*
 * Runs the main map screen of a transit app. It finds stations and departures near the map centre,
 * either from an online JSON service or from a local transit database, and lists them and marks
 * them on the map. It also handles billing, ads, saved home and work places, and opening other
 * screens. After onCreate wires the views and services and requests the map, onMapReady installs a
 * camera-idle listener. Each settle more than 100 m from the last search calls searchStations,
 * which picks fetchNearbyStations or loadOfflineStations; both end in showStations. A Handler loop
 * started in onPostResume re-searches or refreshes departure times every minute until onStop. Many
 * static fields are rewritten on each onCreate and shared with other classes.
 */
package com.drarenor.transitworld.main;

import app.billing.AmazonBilling;
import app.billing.BillingCallback;
import app.billing.BillingUtils;
import app.billing.GoogleBilling;
import app.billing.ProductDetails;
import app.billing.PurchasedItem;
import app.utils.device.AmazonDeviceCheck;
import app.common.ui.about.AboutDialog;
import app.common.ui.rating.RatingDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.anasolute.adnetwork.HouseAdBanner;
import com.anasolute.adnetwork.allapps.AllAppsActivity;
import com.anasolute.adnetwork.listeners.HouseAdListener;
import com.anasolute.widgets.SweetAlert.SweetAlertDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.drarenor.transitworld.main.activities.TransitDeparturesListActivity;
import com.drarenor.transitworld.main.activities.TransitStationsListActivity;
import com.drarenor.transitworld.main.model.PlaceInfo;
import com.drarenor.transitworld.main.model.PlaceType;
import com.drarenor.transitworld.main.model.SavedItem;
import com.drarenor.transitworld.main.model.SavedItemList;
import com.drarenor.transitworld.main.model.place.Place;
import com.drarenor.transitworld.main.transit.StationsAdapter;
import com.drarenor.transitworld.main.gtfs.ServiceCalendar;
import com.drarenor.transitworld.main.gtfs.TransitDataHelper;
import com.drarenor.transitworld.main.gtfs.TransitDataSource;
import com.drarenor.transitworld.main.nearby.AddressLookup;
import com.drarenor.transitworld.main.nearby.json.NearbyResponse;
import com.drarenor.transitworld.main.offline.OfflineDatabaseHelper;
import com.drarenor.transitworld.main.transit.model.Station;
import com.drarenor.transitworld.main.transit.station.StationUtils;
import com.drarenor.transitworld.main.transit.update.GtfsUpdateInfo;
import com.drarenor.transitworld.newyork.R;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import tools.MapCatalogLoader;
import tools.ReverseGeocodeTask;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener,
        MaxAdViewAdListener, MaxAdListener, AppLovinAdLoadListener, AppLovinAdDisplayListener,
        AppLovinAdViewEventListener, AppLovinAdClickListener {

    /**
     * Set to this activity in onCreate, not the application context; dialogs below cast it to
     * Activity to check isFinishing, so it must keep pointing at an activity.
     */
    public static Context appContext;
    /**
     * Local transit database opened in onCreate, replaced after a successful download and closed
     * in onDestroy; StationSearchTask reads it on a background thread.
     */
    public static TransitDataSource departuresDb;
    /**
     * Set to a fixed city key in onCreate before any download; it names the downloaded zip file
     * and is passed into the signed update URL.
     */
    public static String cityKey;
    /**
     * Filled in onCreate by splitting a resource string on commas; an empty resource still yields
     * a one-element list holding an empty string.
     */
    public static List holidays = new ArrayList<>();
    /**
     * Place being edited in the set-address dialog; it is seeded from the reverse-geocoded
     * map-centre address and replaced when an autocomplete suggestion is picked.
     */
    private static PlaceInfo pendingPlace;
    /**
     * Premium flag shared through a static; billing callbacks and hidePremiumPrompts set it,
     * checkPurchaseState clears it, and it gates interstitials, the about dialog's purchase action
     * and the drawer menu contents.
     */
    private static boolean hasPremium = false;
    /**
     * Null until onMapReady; showMapAt checks for null, but showStations, showNoResults,
     * zoomToBounds and moveMapToLocation use it directly and so must run after the map is ready.
     */
    private static GoogleMap googleMap;
    /**
     * True on devices detected as Amazon devices; it selects billingClient over legacyBilling, and
     * only the selected one of the two is created in onCreate, so the other stays null.
     */
    private static boolean useNewBilling = false;
    public static TextView dataMessageText;
    public static SavedItemList savedPlaces;
    /**
     * Read by periodicRefresh: while true, a tick does no search or refresh and only schedules the
     * next tick.
     */
    public static boolean isBusy;
    /**
     * Chosen in onCreate from the device's 24-hour setting, so a 14:05 departure shows as "14:05"
     * or "02:05 PM"; null until the first onCreate.
     */
    private static SimpleDateFormat timeFormat;
    /**
     * The three address fields are filled by reverseGeocode; fullAddress is street and locality
     * joined by the platform line separator.
     */
    protected String fullAddress;
    protected String streetAddress;
    protected String locality;
    private String logTag = "HOME_ACTIVITY";
    /**
     * Camera tilt and zoom used by both moveCameraTo and moveMapToLocation, so every programmatic
     * move uses flat view at street level zoom 16.
     */
    private int tilt = 0;
    private int zoom = 16;
    /**
     * True until the first activity result returns; checkPurchaseState loads house and banner ads
     * only while it is true, so coming back from another screen does not load them again.
     */
    private boolean firstLaunch = true;
    private RelativeLayout drawerPane;
    private ListView navListView;
    /**
     * Empty until the drawer is first opened; onDrawerOpened uses the empty list as the signal to
     * build the drawer adapter exactly once.
     */
    private ArrayList<DrawerMenuItem> menuItems = new ArrayList<>();
    /**
     * Set when the user closes the location or permission dialog; while true neither dialog is
     * shown again, and onStop resets it.
     */
    private boolean alertDismissed = false;

    private TextView drawerName;
    private String noResultsMessage;
    /**
     * Alternate service dates from resources, split on commas and passed to every offline stop
     * query.
     */
    List<String> alternateDates = new ArrayList<>();
    /**
     * Set in onCreate and each onResume; showStations fits the camera to the results once and
     * clears it, so later refreshes leave the user's camera alone.
     */
    private boolean shouldFitBounds;
    /**
     * Result of InternetCheckTask's real request, unlike isInternetAvailable which only checks for
     * a connected network; it stays true until the first probe reports otherwise.
     */
    private boolean hasInternet = true;
    /**
     * True after an offline search and false after a successful online one; periodicRefresh uses
     * it to choose between a full search every minute and refreshing departure times only.
     */
    private boolean searchFromCurrent = true;

    private DrawerLayout drawerLayout;
    private ListView stationListView;

    private StationsAdapter stationAdapter;
    /**
     * Last station list shown; written by StationSearchTask off the main thread and by
     * showStations, and re-dated in place by periodicRefresh.
     */
    private ArrayList<Station> stationResults;

    private ActionBarDrawerToggle drawerToggle;

    Gson gson = new Gson();

    /**
     * Created on the main thread in onCreate; startRefreshLoop and stopRefreshLoop tolerate it
     * being null.
     */
    private Handler refreshHandler;
    /**
     * Guards against requesting location updates twice; requestLocationIfPermitted only requests
     * while it is false, stopLocationUpdates clears it once removal completes, and
     * onActivityResult sets it true.
     */
    private boolean locationUpdatesActive = false;
    /**
     * Location passed in the launching intent; the first camera idle moves the camera to
     * initialLatLng instead of searching, and then clears centerOnInitialLocation.
     */
    private LatLng initialLatLng;
    private boolean centerOnInitialLocation = false;
    /**
     * Point of the most recent search; reload, periodic refresh and offline searches use it, and a
     * camera settle within 100 m of it is ignored.
     */
    private Location lastSearchLocation;
    /**
     * Keeps the date picker from being displayed twice and lets the back button close it first.
     */
    private boolean datePickerOpen = false;
    /**
     * Set at the start of every searchStations; periodicRefresh repeats an online search once this
     * is more than 10 minutes old.
     */
    private Date lastRefreshTime;

    /**
     * Posted once a minute on refreshHandler. After an online result at 12:00, the ticks from
     * 12:01 to 12:09 only re-date the existing stations with StationUtils.setDates; the first tick
     * at which 12:10 is in the past calls searchStations again. After an offline search,
     * searchFromCurrent is true, so every tick re-searches.
     */
    private final Runnable periodicRefresh = new Runnable() {
        @Override
        public void run() {
            if (!isBusy) {
                if (hasInternet) {
                    if (searchFromCurrent) {
                        searchStations(lastSearchLocation);
                    } else {
                        // lastRefreshTime is set here because searchFromCurrent only turns false
                        // inside the response of a request started by searchStations, which stamps
                        // it first.
                        Date searchTime = new Date(lastRefreshTime.getTime() + 10 * 60 * 1000);
                        if (searchTime.before(new Date())) {
                            searchStations(lastSearchLocation);
                        } else {
                            //Refresh departure dates once
                            if (stationResults != null && stationResults.size() > 0) {
                                // A null departureDate means leave now, so times are recomputed
                                // against the current clock; otherwise they stay relative to the
                                // picked date.
                                if (departureDate == null) {
                                    StationUtils.setDates(stationResults, new Date());
                                    stationAdapter.setStations(stationResults);
                                } else {
                                    StationUtils.setDates(stationResults, departureDate);
                                    stationAdapter.setStations(stationResults);
                                }
                            }
                        }
                    }
                } else {
                    loadOfflineStations();
                }
            }
            // Reposts itself on every path, so the loop only ends when stopRefreshLoop removes the
            // callback.
            refreshHandler.postDelayed(periodicRefresh, DateUtils.MINUTE_IN_MILLIS);
        }
    };
    /**
     * Fallback view shown when a banner fails or the house ad loads, and hidden when a banner is
     * displayed.
     */
    LinearLayout bannerFocusView;

    /**
     * Recreated by initInterstitialAd on every checkPurchaseState call and destroyed in onDestroy.
     */
    private MaxInterstitialAd interstitialAd;
    FusedLocationProviderClient locationClient;
    UiSettings mapUiSettings;
    private LocationCallback locationCallback;
    private String appVersion;
    GoogleBilling legacyBilling;
    private SupportMapFragment mapFragment;
    AmazonBilling billingClient;
    private TextView locationLabel;
    private RequestQueue requestQueue;
    /**
     * Product details cached by the active billing client, or null when none are cached; purchase
     * flows branch on it.
     */
    ProductDetails ownedProduct;
    /**
     * SKU for the current store, from BillingUtils; it is also the key of the stored purchase flag
     * read by isBillingPurchased.
     */
    private String productSku;
    List<PurchasedItem> purchaseHistory;
    private ImageView getDirectionButton;
    /**
     * Place at the map centre from the latest reverse geocode; the direction button uses it as the
     * route destination.
     */
    private PlaceInfo currentPlace;
    private ImageView goProButton;
    private Button goButton;
    private ImageView offlineButton;
    private Button transitSearchButton;
    private SmoothProgressBar progressBar;
    private boolean sdkInitialized;
    /**
     * Starts at the city coordinates unless the intent gave a location, in which case it stays
     * null until the first camera idle; afterwards every camera settle overwrites it.
     */
    private LatLng mapCenter;

    SingleDateAndTimePickerDialog.Builder datePicker;
    /**
     * City coordinates from the lat and lng string resources; used by the go button and when the
     * approximate-location request fails.
     */
    private Location fallbackLocation;
    /**
     * Latest device fix from the fused callback or onLocationChanged; openRoutePlanner uses it as
     * the route start when present.
     */
    private Location userLocation;
    private LocationRequest locationRequest;
    /**
     * Session count read in onCreate after the increment; interstitials require at least 10.
     */
    private int sessionCount;
    /**
     * Screen density captured in onCreate and used to size the station marker bitmap.
     */
    private int densityDpi;

    /**
     * The user's persisted online or offline choice; when false, searchStations always uses the
     * local database.
     */
    private boolean isOnline;
    /**
     * Install and update times of this package; banners wait 5 minutes after install, and an app
     * update newer than the last database download triggers a new download.
     */
    private Long firstInstallTime;
    private Long lastUpdateTime;

    private RelativeLayout adViewContainer;

    private MaxAdView bannerAdView;

    //Time picker
    private Date departureDate;
    private AppLovinAdView appLovinAdView;

    /**
     * Only builds a File path inside the app's private files directory; nothing is created on
     * disk.
     */
    private static File getFileInFilesDir(Context context, String fileName) {
        File inFileDir = context.getFilesDir();
        return new File(inFileDir, fileName);
    }

    /**
     * Asks the update service, through a URL signed with cityKey and the current database version,
     * whether newer offline data exists; when the reply carries a non-empty download URL, it
     * starts the zip download. Failures are only logged, so the check runs again at the next
     * onCreate.
     */
    private static void downloadGtfsData(final Context context, RequestQueue queue, int dbCount) {
        String appUpdateUrl = context.getString(R.string.aws_gtfs_downloader);
        String apkUpdateUrl = AppUtils.buildSignedUrl(appUpdateUrl, cityKey, dbCount);
        AppUtils.logMessage("DownloaderJson", apkUpdateUrl);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, apkUpdateUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.logMessage("DownloaderJson", response.toString());
                        Gson gson = new Gson();
                        // Gson maps the reply onto GtfsUpdateInfo; a missing or empty download URL
                        // means there is nothing newer to fetch.
                        GtfsUpdateInfo updateInfo = gson.fromJson(response.toString(), GtfsUpdateInfo.class);
                        System.out.println(updateInfo);
                        if (updateInfo.getDownloadUrl() != null && !updateInfo.getDownloadUrl().isEmpty()) {
                            downloadDatabaseZip(updateInfo, context);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logMessage("DownloaderJson", "Failed to get result from server: " + error);
            }
        });
        // 5000 ms timeout, zero retries and zero backoff, so each request makes a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0f));
        queue.add(request);
    }

    /**
     * Downloads the update zip to cityKey + ".zip" in the files directory through a new
     * four-thread ThinDownloadManager. On success it loads the catalog from the zip, writes the
     * keyed header to .gtfs.db, reopens departuresDb and stamps the update time. On failure
     * nothing is stamped, so updateOfflineData retries on a later start.
     */
    private static void downloadDatabaseZip(GtfsUpdateInfo updateInfo, Context context) {
        int DOWNLOAD_THREAD_POOL_SIZE = 4;
        ThinDownloadManager downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);

        Uri downloadUri = Uri.parse(updateInfo.getDownloadUrl());
        File zipDBLocation = getFileInFilesDir(context, cityKey + ".zip");

        Uri destinationUri = Uri.parse(zipDBLocation.getAbsolutePath());
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .addCustomHeader("Auth-Token", "YourTokenApiKey")
                .setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setStatusListener(new DownloadStatusListenerV1() {
            @Override
            public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                AppUtils.logMessage("DownloaderJson", "Failed to update. Will try again later.");
            }

            @Override
            public void onDownloadComplete(DownloadRequest downloadRequest) {
                AppUtils.logMessage("DownloaderJson", "Updated offline DB");
                // Loading the catalog from the zip comes before the header write and before the
                // data source is reopened, so those two steps act on the result of loading.
                MapCatalogLoader.loadCatalog(appContext, zipDBLocation);
                File dbLocation = getFileInFilesDir(appContext, ".gtfs.db");
                AppUtils.writeKeyedHeader(appContext.getString(R.string.validator), dbLocation);
                departuresDb = new TransitDataSource(appContext);
                // Stamping the time makes updateOfflineData skip downloads for the next week
                // unless the app itself is updated.
                AppUtils.setLastDbUpdateTime(appContext, System.currentTimeMillis());
                Toast.makeText(HomeActivity.appContext, "Updated offline data.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                AppUtils.logMessage("DownloaderJson", "Download status: " + downloadedBytes + "/" + totalBytes + " (" + progress + "%)");
            }
        });

        downloadManager.add(downloadRequest);
    }


    public static SimpleDateFormat getTimeFormat() {
        return timeFormat;
    }

    /**
     * Startup order matters: intent extras first so lastSearchLocation exists, then the static
     * fields and database that later searches read, then billing, setContentView before any
     * findViewById, then the map request, and updateOfflineData last because it needs
     * lastUpdateTime, requestQueue and departuresDb.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Bundle.getDouble returns 0.0 for a missing key, so extras without lat and lon centre the
        // first camera move on 0,0.
        if (extras != null) {
            double lat = extras.getDouble("lat");
            double lon = extras.getDouble("lon");
            lastSearchLocation = new Location("");
            lastSearchLocation.setLatitude(lat);
            lastSearchLocation.setLongitude(lon);
            initialLatLng = new LatLng(lat, lon);
            centerOnInitialLocation = true;
        }
        appContext = HomeActivity.this;

        cityKey = "newyork";
        shouldFitBounds = true;
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        createLocationCallback();

        //Load offline files
        departuresDb = new TransitDataSource(appContext);

        // The session count is incremented here, before sessionCount reads it back further down.
        AppUtils.incrementSessionCount(this);
        if (DateFormat.is24HourFormat(appContext)) {
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }

        String cityCode = getString(R.string.city_id);
        isOnline = AppUtils.isOnlineMode(this);

        // The helper is opened for reading and closed straight away, so its setup happens during
        // startup; no instance is kept.
        OfflineDatabaseHelper dbh = new OfflineDatabaseHelper(this, cityCode);
        dbh.getReadableDatabase();
        dbh.close();

        // Updates the security provider through Google Play services; both failure types are only
        // printed and startup continues.
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        // Amplitude is initialised before the session event below and before any later logEvent
        // call.
        AmplitudeClient amplitudeClient = Amplitude.getInstance();
        amplitudeClient.initialize(this, getString(R.string.amplitude_app_key));
        amplitudeClient.enableForegroundTracking(getApplication());
        Amplitude.getInstance().trackSessionEvents(true);

        AnalyticsEvents.logStartNewSession(cityCode);

        // Starts the asynchronous connectivity probe early; hasInternet keeps its default of true
        // until the probe answers.
        fetchOnlineStatus();

        useNewBilling = AmazonDeviceCheck.isAmazonDevice(appContext);
        productSku = BillingUtils.getSkuForStore(this);
        if (useNewBilling) {
            billingClient = new AmazonBilling(appContext,
                    Collections.singletonList(productSku), createBillingListener());
            billingClient.registerListener();
        } else {
            legacyBilling = new GoogleBilling(this, productSku, createBillingListener());
        }

        sessionCount = AppUtils.getSessionCount(appContext);

        // Balanced-power fixes at most every 60 s, no faster than 30 s, and only after 100 m of
        // movement, which limits how often the map is recentred.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(60 * 1000).setSmallestDisplacement(100).setFastestInterval(30 * 1000);
        String cityLat = getString(R.string.lat);
        String cityLng = getString(R.string.lng);
        fallbackLocation = new Location("");
        fallbackLocation.setLatitude(Double.parseDouble(cityLat));
        fallbackLocation.setLongitude(Double.parseDouble(cityLng));
        // With an intent location, mapCenter stays null until the first camera idle.
        if (!centerOnInitialLocation) {
            mapCenter = new LatLng(fallbackLocation.getLatitude(), fallbackLocation.getLongitude());
        }
        holidays = Arrays.asList(getString(R.string.holidays).split(","));
        alternateDates = Arrays.asList(getString(R.string.alternateDates).split(","));

        setContentView(R.layout.activity_maps);
        drawerName = findViewById(R.id.drawerName);

        goProButton = findViewById(R.id.goProButton);
        goProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchaseFlow();
            }
        });

        ImageView homeButton = findViewById(R.id.homeButton);

        offlineButton = findViewById(R.id.offlineButton);
        if (isOnline) {
            offlineButton.setImageResource(R.drawable.online_icon);
            drawerName.setText(getString(R.string.title_activity_departures_list));
        } else {
            offlineButton.setImageResource(R.drawable.offline_icon);
            drawerName.setText(getString(R.string.title_activity_departures_list) + getString(R.string.offline));
        }
        // Flips the mode, persists it, updates the icon and title, then reruns the search so the
        // results switch source at once.
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline) {
                    //Set offline
                    Amplitude.getInstance().logEvent("OnGoingOfflineMode");
                    isOnline = false;
                    AppUtils.setOnlineMode(appContext, isOnline);
                    offlineButton.setImageResource(R.drawable.offline_icon);
                    drawerName.setText(getString(R.string.title_activity_departures_list) + getString(R.string.offline));
                } else {
                    //Set to online
                    Amplitude.getInstance().logEvent("OnGoingOnlineMode");
                    isOnline = true;
                    AppUtils.setOnlineMode(appContext, isOnline);
                    offlineButton.setImageResource(R.drawable.online_icon);
                    drawerName.setText(getString(R.string.title_activity_departures_list));
                }
                searchStations(lastSearchLocation);
            }
        });

        // Saved places are loaded lazily on first use; with a saved home the route planner opens,
        // otherwise the set-address dialog asks for one.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savedPlaces == null) {
                    savedPlaces = AppUtils.loadSavedItems(appContext, gson);
                }
                PlaceInfo homeItem = AppUtils.findHomePlace(savedPlaces);
                if (homeItem != null) {
                    openRoutePlanner(homeItem);
                } else {
                    showSetAddressDialog(PlaceType.HOME);
                }
            }
        });

        ImageView workButton = findViewById(R.id.workButton);
        // Same flow as the home button, for the saved work place.
        workButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savedPlaces == null) {
                    savedPlaces = AppUtils.loadSavedItems(appContext, gson);
                }
                PlaceInfo workItem = AppUtils.findWorkPlace(savedPlaces);
                if (workItem != null) {
                    openRoutePlanner(workItem);
                } else {
                    showSetAddressDialog(PlaceType.WORK);
                }
            }
        });

        ImageView downloadMapButton = findViewById(R.id.downloadMapButton);
        downloadMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logOfflineMapCatalogView("Button");
                openTransitMaps();
            }
        });
        // densityDpi is captured here for marker sizing, for example 480 dpi gives a 60 by 81
        // pixel marker.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;
        noResultsMessage = getString(R.string.no_results) + "\n" + getString(R.string.move_map_around);

        // One Volley queue for every request in this class, including the update check and the
        // address autocomplete in the set-address dialog.
        requestQueue = Volley.newRequestQueue(this);
        // improve action bar experience
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerLayout = findViewById(R.id.drawerLayout);
        // Besides the standard toggle, opening the drawer builds the menu the first time.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.ok,
                R.string.close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                AppUtils.logMessage(logTag, "onDrawerClosed: " + getTitle());
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Built only on first open, so the premium state at that moment decides the menu
                // entries; later premium changes do not rebuild it.
                if (menuItems.size() == 0) {
                    TextView versionName = findViewById(R.id.versionName);
                    appVersion = "V 3.32-49";
                    versionName.setText(appVersion);

                    menuItems = DrawerMenuItem.getCityMenus(hasPremium);
                    drawerPane = findViewById(R.id.drawerPane);
                    navListView = findViewById(R.id.navList);
                    DrawerAdapter adapter = new DrawerAdapter(appContext, menuItems);
                    navListView.setAdapter(adapter);

                    navListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            onDrawerItemSelected(position);
                        }
                    });
                }

                invalidateOptionsMenu(); // calls onPrepareOptionsMenu
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        FragmentManager fm = getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);

        // When the layout has no map fragment at R.id.map, one is added to the container and
        // committed synchronously, so getMapAsync further down has an attached fragment.
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.mapFragmentContainer, mapFragment, "map");
            ft.commitNow();
            fm.executePendingTransactions();
        }
        locationLabel = findViewById(R.id.locationMarkertext);
        getDirectionButton = findViewById(R.id.centerMarkerGetDirection);
        dataMessageText = findViewById(R.id.dataMessageText);
        getDirectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openRoutePlanner(currentPlace);
            }
        });
        LinearLayout timeSetupView = findViewById(R.id.timeSetupView);

        TextView departureTimeView = findViewById(R.id.departureTimeText);
        TextView departureDateView = findViewById(R.id.departureDateText);
        View dateTimeSeparator = findViewById(R.id.dateTimeSeparator);

        // The picker builder is created on first tap; the datePickerOpen check keeps a second tap
        // from displaying it again while open.
        timeSetupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (datePicker == null) {
                    showDatePicker(departureTimeView, departureDateView, dateTimeSeparator);
                }
                if (!datePickerOpen) {
                    datePickerOpen = true;
                    datePicker.display();
                }
            }
        });

        goButton = findViewById(R.id.goButton);
        goButton.setBackgroundResource(R.drawable.blue_button_background);
        // Jumps to the city centre; showNoResults shows this button and this handler hides it
        // again.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapAt(fallbackLocation);
                goButton.setVisibility(View.GONE);
            }
        });

        transitSearchButton = findViewById(R.id.transitSearchButton);
        transitSearchButton.setBackgroundResource(R.drawable.blue_button_background);
        // Without a connected network at start, the message and button invite the user to search
        // stations by list instead.
        if (!isInternetAvailable()) {
            dataMessageText.setText(R.string.no_location_search_stations);
            transitSearchButton.setVisibility(View.VISIBLE);
        }
        transitSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStationsList();
            }
        });

        progressBar = findViewById(R.id.progressBar);

        stationListView = findViewById(R.id.lvExp);
        stationAdapter = new StationsAdapter(appContext);
        stationListView.setAdapter(stationAdapter);
        // Requested after the list and adapter exist, because the camera-idle listener set in
        // onMapReady can call searchStations, which touches them.
        mapFragment.getMapAsync(this);

        ImageView reloadButton = findViewById(R.id.reloadButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchStations(lastSearchLocation);
            }
        });

        // When Play services are missing and the error is not resolvable, checkPlayServices
        // finishes the activity; the location dialog only appears when services are present and
        // location is off.
        if (checkPlayServices()) {
            if (!AppUtils.isLocationEnabled(appContext)) {
                showLocationDisabledDialog();
            }
        } else {
            Toast.makeText(appContext, "Google Play Services not available on this device", Toast.LENGTH_SHORT).show();
        }
        refreshHandler = new Handler();
        initBannerViews();
        // If the package cannot be found, both times fall back to a fixed timestamp so the later
        // comparisons never meet null.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            this.firstInstallTime = packageInfo.firstInstallTime;
            this.lastUpdateTime = packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            this.firstInstallTime = 1644785019172L;
            this.lastUpdateTime = 1644785019172L;
            e.printStackTrace();
        }
        // Runs last because it reads lastUpdateTime and departuresDb and needs requestQueue.
        updateOfflineData();
    }

    /**
     * Searches the local database around lastSearchLocation through StationSearchTask; with no
     * search location it does nothing and leaves the progress bar untouched. The status text is
     * only replaced while it is on screen.
     */
    private void loadOfflineStations() {
        if (lastSearchLocation != null) {
            progressBar.setVisibility(View.VISIBLE);
            if (dataMessageText.getVisibility() == View.VISIBLE) {
                dataMessageText.setText(R.string.slideup_searching_departures_nearby);
                goButton.setVisibility(View.GONE);
                transitSearchButton.setVisibility(View.GONE);
            }
            drawerName.setText(getString(R.string.title_activity_departures_list) + getString(R.string.offline));
            new StationSearchTask().execute();
        }
    }

    private void openLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Click listener that does nothing, handed to the about dialog; the activity argument is not
     * used.
     */
    private View.OnClickListener createNoOpClickListener(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * Draws the drawable into a bitmap densityDpi/8 wide and 1.35 times that high; the division is
     * integer, so at 420 dpi it is 52 wide and (int) 70.2 = 70 high.
     */
    private BitmapDescriptor drawableToMarkerIcon(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(densityDpi / 8,
                (int) (densityDpi / 8 * 1.35), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, densityDpi / 8,
                (int) (densityDpi / 8 * 1.35));
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);

    }

    /**
     * Requests nearby stations for the location and departure time in a single 5-second attempt. A
     * non-empty result is shown and marks the search as online; an empty list, a parse exception
     * or a network error all fall back to the local database.
     */
    private void fetchNearbyStations(final Location location) {
        String awsUrl = getString(R.string.aws_base_url);
        double lat = location.getLatitude(), lon = location.getLongitude();
        String jsonUri = AddressLookup.buildUrl(awsUrl, lat, lon, departureDate == null ? new Date() : departureDate);
        AppUtils.logMessage("getNearbyStationInfo", "Real time URI: " + jsonUri);
        Request<JSONObject> jsonRequest = new JsonObjectRequest
                (Request.Method.GET, jsonUri, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Gson gson = new Gson();
                            NearbyResponse items = gson.fromJson(response.toString(), NearbyResponse.class);
                            // The departure date is read again when the response arrives, so
                            // station times use the picker value at that moment.
                            ArrayList<Station> stationInfos = AddressLookup.buildStations(items, departureDate == null ? new Date() : departureDate);
                            if (stationInfos.size() > 0) {
                                showStations(stationInfos);
                                // Marking the search online makes periodicRefresh only re-date
                                // these results until they are 10 minutes old.
                                searchFromCurrent = false;
                                lastSearchLocation = location;
                                drawerName.setText(getString(R.string.title_activity_departures_list));
                            } else {
                                loadOfflineStations();//No online data
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            loadOfflineStations();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logMessage("getNearbyStationInfo", "Volley Error: " + error.getMessage());
                Toast.makeText(appContext, getString(R.string.toast_displaying_offline_data),
                        Toast.LENGTH_SHORT).show();
                loadOfflineStations();
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0f));
        requestQueue.add(jsonRequest);
    }

    /**
     * Asks the location service at the resource URL for coordinates and moves the map there. A
     * reply without lat and lon, or one that fails to parse, uses the city coordinates; a network
     * failure uses fallbackLocation. The map moves in every case.
     */
    private void fetchApproxLocation() {

        final Location approxLocation = new Location("");
        Uri jsonUri = Uri.parse(getString(R.string.ip_location_url));
        Request<JSONObject> jsonRequest = new JsonObjectRequest
                (Request.Method.GET, jsonUri.toString(), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("lat") && response.has("lon")) {
                                approxLocation.setLatitude(response.getDouble("lat"));
                                approxLocation.setLongitude(response.getDouble("lon"));
                            } else {
                                approxLocation.setLatitude(Double.parseDouble(getString(R.string.lat)));
                                approxLocation.setLongitude(Double.parseDouble(getString(R.string.lng)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            approxLocation.setLatitude(Double.parseDouble(getString(R.string.lat)));
                            approxLocation.setLongitude(Double.parseDouble(getString(R.string.lng)));
                        }
                        showMapAt(approxLocation);
                        AppUtils.logMessage(logTag, "Approx Location: " + approxLocation.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.logMessage("getNetworkLocation", "Failed to get result from server: " + error);
                showMapAt(fallbackLocation);
            }
        });

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0f));
        requestQueue.add(jsonRequest);
    }

    /**
     * Returns null when the user already has premium or no product details are cached, so the
     * about dialog then has no purchase action.
     */
    private View.OnClickListener getPurchaseClickListener() {
        if (hasPremium || ownedProduct == null) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIapPurchase();
            }
        };
    }

    /**
     * Called from checkPurchaseState, so it runs on each resume while no purchase is stored.
     */
    private void initAds() {
        initAmazonAds();
        initAppLovin();
    }

    /**
     * Registers the app with Amazon's ad SDK, names AppLovin MAX as the mediating network, and
     * sets MRAID versions, a custom MRAID policy, geolocation and logging.
     */
    private void initAmazonAds() {
        AdRegistration.getInstance(getString(R.string.amzn_aps_app_id), this);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        AdRegistration.useGeoLocation(true);
        AdRegistration.enableLogging(true);
    }

    /**
     * Sets empty data processing options for Facebook ads, selects MAX as mediation provider, and
     * records SDK readiness in sdkInitialized from the init callback.
     */
    private void initAppLovin() {
        AdSettings.setDataProcessingOptions(new String[]{});

        AppLovinSdk.getInstance(this).setMediationProvider(AppLovinMediationProvider.MAX);
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration config) {
                sdkInitialized = true;
            }
        });
    }

    /**
     * Reads the purchase flag stored under the SKU key in the billing preferences; it returns
     * false when nothing is stored.
     */
    private boolean isBillingPurchased() {
        boolean storedResult = false;
        SharedPreferences billingPrefs = getSharedPreferences("ANASOLUTE_BILLING", Context.MODE_PRIVATE);
        return billingPrefs.getBoolean(productSku, storedResult);
    }

    /**
     * Builds a camera position with the shared zoom and tilt; before the map is ready the move is
     * silently dropped. A move ends in onCameraIdle, which may start a search.
     */
    private void moveCameraTo(LatLng latLng) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng).zoom(zoom).tilt(tilt).build();
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private void openExploreApps() {
        Intent gotoAllAppsIntent = new Intent(HomeActivity.this, AllAppsActivity.class);
        gotoAllAppsIntent.putExtra("DEVELOPER_NAME", "ExampleDev");
        startActivity(gotoAllAppsIntent);
    }

    /**
     * Starts a purchase only when product details are cached; unlike startPurchaseFlow it does
     * nothing otherwise.
     */
    private void startIapPurchase() {
        Amplitude.getInstance().logEvent("IAP_Started");
        if (ownedProduct != null) {
            if (useNewBilling) {
                billingClient.purchase(productSku);
            } else {
                legacyBilling.startPurchase(this, "inapp", productSku);
            }
        }
    }

    /**
     * Builds a house ad banner whose listener shows the fallback view when it loads and hides it
     * when it fails; an "iap" action from the ad starts a purchase.
     */
    private void loadHouseAd() {
        HouseAdBanner houseAdBanner = new HouseAdBanner(this);
        houseAdBanner.setOptions(true, true);
        houseAdBanner.setAdListener(new HouseAdListener() {
            @Override
            public void onAdFailed(String message) {
                bannerFocusView.setVisibility(View.GONE);
            }

            @Override
            public void onAdAction(String action) {
                if (action.equals("iap")) {
                    startIapPurchase();
                }
            }

            @Override
            public void onAdLoaded() {
                bannerFocusView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Builds the leave-time picker starting now with 5-minute steps and stores it in datePicker;
     * the caller displays it. Picking a time sets departureDate and the labels and searches again;
     * a null pick returns to leave now and also searches again.
     */
    private void showDatePicker(final TextView departureTimeView, final TextView departureDateView,
                                final View dateTimeSeparator) {
        Date now = new Date();
        SingleDateAndTimePickerDialog.Builder builder = new SingleDateAndTimePickerDialog.Builder(this);
        builder.mainColor(ContextCompat.getColor(this, R.color.time_picker_main_color));
        builder.c(getString(R.string.ok));
        builder.b(getString(R.string.leave_now));
        builder.e(now);
        builder.minutesStep(5);
        builder.displayListener(new SingleDateAndTimePickerDialog.DisplayListener() {
            @Override
            public void onDisplayed(SingleDateAndTimePicker picker) {
            }
        });
        builder.title(getString(R.string.time_picker_leave));
        builder.listener(new SingleDateAndTimePickerDialog.Listener() {
            @Override
            public void onDateSelected(Date date) {
                datePickerOpen = false;
                // With a 24-hour device, picking 14:35 shows "14:35" plus the date as day, short
                // month and year.
                if (date != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                    departureDate = date;
                    departureTimeView.setText(getTimeFormat().format(departureDate));
                    departureDateView.setVisibility(View.VISIBLE);
                    dateTimeSeparator.setVisibility(View.VISIBLE);
                    departureDateView.setText(dateFormat.format(departureDate));
                    searchStations(lastSearchLocation);
                } else {
                    departureTimeView.setText(R.string.leave_now);
                    departureDateView.setVisibility(View.GONE);
                    dateTimeSeparator.setVisibility(View.GONE);
                    departureDate = null;
                    searchStations(lastSearchLocation);
                }
            }
        });
        datePicker = builder;
    }

    /**
     * Maps the tapped position to its DrawerMenuItem and runs the matching action; the privacy
     * item has no action. The drawer closes after any choice.
     */
    private void onDrawerItemSelected(int position) {
        DrawerMenuItem menuType = menuItems.get(position);

        navListView.setItemChecked(position, true);

        if (menuType == DrawerMenuItem.MENU_ABOUT) {
            openAboutDialog();
        } else if (menuType == DrawerMenuItem.MENU_STATIONS) {
            openStationsList();
        } else if (menuType == DrawerMenuItem.MENU_GO_PREMIUM) {
            startPurchaseFlow();
        } else if (menuType == DrawerMenuItem.MENU_TARIFF) {
            openTariffPlans();
        } else if (menuType == DrawerMenuItem.MENU_DEPARTURES) {
            //Departures for city
            openDepartures();
        } else if (menuType == DrawerMenuItem.MENU_CLEAR_HISTORY) {
            AppUtils.clearHistory(appContext);
        } else if (menuType == DrawerMenuItem.MENU_TRANSIT_MAPS) {
            AnalyticsEvents.logOfflineMapCatalogView("Menu");
            openTransitMaps();
        } else if (menuType == DrawerMenuItem.MENU_FEEDBACK) {
            AppUtils.showFeedbackDialog(appContext);
        } else if (menuType == DrawerMenuItem.MENU_PRIVACY) {

        } else if (menuType == DrawerMenuItem.MENU_RATE_US) {
            rateApp();
        } else if (menuType == DrawerMenuItem.MENU_EXPLORE_MORE) {
            openExploreApps();
        }

        // Close navigation drawer
        drawerLayout.closeDrawer(drawerPane);
    }

    /**
     * Sets the map type and gesture options on every call, moves the my-location button to the
     * bottom left above the watermark, then moves the camera and reverse-geocodes the new centre.
     * It uses googleMap and location without null checks.
     */
    private void moveMapToLocation(final Location location) {

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng).zoom(zoom).tilt(tilt).build();
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mapUiSettings = googleMap.getUiSettings();
        mapUiSettings.setMyLocationButtonEnabled(true);
        mapUiSettings.setScrollGesturesEnabled(true);
        mapUiSettings.setZoomGesturesEnabled(true);
        mapUiSettings.setTiltGesturesEnabled(false);
        mapUiSettings.setRotateGesturesEnabled(false);
        mapUiSettings.setCompassEnabled(false);
        mapUiSettings.setZoomControlsEnabled(false);
        View mapView = mapFragment.getView();
        // Both the button and the watermark are looked up by tag; if either is missing, their
        // layout is left unchanged and only the camera moves.
        if (mapView != null && mapView.findViewWithTag("GoogleMapMyLocationButton") != null &&
                mapView.findViewWithTag("GoogleWatermark") != null) {
            // Get the button view
            View locationButton = mapView.findViewWithTag("GoogleMapMyLocationButton");
            View watermark = mapView.findViewWithTag("GoogleWatermark");

            // Move the my-location button to the bottom left, above the watermark
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();

            // The END rules exist from API 17; all right and end rules are cleared so they cannot
            // compete with ALIGN_PARENT_LEFT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_END, 0);
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // With a watermark 12 px from the left and 30 px high, the button gets a 12 px left
            // margin and a 42 px bottom margin, sitting just above the watermark.
            layoutParams.setMargins(watermark.getLeft(), 0, 0, watermark.getHeight() + watermark.getLeft());

        }
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        reverseGeocode(latLng);
    }

    /**
     * Needs a connected network, otherwise the internet dialog is shown. The start is the map
     * centre and its address when location is off or there is no fix, else the device fix labelled
     * as the user's location. The destination comes from placeInfo, with empty strings for missing
     * coordinates; a null placeInfo means no destination.
     */
    private void openRoutePlanner(PlaceInfo placeInfo) {
        AnalyticsEvents.logStartRoutePlanner();
        boolean hasInternet = isInternetAvailable();
        if (hasInternet) {
            String startPlaceName;
            String startPlaceAddress;
            String startLat;
            String startLng;
            String destLat;
            String destLng;
            String destPlaceId = "";
            String destPlaceName = "";
            String destinationAddress = "";
            Boolean isMyLocationAvailable;

            boolean enabled = AppUtils.isLocationEnabled(appContext);
            if (!enabled || userLocation == null) {
                startPlaceName = fullAddress;
                startPlaceAddress = fullAddress;
                // Coordinates are passed as strings, for example 40.7128 becomes "40.7128".
                startLat = mapCenter.latitude + "";
                startLng = mapCenter.longitude + "";
                if (placeInfo != null) {
                    destPlaceName = placeInfo.getName();
                    destinationAddress = placeInfo.getAddress();
                    if (placeInfo.getLatLng() != null) {
                        destLat = placeInfo.getLatLng().latitude + "";
                        destLng = placeInfo.getLatLng().longitude + "";
                    } else {
                        destLat = "";
                        destLng = "";
                    }
                    if (placeInfo.getPlaceId() != null) {
                        destPlaceId = placeInfo.getPlaceId();
                    }

                } else {
                    destLat = "";
                    destLng = "";
                }

                isMyLocationAvailable = false;
            } else {
                startPlaceName = getString(R.string.your_location);
                startPlaceAddress = fullAddress;
                startLat = userLocation.getLatitude() + "";
                startLng = userLocation.getLongitude() + "";
                // Here the destination is used only when PlaceInfo.isValid accepts it, whereas the
                // branch above only checks for null.
                if (PlaceInfo.isValid(placeInfo)) {
                    destPlaceName = placeInfo.getName();
                    destinationAddress = placeInfo.getAddress();
                    if (placeInfo.getLatLng() != null) {
                        destLat = placeInfo.getLatLng().latitude + "";
                        destLng = placeInfo.getLatLng().longitude + "";
                    } else {
                        destLat = "";
                        destLng = "";
                    }
                    if (placeInfo.getPlaceId() != null) {
                        destPlaceId = placeInfo.getPlaceId();
                    }
                } else {
                    destLat = "";
                    destLng = "";
                }
                isMyLocationAvailable = true;
            }
            openRoutePlannerActivity(startPlaceName, startPlaceAddress, startLat, startLng, "", destPlaceName,
                    destinationAddress, destLat, destLng, destPlaceId, isMyLocationAvailable);
        } else {
            showInternetDialog();
        }

    }

    /**
     * Stamps the refresh time, cancels queued requests tagged with this activity, and uses the
     * local database when there is no location, the probe failed, no network is connected or the
     * user chose offline mode.
     */
    private void searchStations(Location location) {
        lastRefreshTime = new Date();
        // Volley's cancelAll with an object cancels only requests whose tag equals that object.
        requestQueue.cancelAll(this);
        if (location == null || !hasInternet || !isInternetAvailable() || !isOnline) {
            loadOfflineStations();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            if (dataMessageText.getVisibility() == View.VISIBLE) {
                dataMessageText.setText(R.string.slideup_searching_departures_nearby);
            }
            fetchNearbyStations(location);
        }
    }

    /**
     * Enables the my-location layer when either fine or coarse permission is granted, then moves
     * the map; without a map it only shows a toast.
     */
    private void showMapAt(Location location) {
        AppUtils.logMessage(logTag, "Reaching map" + googleMap);

        if (googleMap == null) {// Check if we were successful in obtaining
            // the map.
            Toast.makeText(getApplicationContext(), "Sorry! unable to create maps",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);

            }
            moveMapToLocation(location);
        }
    }

    /**
     * Shows an interstitial after at least 10 sessions, without premium, with an ad ready, and
     * more than 24 hours after the last one. Shown at hour 0, it is skipped at hour 23 and shown
     * at hour 25; the time is stored before showing.
     */
    private void maybeShowInterstitial() {
        long millisPerDay = 86400000;
        if (sessionCount >= 10 && !hasPremium && interstitialAd.isReady()) {
            long lastAdMillis = AppUtils.getAdDisplayTime(this);
            if (lastAdMillis + millisPerDay < System.currentTimeMillis()) {
                AppUtils.setAdDisplayTime(this);
                interstitialAd.showAd();
            }
        }
    }

    /**
     * With a connected network the probe updates hasInternet later; without one hasInternet turns
     * false at once. Each offline search calls this, so a recovered connection lets a later search
     * go online.
     */
    private void fetchOnlineStatus() {
        if (isInternetAvailable()) {
            new InternetCheckTask().execute();
        } else {
            hasInternet = false;
        }
    }

    /**
     * Downloads new data when the last download is older than the app's last install or update, or
     * older than a week; data fetched 8 days ago is fetched again. Any exception, including from
     * the database version query, is only logged.
     */
    private void updateOfflineData() {
        try {
            if (AppUtils.getLastDbUpdateTime(this) < lastUpdateTime || AppUtils.getLastDbUpdateTime(this)
                    + DateUtils.WEEK_IN_MILLIS < System.currentTimeMillis()) {
                downloadGtfsData(appContext, requestQueue, departuresDb.version());
            }
        } catch (Exception e) {
            AppUtils.logMessage("DownloaderJson", "Failed to update data due to some issue. " + e.getLocalizedMessage());
        }
    }

    /**
     * With cached product details it shows the store's buy dialog; without them it starts a
     * purchase by SKU directly.
     */
    private void startPurchaseFlow() {
        Amplitude.getInstance().logEvent("IAP_Started");
        if (useNewBilling) {
            if (ownedProduct != null) {
                billingClient.showPurchaseDialog(this, ownedProduct);
            } else {
                //Sku data not found in cache - try to initiate a purchase
                billingClient.purchase(productSku);
            }
        } else {
            if (ownedProduct != null) {
                legacyBilling.showBuyDialog(this, ownedProduct);
            } else {
                //Sku data not found in cache - try to initiate a purchase
                legacyBilling.startPurchase(this, "inapp", productSku);
            }
        }
    }

    /**
     * A resolvable error shows Google's fix dialog with request code 9000; an unresolvable one
     * finishes the activity. Both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                AppUtils.logMessage(logTag, "Not able to get play services. Finishing activity.");

                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Tries the store app's market URI first and the web store page second; if both fail the error
     * is swallowed.
     */
    private void rateApp() {
        String appPackageName = appContext.getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                AppUtils.logMessage(logTag, "Not able to open store intent!" + anfe.getMessage());
            } catch (Exception e) {
            }

        }
    }

    /**
     * Does nothing when updates were never requested; otherwise the flag is cleared only when the
     * removal task completes, through a listener bound to this activity.
     */
    private void stopLocationUpdates() {
        if (!locationUpdatesActive) {
            Log.d(logTag, "stopLocationUpdates: updates never requested, no-op.");
            return;
        }

        locationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        locationUpdatesActive = false;
                    }
                });

    }

    /**
     * Removing any pending tick first means repeated onPostResume calls never start a second
     * chain; the first tick runs a minute later.
     */
    private void startRefreshLoop() {
        stopRefreshLoop();
        if (refreshHandler != null) {
            refreshHandler.postDelayed(periodicRefresh, DateUtils.MINUTE_IN_MILLIS);
        }
    }

    private void stopRefreshLoop() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(periodicRefresh);
        }
    }

    /**
     * Every fused fix becomes userLocation and recentres the map on it through showMapAt, which in
     * turn can trigger a search from onCameraIdle.
     */
    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                userLocation = locationResult.getLastLocation();
                showMapAt(userLocation);
                AppUtils.logMessage(logTag, "LocationCallback: " + locationResult.toString());
            }
        };
    }

    /**
     * Builds a box centred on mapCenter that reaches the farthest result on each axis. With centre
     * (40.70, -74.00) and results spanning 40.69 to 40.72 and -74.01 to -73.995, diffLat is 0.02
     * and diffLon 0.01, giving 40.68 to 40.72 and -74.01 to -73.99 with 5 px padding.
     */
    private void zoomToBounds(LatLngBounds latLngBounds) {
        if (mapCenter == null) {
            mapCenter = new LatLng(lastSearchLocation.getLatitude(), lastSearchLocation.getLongitude());
        }
        double diffLat = Math.max(Math.abs(latLngBounds.southwest.latitude - mapCenter.latitude), Math.abs(latLngBounds.northeast.latitude - mapCenter.latitude));
        double diffLon = Math.max(Math.abs(latLngBounds.southwest.longitude - mapCenter.longitude), Math.abs(latLngBounds.northeast.longitude - mapCenter.longitude));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(mapCenter);
        builder.include(new LatLng(mapCenter.latitude + diffLat, mapCenter.longitude + diffLon));
        builder.include(new LatLng(mapCenter.latitude - diffLat, mapCenter.longitude - diffLon));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
    }

    /**
     * Shown only until dismissed in this visible session; it cannot be cancelled by touching
     * outside. OK opens location settings, and Close remembers the choice and moves the map to an
     * approximate location.
     */
    protected void showLocationDisabledDialog() {
        if (!alertDismissed) {
            SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, 3);
            pDialog.setTitleText(getString(R.string.location_disabled_title));
            pDialog.setContentText(getString(R.string.location_disabled_message));
            pDialog.setConfirmText(getString(R.string.ok));
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    openLocationSettings();
                }
            });
            pDialog.setCancelText(getString(R.string.close));
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    alertDismissed = true;
                    fetchApproxLocation();
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            pDialog.setCancelable(false);
            if (!((Activity) appContext).isFinishing()) {
                pDialog.show();
            }
        }
    }

    /**
     * Same flow as the location dialog, but OK opens this app's settings page so the permission
     * can be granted there.
     */
    protected void showPermissionDialog() {
        if (!alertDismissed) {
            SweetAlertDialog pDialog = new SweetAlertDialog(HomeActivity.this, 3);
            pDialog.setTitleText(getString(R.string.permission_required_title));
            pDialog.setContentText(getString(R.string.permission_required_message));
            pDialog.setConfirmText(getString(R.string.ok));
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {

                    sweetAlertDialog.dismissWithAnimation();
                    AppUtils.openAppSettings(appContext);
                }
            });
            pDialog.setCancelText(getString(R.string.close));
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    alertDismissed = true;
                    fetchApproxLocation();
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            pDialog.setCancelable(false);
            if (!((Activity) appContext).isFinishing()) {
                pDialog.show();
            }
        }
    }

    /**
     * Shown every time it is called; cancelling switches the status text, when it is on screen, to
     * the prompt for searching stations by list.
     */
    protected void showInternetDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(appContext, 3);
        pDialog.setTitleText(getString(R.string.internet_required_title));
        pDialog.setContentText(getString(R.string.internet_required_message));
        pDialog.setConfirmText(getString(R.string.ok));
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(i);
            }
        });
        pDialog.setCancelText(getString(R.string.cancel));
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                if (dataMessageText.getVisibility() == View.VISIBLE) {
                    dataMessageText.setText(R.string.no_location_search_stations);
                    transitSearchButton.setVisibility(View.VISIBLE);
                }
            }
        });
        if (!((Activity) appContext).isFinishing()) {
            pDialog.show();
        }
    }

    /**
     * Shows the geocoded address; any exception is printed and leaves the label as it was.
     */
    protected void updateAddressLabel() {
        try {
            if (fullAddress != null || !fullAddress.isEmpty()) {
                locationLabel.setText(fullAddress);
            } else {
                locationLabel.setText(R.string.getting_location_info);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears markers and the list, then shows the no-results text and the go button.
     */
    public void showNoResults() {
        googleMap.clear();
        stationAdapter.setStations(new ArrayList<>());
        dataMessageText.setVisibility(View.VISIBLE);
        dataMessageText.setText(noResultsMessage);
        goButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the results first, then draws them only while the list view is visible. Each marker
     * carries its Station as tag for the marker click handler, all markers share one bitmap, and
     * the camera fits the results only once per shouldFitBounds reset.
     */
    public void showStations(ArrayList<Station> stationInfos) {
        stationResults = stationInfos;
        //Verify views have been inflated
        if (stationListView.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
            if (stationInfos.size() > 0) {
                dataMessageText.setVisibility(View.GONE);
                goButton.setVisibility(View.GONE);
                transitSearchButton.setVisibility(View.GONE);
                stationAdapter.setStations(stationInfos);
                googleMap.clear();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                BitmapDescriptor customIcon = drawableToMarkerIcon(appContext.getResources().getDrawable(R.drawable.station_marker_drawable));
                for (int i = 0; i < stationInfos.size(); i++) {
                    Station station = stationInfos.get(i);
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(station.latitude, station.longitude)).title(station.name)
                            .icon(customIcon)).setTag(station);
                    builder.include(new LatLng(station.latitude, station.longitude));
                }
                LatLngBounds latLngBounds = builder.build();
                if (shouldFitBounds) {
                    zoomToBounds(latLngBounds);
                    shouldFitBounds = false;
                }
            } else {
                showNoResults();
            }
        }
    }

    /**
     * One callback serves both stores. A purchase result grants premium only for response codes 0
     * or 7 with a non-null list; any other result clears hasPremium without showing the prompts
     * again. Restored purchases and errors fall back to the stored purchase flag.
     */
    public BillingCallback createBillingListener() {

        return new BillingCallback() {

            @Override
            public void onPurchaseResult(int responseCode, @Nullable List<PurchasedItem> purchases) {
                Log.d(logTag, "onPurchasesUpdated: " + responseCode);
                if ((responseCode == 0 || responseCode == 7) && purchases != null) {
                    Amplitude.getInstance().logEvent("IAP_Purchased");
                    hidePremiumPrompts();
                    hasPremium = true;
                } else {
                    hasPremium = false;
                }
            }

            @Override
            public void onProductsLoaded(List<ProductDetails> detailsList) {
                Log.d(logTag, "onSkuQueryResponse: " + detailsList.toString());
            }

            @Override
            public void onPurchasesRestored(List<PurchasedItem> list) {
                if (isBillingPurchased()) {
                    hidePremiumPrompts();
                }
                purchaseHistory = list;
                if (list != null) {
                    for (PurchasedItem purchase : list) {
                        Log.d(logTag, "onPurchaseHistoryResponse: " + purchase.getSku());
                    }
                }
            }

            @Override
            public void onError(int responseCode) {
                Log.d(logTag, "onServiceConnected: " + responseCode);
                if (isBillingPurchased()) {
                    hidePremiumPrompts();
                }
            }
        };
    }

    /**
     * Only checks for a connected active network, not whether the internet is reachable;
     * InternetCheckTask does the real request.
     */
    protected boolean isInternetAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showAboutDialog() {
        AboutDialog.show(this, getString(R.string.app_name), "ExampleDev", "com.drarenor.transitworld.newyork",
                getString(R.string.privacy_policy_url), R.drawable.map_box_shot,
                useNewBilling, hasPremium, getPurchaseClickListener(), createNoOpClickListener(this), null);
    }

    /**
     * Frame 1 of a new stack trace is the caller, so onAdLoaded logs "onAdLoaded".
     */
    protected void logAdEvent() {
        AppUtils.logMessage("APPLOVIN", new Throwable().getStackTrace()[1].getMethodName());
    }

    /**
     * A displayed AppLovin ad hides the fallback view, and a display failure shows it again.
     */
    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        bannerFocusView.setVisibility(View.GONE);
    }

    @Override
    public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView view, AppLovinAdViewDisplayErrorCode code) {
        bannerFocusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void adClicked(AppLovinAd ad) {

    }

    @Override
    public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView view) {

    }

    @Override
    public void adHidden(AppLovinAd ad) {

    }

    @Override
    public void adLeftApplication(AppLovinAd ad, AppLovinAdView view) {
    }

    @Override
    public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView view) {

    }

    @Override
    public void adReceived(AppLovinAd ad) {
    }

    /**
     * Packs the route arguments under fixed keys; request code 1405 makes onActivityResult show
     * the rating dialog and possibly an interstitial on return.
     */
    public void openRoutePlannerActivity(String startPlaceName, String startPlaceAddress, String startLat, String startLng,
                                         String startPlaceId, String destPlaceName, String destinationAddress, String destLat,
                                         String destLng, String destPlaceId, Boolean isMyLocationAvailable) {
        Bundle bundle = new Bundle();
        bundle.putString("startPlaceName", startPlaceName);
        bundle.putString("startPlaceAddress", startPlaceAddress);
        bundle.putString("startPlaceLat", startLat);
        bundle.putString("startPlaceLng", startLng);
        bundle.putString("startPlaceId", startPlaceId);
        bundle.putString("destinationPlaceName", destPlaceName);
        bundle.putString("destinationAddress", destinationAddress);
        bundle.putString("destinationPlaceLat", destLat);
        bundle.putString("destinationPlaceLng", destLng);
        bundle.putString("destinationPlaceId", destPlaceId);
        bundle.putBoolean("isMyLocationAvailable", isMyLocationAvailable);
        Intent intent = new Intent(HomeActivity.this, RoutePlannerActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1405);
    }

    /**
     * Needs a connected network. Suggestions are biased to the map centre, or the city when there
     * is none. pendingPlace starts as the current geocoded address, so pressing Done without
     * picking saves that; a picked suggestion replaces it. Done saves only a valid place, as home
     * or work, and persists the list.
     */
    public void showSetAddressDialog(final PlaceType placeType) {
        // custom dialog
        if (!isInternetAvailable()) {
            showInternetDialog();
        } else {
            AnalyticsEvents.logSetHomeStarted(placeType);
            View content = View.inflate(appContext, R.layout.set_home_dialog, null);

            TextView dialogName = content.findViewById(R.id.dialogName);
            final String label;
            if (placeType == PlaceType.HOME) {
                dialogName.setText(getString(R.string.set_home_address));
                label = getString(R.string.home);
            } else {
                dialogName.setText(getString(R.string.set_work_address));
                label = getString(R.string.work);
            }

            final AutoCompleteTextView locationInputText = content.findViewById(R.id.homeLocationTextView);
            // Suggestions start after 4 typed characters.
            locationInputText.setThreshold(4);
            LatLng latLng = mapCenter;
            if (latLng == null) {
                String cityLat = getString(R.string.lat);
                String cityLng = getString(R.string.lng);
                latLng = new LatLng(Double.parseDouble(cityLat), Double.parseDouble(cityLng));
            }
            final PlaceAutoCompleteAdapter adapter = new PlaceAutoCompleteAdapter(appContext, R.layout.custom_autocomplete_item, latLng, requestQueue);
            locationInputText.setAdapter(adapter);
            pendingPlace = PlaceInfo.create(streetAddress, locality, "", mapCenter);
            locationInputText.setText(fullAddress);
            locationInputText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    InputMethodManager in = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    locationInputText.setSelection(0);
                    Place place = adapter.getItem(position);
                    if (place != null) {
                        pendingPlace = PlaceInfo.create(place.getName(), place.getAddress(), null, place.getLatLng());
                    }
                }
            });


            ImageView textClearButton = content.findViewById(R.id.clearButton);
            textClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    locationInputText.setText("");
                }
            });

            final ImageView closeButton = content.findViewById(R.id.closeButton);
            final Button doneButton = content.findViewById(R.id.doneButton);
            doneButton.setBackgroundResource(R.drawable.blue_button_background);

            final Dialog dialog = new Dialog(appContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(content);

            doneButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (PlaceInfo.isValid(pendingPlace)) {
                        pendingPlace.setLabel(label);
                        pendingPlace.setType(placeType);
                        if (placeType == PlaceType.HOME) {
                            // savedPlaces is loaded by both callers before this dialog opens.
                            savedPlaces.setHome(SavedItem.fromPlace(pendingPlace), true);
                        } else {
                            savedPlaces.setWork(SavedItem.fromPlace(pendingPlace), true);
                        }
                        AppUtils.saveSavedItems(appContext, savedPlaces);
                        AnalyticsEvents.logSetHomeCompleted(placeType);
                    }
                    dialog.dismiss();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            // Pins the dialog to the top-left corner so the keyboard leaves room for the
            // suggestion list.
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.LEFT;
            wmlp.x = 0;//x position
            wmlp.y = 0;//y position
            dialog.getWindow().setAttributes(wmlp);
            if (!((Activity) appContext).isFinishing()) {
                dialog.show();
            }
            // Closes any suggestion list that prefilling the text may have opened.
            locationInputText.dismissDropDown();
        }
    }

    /**
     * Passes the map centre as lat and lng; request code 1979 is handled in onActivityResult.
     */
    public void openStationsList() {
        Intent stationsIntent = new Intent(HomeActivity.this, TransitStationsListActivity.class);
        Bundle state = new Bundle();
        state.putDouble("lat", mapCenter.latitude);
        state.putDouble("lng", mapCenter.longitude);
        stationsIntent.putExtras(state);
        startActivityForResult(stationsIntent, 1979);
    }

    /**
     * Request code 1001 has no branch in onActivityResult.
     */
    public void openTariffPlans() {
        AnalyticsEvents.logOpenTariffInfo();
        Intent openTariffsIntent = new Intent(HomeActivity.this, TariffPlanListActivity.class);
        startActivityForResult(openTariffsIntent, 1001);
    }

    /**
     * A failed AppLovin ad load shows the fallback view.
     */
    @Override
    public void failedToReceiveAd(int errorCode) {
        bannerFocusView.setVisibility(View.VISIBLE);
    }

    /**
     * Shares request code 1979 with the station list, so a chosen station from either screen is
     * handled the same way.
     */
    public void openDepartures() {
        Intent openDeparturesIntent = new Intent(HomeActivity.this, TransitDeparturesListActivity.class);
        startActivityForResult(openDeparturesIntent, 1979);
    }

    /**
     * Request code 1002 leads to the rating dialog on return.
     */
    public void openTransitMaps() {
        Intent openTransitMapsIntent = new Intent(HomeActivity.this, TransitMapListActivity.class);
        startActivityForResult(openTransitMapsIntent, 1002);
    }

    /**
     * Any return clears firstLaunch and sets locationUpdatesActive. From the station screens with
     * RESULT_OK, offline mode uses the returned lat, lon and address and searches the local data
     * directly; online mode only moves the camera and lets onCameraIdle search.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        firstLaunch = false;
        locationUpdatesActive = true;
        if (requestCode == 1979) {
            AppUtils.logMessage(logTag, "Returned from other activity.");
            if (resultCode == RESULT_OK) {
                if (!isInternetAvailable()) {
                    double lat = data.getExtras().getDouble("lat");
                    double lng = data.getExtras().getDouble("lon");
                    locationLabel.setText(data.getExtras().getString("address"));
                    lastSearchLocation = new Location("");
                    lastSearchLocation.setLatitude(lat);
                    lastSearchLocation.setLongitude(lng);
                    mapCenter = new LatLng(lat, lng);
                    loadOfflineStations();
                } else {
                    moveCameraTo(new LatLng(data.getExtras().getDouble("lat"),
                            data.getExtras().getDouble("lon")));
                }
            }
        } else if (requestCode == 1405 || requestCode == 1002) {
            // The rating dialog uses a threshold of 4.0 and a session count of 3; submitted
            // feedback goes to analytics.
            RatingDialog.Builder builder = new RatingDialog.Builder(this);
            builder.setThreshold(4.0f);
            builder.setSessionCount(3);
            builder.setRatingBarColor(R.color.green_dark);
            builder.setFeedbackListener(new RatingDialog.Builder.FeedbackListener() {
                @Override
                public void onFeedbackSubmitted(String feedback) {
                    AnalyticsEvents.logUserFeedback(appContext, feedback);
                }
            });
            builder.build().show();
            maybeShowInterstitial();
        }
    }

    /**
     * A failed MAX banner load shows the fallback view and asks the AppLovin view for its next ad.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        bannerFocusView.setVisibility(View.VISIBLE);
        appLovinAdView.loadNextAd();
        logAdEvent();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        bannerFocusView.setVisibility(View.GONE);
        logAdEvent();
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        logAdEvent();
    }

    /**
     * Same recovery as a load failure: show the fallback view and request another AppLovin ad.
     */
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        bannerFocusView.setVisibility(View.VISIBLE);
        appLovinAdView.loadNextAd();
        logAdEvent();
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        logAdEvent();
    }

    /**
     * Back first closes the drawer, then the open date picker, and only then leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (datePickerOpen) {
            datePicker.d();
            datePickerOpen = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * Closes the shared static database; the next onCreate opens a new one.
     */
    @Override
    protected void onDestroy() {
        AppUtils.logMessage(logTag, "OnDestroy");
        departureDate = null;
        stationResults = new ArrayList<>();
        if (HomeActivity.departuresDb != null) {
            HomeActivity.departuresDb.close();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Keeps the previous fix when given null; any exception is printed.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            if (location != null) {
                userLocation = location;
            }
            AppUtils.logMessage("Home My Location:", userLocation.getLatitude() + ", " + userLocation.getLongitude());
            showMapAt(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each camera settle records the centre, reverse-geocodes it and decides whether to search. A
     * pan of 80 m from the last search is ignored, 150 m searches again. With no previous search,
     * a centre at latitude exactly 0 only shows the no-results text.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        AppUtils.logMessage(logTag, "OnMapReady");
        googleMap = map;
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

            @Override
            public void onCameraIdle() {
                mapCenter = googleMap.getCameraPosition().target;
                AppUtils.logMessage("mCenterLatLong", String.valueOf(mapCenter));
                try {
                    Location centerLocation = new Location("");
                    centerLocation.setLatitude(mapCenter.latitude);
                    centerLocation.setLongitude(mapCenter.longitude);
                    reverseGeocode(mapCenter);
                    if (isInternetAvailable()) {
                        locationLabel.setText(R.string.getting_location_info);
                    }
                    AppUtils.logMessage("onMapReady", "Evaluating location for data at " + centerLocation);

                    if (lastSearchLocation == null) {
                        if (centerLocation.getLatitude() == 0) {
                            dataMessageText.setText(noResultsMessage);
                            return;
                        }
                    } else if (lastSearchLocation.distanceTo(centerLocation) <= 100) {
                        AppUtils.logMessage("OnMapReady", "Too close from last location: " + lastSearchLocation.distanceTo(centerLocation));
                        return;
                    }
                    // The search point is updated before the branch, so after the jump to
                    // initialLatLng the next settle is measured against this centre.
                    lastSearchLocation = centerLocation;
                    AppUtils.logMessage("onMapReady", "Fetching Station Data at " + centerLocation);
                    if (centerOnInitialLocation) {
                        moveCameraTo(initialLatLng);
                        centerOnInitialLocation = false;
                    } else {
                        searchStations(lastSearchLocation);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });

        // Markers carry their Station from showStations; returning true consumes the click, so the
        // map does not do its default marker handling.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                AnalyticsEvents.logViewStationDepartures(-1, "MapMarkerClick");
                StationsAdapter.showDepartures((Station) marker.getTag());
                return true;
            }
        });
    }

    /**
     * The drawer toggle gets the item first; the route planner entry opens with no destination.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();
        if (id == R.id.routePlannerButton) {
            if (savedPlaces == null) {
                savedPlaces = AppUtils.loadSavedItems(appContext, gson);
            }
            openRoutePlanner(null);
        } else if (id == R.id.searchButton) {
            AnalyticsEvents.logSearchButton();
            openStationsList();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Location updates stop on pause, while the refresh loop runs on until onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logMessage(logTag, "OnPause");
        stopLocationUpdates();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * Starts the refresh loop after every resume.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppUtils.logMessage(logTag, "onPostResume");
        startRefreshLoop();
    }

    /**
     * Its View parameter lets it be bound as a click handler from a layout.
     */
    public void onPurchaseButtonClicked(View v) {
        Log.d("BILLING_TEST", "Purchase button clicked.");
        startPurchaseFlow();
    }

    /**
     * Only fine location permission is checked; without it the dialog sends the user to app
     * settings.
     */
    private void requestLocationIfPermitted() {
        if (!locationUpdatesActive) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog();
            } else {
                locationUpdatesActive = true;
                locationClient.requestLocationUpdates(locationRequest, locationCallback,
                        Looper.myLooper());
            }
        }
    }

    /**
     * Re-enables the one-time camera fit, asks for location updates, closes the drawer, and
     * re-checks purchase state unless a purchase is stored.
     */
    @Override
    public void onResume() {
        super.onResume();
        shouldFitBounds = true;
        requestLocationIfPermitted();
        AppUtils.logMessage(logTag, "OnResume");
        drawerLayout.closeDrawers();
        if (!isBillingPurchased()) {
            checkPurchaseState();
        }
    }

    /**
     * Only the Amazon client is refreshed here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (billingClient != null) {
            billingClient.refreshBilling();
        }
    }

    /**
     * Clearing alertDismissed lets the location and permission dialogs appear again next time.
     */
    @Override
    protected void onStop() {
        alertDismissed = false;
        AppUtils.logMessage(logTag, "OnStop");
        stopRefreshLoop();
        super.onStop();
    }

    /**
     * Clears hasPremium, caches the product details, re-initialises ads, creates a new
     * interstitial and shows the go-pro button when a purchase record exists. Banners appear only
     * 5 minutes after install, so 3 minutes after install the container stays hidden.
     */
    public void checkPurchaseState() {
        hasPremium = false;
        if (useNewBilling) {
            ownedProduct = billingClient.getProduct(productSku);
        } else {
            ownedProduct = legacyBilling.getStoredProduct(productSku);
        }
        initAds();
        if (BillingUtils.hasPurchaseRecord(appContext, productSku)) {
            goProButton.setVisibility(View.VISIBLE);
        }
        initInterstitialAd();
        //Show banners only 5 minutes after install
        if (firstInstallTime + 5 * 60 * 1000 < System.currentTimeMillis()) {
            adViewContainer.setVisibility(View.VISIBLE);
            if (firstLaunch) {
                loadHouseAd();
                loadBannerAds();
            }
        } else {
            adViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets premium and hides both the ad container and the go-pro button.
     */
    public void hidePremiumPrompts() {
        hasPremium = true;
        adViewContainer.setVisibility(View.GONE);
        goProButton.setVisibility(View.GONE);
    }

    public void openAboutDialog() {
        Amplitude.getInstance().logEvent("OnStartAboutDialog");
        showAboutDialog();
    }

    /**
     * Splits the first address line at its first comma: "A, B, C" gives street "A" and locality
     * "B, C". Without a comma, locality keeps its previous value. The direction button shows when
     * the device is more than 200 m from the last search point.
     */
    @SuppressLint("StaticFieldLeak")
    protected void reverseGeocode(final LatLng cityLatLng) {
        ReverseGeocodeTask task = new ReverseGeocodeTask(appContext) {
            @Override
            protected void onPostExecute(Address addressFound) {
                super.onPostExecute(addressFound);
                if (addressFound != null) {

                    String[] addressSplit = addressFound.getAddressLine(0).split(",", 2);
                    streetAddress = addressSplit[0];
                    if (addressSplit.length > 1) {
                        locality = addressSplit[1].trim();
                    }
                    fullAddress = streetAddress + System.getProperty("line.separator") + locality;
                    currentPlace = PlaceInfo.create(streetAddress, locality, "", cityLatLng);
                    if (userLocation != null && lastSearchLocation != null && userLocation.distanceTo(lastSearchLocation) > 200) {
                        getDirectionButton.setVisibility(View.VISIBLE);
                    } else {
                        getDirectionButton.setVisibility(View.GONE);
                    }
                    updateAddressLabel();
                }
            }
        };
        task.execute(cityLatLng);
    }

    /**
     * The MAX banner is created in code with the banner_height dimension and added to the ad
     * container; the AppLovin view comes from the layout with this activity as all of its
     * listeners.
     */
    void initBannerViews() {
        adViewContainer = findViewById(R.id.adViewContainer);
        bannerFocusView = findViewById(R.id.anasolute_bannerFocusView);
        bannerAdView = new MaxAdView(getString(R.string.applovin_banner_adId), this);
        bannerAdView.setListener(this);
        int bannerHeight = getResources().getDimensionPixelSize(R.dimen.banner_height);
        bannerAdView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
        bannerAdView.setBackgroundColor(getResources().getColor(R.color.transparent));
        adViewContainer.addView(bannerAdView);
        appLovinAdView = findViewById(R.id.ad_view);
        appLovinAdView.setAdLoadListener(this);
        appLovinAdView.setAdDisplayListener(this);
        appLovinAdView.setAdViewEventListener(this);
        appLovinAdView.setAdClickListener(this);
    }

    /**
     * Destroys any previous interstitial before creating and loading a new one.
     */
    void initInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new MaxInterstitialAd(getString(R.string.applovin_interstitial_adId), this);
        interstitialAd.setListener(HomeActivity.this);
        interstitialAd.loadAd();
    }

    /**
     * Requests a 320 by 50 Amazon bid, then loads the MAX banner whether the bid succeeds or
     * fails, attaching the response or error as a local extra.
     */
    private void loadAmazonBanner() {
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize(320, 50, getString(R.string.amzn_banner_slot_uuid)));

        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.e("AdError", "Oops banner ad load has failed: " + adError.getMessage());
                bannerAdView.setLocalExtraParameter("amazon_ad_error", adError);
                bannerAdView.loadAd();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                bannerAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                bannerAdView.loadAd();
            }
        });
    }

    private void loadBannerAds() {
        loadAmazonBanner();
    }

    /**
     * Queries the local database off the main thread, then shows the results and re-probes
     * connectivity on the main thread.
     */
    private class StationSearchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (departureDate == null) {
                // Longitude is passed before latitude, both cast to float, with the day number of
                // now or of the picked departure date.
                stationResults = TransitDataHelper.nearbyStopInfos(departuresDb, (float) lastSearchLocation.getLongitude(), (float) lastSearchLocation.getLatitude(), ServiceCalendar.toDayNumber(new Date()), alternateDates);
            } else {
                stationResults = TransitDataHelper.nearbyStopInfos(departuresDb, (float) lastSearchLocation.getLongitude(), (float) lastSearchLocation.getLatitude(), ServiceCalendar.toDayNumber(departureDate), alternateDates);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showStations(stationResults);
            // Marking the search as offline makes every refresh tick search again until an online
            // search succeeds.
            searchFromCurrent = true;
            fetchOnlineStatus();
        }
    }

    /**
     * Makes a real request to the connectivity URL from resources with a 500 ms connect timeout;
     * only HTTP 204 with zero content length counts as online.
     */
    class InternetCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                URL url = null;
                try {
                    url = new URL(getString(R.string.connectivity_check_url));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return false;
                }
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                urlConnection.setRequestProperty("User-Agent", "Android");
                urlConnection.setRequestProperty("Connection", "close");
                urlConnection.setConnectTimeout(500);
                try {
                    urlConnection.connect();
                    // A 200 reply with a body, or any I/O error, yields false.
                    return urlConnection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT &&
                            urlConnection.getContentLength() == 0;
                } finally {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so hasInternet changes only between other main-thread work.
            hasInternet = result;
        }
    }

}
