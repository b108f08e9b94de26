/*
 * Hosts a web page inside a fragment with a title bar, a progress bar, a loading and failure view
 * and a dismissible bottom bar. Subclasses supply the layout, title setup, first load, sharing and
 * command handlers. onViewCreated sets up the title bar, binds views and creates the
 * CustomWebView, configures it, then calls onInitView and onLoadWebView in that order. Page events
 * from the chrome and view clients update the title bar, the bottom bar and the host activity's
 * radio group, while intercepted URLs go through executeCommand. A flag set by injected JavaScript
 * that reports the page source decides whether back navigation calls a page script or walks
 * WebView history.
 */
package callara.client.android.uilibrary.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import callara.client.android.CommandHandlers;
import callara.client.android.MainActivity;
import callara.client.android.PetstarFragment;
import callara.client.android.WebUrlConfig;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.publicview.OnClickListener;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.PetStringUtil;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.UriUtils;

import java.util.List;

public abstract class WebViewFragment extends PetstarFragment {

    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private ProgressBar mProgressBar;
    private FrameLayout mWebLayout;
    private CustomWebView mWebView;
    /**
     * True only after a reported page source contained the petclient script path; cleared on each
     * intercepted navigation and each back step, and read by goBack and onKeyDown.
     */
    private boolean mHaveJs;
    /**
     * Bar from the layout that shows when a page URL carries both petTitle and petCallback, opens
     * a fixed page when tapped, and hides when its close icon is tapped.
     */
    private View downloadView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the root means the layout root's layout_ attributes are not resolved
        // against the container.
        return inflater.inflate(onGetContentViewLayoutId(), null);
    }

    public abstract int onGetContentViewLayoutId();

    /**
     * Subclasses return false to keep their own title; when true, both onReceivedTitle and
     * onPageFinished overwrite the title bar text with the page title.
     */
    public boolean isInterceptUrlTitle(){
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: the title bar is set up before bindViews creates the web view, so
        // onInitTitleBar runs while mWebView is still null and must not use it; onLoadWebView runs
        // last, once the view is configured.
        initTitleBar(view);
        bindViews(view);
        initializeViews();

        onInitView();
        onLoadWebView(mWebView, mLoadingView);
    }

    public abstract void onInitTitleBar(TitleBar titleBar);

    public abstract void onInitView();

    public abstract void onLoadWebView(WebView webView, LoadingView loadingView);

    @Override
    protected void onCheckData() {
        super.onCheckData();

        // Retries only when the loading view is in its failed state, loading the web view's
        // current URL again.
        if (mLoadingView.isLoadFail()) {
            mLoadingView.setLoading(false);
            reload();
        }
    }

    protected void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    protected void reload() {
        String url = mWebView.getUrl();
        mWebView.loadUrl(url);
    }

    private void initTitleBar(View view) {
        mTitleBar = (TitleBar) view.findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        // The back arrow runs goBack, which lets command handlers consume the press before the
        // page script or history is used.
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                goBack();
            }
        });

        onInitTitleBar(mTitleBar);
    }

    private void bindViews(View view) {
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mWebLayout = (FrameLayout) view.findViewById(R.id.webLayout);
        downloadView = view.findViewById(R.id.download_bar);
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                // Opens a fixed page in a separate web view activity, titled from a string
                // resource.
                PublicWebViewActivity.launch(getActivity(), "http://www.petapp.example/wap/", PetStringUtil.getString(R.string.pet_text_1146));
            }
        });
        ImageView closeIcon= (ImageView) downloadView.findViewById(R.id.close_img);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                downloadView.setVisibility(View.GONE);
            }
        });

        // The web view is built in code and added to webLayout, so the layout only provides the
        // container; onDestroy removes it again.
        mWebView = new CustomWebView(getActivity());
        mWebLayout.addView(mWebView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeViews() {

        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient());
        // Exposes InJavaScriptLocalObj to page scripts as window.local_obj, which the injected
        // source-dumping script calls back into.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(false); // 支持缩放
        settings.setBuiltInZoomControls(false);
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setLoadWithOverviewMode(false); // 缩放至屏幕的大小
        settings.setSaveFormData(false); // 保存表单数据
        settings.setUseWideViewPort(false); // 将图片调整到适合webview的大小
        settings.setSupportMultipleWindows(false); // 新建窗口
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptEnabled(true);  // JavaScript是否开启

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Each setter guarded below is called only on the API level where it was added, so older
        // devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setAllowContentAccess(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixes text zoom at 100 percent so the system font size setting does not rescale page
            // text.
            settings.setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            settings.setBlockNetworkLoads(false);
        }

        // 不允许 file URL 中的脚本操作不同源的资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // 不允许 file URL 中的脚本读取其他本地文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
        }

        mWebView.setScrollbarFadingEnabled(false);
        mWebView.setSoundEffectsEnabled(true);
        mWebView.setHorizontalFadingEdgeEnabled(false);
        mWebView.setVerticalFadingEdgeEnabled(false);

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Requests focus on touch down or up so the web view holds focus for input inside
                // the page; returning false leaves the event to the web view's own handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
    }

    protected void showRightTitleView(String url) {
        // If either parameter is missing or empty, the back and right title views and the bottom
        // bar are hidden; otherwise the right view gets the petTitle text and the bottom bar
        // shows. For example ...?petTitle=Share&petCallback=cb shows a right button labelled
        // Share; petCallback only needs to be non-empty here.
        String petTitle = getQueryParameter(url, "petTitle");
        String petCallback = getQueryParameter(url, "petCallback");
        if (!TextUtils.isEmpty(petTitle) && !TextUtils.isEmpty(petCallback)) {
            setRightView(petTitle, petCallback);
            downloadView.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setLeftViewIsGone();
            mTitleBar.setRightViewIsGone();
            downloadView.setVisibility(View.GONE);
        }
    }

    private void setRightView(String rightStr, String petCallback) {
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightViewIsVisible();
        mTitleBar.setRightView(rightStr);
        // Tapping the right view passes the web view's current URL, not the one seen at page
        // start, to the subclass share method.
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                share(mWebView.getUrl(), mTitleBar);
            }
        });
    }

    public abstract void share(String url, TitleBar titleBar);


    private class MyWebChromeClient extends CustomWebView.CustomWebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // A finished load resets the bar to 0 so it stays empty between loads; e.g. a report
            // of 40 sets the bar to 40, and 100 sets it to 0.
            if(progress == 100) {
                progress = 0;
            }
            mProgressBar.setProgress(progress);

            // Only a report of exactly 40 injects the source script here; onPageFinished injects
            // it again once the page ends.
            if(progress == 40) {
                mWebView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // That one title is replaced with an empty string before any title is shown.
            if("找不到网页".equals(title)) {
                title = "";
            }

            if(isInterceptUrlTitle()){
                mTitleBar.setTitleView(title);
            }
        }
    }


    private class MyWebViewClient extends CustomWebView.CustomWebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs on every page start, updating the title bar, bottom bar and the activity's
            // radio group from the new URL before the page content arrives.
            showRightTitleView(url);
            isShowRadioGroup(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isInterceptUrlTitle()) {
                mTitleBar.setTitleView(view.getTitle());
            }
            // Pass the page source to the JS interface so it can detect petclient.js
            mWebView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mLoadingView.setLoadFailVisible("加载失败");
            mLoadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        mLoadingView.setLoading(false);
                        reload();
                    }
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Cleared before each intercepted navigation so the script flag from the previous page
            // cannot drive back navigation; a handled URL returns true so the web view does not
            // load it.
            mHaveJs = false;
            if (!executeCommand(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            LogUtils.i("webview_html", html);
            if (html.contains("/js/petclient.js")) {
                mHaveJs = true;
            }
        }
    }

    private void isShowRadioGroup(String url) {
        // Shows the host activity's radio group only on pages whose URL contains the WEB_HELP
        // address and hides it on all others; the host is cast to MainActivity.
        if (url != null && (!StringUtils.isEmpty(url)) && url.contains(WebUrlConfig.WEB_HELP)) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.setRadioGroupVisible();
            }
        } else {
            ((MainActivity) getActivity()).setRadioGroupGone();
        }
    }

    public String getQueryParameter(String URL, String parameter) {
        // Returns an empty string when the URL cannot be parsed or the lookup throws, and
        // otherwise what Uri.getQueryParameter gives, which is null for an absent parameter;
        // callers use TextUtils.isEmpty to cover both.
        Uri uri = UriUtils.parseUri(URL);
        String queryParameter = "";
        if(uri != null) {
            try {
                queryParameter = uri.getQueryParameter(parameter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return queryParameter;
    }

    /**
     * Returns true only when the URL was handed off: .apk and .mp4 endings and the tel, sms,
     * smsto, mms and mmsto schemes open an ACTION_VIEW intent if some activity can take it, and
     * youchong: URLs go to the subclass handlers in list order until one accepts. Anything else,
     * or no matching activity, yields false so the web view loads the URL itself; tel:123, for
     * example, starts a view intent and returns true.
     */
    public boolean executeCommand(String url) {
        if (url.endsWith(".apk")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                startActivity(intent);
            } else {
                return false;
            }
        } else if (url.endsWith(".mp4")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setDataAndType(uri, "video/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                startActivity(intent);
            } else {
                return false;
            }
        } else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:")
                || url.startsWith("mms:") || url.startsWith("mmsto:")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (IntentUtils.isIntentAvailable(getContext(), intent)) {
                startActivity(intent);
            } else {
                return false;
            }
        } else if (url.startsWith("youchong:")) {
            // A null or empty handler list and a list in which no handler accepts both give false.
            List<CommandHandlers> commandHandlersList = onGetCommandHandlers();
            if (commandHandlersList != null && !commandHandlersList.isEmpty()) {
                for (CommandHandlers commandHandlers : commandHandlersList) {
                    if (commandHandlers.executeCommand(url)) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public abstract List<CommandHandlers> onGetCommandHandlers();

    private void goBack() {
        // Each handler may consume the back press first, and the first that returns true stops
        // here. Otherwise a page that loaded petclient.js gets jumpUrl() called, else the web view
        // steps back in history if it can, and if neither applies nothing happens.
        List<CommandHandlers> commandHandlersList = onGetCommandHandlers();
        if (commandHandlersList != null && !commandHandlersList.isEmpty()) {
            for (CommandHandlers commandHandlers : commandHandlersList) {
                if (commandHandlers.onBackPressed()) {
                    return;
                }
            }
        }
        if (mHaveJs) {
            mHaveJs = false;
            mWebView.loadUrl("javascript:jumpUrl()");
        } else if (mWebView.canGoBack()) {
            mHaveJs = false;
            mWebView.goBack();
        }
    }

    /**
     * Returns true when goBack has history or the script flag to act on, so the caller consumes
     * the key; the command handlers are not asked for this answer.
     */
    public boolean onKeyDown() {
        if (mWebView != null && (mWebView.canGoBack() || mHaveJs)) {
            goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is detached from its container before CustomWebView.onDestroy is called.
        if (mWebLayout != null) {
            mWebLayout.removeAllViews();
        }
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes every activity result on to the web view after the fragment's own handling.
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }
}
