/*
 * Shows a web page in a screen opened by one of two static launchers, which pass the URL, a
 * default title and an optional disease flag as intent extras. onCreate reads these extras and
 * closes the screen at once when the URL is empty; otherwise it registers the share module that
 * share() later reaches through getThirdShareModule. The base WebViewActivity then drives the on*
 * hooks. In disease mode the title bar gets a share button, and onLoadWebView fills the handler
 * list returned by onGetCommandHandlers. It then loads either the URL itself or, for URLs
 * containing "app/book", a file from the app's cache.
 */
package callara.client.android.uilibrary.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import callara.client.android.BaseApplication;
import callara.client.android.CommandHandlers;
import callara.client.android.WebUrlConfig;
import callara.client.android.WebViewYourPetCommandHandlers;
import callara.client.android.YourPetCommandHandlers;
import callara.client.android.controller.module.ThirdShareModule;
import callara.client.android.petstar.R;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.publicview.OnClickListener;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublicWebViewActivity extends WebViewActivity {

    private String mDefaultTitleString;
    private String mIntroduceUrl;
    /**
     * Set only through launchFromDisease. It adds the title bar share button, makes
     * isInterceptUrlShowRightButton return false, and picks the disease wording used in share().
     */
    private boolean isFromDisease = false;
    /**
     * Extra keys written by both launchers and read back in onCreate, so writers and reader must
     * keep the same strings.
     */
    private static final String TITLE = "default_title";
    private static final String URL = "url";
    /**
     * Empty until the base class calls onLoadWebView; onGetCommandHandlers returns this same list
     * object rather than a copy.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<CommandHandlers>();

    /**
     * A null activity makes the call a no-op instead of throwing.
     */
    public static void launch(Activity activity, String url, String defaultTitle){
        if(activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class).putExtra(TITLE, defaultTitle).putExtra(URL, url));
        }
    }

    /**
     * Same extras as launch plus the disease flag, which onCreate reads with a default of false.
     */
    public static void launchFromDisease(Activity activity,String url,String defaultTitle){
        if(activity != null) {
            activity.startActivity(new Intent(activity, PublicWebViewActivity.class).putExtra(TITLE,defaultTitle).putExtra(URL,url)
                    .putExtra("isFromDisease", true));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mIntroduceUrl = intent.getStringExtra(URL);
        mDefaultTitleString = intent.getStringExtra(TITLE);
        isFromDisease = intent.getBooleanExtra("isFromDisease", false);
        // TextUtils.isEmpty treats null and "" alike, so a launch without a URL ends the screen
        // and never registers the share module.
        if (TextUtils.isEmpty(mIntroduceUrl)) {
            finish();
        } else {
            // getThirdShareModule in share() depends on this registration having happened.
            registerModule(ThirdShareModule.class);
        }
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(mDefaultTitleString);
        // The right button belongs to sharing only in disease mode, which is the same mode where
        // isInterceptUrlShowRightButton returns false.
        if (isFromDisease) {
            titleBar.setRightView("分享");
            titleBar.setRightViewOnClickListener(new OnClickListener(){
                @Override
                public void onClickNotFast(View v) {
                    share();
                }
            });
        }
    }

    @Override
    public void onInitView() {

    }

    @Override
    public void onLoadWebView(WebView webview, LoadingView loadingView) {
        // Each call appends handlers; the second one receives the web view and the default title
        // as well as the activity.
        mCommandHandlersList.add(new YourPetCommandHandlers(this));
        mCommandHandlersList.add(new WebViewYourPetCommandHandlers(this, webview, mDefaultTitleString));
        if (mIntroduceUrl != null && !mIntroduceUrl.isEmpty()) {
            // Book pages are opened from the local cache copy built by getPath instead of the
            // given URL.
            if (mIntroduceUrl.contains("app/book")) {
                loadUrl(getPath());
            } else {
                loadUrl(mIntroduceUrl);
            }
        }
    }

    private String getPath() {
        String path = "";
        File cacheAssetsDir = new File(BaseApplication.app.getCacheDir(), "assets");
        if (cacheAssetsDir.exists()) {
            String pStr = cacheAssetsDir.getAbsolutePath();
            // The contains("app/book") check in onLoadWebView guarantees indexOf finds a match
            // here, so the start index is never -1.
            String fName = mIntroduceUrl.substring(mIntroduceUrl.indexOf("app"), mIntroduceUrl.length());
            path = "file://" + pStr + "/" + fName;
        }
        return path;
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        // Inverse of the disease flag: when the flag is set, the right button is already the share
        // button installed in onInitTitleBar.
        return !isFromDisease;
    }

    @Override
    public boolean isShowDownloadBar() {
        // Only disease book pages show the download bar. The URL is non-empty here, because
        // onCreate finishes the screen otherwise.
        return mIntroduceUrl.contains("app/book/disease/");
    }

    private void share(){
        // With a default title of "X", the shared title is "X" followed by the fixed disease
        // encyclopedia suffix.
        final String title = mDefaultTitleString + "的宠物疾病百科";
        ActionShareView shareView = ActionShareView.createBuilder(getActivity(), getSupportFragmentManager())
                .setCancelableOnTouchOutside(true)
                .show();
        shareView.setActionShareListener(new ActionShareView.ActionShareListener() {
            @Override
            public void onItemClick(int position) {
                // Positions 0 to 4 choose the target in the order of the branches below:
                // shareToWeibo, shareToQQ, shareToQZone, shareToWechat and shareToWechatMoments.
                // Any other position does nothing.
                if (position == 0) {
                    StringBuilder builder = new StringBuilder();
                    // This target takes one text string that embeds the share URL, unlike the
                    // other targets, which take title, content and URL as separate arguments.
                    builder.append("分享有宠-")
                            .append("疾病百科 : ")
                            .append(title)
                            .append(" ")
                            .append(WebUrlConfig.getShareFromUrl(mIntroduceUrl, WebUrlConfig.SHARE_FROM_WEIBO))
                            .append(" @有宠官方微博")
                            .append("#有宠有爱");
                    // Only this branch uses LOGO_WEIBO_IMAGE_PATH; the other four pass
                    // LOGO_IMAGE_PATH.
                    getThirdShareModule().shareToWeibo(builder.toString(), ThirdShareModule.LOGO_WEIBO_IMAGE_PATH, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onCancel(final String platform) {

                        }
                        @Override
                        public void onComplete(final String platform) {
                            ToastUtils.show(getContext(), "分享成功");
                        }

                        @Override
                        public void onError(final String platform, final Throwable t) {
                            ToastUtils.show(getContext(), "分享失败");
                        }
                    });
                } else if (position == 1) {
                    String content = "内容来自有宠-疾病百科";
                    getThirdShareModule().shareToQQ(title, content, ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getShareFromUrl(mIntroduceUrl, WebUrlConfig.SHARE_FROM_QQ),
                            true, new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onCancel(final String platform) {

                                }
                                @Override
                                public void onComplete(final String platform) {
                                    ToastUtils.show(getContext(), "分享成功");
                                }

                                @Override
                                public void onError(final String platform, final Throwable t) {
                                    ToastUtils.show(getContext(), "分享失败");
                                }
                            });
                } else if (position == 2) {
                    // QZone gets a single space as its first argument and the title as its second,
                    // the reverse of the QQ argument order.
                    getThirdShareModule().shareToQZone(" ", title, ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getShareFromUrl(mIntroduceUrl, WebUrlConfig.SHARE_FROM_QZONE),
                            true, new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onCancel(final String platform) {

                                }
                                @Override
                                public void onComplete(final String platform) {
                                    ToastUtils.show(getContext(), "分享成功");
                                }

                                @Override
                                public void onError(final String platform, final Throwable t) {
                                    ToastUtils.show(getContext(), "分享失败");
                                }
                            });
                } else if (position == 3) {
                    String content = "内容来自有宠-疾病百科";
                    getThirdShareModule().shareToWechat(title, content, ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getShareFromUrl(mIntroduceUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4,
                            new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onCancel(final String platform) {

                                }
                                @Override
                                public void onComplete(final String platform) {
                                    ToastUtils.show(getContext(), "分享成功");
                                }

                                @Override
                                public void onError(final String platform, final Throwable t) {
                                    ToastUtils.show(getContext(), "分享失败");
                                }
                            });
                } else if (position == 4) {
                    // Moments gets a single space where the WeChat branch passes the content line.
                    getThirdShareModule().shareToWechatMoments(title, " ", ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getShareFromUrl(mIntroduceUrl, WebUrlConfig.SHARE_FROM_WECHAT_MOMENTS), 4,
                            new ShareUtils.PlatformShareListener() {
                                @Override
                                public void onCancel(final String platform) {

                                }
                                @Override
                                public void onComplete(final String platform) {
                                    ToastUtils.show(getContext(), "分享成功");
                                }

                                @Override
                                public void onError(final String platform, final Throwable t) {
                                    ToastUtils.show(getContext(), "分享失败");
                                }
                            });
                }
            }
        });
    }

}
