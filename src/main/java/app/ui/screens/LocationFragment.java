/*
 * Lets the user pick a point on a map page loaded into a WebView from the app's assets. The page
 * reports each picked position through the LocationBridge object registered as "Android", which
 * overwrites the latitude and longitude fields. About a second after each resume, the map is
 * centred on those fields or on a fixed default. The check menu item passes the current fields to
 * the LocationSelectedListener and then goes back. The constructor with coordinates pre-selects a
 * location; the other one starts from zero.
 */
package app.ui.screens;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;

import app.ui.base.BaseFragment;

import ir.zendelio.android.App;
import ir.zendelio.android.R;

public class LocationFragment extends BaseFragment {
    private CoordinatorLayout coordinatorLayout;
    private MaterialToolbar toolbar;
    private WebView webView;
    /**
     * Zero means no location has been chosen yet, so onResume centres on the default instead.
     */
    private double latitude;
    private double longitude;
    /**
     * Receives the final choice; when it is null, confirming only goes back.
     */
    private LocationSelectedListener listener;

    public LocationFragment(LocationSelectedListener listener) {
        this.listener = listener;
    }

    public LocationFragment(double latitude, double longitude, LocationSelectedListener listener) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.listener = listener;
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        coordinatorLayout = null;
        toolbar = null;
        webView = null;
        latitude = 0;
        longitude = 0;
        listener = null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        toolbar = view.findViewById(R.id.toolbar);
        webView = view.findViewById(R.id.webView);

        toolbar.setNavigationOnClickListener(new LocationBackListener(this));
        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(item));

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        // Exposes setLatLng to the page's scripts under the name Android; without it, the picked
        // position never reaches the fields.
        webView.addJavascriptInterface(new LocationBridge(), "Android");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);

        // onResume later calls the page's loadMap function through javascript: URLs, so this page
        // has to be loaded by then.
        webView.loadUrl("file:///android_asset/map.html");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Centre the map on the chosen location, or on the default one
        if (latitude != 0 && longitude != 0) {
            // Both values must be non-zero to count as chosen: latitude 0 with longitude 10, for
            // example, still loads the default. The one-second delay gives map.html time to load
            // before loadMap is called.
            App.getMainHandler().postDelayed(this::loadSelectedLocation, 1000);
        } else {
            App.getMainHandler().postDelayed(this::loadDefaultLocation, 1000);
        }
    }

    private void loadSelectedLocation() {
        // The delayed call can run after onDestroy has cleared webView, so it returns early in
        // that case.
        if (webView == null) {
            return;
        }
        // Builds a call such as javascript:loadMap(12.5, 34.25) from the stored doubles.
        webView.loadUrl("javascript:loadMap(" + latitude + ", " + longitude + ")");
    }

    private void loadDefaultLocation() {
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:loadMap(27.1832, 56.2666)");
    }

    private void onNavigationClick(View v) {
        getMainActivity().onBackPressed();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // Confirming reports the latest position the page set, or the constructor values if the
        // page never called setLatLng, and then closes the screen.
        if (item.getItemId() == R.id.item_check) {
            if (listener != null) {
                listener.onLocationSelected(latitude, longitude);
            }

            getMainActivity().onBackPressed();

            return true;
        } else {
            return false;
        }
    }

    public interface LocationSelectedListener {
        void onLocationSelected(double lat, double lng);
    }

    // Called from map.html to report the picked position
    public class LocationBridge {
        private LocationBridge() {
        }

        /**
         * Only methods with this annotation can be called from the page's JavaScript.
         */
        @JavascriptInterface
        public void setLatLng(double latitude, double longitude) {
            LocationFragment.this.latitude = latitude;
            LocationFragment.this.longitude = longitude;
        }
    }

    public void onCloseClick(View view) {
        getMainActivity().onBackPressed();
    }
}
