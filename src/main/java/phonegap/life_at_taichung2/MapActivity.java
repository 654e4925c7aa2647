/*
 * Shows a target position on a map page that a WebView loads from the app's assets, and follows
 * the user's GPS position on the same page. The target arrives as a Location in the location
 * intent extra. Once the page finishes loading, its setLocation JavaScript function gets the
 * target, and after that each GPS fix is sent to updateUserLocation. GPS updates are requested in
 * onCreate and removed in onDestroy, while the analytics session and view reports follow onStart,
 * onStop and onPause.
 */
package phonegap.life_at_taichung2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

import java.util.Timer;
import java.util.TimerTask;

public class MapActivity extends Activity implements LocationListener {
    private WebView webview;
    private LocationManager locationMng;
    private Location location;
    /**
     * Timer(true) runs on a daemon thread; the only task scheduled on it logs once after 2000 ms.
     */
    private Timer timer = new Timer(true);
    private boolean webviewReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The caller must put a Location under location, as LPItemAdapter's address button does.
        location = (Location)extras.get("location");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initWebView();

        locationMng = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // A minimum time and distance of 0 ask for every fix the GPS provider reports.
        locationMng.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

        timer.schedule(new MyTimerTask(), 2000);
    }

    private class MyTimerTask extends TimerTask {
        public void run() {
            Log.d("mydebug", "timer is ticked.");
        }
    }

    private void initWebView() {
        webview = (WebView)findViewById(R.id.webViewMap);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webview, String url) {
                Log.d("mydebug", "~~~ webview onload");
                // Coordinates are passed longitude first, matching the argument order that
                // updateUserLocation also uses.
                webview.loadUrl("javascript:setLocation(" + location.getLongitude() +
                                ", " + location.getLatitude() + ")");
                // Set only after setLocation has been sent, so GPS fixes that arrive before the
                // page has loaded are dropped.
                webviewReady = true;
            }
        });
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl("file:///android_asset/map.html");
    }

    @Override
    public void onLocationChanged(Location location) {
        if (webviewReady) {
            webview.loadUrl("javascript:updateUserLocation(" + location.getLongitude() +
                            ", " + location.getLatitude() + ")");
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i("mydebug", "onProviderDisabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i("mydebug", "onProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i("mydebug", "onStatusChanged " + provider + " " + status);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, TrackerManager.flurryApplicationKey);

        TrackerManager.reportNavigatingViewName("Map");
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onPause() {
        TrackerManager.reportLeaveViewName("Map");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // GPS fixes stop once the map is closed.
        locationMng.removeUpdates(this);
        super.onDestroy();
    }
}
