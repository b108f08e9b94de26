/*
 * Connects the host screen to third-party login and sharing: nearly every public method forwards
 * to the ShareUtils singleton, passing the activity that ModuleManager resolves at call time. On
 * creation it saves two bundled logo drawables to files, recording their paths in static fields
 * shared by all instances. Both WeChat share paths first check that the WeChat client is usable
 * and show a dialog instead of sharing when it is not. A private helper renders a view into a
 * bitmap, saves it, and reports the file path back on the main thread.
 */
package callara.client.android.controller.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.controller.controller.BusinessControllers;
import callara.client.android.controller.controller.core.Controller;
import callara.client.android.controller.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.sharelib.IShareInterface;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnCheckTokenListener;
import callara.client.android.sharelib.OnGetPlatformAccountInfoListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.dialog.ui.MaterialDialog;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.File;

public class ThirdShareModule extends BaseModule implements IShareInterface {

    public static final String WEIBO_NAME = " @示例官方微博";

    /**
     * Static, so a path saved by one instance is visible to every later instance. It stays empty
     * until the save in onActivityCreate succeeds.
     */
    public static String LOGO_IMAGE_PATH;

    /**
     * Same as LOGO_IMAGE_PATH, but for the Weibo variant of the logo.
     */
    public static String LOGO_WEIBO_IMAGE_PATH;

    private ModuleManager mModuleManager;

    /**
     * Last invite image written by getInviteImagePath. It is set only when a listener was
     * supplied.
     */
    private File mInviteImageFile;

    private String mPetName;


    /**
     * Share type codes. shareToWechat and shareToWechatMoments pass their shareType to ShareUtils
     * without checking it against these values.
     */
    public static final int SHARE_TYPE_QQ = 1;
    public static final int SHARE_TYPE_QZONE = 2;
    public static final int SHARE_TYPE_SINA = 3;
    public static final int SHARE_TYPE_WECHAT = 4;
    public static final int SHARE_TYPE_WECHAT_MOMENTS = 5;

    /**
     * Keeps the manager rather than an activity, so each call picks up the manager's current host
     * activity.
     */
    public ThirdShareModule(ModuleManager manager) {
        mModuleManager = manager;
    }

