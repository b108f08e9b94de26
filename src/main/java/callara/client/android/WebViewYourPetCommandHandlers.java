/*
 * Turns URI command lines from a web page into share actions. The constructor builds a command
 * router whose only handler is the inner SNS handler, and executeCommand hands each line to it. A
 * share or shareNew command opens a share sheet, which is kept in mActionShareView so that
 * onBackPressed can close it. Tapping an item passes its position to downloadPicAndShare, which
 * fetches a local image for the platforms that need one and then calls shareTo. shareTo picks the
 * platform by position (0 to 4) and reports completion or error with a toast.
 */
package callara.client.android;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import callara.client.android.commandrouter.CommandHandler;
import callara.client.android.commandrouter.CommandRouter;
import callara.client.android.commandrouter.CommandRouterBuilder;
import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;
import callara.client.android.controller.controller.BusinessControllers;
import callara.client.android.controller.controller.core.Controller;
import callara.client.android.controller.controller.core.Listener;
import callara.client.android.controller.module.ThirdShareModule;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ClientException;

import java.io.File;
import java.lang.ref.WeakReference;

public class WebViewYourPetCommandHandlers implements CommandHandlers {

    private CommandRouter mCommandRouter;

    /**
     * Weak references let the activity and WebView be collected while a command or download
     * callback is still pending; the share paths call get() and skip the work when it returns
     * null.
     */
    private WeakReference<PetstarActivity> mActivityRef;
    private WeakReference<WebView> mWebViewRef;

    /**
     * The game name goes into the text and titles of shares that come from the one-argument share
     * command.
     */
    private String mGameName;
    /**
     * When this icon is empty, the bundled logo path is used in its place for every platform.
     */
    private String mGameIcon;
    private static long sLastPayKey;

    /**
     * Holds the share sheet currently shown, or null, so that a new sheet can replace the old one
     * and the back key can dismiss it.
     */
    private ActionShareView mActionShareView;

    public WebViewYourPetCommandHandlers(PetstarActivity activity, WebView webView, String gameName) {
        mGameName = gameName;
        mActivityRef = new WeakReference<PetstarActivity>(activity);
        mWebViewRef = new WeakReference<WebView>(webView);

        // The router is built once per instance, and the inner SNS handler is the only handler
        // added, so only commands under that handler alias are dispatched here.
        mCommandRouter = new CommandRouterBuilder()
                .setDriver(new UriDriver())
                .addCommandHandler(new SNSUriCommandHandler())
                .addGeneralValueConverters()
                .build();
    }

    @Override
    public boolean executeCommand(String commandLine) {
        // No context object is passed, so the handler methods receive null as their first
        // argument; the router's result is returned unchanged.
        return mCommandRouter.executeCommand(null, commandLine);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a visible share sheet was dismissed, so the caller can treat the
        // back press as consumed; the field is cleared so that a later back press falls through.
        boolean handle = false;
        if (mActionShareView != null && mActionShareView.isShowing()) {
            mActionShareView.dismiss();
            mActionShareView = null;
            handle = true;
        }
        return handle;
    }

    /**
     * The alias annotations give the names by which the router selects this handler, its commands
     * and their parameters, for example sns, share and content.
     */
    @HandlerAlias("sns")
    public class SNSUriCommandHandler extends CommandHandler {

        @CommandAlias("share")
        public void share(Object context, @ParamAlias("content") String content) {
            // The one-argument form shares text supplied by the page together with the game name
            // and the WebView's current URL.
            showShareView(content);
        }

        @CommandAlias("shareNew")
        public void shareNew(Object context, @ParamAlias("title") String title,
                             @ParamAlias("content") String content,
                             @ParamAlias("icon") String icon,
                             @ParamAlias("url") String url) {
            // This form carries its own title, icon and link, instead of using the game fields and
            // the WebView URL.
            showShareView(title, content, icon, url);
        }

