/*
 * Tests ClientLocationManager on a Robolectric host. A GPS fix is fed through the shadow
 * LocationManager, and every listener callback (position, resolved place or error) is appended to
 * results in arrival order. A successful run must yield the position first and the province and
 * city second, both also kept by ClientLocationStore. A fix far from listed places, or missing
 * permission, must yield a ClientException instead.
 */
package callara.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import callara.client.android.controller.location.ClientLatLng;
import callara.client.android.controller.location.ClientLocation;
import callara.client.android.controller.location.ClientLocationManager;
import callara.client.android.controller.location.ClientLocationStore;
import callara.client.android.utils.ClientException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by all three callbacks, so tests read outcomes by index in the order they arrived.
     */
    private final List<Object> results = new ArrayList<>();
    private ClientLocationManager manager;
    /**
     * Template for the simulated fixes. It stays null in the denied-permission test, so
     * runClockUntil then simulates nothing.
     */
    private Location fix;

    private final ClientLocationManager.ClientLocationListener listener = new ClientLocationManager.ClientLocationListener() {
        @Override
        public void onSuccess(ClientLocationManager manager, ClientLatLng clientLatLng) {
            results.add(clientLatLng);
        }

        @Override
        public void onSuccess(ClientLocationManager manager, ClientLocation clientLocation) {
            results.add(clientLocation);
        }

        @Override
        public void onError(ClientLocationManager manager, ClientException clientException) {
            results.add(clientException);
        }
    };

    /**
     * Releases the manager after each test. Every test assigns manager before this runs.
     */
    @After
    public void release() {
        manager.release();
    }

    @Test
    public void gpsFixNearAListedCityGivesThePositionThenItsProvinceAndCityBothSaved() {
        locate(30.28, 120.16);
        // Two results are expected: the raw position first, then the resolved place.
        assertTrue(runClockUntil(() -> results.size() == 2));
        ClientLatLng latLng = (ClientLatLng) results.get(0);
        assertEquals(30.28, latLng.latitude, 0.01);
        ClientLocation location = (ClientLocation) results.get(1);
        assertEquals("浙江省", location.provinceName);
        assertEquals(11, location.provinceId);
        assertEquals(1, location.provincePosition);
        assertEquals("杭州市", location.cityName);
        assertEquals(1101, location.cityId);
        assertEquals(0, location.cityPosition);
        assertEquals(120.16, ClientLocationStore.getInstance().getLastClientLatLng().longitude, 0.01);
        assertEquals(1101, ClientLocationStore.getInstance().getLastClientLocation().cityId);
    }

    @Test
    public void fixFarFromEveryListedPlaceReportsAnError() {
        locate(45.75, 126.63);
        assertTrue(runClockUntil(() -> results.size() == 2));
        assertTrue(results.get(1) instanceof ClientException);
        // The error arrives second, after the position, and no resolved location may be stored.
        assertNull(ClientLocationStore.getInstance().getLastClientLocation());
    }

    @Test
    public void deniedPermissionReportsAnError() {
        manager = new ClientLocationManager(app, listener);
        manager.requestLocationAndAddress(false);
        assertTrue(runClockUntil(() -> !results.isEmpty()));
        assertTrue(results.get(0) instanceof ClientException);
        assertNull(ClientLocationStore.getInstance().getLastClientLatLng());
    }

    private void locate(double latitude, double longitude) {
        // Both location permissions are granted before the manager is built, which is what
        // separates these tests from the denied-permission case.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        manager = new ClientLocationManager(app, listener);
        manager.requestLocationAndAddress(false);
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setAltitude(12);
        fix.setSpeed(1);
        fix.setBearing(90);
        Bundle extras = new Bundle();
        // The satellite count travels in the fix's extras bundle under the key "satellites".
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
    }

    /**
     * AMap's own threads run in real time, so this gives them that as well as the main looper's
     * clock.
     */
    private boolean runClockUntil(BooleanSupplier condition) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The loop is bounded by 20 seconds of wall-clock time, and the final check reports
        // whether the condition was actually met.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            TestHost.idle(1000);
            // A fix is only pushed once the manager has registered a GPS request. Each pushed copy
            // is stamped with the current wall-clock and elapsed-realtime times.
            if (fix != null && !shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()) {
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locationManager).simulateLocation(new Location(fix));
            }
        }
        return condition.getAsBoolean();
    }
}
