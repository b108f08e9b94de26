/*
 * Splash screen that shows a cached launch ad and then opens MainActivity. The ad is read from
 * local storage and can only be shown from the image cache. Meanwhile a fresh ad config is
 * fetched, saved and prefetched to disk, so a newly fetched ad appears on a later launch. A timed
 * task, the skip button and onResume can all lead to jumpNext, and the isGotoNext flag blocks a
 * second launch from the timer or onResume. A one-time home-screen shortcut for this activity is
 * also added.
 */
package callara.client.android;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import callara.client.android.controller.bean.StartAdsBean;
import callara.client.android.controller.controller.BusinessControllers;
import callara.client.android.controller.controller.core.Controller;
import callara.client.android.controller.controller.core.Listener;
import callara.client.android.controller.store.local.LocalSystemStore;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.webview.PublicWebViewActivity;
import callara.client.android.utils.FrescoUtils;
import callara.client.android.utils.PetStringUtil;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.UriUtils;
import callara.client.android.utils.shortcut.ShortcutSuperUtils;
import callara.client.android.utils.shortcut.ShortcutUtils;

public class LauncherActivity extends PetstarActivity {
    private SimpleDraweeView mSimpleDraweeView;
    private TextView mJumpView;
    private boolean isGotoNext = false;
    private boolean gotoPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this step stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launcher);
    }

    @Override
    protected void onPostCreate() {
        // The three startup steps run in order. Only shortcut creation and the ad lookup go to a
        // background thread, and the timer is scheduled straight after.
        super.onPostCreate();
        initView();

        addShortcut();

        checkConfigure();

        gotoNext();
    }

    private void initView() {
        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.img);
        mJumpView = (TextView) findViewById(R.id.jump);
    }

    private void checkConfigure() {
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // The cached ad is read off the UI thread. Only the first ad URL is shown.
                final StartAdsBean startAds = LocalSystemStore.getInstance().getLaunchAd(BaseApplication.app);
                if (null != startAds && null != startAds.ads && !startAds.ads.isEmpty()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadServerAd(startAds.ads.get(0), startAds.redirectUrl);
                        }
                    });
                }

                // The remote fetch runs whether or not a cached ad existed.
                getConfigure();
            }
        });
    }

    private void loadServerAd(String uri, final String redirectUrl) {
        // The lowest permitted request level is DISK_CACHE, so Fresco serves the image only from
        // memory or disk cache and never from the network. An image that has not been prefetched
        // yet simply does not show.
        if (TextUtils.isEmpty(uri)) return;

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        ImageRequestBuilder requestBuild = ImageRequestBuilder.newBuilderWithSource(UriUtils.parseUri(uri))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE);
        controllerBuilder.setImageRequest(requestBuild.build());
        controllerBuilder.setControllerListener(new ControllerListener<ImageInfo>() {
                @Override
                public void onSubmit(String s, Object o) { }

                @Override
                public void onFinalImageSet(String s, ImageInfo imageInfo, Animatable animatable) {
                    // The skip button appears only once the ad image is actually displayed.
                    // Tapping it launches MainActivity right away.
                    mJumpView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpNext();
                        }
                    });
                    mJumpView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onIntermediateImageSet(String s, ImageInfo imageInfo) { }

                @Override
                public void onIntermediateImageFailed(String s, Throwable throwable) { }

                @Override
                public void onFailure(String s, Throwable throwable) { }

                @Override
                public void onRelease(String s) { }
        });
        controllerBuilder.setOldController(mSimpleDraweeView.getController());
        mSimpleDraweeView.setController(controllerBuilder.build());
        mSimpleDraweeView.setOnClickListener(new callara.client.android.uilibrary.publicview.OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The ad opens its redirect page only when a URL is present. The splash timer
                // keeps running underneath it.
                if (!StringUtils.isEmpty(redirectUrl)) {
                    PublicWebViewActivity.launch(getActivity(), redirectUrl, "");
                }
            }
        });
    }

    private void getConfigure() {
        BusinessControllers.getInstance().getConfigure(new Listener<StartAdsBean>() {
            @Override
            public void onNext(Controller controller, StartAdsBean bean, Object... otherResults) {
                // An empty response leaves the previously saved ad in place. A new ad is saved and
                // its first image prefetched for use on a later launch.
                if (null != bean && null != bean.ads && !bean.ads.isEmpty()) {
                    LocalSystemStore.getInstance().saveLaunchAd(BaseApplication.app, bean);
                    FrescoUtils.prefetchToDiskCache(bean.ads.get(0));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the timer fired while the screen was not visible, it only set gotoPending. Returning
        // to the screen then completes the jump.
        if (!isGotoNext && gotoPending) {
            jumpNext();
        }
    }

    private void gotoNext() {
        // The task is handed to runOnUiThread along with 3500. When it runs, it navigates only if
        // the screen is visible. Otherwise it defers navigation to onResume.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isGotoNext) {
                    if (isVisible()) {
                        jumpNext();
                    } else {
                        gotoPending = true;
                    }
                }
            }
        }, 3500);
    }

    private void jumpNext() {
        // This flag is set before launching, so a later timer tick or onResume does not open
        // MainActivity a second time.
        isGotoNext = true;
        MainActivity.launch(getActivity());
        finish();
    }

    private void addShortcut() {
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // The stored flag is set before the shortcut is attempted. Creation is therefore
                // tried at most once, even if it fails, and its exceptions are ignored.
                if (!LocalSystemStore.getInstance().isSetLauncherShortcut(getContext())) {
                    LocalSystemStore.getInstance().setLauncherShortcut(getContext());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!ShortcutSuperUtils.isShortCutExist(LauncherActivity.this, PetStringUtil.getString(R.string.app_name), getShortCutIntent())) {
                                    ShortcutUtils.addShortcut(LauncherActivity.this, getShortCutIntent(), PetStringUtil.getString(R.string.app_name), false,
                                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A MAIN/LAUNCHER intent aimed at this activity. It is used both to check for an existing
     * shortcut and to create a new one.
     */
    private Intent getShortCutIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, LauncherActivity.class);
        return intent;
    }

}