        private void showShareView(String content) {
            // Nothing is shown if the activity has already been collected.
            if (mActivityRef.get() != null) {
                // Any sheet still open is dismissed first, so only one exists and the field always
                // points at the visible one.
                if (mActionShareView != null && mActionShareView.isShowing()) {
                    mActionShareView.dismiss();
                    mActionShareView = null;
                }
                mActionShareView = ActionShareView.createBuilder(mActivityRef.get(), mActivityRef.get().getSupportFragmentManager())
                        .setCancelableOnTouchOutside(true)
                        .show();
                // The listener is attached after show(); each tap forwards the chosen position,
                // which downloadPicAndShare and shareTo then map to a platform.
                mActionShareView.setActionShareListener(new ActionShareView.ActionShareListener() {
                    @Override
                    public void onItemClick(int position) {
                        super.onItemClick(position);
                        downloadPicAndShare(content, position);
                    }
                });
            }
        }

        private void showShareView(String title, String content, String icon, String url) {
            if (mActivityRef.get() != null) {
                if (mActionShareView != null && mActionShareView.isShowing()) {
                    mActionShareView.dismiss();
                    mActionShareView = null;
                }
                mActionShareView = ActionShareView.createBuilder(mActivityRef.get(), mActivityRef.get().getSupportFragmentManager())
                        .setCancelableOnTouchOutside(true)
                        .show();
                // This uses the same replace-then-show pattern as above; a tap carries all four
                // values supplied by the page through to the platform call.
                mActionShareView.setActionShareListener(new ActionShareView.ActionShareListener() {
                    @Override
                    public void onItemClick(int position) {
                        downloadPicAndShare(title, content, icon, url, position);
                    }
                });
            }
        }

        // Positions 0 (Weibo), 3 (WeChat) and 4 (Moments) need a local picture
        private void downloadPicAndShare(final String content, final int position) {
            // Positions 1 and 2 take the else branch with a null path, because their shareTo
            // branches pass mGameIcon itself rather than a local file.
            if (position == 0 || position == 4 || position == 3) {
                if (!TextUtils.isEmpty(mGameIcon)) {
                    // The share runs from inside the download callback; if the download fails, the
                    // bundled logo path is used so the user still gets a share.
                    BusinessControllers.getInstance().downloadPic(mGameIcon, new Listener<File>() {
                        @Override
                        public void onNext(Controller controller, File file, Object... obj) {
                            shareTo(content, file.getPath(), position);
                        }

                        @Override
                        public void onError(Controller controller, ClientException clientException) {
                            shareTo(content, ThirdShareModule.LOGO_IMAGE_PATH, position);
                        }
                    });
                } else {
                    shareTo(content, ThirdShareModule.LOGO_IMAGE_PATH, position);
                }
            } else {
                shareTo(content, null, position);
            }
        }

        // Positions 3 (WeChat) and 4 (Moments) need a local picture
        private void downloadPicAndShare(final String title, final String content, final String
                icon, final String url, final int position) {
            // Weibo is not in this list because the six-argument shareTo always sends the fixed
            // Weibo logo image for position 0.
            if (position == 4 || position == 3) {
                if (!TextUtils.isEmpty(icon)) {
                    // On success the downloaded file path is shared; on failure the bundled logo
                    // path is used instead, as it is for an empty icon below.
                    BusinessControllers.getInstance().downloadPic(icon, new Listener<File>() {
                        @Override
                        public void onNext(Controller controller, File file, Object... obj) {
                            shareTo(title, content, icon, file.getPath(), url, position);
                        }

                        @Override
                        public void onError(Controller controller, ClientException clientException) {
                            shareTo(title, content, icon, ThirdShareModule.LOGO_IMAGE_PATH, url, position);
                        }
                    });
                } else {
                    shareTo(title, content, icon, ThirdShareModule.LOGO_IMAGE_PATH, url, position);
                }
            } else {
                shareTo(title, content, icon, null, url, position);
            }
        }

