/*
 * At startup, after the base post-create hook, warms the image cache with the launcher background,
 * then starts crash reporting and initializes ShareSDK.
 */
package callara.client.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.ShareSDK;

import com.tencent.bugly.crashreport.CrashReport;

import callara.client.android.petstar.R;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.FrescoUtils;

public class PetstarApplication extends BaseApplication {

    @Override
    protected void onPostCreate() {
        super.onPostCreate();

        try {
            // The drawable's resource id becomes a res URI for the image cache, and any exception
            // is swallowed so startup continues.
            FrescoUtils.prefetchToBitmapCache(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.launcher_bg)).build().toString());
        } catch (Exception e) {

        }

        initBugly();

        initShareModule();
    }

    private void initBugly() {
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(getApplicationContext());
        // Crash reports are tagged with PACKET_ID as the channel.
        userStrategy.setAppChannel(String.valueOf(PACKET_ID));
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, userStrategy);
    }

    private void initShareModule() {
        ShareSDK.initSDK(this);
    }

    private void launchStartActivity(Intent intent) {
        // Starting from the top activity keeps the new screen in that task. Without one, the
        // application context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        Activity activity = ActivitiesHelper.getInstance().getTopActivity();
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public String getTmpDirName() {
        return "youchong";
    }
}
