/*
 * Keeps the last location results as JSON in one preference group named "LastClientLocation": the
 * full ClientLocation under "default" and the bare ClientLatLng under "latlng". Each call builds a
 * new LocalPreferencesHelper on the application object, so the singleton keeps no state of its
 * own.
 */
package callara.client.android.controller.location;

import android.text.TextUtils;

import callara.client.android.BaseApplication;
import callara.client.android.utils.GsonUtils;
import callara.client.android.utils.LocalPreferencesHelper;

public class ClientLocationStore {
    public static ClientLocationStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ClientLocationStore() {}

    /**
     * Returns null when the stored text is empty; otherwise the text is parsed through GsonUtils.
     */
    public ClientLocation getLastClientLocation() {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");

        String clientLocationResult = localPreferencesHelper.getString("default");
        // An empty string and a missing value both count as nothing stored.
        if (!TextUtils.isEmpty(clientLocationResult)) {
            return GsonUtils.getInstance().parseIfNull(ClientLocation.class, clientLocationResult);
        }

        return null;
    }

    /**
     * Saving overwrites any earlier value under the "default" key.
     */
    public void saveLastClientLocation(ClientLocation clientLocation) {
        String clientLocationResult = GsonUtils.getInstance().parseIfNull(clientLocation);

        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");

        localPreferencesHelper.saveOrUpdate("default", clientLocationResult);
    }

    /**
     * Same lookup as above, but for the "latlng" key.
     */
    public ClientLatLng getLastClientLatLng() {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");

        String clientLatLngResult = localPreferencesHelper.getString("latlng");
        if (!TextUtils.isEmpty(clientLatLngResult)) {
            return GsonUtils.getInstance().parseIfNull(ClientLatLng.class, clientLatLngResult);
        }

        return null;
    }

    public void saveLastClientLatLng(ClientLatLng clientLatLng) {
        String clientLatLngResult = GsonUtils.getInstance().parseIfNull(clientLatLng);

        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");

        localPreferencesHelper.saveOrUpdate("latlng", clientLatLngResult);
    }

    /**
     * Removes both keys, so both getters return null afterwards.
     */
    public void clearLastClientLocation() {
        LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(BaseApplication.app, "LastClientLocation");

        localPreferencesHelper.del("default");
        localPreferencesHelper.del("latlng");
    }

    /**
     * Loaded on the first getInstance call, which creates the single instance.
     */
    private static class SingletonHolder {
        public static final ClientLocationStore INSTANCE = new ClientLocationStore();
    }
}
