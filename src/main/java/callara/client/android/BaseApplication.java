/*
 * Runs once per process as the Android Application: it publishes itself in a static field for code
 * that holds no Context, then performs its setup steps in a fixed order. Subclasses supply the
 * temporary folder name and may add work in the onPostCreate hook, which runs after everything
 * else. Statistics go through StatisticsController, with a login event on each start and a crash
 * event for each uncaught exception. The statistics and installation ids come from
 * LocalSystemStore.
 */
package callara.client.android;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import callara.client.android.controller.controller.StatisticsController;
import callara.client.android.controller.statistics.CrashStatistics;
import callara.client.android.controller.statistics.LoginStatistics;
import callara.client.android.controller.store.local.LocalSystemStore;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

/**
 * Sets up images, the bundled pages, the top-activity record and the statistics, then hands on to
 * onPostCreate.
 */
public abstract class BaseApplication extends Application {
    /**
     * The app's channel id.
     */
    public static final int PACKET_ID = 1;

    /**
     * Assigned before any other setup step, so code run from those steps can already use it.
     */
    public static BaseApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Images are held in Java buffer memory and transcoded in Java, with native code turned
        // off in the pipeline.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build());
        copyAssets("app");
        registerActivityLifecycleCallbacks(new TopActivityCallbacks());
        initStatistics();
        onPostCreate();
    }

    protected void onPostCreate() {
    }

    /**
     * Name of the folder under shared storage where pictures to share are written.
     */
    public abstract String getTmpDirName();

    public int getPackageChannelId() {
        return PACKET_ID;
    }

    public long getStatisticsId() {
        return LocalSystemStore.getInstance().getStatisticsId(this);
    }

    /**
     * Returns the stored id, or on first use (stored value empty) makes a random UUID, saves it
     * and returns it, so later calls get the same value.
     */
    public String getInstallationId() {
        String installationId = LocalSystemStore.getInstance().getInstallationId(this);
        if (StringUtils.isEmpty(installationId)) {
            installationId = UUID.randomUUID().toString();
            LocalSystemStore.getInstance().saveInstallationId(this, installationId);
        }
        return installationId;
    }

    /**
     * Copies the bundled pages under assets/path into cacheDir/assets/path, file by file, where
     * missing.
     */
    private void copyAssets(String path) {
        // Recurses on the asset tree: a path with listed children is a folder, and one without
        // children is copied as a file. For example, 'app' holding 'index.html' and 'js/main.js'
        // ends up as cacheDir/assets/app/index.html and cacheDir/assets/app/js/main.js.
        AssetManager assets = getAssets();
        try {
            String[] children = assets.list(path);
            if (children == null || children.length == 0) {
                File target = new File(getCacheDir(), "assets/" + path);
                // A target already on disk is left as it is, so each file is copied only once
                // across launches.
                if (!target.exists()) {
                    target.getParentFile().mkdirs();
                    InputStream in = assets.open(path);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        IOUtils.copy(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                }
                return;
            }
            for (String child : children) {
                copyAssets(path + "/" + child);
            }
        } catch (Exception e) {
            // Each recursive call catches its own errors, so a failure on one file is printed here
            // and its siblings are still copied.
            e.printStackTrace();
        }
    }

    /**
     * The start event, and a crash event for every uncaught exception before the handler that was
     * there gets it.
     */
    private void initStatistics() {
        StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
        // The earlier handler is kept and called after the event is sent, so the platform's usual
        // crash handling still happens.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                CrashStatistics crash = new CrashStatistics();
                crash.time = System.currentTimeMillis();
                crash.title = throwable.getClass().getName();
                crash.describ = throwable.getMessage();
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                crash.trace = trace.toString();
                StatisticsController.getInstance().onStatisticsEvent(crash);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    private static class TopActivityCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            ActivitiesHelper.getInstance().setTopActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivitiesHelper.getInstance().removeActivity(activity);
        }
    }
}
