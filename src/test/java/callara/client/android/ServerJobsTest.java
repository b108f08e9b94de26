/*
 * Tests the app's server-backed startup work under Robolectric: caching the launch ad and pinning
 * the shortcut from the launcher, the main screen's ad banner, and the version-check dialog. The
 * stub server is reached through the JVM's HTTP proxy setting. Each test points that setting at
 * the shared stub before it runs and again after it runs, because some tests switch to a dead port
 * or to a one-off stub with changed data. Background work is moved on with TestHost's idle,
 * idleUntil and drain. versionDialog stores the MainActivity it builds in the main field, which
 * the update tests read after a tap.
 */
package callara.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ShortcutManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.controller.store.local.LocalSystemStore;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.webview.PublicWebViewActivity;
import callara.client.android.utils.executor.AsyncQueueExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by versionDialog; tests that never call it leave it null.
     */
    private MainActivity main;

    @Before
    public void useServer() throws Exception {
        // Points the proxy at the stub shared by the JVM, which is started on first use.
        TestHost.useServer();
    }

    @After
    public void restoreServer() throws Exception {
        // Undoes useDeadServer and startServerWith, so the next test starts on the shared stub
        // again.
        TestHost.useServer();
    }

    @Test
    public void firstStartCachesTheLaunchAdAddsTheShortcutOnceAndGoesOn() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Moves the looper clock 3600 ms in 100 ms steps, giving background threads real time at
        // each step, so the ad fetch, the shortcut and the splash delay can finish.
        TestHost.idle(3600);
        String ad = LocalSystemStore.getInstance().getLaunchAd(app).ads.get(0);
        assertEquals("http://img.petapp.example/ads/launch_ad.png", ad);
        // The disk write happens off the main thread, so this polls for up to ten seconds.
        assertTrue(TestHost.idleUntil(() -> Fresco.getImagePipeline().isInDiskCacheSync(ImageRequest.fromUri(ad))));
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals(app.getString(R.string.app_name), shortcuts.getPinnedShortcuts().get(0).getShortLabel());
        // startNext throws unless MainActivity was the next activity started, so this checks that
        // the launcher goes on.
        TestHost.startNext(MainActivity.class);

        // A second launch must leave the pinned count at 1, so no duplicate shortcut is added.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        TestHost.idle(500);
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
    }

    @Test
    public void nextStartShowsTheCachedAdWhoseSkipGoesOnAtOnce() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        TestHost.idle(3600);
        TestHost.startNext(MainActivity.class);
        // Waiting for the cached image here ensures the second launch has an ad to show.
        TestHost.idleUntil(() -> Fresco.getImagePipeline().isInDiskCacheSync(
                ImageRequest.fromUri(LocalSystemStore.getInstance().getLaunchAd(app).ads.get(0))));

        LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View jump = splash.findViewById(R.id.jump);
        // The skip view only becomes shown once the cached ad is on screen.
        assertTrue(TestHost.idleUntil(jump::isShown));
        jump.performClick();
        // MainActivity must be started straight after the click, with no further idling.
        TestHost.startNext(MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bannerIsHiddenWithoutAdsShowsTheServersAndKeepsTheCachedOnesWhenItAnswersNothing() throws Exception {
        // With no answer from the server and nothing cached in this test, the banner container is
        // expected to be GONE.
        TestHost.useDeadServer();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the queue lets the failed request finish before visibility is checked.
        TestHost.drain(AsyncQueueExecutor.getInstance());
        TestHost.idle(100);
        assertEquals(View.GONE, offline.findViewById(R.id.ad_view).getVisibility());

        TestHost.useServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner ViewPager is the first child of the ad_view container.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.ad_view)).getChildAt(0);
        // The stub's default data has two ads, and both are shown and stored locally.
        assertTrue(TestHost.idleUntil(() -> banner.getAdapter().getCount() == 2));
        assertEquals(2, LocalSystemStore.getInstance().getNormalAd(app).ads.size());
        TestHost.idle(100);
        banner.getChildAt(0).performClick();
        // Tapping the first page opens the web screen, with that ad's title passed as the
        // default_title extra.
        assertEquals("春季驱虫指南", TestHost.startNext(PublicWebViewActivity.class).getIntent().getStringExtra("default_title"));

        // A one-off stub with the key recommendAds.202 emptied, so the ads request gets nothing
        // back.
        TestHost.startServerWith("recommendAds.202", "");
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager nextBanner = (ViewPager) ((ViewGroup) next.findViewById(R.id.ad_view)).getChildAt(0);
        TestHost.idle(1000);
        assertEquals(View.GONE, next.findViewById(R.id.ad_view).getVisibility());
        // The container is hidden, yet the adapter still holds the two cached ads and the store
        // keeps both, so an empty answer does not wipe the cache.
        assertEquals(2, nextBanner.getAdapter().getCount());
        assertEquals(2, LocalSystemStore.getInstance().getNormalAd(app).ads.size());
    }

    @Test
    public void optionalUpdateOffersUpdateAndLaterAndUpdateEnqueuesTheDownload() {
        AlertDialog dialog = versionDialog();
        // An optional update shows both buttons with these two strings.
        assertEquals(app.getString(R.string.pet_text_777), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(app.getString(R.string.pet_text_783), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle(100);
        assertFalse(main.isFinishing());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Tapping update enqueues exactly one DownloadManager request, shows a toast and closes
        // the dialog, while the main screen stays open.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(app.getString(R.string.pet_text_643), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateAndClosesTheMainScreen() throws Exception {
        // Raises version.minimum in a one-off stub; the dialog then hides its negative button and
        // finishes the main screen.
        TestHost.startServerWith("version.minimum", "101");
        AlertDialog dialog = versionDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle(100);
        assertTrue(main.isFinishing());
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void upToDateAnswerOrServerErrorShowsNoDialog() throws Exception {
        // Two cases in a row: a stub whose version.latest is 100, then a port with no server;
        // neither must produce a dialog.
        TestHost.startServerWith("version.latest", "100");
        assertNoVersionDialog();
        TestHost.useDeadServer();
        assertNoVersionDialog();
    }

    /**
     * Builds MainActivity and keeps it in main. It then moves the clock 3000 ms so the delayed
     * check can run, and polls until a dialog appears. Finally it checks the title against the
     * version the stub reports.
     */
    private AlertDialog versionDialog() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle(3000);
        assertTrue(TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("发现新版本 1.0.1", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private void assertNoVersionDialog() throws InterruptedException {
        // Clears the latest dialog, so a dialog left over from an earlier call in the same test is
        // not seen.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits 3100 ms, past the 3000 ms that versionDialog needs. The queue is then drained and
        // the looper idled once more, so any answer posted back to the main thread has been
        // handled.
        TestHost.idle(3100);
        TestHost.drain(AsyncQueueExecutor.getInstance());
        TestHost.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(dialog);
    }
}