        private void shareTo(String title, String content, String icon, String iconPath, String url, int position) {
            // Without a link or a live activity, nothing is shared and no toast appears; positions
            // outside 0 to 4 also do nothing.
            if (!TextUtils.isEmpty(url) && mActivityRef.get() != null) {
                if (position == 0) {
                    // The Weibo post is a single text: the content, a space, the link tagged for
                    // Weibo, then a fixed mention and hashtag. For example, content A and link L
                    // give A, a space, the tagged form of L, and then the tags.
                    StringBuilder shareContent = new StringBuilder();
                    shareContent.append(content).append(" ")
                            .append(WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WEIBO))
                            .append(" @PetAppOfficial").append("#有宠有爱");
                    mActivityRef.get().getThirdShareModule().shareToWeibo(shareContent.toString(),
                            ThirdShareModule
                            .LOGO_WEIBO_IMAGE_PATH, new ShareUtils.PlatformShareListener() {
                        // Each listener in this method shows a success toast on completion, a
                        // failure toast on error, and nothing on cancel.
                        @Override
                        public void onComplete(String p) {
                            ToastUtils.show(mActivityRef.get(), "分享成功");
                        }

                        @Override
                        public void onError(String p, Throwable throwable) {
                            ToastUtils.show(mActivityRef.get(), "分享失败");
                        }

                        @Override
                        public void onCancel(String p) {
                        }
                    });
                } else if (position == 1) {
                    // QQ and QZone receive the remote icon, or the logo when the icon is empty,
                    // and the extra boolean is true exactly when the logo is substituted.
                    mActivityRef.get().getThirdShareModule().shareToQQ(title, content,
                            TextUtils.isEmpty(icon) ? ThirdShareModule.LOGO_IMAGE_PATH : icon,
                            WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_QQ), TextUtils
                            .isEmpty(icon), new ShareUtils.PlatformShareListener() {

                        @Override
                        public void onComplete(String p) {
                            ToastUtils.show(mActivityRef.get(), "分享成功");
                        }

                        @Override
                        public void onError(String p, Throwable throwable) {
                            ToastUtils.show(mActivityRef.get(), "分享失败");
                        }

                        @Override
                        public void onCancel(String p) {
                        }
                    });
                } else if (position == 2) {
                    // QZone gets a single space as its title in this form.
                    mActivityRef.get().getThirdShareModule().shareToQZone(" ", content, TextUtils
                                    .isEmpty(icon) ? ThirdShareModule.LOGO_IMAGE_PATH : icon,
                            WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_QZONE),
                            TextUtils.isEmpty(icon), new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onComplete(String p) {
                                    ToastUtils.show(mActivityRef.get(), "分享成功");
                                }

                                @Override
                                public void onError(String p, Throwable throwable) {
                                    ToastUtils.show(mActivityRef.get(), "分享失败");
                                }

                                @Override
                                public void onCancel(String p) {
                                }
                            });
                } else if (position == 3) {
                    // WeChat and Moments use iconPath, which is the local file or logo prepared by
                    // downloadPicAndShare.
                    mActivityRef.get().getThirdShareModule().shareToWechat(title, content,
                            iconPath, WebUrlConfig.getShareFromUrl(url, WebUrlConfig
                                    .SHARE_FROM_WECHAT), 4, new ShareUtils
                            .PlatformShareListener() {
                        @Override
                        public void onComplete(String p) {
                            ToastUtils.show(mActivityRef.get(), "分享成功");
                        }

                        @Override
                        public void onError(String p, Throwable throwable) {
                            ToastUtils.show(mActivityRef.get(), "分享失败");
                        }

                        @Override
                        public void onCancel(String p) {
                        }
                    });
                } else if (position == 4) {
                    // For Moments, the content goes in the title slot and the description is a
                    // single space.
                    mActivityRef.get().getThirdShareModule().shareToWechatMoments(content, " ",
                            iconPath, WebUrlConfig.getShareFromUrl(url, WebUrlConfig
                                    .SHARE_FROM_WECHAT_MOMENTS), 4, new ShareUtils
                            .PlatformShareListener() {
                        @Override
                        public void onComplete(String p) {
                            ToastUtils.show(mActivityRef.get(), "分享成功");
                        }

                        @Override
                        public void onError(String p, Throwable throwable) {
                            ToastUtils.show(mActivityRef.get(), "分享失败");
                        }

                        @Override
                        public void onCancel(String p) {
                        }
                    });
                }
            }
        }

        private void shareTo(String content, String iconPath, int position) {
            // This form also needs the WebView, because every platform link here is derived from
            // its current URL with a platform-specific tag.
            if (mWebViewRef.get() != null && mActivityRef.get() != null) {
                if (position == 0) {
                    // The Weibo text is the game name, the content in quotation marks, the tagged
                    // page link and a fixed mention; the image is the iconPath chosen by
                    // downloadPicAndShare.
                    mActivityRef.get().getThirdShareModule().shareToWeibo(mGameName + "“" +
                            content + "” " + WebUrlConfig.getShareFromUrl(mWebViewRef.get()
                            .getUrl
                                    (), WebUrlConfig
                            .SHARE_FROM_WEIBO) + " @PetAppOfficial", iconPath,
                            new ShareUtils
                            .PlatformShareListener() {
                        @Override
                        public void onComplete(String p) {
                            ToastUtils.show(mActivityRef.get(), "分享成功");
                        }

                        @Override
                        public void onError(String p, Throwable throwable) {
                            ToastUtils.show(mActivityRef.get(), "分享失败");
                        }

                        @Override
                        public void onCancel(String p) {
                        }
                    });
                } else if (position == 1) {
                    // The QQ title is a fixed prefix followed by the game name.
                    mActivityRef.get().getThirdShareModule().shareToQQ("我分享了有宠的小游戏：" +
                                    mGameName, content,
                            TextUtils.isEmpty(mGameIcon) ? ThirdShareModule.LOGO_IMAGE_PATH :
                                    mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get()
                                    .getUrl(), WebUrlConfig.SHARE_FROM_QQ), TextUtils.isEmpty
                                    (mGameIcon), new ShareUtils
                            .PlatformShareListener() {
                        @Override
                        public void onComplete(String p) {
                            ToastUtils.show(mActivityRef.get(), "分享成功");
                        }

                        @Override
                        public void onError(String p, Throwable throwable) {
                            ToastUtils.show(mActivityRef.get(), "分享失败");
                        }

                        @Override
                        public void onCancel(String p) {
                        }
                    });
                } else if (position == 2) {
                    // The QZone title is empty here, whereas the six-argument form sends a single
                    // space.
                    mActivityRef.get().getThirdShareModule().shareToQZone("", content,
                            TextUtils.isEmpty(mGameIcon) ? ThirdShareModule.LOGO_IMAGE_PATH :
                                    mGameIcon, WebUrlConfig.getShareFromUrl(mWebViewRef.get()
                                    .getUrl(), WebUrlConfig.SHARE_FROM_QZONE), TextUtils.isEmpty
                                    (mGameIcon), new ShareUtils
                            .PlatformShareListener() {
                        @Override
                        public void onComplete(String p) {
                            ToastUtils.show(mActivityRef.get(), "分享成功");
                        }

                        @Override
                        public void onError(String p, Throwable throwable) {
                            ToastUtils.show(mActivityRef.get(), "分享失败");
                        }

                        @Override
                        public void onCancel(String p) {
                        }
                    });
                } else if (position == 3) {
                    // WeChat uses the game name as its title, while Moments below puts the content
                    // in the title slot.
                    mActivityRef.get().getThirdShareModule().shareToWechat(mGameName, content,
                            iconPath, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(),
                                    WebUrlConfig.SHARE_FROM_WECHAT), 4, new ShareUtils
                            .PlatformShareListener() {
                        @Override
                        public void onComplete(String p) {
                            ToastUtils.show(mActivityRef.get(), "分享成功");
                        }

                        @Override
                        public void onError(String p, Throwable throwable) {
                            ToastUtils.show(mActivityRef.get(), "分享失败");
                        }

                        @Override
                        public void onCancel(String p) {
                        }
                    });
                } else if (position == 4) {
                    mActivityRef.get().getThirdShareModule().shareToWechatMoments(content, "",
                            iconPath, WebUrlConfig.getShareFromUrl(mWebViewRef.get().getUrl(),
                                    WebUrlConfig.SHARE_FROM_WECHAT_MOMENTS), 4, new ShareUtils
                            .PlatformShareListener() {
                        @Override
                        public void onComplete(String p) {
                            ToastUtils.show(mActivityRef.get(), "分享成功");
                        }

                        @Override
                        public void onError(String p, Throwable throwable) {
                            ToastUtils.show(mActivityRef.get(), "分享失败");
                        }

                        @Override
                        public void onCancel(String p) {
                        }
                    });
                }
            }
        }
    }
}
