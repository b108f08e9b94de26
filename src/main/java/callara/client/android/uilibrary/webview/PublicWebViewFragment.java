/*
 * Embeds a web page in a fragment created through newInstance, which stores the URL and default
 * title as arguments that onCreate reads back. The base WebViewFragment drives the on* hooks. The
 * title bar shows the default title with both side views hidden, and onLoadWebView registers one
 * command handler before loading either the URL or, for URLs containing "app/book", a file from
 * the app's cache. share overrides a base-class hook that receives a page URL and the title bar.
 * It builds a cat- or dog-prefixed title and offers five share targets through the module
 * registered in onCreate.
 */
package callara.client.android.uilibrary.webview;

import android.os.Bundle;
import android.webkit.WebView;

import callara.client.android.BaseApplication;
import callara.client.android.CommandHandlers;
import callara.client.android.WebUrlConfig;
import callara.client.android.YourPetCommandHandlers;
import callara.client.android.controller.module.ThirdShareModule;
import callara.client.android.petstar.R;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublicWebViewFragment extends WebViewFragment {

    private String mDefaultTitleString;
    private String mIntroduceUrl;
    private static final String TITLE = "default_title";
    private static final String URL = "url";
    /**
     * Filled in onLoadWebView and returned as the same object by onGetCommandHandlers.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<CommandHandlers>();
    
    public static PublicWebViewFragment newInstance(String url,String defaultTitle){
        PublicWebViewFragment fragment = new PublicWebViewFragment();
        Bundle bundle = new Bundle();
        // onCreate reads these back with getString, which returns them because the values stored
        // are Strings.
        bundle.putCharSequence(URL, url);
        bundle.putCharSequence(TITLE, defaultTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both fields stay null; onLoadWebView then loads nothing, because it
        // checks the URL before loading.
        if (bundle != null) {
            mIntroduceUrl = bundle.getString(URL);
            mDefaultTitleString = bundle.getString(TITLE);
        }
        // Registered whether or not a URL was given, so share can always reach the module.
        registerModule(ThirdShareModule.class);
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        titleBar.setTitleView(mDefaultTitleString);
        // Both side views of the title bar are hidden in this embedded page.
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsGone();
    }

    @Override
    public void onInitView() {

    }

    @Override
    public void onLoadWebView(WebView webview, LoadingView loadingView) {
        // Unlike the activity, only one handler is added, and it is built from the host activity.
        mCommandHandlersList.add(new YourPetCommandHandlers(getActivity()));
        if (mIntroduceUrl != null && !mIntroduceUrl.isEmpty()) {
            if (mIntroduceUrl.contains("app/book")) {
                // As in the activity, book URLs load from the cache copy and every other URL loads
                // directly.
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
            String fName = mIntroduceUrl.substring(mIntroduceUrl.indexOf("app"), mIntroduceUrl.length());
            path = "file://" + pStr + "/" + fName;
        }
        return path;
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }

    /**
     * Returns the base class result unchanged.
     */
    @Override
    public boolean onKeyDown() {
        return super.onKeyDown();
    }

    @Override
    public void share(String url,TitleBar titleBar) {
        // The prefix comes from the url argument and the rest from the title bar's current text.
        // If the URL contains "/app/book/help/page/M", the cat word is used. Any other non-empty
        // URL gets the dog word, and an empty URL gets no prefix. So a title view showing "Y" on
        // an "M" page yields the cat word + "Y" + the fixed "what to do" suffix.
        String title = "";
        if(!StringUtils.isEmpty(url))
        {
            if(url.contains("/app/book/help/page/M"))
            {
                title = "猫猫";
            }else{
                title = "狗狗";
            }
        }
        title += titleBar.getTitleView().getText() + "怎么办";
        final String shareTitle = title;
        // The fragment manager comes from the host activity, so this needs the fragment to be
        // attached at the time of the call.
        ActionShareView shareView = ActionShareView.createBuilder(getActivity(),getActivity().getSupportFragmentManager())
                .setCancelableOnTouchOutside(true)
                .show();
        shareView.setActionShareListener(new ActionShareView.ActionShareListener() {
            @Override
            public void onItemClick(int position) {
                // Same position order as the activity: 0 shareToWeibo, 1 shareToQQ, 2
                // shareToQZone, 3 shareToWechat, 4 shareToWechatMoments; other positions are
                // ignored. Every branch builds its share link from the url argument, not from
                // mIntroduceUrl.
                if (position == 0) {
                    StringBuilder builder = new StringBuilder();
                    // The text starts directly with the composed title and carries the share URL
                    // inline.
                    builder.append(shareTitle)
                            .append(" ")
                            .append(WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WEIBO))
                            .append(" @有宠官方微博")
                            .append("#有宠有爱");
                    // Unlike the activity's Weibo branch, this uses LOGO_IMAGE_PATH like the other
                    // targets.
                    getThirdShareModule().shareToWeibo(builder.toString(),ThirdShareModule.LOGO_IMAGE_PATH,new ShareUtils.PlatformShareListener(){
                        @Override
                        public void onCancel(final String platform) {

                        }
                        @Override
                        public void onComplete(final String platform) {
                            ToastUtils.show(getContext(),"分享成功");
                        }
                        @Override
                        public void onError(final String platform, final Throwable t) {
                            ToastUtils.show(getContext(),"分享失败");
                        }
                        
                    });
                } else if (position == 1) {
                    // The content line names the emergency self-help section instead of the
                    // disease encyclopedia used by the activity.
                    String content = "内容来自有宠-紧急自救";
                    getThirdShareModule().shareToQQ(shareTitle,content,ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getShareFromUrl(url,WebUrlConfig.SHARE_FROM_QQ),
                            true,new ShareUtils.PlatformShareListener(){
                        @Override
                        public void onCancel(final String platform) {

                        }
                        @Override
                        public void onComplete(final String platform) {
                            ToastUtils.show(getContext(),"分享成功");
                        }
                        @Override
                        public void onError(final String platform, final Throwable t) {
                            ToastUtils.show(getContext(),"分享失败");
                        }
                        
                    });
                } else if (position == 2) {
                    // QZone gets a single space first and the title second, the reverse of the QQ
                    // argument order.
                    getThirdShareModule().shareToQZone(" ", shareTitle,
                            ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_QZONE),
                            true,new ShareUtils.PlatformShareListener(){
                        @Override
                        public void onCancel(final String platform) {

                        }
                        @Override
                        public void onComplete(final String platform) {
                            ToastUtils.show(getContext(),"分享成功");
                        }
                        @Override
                        public void onError(final String platform, final Throwable t) {
                            ToastUtils.show(getContext(),"分享失败");
                        }
                        
                    });
                } else if (position == 3) {
                    String content = "内容来自有宠-紧急自救";
                    getThirdShareModule().shareToWechat(shareTitle,content,ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getShareFromUrl(url,WebUrlConfig.SHARE_FROM_WECHAT),
                            4,new ShareUtils.PlatformShareListener(){
                        @Override
                        public void onCancel(final String platform) {

                        }
                        @Override
                        public void onComplete(final String platform) {
                            ToastUtils.show(getContext(),"分享成功");
                        }
                        @Override
                        public void onError(final String platform, final Throwable t) {
                            ToastUtils.show(getContext(),"分享失败");
                        }
                        
                    });
                } else if (position == 4) {
                    // Moments gets a single space where the WeChat branch passes the content line.
                    getThirdShareModule().shareToWechatMoments(shareTitle," ",
                            ThirdShareModule.LOGO_IMAGE_PATH,
                            WebUrlConfig.getShareFromUrl(url, WebUrlConfig.SHARE_FROM_WECHAT_MOMENTS),
                            4,new ShareUtils.PlatformShareListener(){
                        @Override
                        public void onCancel(final String platform) {

                        }
                        @Override
                        public void onComplete(final String platform) {
                            ToastUtils.show(getContext(),"分享成功");
                        }
                        @Override
                        public void onError(final String platform, final Throwable t) {
                            ToastUtils.show(getContext(),"分享失败");
                        }
                        
                    });
                }
            }
        });
    }
}
