/*
 * Checks app start-up under Robolectric. It verifies the application created from the manifest,
 * its assets copied into the cache, and the launcher intent resolving to the splash screen. It
 * also covers the splash's timed hand-off to the main screen, including when the splash is hidden
 * during the wait.
 */
package callara.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import callara.client.android.utils.ActivitiesHelper;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs once for the class, before either test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.useServer();
    }

    @Test
    public void appStartsFromManifestAndSplashHandsOnToMainAfterThreeAndAHalfSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PetstarApplication);
        assertEquals(app, BaseApplication.app);
        // This page is one of the copied assets, so its presence shows start-up copied the asset
        // tree into the cache directory before any screen was built.
        assertTrue(new File(app.getCacheDir(), "assets/app/book/examine/examine.html").exists());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());

        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // Idling 3000 and then 600 brackets the hand-off. Nothing may have been started by 3000,
        // but by 3600 the main screen must be next.
        TestHost.idle(3000);
        assertNull(shadowOf(app).peekNextStartedActivity());
        TestHost.idle(600);
        MainActivity main = TestHost.startNext(MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals(main, ActivitiesHelper.getInstance().getTopActivity());
    }

    @Test
    public void splashDefersTheJumpWhileHiddenAndMakesItOnTheNextResume() {
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Pausing before the wait models a hidden splash. Even 4000 of idling, longer than the
        // 3600 above, must not start anything until resume is called.
        splash.pause();
        TestHost.idle(4000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        splash.resume();
        TestHost.startNext(MainActivity.class);
        assertTrue(splash.get().isFinishing());
    }
}
