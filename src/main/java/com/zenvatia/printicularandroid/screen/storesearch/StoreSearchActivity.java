/*
 * Two asynchronous sources meet here, the store search and the map, and either may finish first.
 * showStoresOnMap is therefore called from both and draws only once mMap and mShownStores both
 * exist. A search starts on create from the device's last known location, asking for fine location
 * first if needed and retrying after a grant. A search can also start from a postcode the user
 * types. Each result replaces mStores, and when more than five arrive only the first five show
 * until the adapter asks for more. mIsNearUser records whether the current results came from the
 * location; it decides how a pick is passed to the order.
 */
package com.zenvatia.printicularandroid.screen.storesearch;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.DynamicLinkActivity;
import com.zenvatia.printicularandroid.settings.AppSettings;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the stores of the order's print service nearest the user's location, or a postal code
 * where the settings allow it, and shows them on a map. The store picked becomes the order's store
 * and the favourite.
 */
public class StoreSearchActivity extends DynamicLinkActivity implements StoreRvAdapter.StoreListener {
    /**
     * Request code sent with the location permission request.
     */
    private static final int REQUEST_LOCATION = 2;
    /**
     * How many stores are shown before the user asks for the rest.
     */
    private static final int FIRST_STORES = 5;

    private RecyclerView mRvStores;
    private ProgressBar mProgressBar;
    private TextView mTvMessage;
    private EditText mEtPostcode;
    private GoogleMap mMap;
    /**
     * mStores holds every result of the latest search. mShownStores is the slice in the list and
     * on the map, and adapter positions index into it.
     */
    private List<Store> mStores;
    private List<Store> mShownStores;
    private StoreRvAdapter mAdapter;
    /**
     * True only while the shown results come from the device location; a postcode search clears
     * it.
     */
    private boolean mIsNearUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mIsAppReady) return;
        setContentView(R.layout.activity_store_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because the toolbar was just installed as the support
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRvStores = findViewById(R.id.rv_stores);
        mProgressBar = findViewById(R.id.progress_bar_stores);
        mTvMessage = findViewById(R.id.tv_store_message);
        mEtPostcode = findViewById(R.id.et_postcode);
        // The postcode row appears only when the settings enable postal code search.
        findViewById(R.id.ll_postcode_search).setVisibility(AppSettings.INSTANCE.isPostalCodeSearchEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_search_postcode).setOnClickListener(v -> searchByPostcode());
        // Any editor action runs the search and is consumed, so the keyboard's action key acts
        // like the search button.
        mEtPostcode.setOnEditorActionListener((v, actionId, event) -> {
            searchByPostcode();
            return true;
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_store_map);
        mapFragment.getMapAsync(googleMap -> {
            mMap = googleMap;
            // A marker tap highlights its store when a list exists. Returning false keeps the
            // map's default marker behaviour of showing the info window and moving the camera.
            mMap.setOnMarkerClickListener(marker -> {
                if (mAdapter != null) mAdapter.highlightSelectedMarkerStore(marker);
                return false;
            });
            // Results that arrived before the map are drawn now.
            showStoresOnMap();
        });
        searchNearUser();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void searchNearUser() {
        // Without the permission the search stops here and resumes from onRequestPermissionsResult
        // after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        // getLastLocation returns only a cached fix and can give null when there is none, which
        // shows the no-location message.
        LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                .addOnSuccessListener(this, location -> {
                    if (location != null) {
                        mIsNearUser = true;
                        search(location.getLatitude(), location.getLongitude(), null);
                    } else {
                        showMessage(getString(R.string.msg_no_location));
                    }
                })
                .addOnFailureListener(this, e -> showMessage(getString(R.string.msg_no_location)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. An empty result array, as when the request is
        // interrupted, counts as a refusal and shows the allow-location message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            searchNearUser();
        } else {
            showMessage(getString(R.string.msg_allow_location));
        }
    }

    private void searchByPostcode() {
        String postcode = mEtPostcode.getText().toString().trim();
        if (postcode.isEmpty()) {
            mEtPostcode.setError(getString(R.string.error_mandatory));
            return;
        }
        GeneralUtils.hideKeyboard(this);
        // A postcode search clears the near-user flag, so a pick from it is never treated as the
        // nearest store.
        mIsNearUser = false;
        mProgressBar.setVisibility(View.VISIBLE);
        // The zero coordinates are never used, because a non-null postcode selects the postcode
        // request in search.
        search(0, 0, postcode);
    }

    private void search(double latitude, double longitude, String postcode) {
        PrinticularCallback<Store[]> callback = new PrinticularCallback<Store[]>() {
            @Override
            public void onSuccess(Store[] result) {
                // An empty result shows the no-stores message, which also hides the progress bar.
                if (result.length == 0) {
                    showMessage(getString(R.string.msg_no_stores_found));
                } else {
                    mTvMessage.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    // Arrays.asList wraps the array as a fixed-size list, and subList below is a
                    // view of it.
                    mStores = Arrays.asList(result);
                    // With eight results the first five are shown; with five or fewer, all of them
                    // are.
                    showStores(mStores.size() > FIRST_STORES ? mStores.subList(0, FIRST_STORES) : mStores);
                }
            }

            @Override
            public void onFailure(PrinticularSdkError error) {
                // The server's message is shown to the user and logged together with its error
                // code.
                showMessage(error.getMsg());
                mTracker.logError("failed_to_search_stores", getAnalyticsName() + ": " + error.getCode() + ", " + error.getMsg());
            }
        };
        // The print service and product ids come from the shared order, so the search returns only
        // stores of that service.
        Integer printServiceId = Integer.valueOf(sPrinticularOrder.getPrintService().getId());
        String retailerIds = GeneralUtils.getPrintServiceSettings(this).getRetailerIds();
        // A null postcode means a location search; otherwise the postcode request is sent.
        if (postcode == null) {
            getSdk().getStores(printServiceId, sPrinticularOrder.getProductIdArray(), retailerIds, latitude, longitude, callback);
        } else {
            getSdk().getStoresByPostcode(printServiceId, sPrinticularOrder.getProductIdArray(), retailerIds, postcode, callback);
        }
    }

    private void showMessage(String message) {
        mProgressBar.setVisibility(View.GONE);
        mTvMessage.setText(message);
        mTvMessage.setVisibility(View.VISIBLE);
    }

    private void showStores(List<Store> stores) {
        mShownStores = stores;
        // The third argument is true only when some results are hidden, e.g. 5 < 8, telling the
        // adapter that more stores exist.
        mAdapter = new StoreRvAdapter(stores, GeneralUtils.getFavouriteStore(this), stores.size() < mStores.size(), this);
        mRvStores.setAdapter(mAdapter);
        showStoresOnMap();
    }

    private void showStoresOnMap() {
        if (mMap == null || mShownStores == null) return;
        // Old markers are cleared, so a new search or a show-more leaves only the current stores.
        mMap.clear();
        for (Store store : mShownStores) {
            // Coordinates arrive as text and are parsed here; text that is not a number makes
            // parseDouble throw.
            LatLng position = new LatLng(Double.parseDouble(store.getLatitude()), Double.parseDouble(store.getLongitude()));
            mMap.addMarker(new MarkerOptions().position(position).title(store.getName()).snippet(store.getAddress()));
        }
        // The camera centres on the first shown store at zoom 12. The list is never empty here,
        // because showStores runs only for a non-empty result.
        Store nearest = mShownStores.get(0);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(Double.parseDouble(nearest.getLatitude()), Double.parseDouble(nearest.getLongitude())), 12f));
    }

    @Override
    public void confirmToShowMoreStores() {
        // Showing every result rebuilds the adapter, with the show-more flag now false, and
        // redraws the map.
        showStores(mStores);
    }

    @Override
    public void storeSelected(int position) {
        // The position indexes mShownStores, which matches the adapter's list.
        Store store = mShownStores.get(position);
        // The second argument is true only for the first store of a location search.
        sPrinticularOrder.setStore(store, mIsNearUser && position == 0);
        GeneralUtils.saveStoreAsFavour(this, store);
        finish();
    }

    @Override
    protected String getAnalyticsName() {
        return "StoreSearchScreen";
    }
}
