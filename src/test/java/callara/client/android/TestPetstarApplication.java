package callara.client.android;

import com.facebook.soloader.SoLoader;

/**
 * The host's part: SoLoader has no native library folder under Robolectric, so it is put in test
 * mode before the app's own onCreate starts Fresco.
 */
public class TestPetstarApplication extends PetstarApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
