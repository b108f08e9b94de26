package callara.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;


import com.facebook.drawee.backends.pipeline.Fresco;

import callara.client.android.controller.store.local.LocalSystemStore;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app in its host as a user starts it, from the manifest's launcher intent,
 * and prints what each screen shows (a PNG of each goes to target/screens/). Run it with
 * mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.useServer();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== " + app.getClass().getSuperclass().getSimpleName() + " created; Fresco up: " + Fresco.hasBeenInitialized()
                + "; pages copied: " + new File(app.getCacheDir(), "assets/app/book/help/help.html").exists());
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        show(splash, "1-splash");
        TestHost.idle(3600);
        System.out.println("   launch ad cached: " + LocalSystemStore.getInstance().getLaunchAd(app).ads
                + "; statistics ycid: " + LocalSystemStore.getInstance().getStatisticsId(app));

        Activity main = start(shadowOf(app).getNextStartedActivity());
        TestHost.idle(3200);
        show(main, "2-main");

        Activity secondSplash = start(launch);
        TestHost.idleUntil(() -> secondSplash.findViewById(callara.client.android.petstar.R.id.jump).isShown());
        show(secondSplash, "3-second-start");
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestHost.idle(300);
        return activity;
    }

    private static Dialog sShownDialog;

    private static void show(Activity activity, String name) throws Exception {
        TestHost.idle(500);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + TestHost.texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing() && dialog != sShownDialog) {
            sShownDialog = dialog;
            AlertDialog alert = (AlertDialog) dialog;
            Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            System.out.println("   dialog: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage()
                    + " [" + (positive != null ? positive.getText() : "") + "] [" + (negative != null ? negative.getText() : "") + "]");
        }
        System.out.println("   png: " + TestHost.savePng(activity, name));
    }
}
