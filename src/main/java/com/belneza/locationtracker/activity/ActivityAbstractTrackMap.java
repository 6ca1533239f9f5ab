/*
 * Base screen that shows one user's map. onCreate reads the user's location reference, id, name
 * and optional photo URL from the launching intent, sets the toolbar and title to that name, and
 * asks the map fragment for its map asynchronously. When the map arrives, onMapReady keeps it and
 * calls the subclass's startDrawing, which can then use getMap and the user getters. setupMap runs
 * from both onCreate and onResume, so onMapReady can fire more than once; later calls only log and
 * keep the first map.
 */
package com.belneza.locationtracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.belneza.locationtracker.R;
import com.belneza.locationtracker.utils.Log;

public abstract class ActivityAbstractTrackMap extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Intent extra keys: handleIntent requires the reference, id and name, while the photo URL is
     * optional and stays null when absent.
     */
    public static final String KEY_USER_LOCATION_REFERENCE = "user_location_reference";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_PHOTO_URL = "user_photo_url";
    private static final String TAG = "Mapath:Ac:abstrckmap";
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    private String mUserLocationReference;
    private String mUserId;
    private String mUserName;
    private String mUserPhotoUrl;
    private GoogleMap mMap;

    public String getUserLocationReference() {
        return mUserLocationReference;
    }

    public String getUserPhotoUrl() {
        return mUserPhotoUrl;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserUid() {
        return mUserId;
    }

    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId can be overridden, but any replacement layout still needs the toolbar view
        // that ButterKnife binds and the map fragment that setupMap looks up.
        setContentView(getLayoutId());
        ButterKnife.bind(this);

        // The intent is read before the toolbar is set up so that getUserName already returns the
        // name when the titles are set.
        handleIntent(getIntent());
        setUpToolbar();
        setTitle(getUserName());
        setupMap();
    }

    private void setUpToolbar() {
        setSupportActionBar(mToolbar);
        mToolbar.setTitle(getUserName());
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getUserName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen, and the event is still passed on to the
                // superclass afterwards.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected int getLayoutId() {
        return R.layout.activity_track_map;
    }

    private void handleIntent(final Intent intent) {
        // If any of the three required extras is missing, the user sees a toast and the activity
        // is finished.
        if (!intent.hasExtra(KEY_USER_LOCATION_REFERENCE) || !intent.hasExtra(KEY_USER_ID) || !intent.hasExtra(KEY_USER_NAME)) {
            Toast.makeText(this, "no valid data to perform this action ", Toast.LENGTH_SHORT).show();
            this.finish();
        }
        mUserLocationReference = intent.getStringExtra(KEY_USER_LOCATION_REFERENCE);
        mUserId = intent.getStringExtra(KEY_USER_ID);
        mUserName = intent.getStringExtra(KEY_USER_NAME);
        if (intent.hasExtra(KEY_USER_PHOTO_URL)) {
            mUserPhotoUrl = intent.getStringExtra(KEY_USER_PHOTO_URL);
        }
    }

    private void setupMap() {
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered to onMapReady through this activity's callback.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupMap();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i(TAG, "----------------------------------->map is ready");
        // Only the first delivered map is stored and drawn, so startDrawing runs once per instance
        // even though onResume requests the map again.
        if (mMap != null) {
            Log.i(TAG, "----------------------------------->map instant exist");
        } else {
            mMap = googleMap;
            startDrawing();
        }
    }

    /**
     * Called once the map is stored; subclasses draw the tracked user's data here using getMap and
     * the user getters.
     */
    protected abstract void startDrawing();
}