    @Override
    public void onActivityCreateView(View activityContentView) {

    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreate() {
        // Skips the copy once a path is known. While a save is still pending the path is still
        // empty, so a second create in that window starts another save under the same file name.
        if (TextUtils.isEmpty(LOGO_IMAGE_PATH)) {
            // Only onNext is overridden, so if the save fails the path stays empty and the next
            // onActivityCreate tries again.
            BusinessControllers.getInstance().savePicToFile("100share_logo.jpg", R.drawable.share_local_img, new Listener<File>() {
                @Override
                public void onNext(Controller controller, File result, Object... otherResults) {
                    LOGO_IMAGE_PATH = result.getPath();
                }
            });
        }

        // Same copy-until-known logic for the Weibo logo, with its own file name and drawable.
        if (TextUtils.isEmpty(LOGO_WEIBO_IMAGE_PATH)) {
            BusinessControllers.getInstance().savePicToFile("100share_weibo_logo.jpg", R.drawable.weibo_share_local_img, new Listener<File>() {
                @Override
                public void onNext(Controller controller, File result, Object... otherResults) {
                    LOGO_WEIBO_IMAGE_PATH = result.getPath();
                }
            });
        }
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityFinish() {

    }

    @Override
    public void onActivitySaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityRelease() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String getModuleName() {
        return "ThirdShareModule";
    }


    /**
     * Callback for the invite image render. Both methods run on the main thread, because
     * getInviteImagePath posts them through MainThreadExecutor.
     */
    public interface GetInviteShareViewBitmapListener {
        void getInviteShareViewBitmapComplete(String petName, String imagePath);
        void getInviteShareViewBitmapError();
    }

    private void getInviteImagePath(final GetInviteShareViewBitmapListener listener, final View view, final String petName) {
        // Asks BitmapUtils for a 600 by 930 bitmap of the given view, whatever the view's laid-out
        // size.
        Bitmap inviteShareViewBitmap = BitmapUtils.makeViewBitmap(view, 600, 930);
        // Names the file from System.nanoTime so repeated renders get distinct names, for example
        // 123456789.jpg instead of overwriting one file.
        BusinessControllers.getInstance().savePicToFile(System.nanoTime() + ".jpg", inviteShareViewBitmap, true, new Listener<File>() {
            @Override
            public void onNext(Controller controller, final File result, Object... otherResults) {
                // Moves to the main thread before writing the field or calling the listener,
                // whatever thread delivered the save result.
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            mInviteImageFile = result;

                            listener.getInviteShareViewBitmapComplete(petName, result.getAbsolutePath());
                        }
                    }
                });
            }

            @Override
            public void onError(final Controller controller, ClientException error) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.getInviteShareViewBitmapError();
                        }
                    }
                });
            }
        });
    }

    /**
     * The check methods below ask ShareUtils, with the current host activity, whether a platform's
     * client or stored token is usable, and return that answer unchanged.
     */
    @Override
    public boolean checkWeiboClientValid() {
        return ShareUtils.getInstance().checkWeiboClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQQClientValid() {
        return ShareUtils.getInstance().checkQQClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkWechatClientValid() {
        return ShareUtils.getInstance().checkWechatClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQzoneClientValid() {
        return ShareUtils.getInstance().checkQzoneClientValid(mModuleManager.getActivity());
    }

    @Override
    public boolean checkWeiboToken() {
        return ShareUtils.getInstance().checkWeiboToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQZoneToken() {
        return ShareUtils.getInstance().checkQZoneToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkQQToken() {
        return ShareUtils.getInstance().checkQQToken(mModuleManager.getActivity());
    }

    @Override
    public boolean checkWechatToken() {
        return ShareUtils.getInstance().checkWechatToken(mModuleManager.getActivity());
    }

    /**
     * Weibo maps to the sina-named ShareUtils methods here and in the auth, account-info and clear
     * calls. The result arrives through the listener, not as a return value.
     */
    @Override
    public void checkWeiboTokenExpired(OnCheckTokenListener listener) {
        ShareUtils.getInstance().checkSinaTokenExpired(mModuleManager.getActivity(), listener);
    }

    @Override
    public void checkQQTokenExpired(OnCheckTokenListener listener) {
        ShareUtils.getInstance().checkQQTokenExpired(mModuleManager.getActivity(), listener);
    }

    @Override
    public void checkWechatTokenExpired(OnCheckTokenListener listener) {
        ShareUtils.getInstance().checkWechatTokenExpired(mModuleManager.getActivity(), listener);
    }

    /**
     * Auth calls report through OnAuthListener, and this module keeps none of their state.
     */
    @Override
    public void weiboAuth(OnAuthListener listener) {
        ShareUtils.getInstance().sinaAuth(mModuleManager.getActivity(), listener);
    }

    @Override
    public void qqAuth(OnAuthListener listener) {
        ShareUtils.getInstance().qqAuth(mModuleManager.getActivity(), listener);
    }

    @Override
    public void qZoneAuth(OnAuthListener listener) {
        ShareUtils.getInstance().qZoneAuth(mModuleManager.getActivity(), listener);
    }

    @Override
    public void wechatAuth(OnAuthListener listener) {
        ShareUtils.getInstance().wechatAuth(mModuleManager.getActivity(), listener);
    }

    @Override
    public void getWeiboPlatformInfo(OnGetPlatformAccountInfoListener listener) {
        ShareUtils.getInstance().getSinaPlatformInfo(mModuleManager.getActivity(), listener);
    }

    @Override
    public void getQQPlatformInfo(OnGetPlatformAccountInfoListener listener) {
        ShareUtils.getInstance().getQQPlatformInfo(mModuleManager.getActivity(), listener);
    }

    @Override
    public void getWeChatPlatformInfo(OnGetPlatformAccountInfoListener listener) {
        ShareUtils.getInstance().getWeChatPlatformInfo(mModuleManager.getActivity(), listener);
    }

    /**
     * Share calls pass their arguments through unchanged. QQ and QZone also take an isLocal flag
     * that this module does not interpret.
     */
    @Override
    public void shareToWeibo(String sinaShareStr, String weiboImgPath, ShareUtils.PlatformShareListener platformShareListener) {
        ShareUtils.getInstance().shareToWeibo(mModuleManager.getActivity(), sinaShareStr, weiboImgPath, platformShareListener);
    }

    @Override
    public void shareToQQ(String qqShareTitle, String qqShareStr, String shareImgUrl, String shareUrl, boolean isLocal, ShareUtils.PlatformShareListener platformShareListener) {
        ShareUtils.getInstance().shareToQQ(mModuleManager.getActivity(), qqShareTitle, qqShareStr, shareImgUrl, shareUrl, isLocal, platformShareListener);
    }

    @Override
    public void shareToQZone(String qZoneShareTitle, String qZoneShareStr, String shareImgUrl, String shareUrl, boolean isLocal, ShareUtils.PlatformShareListener platformShareListener) {
        ShareUtils.getInstance().shareToQZone(mModuleManager.getActivity(), qZoneShareTitle, qZoneShareStr, shareImgUrl, shareUrl, isLocal, platformShareListener);
    }

    @Override
    public void shareToWechat(String wechatShareTitle, String wechatShareStr, String shareImage, String shareUrl, int shareType, ShareUtils.PlatformShareListener platformShareListener) {
        // When WeChat is missing or too old, this shows a prompt dialog and returns without
        // sharing. platformShareListener is never called on this path, so a caller waiting on it
        // gets no result.
        if (!checkWechatClientValid()) {
            new MaterialDialog.Builder(mModuleManager.getActivity())
                    .title("提示")
                    .content("目前您的微信版本过低或未安装微信")
                    .positiveText("确定")
                    .show();
            return;
        }

        ShareUtils.getInstance().shareToWechat(mModuleManager.getActivity(), wechatShareTitle, wechatShareStr, shareImage, shareUrl, shareType, platformShareListener);
    }

    @Override
    public void shareToWechatMoments(String wechatShareTitle, String wechatShareStr, String shareImage, String shareUrl, int shareType, ShareUtils.PlatformShareListener platformShareListener) {
        // Same guard as shareToWechat: the same dialog, and the same return without calling the
        // listener.
        if (!checkWechatClientValid()) {
            new MaterialDialog.Builder(mModuleManager.getActivity())
                    .title("提示")
                    .content("目前您的微信版本过低或未安装微信")
                    .positiveText("确定")
                    .show();
            return;
        }

        ShareUtils.getInstance().shareToWechatMoments(mModuleManager.getActivity(), wechatShareTitle, wechatShareStr, shareImage, shareUrl, shareType, platformShareListener);
    }

    /**
     * Hands a phone number and message text to ShareUtils without checking either value.
     */
    @Override
    public void shareToShortMessage(String shortMessageShareMobile, String shareStr) {
        ShareUtils.getInstance().shareToShortMessage(mModuleManager.getActivity(), shortMessageShareMobile, shareStr);
    }

    /**
     * Each clear call drops the stored authorization for one platform through ShareUtils.
     */
    @Override
    public void clearQQAuth() {
        ShareUtils.getInstance().clearQQAuth(mModuleManager.getActivity());
    }

    @Override
    public void clearWeiboAuth() {
        ShareUtils.getInstance().clearWeiBoAuth(mModuleManager.getActivity());
    }

    @Override
    public void clearWechatAuth() {
        ShareUtils.getInstance().clearWechatAuth(mModuleManager.getActivity());
    }

}
