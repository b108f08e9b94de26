/*
 * Hosts a web page in a CustomWebView under a title bar, with a progress bar, a loading view and a
 * download bar, and leaves the layout, the title, what to load and the URL command handlers to
 * subclasses. onCreate sets the layout. onPostCreate then finds the views, adds the WebView to the
 * webLayout frame, configures its clients and settings, and calls onInitView and onLoadWebView.
 * Every link the page follows goes through executeCommand first. The back key and the title's back
 * button share goBack. File-picker results and the release step are passed on to the WebView.
 */
package callara.client.android.uilibrary.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import callara.client.android.CommandHandlers;
import callara.client.android.PetstarActivity;
import callara.client.android.WebUrlConfig;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.publicview.OnClickListener;
import callara.client.android.uilibrary.title.TitleBar;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.PetStringUtil;
import callara.client.android.utils.UriUtils;

import java.util.List;

/**
 * The activity counterpart of WebViewFragment: a page in a CustomWebView under the title bar. The
 * views are set up in onPostCreate, after the subclass's onCreate has read its intent.
 */
public abstract class WebViewActivity extends PetstarActivity {

    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private ProgressBar mProgressBar;
    /**
     * Created in code in onPostCreate rather than inflated from the layout, so it stays null until
     * then.
     */
    private CustomWebView mWebView;
    private View mDownloadView;

    /**
     * The layout must contain titleBar, loadingView, progressBar, download_bar, close_img and
     * webLayout, because onPostCreate looks each of them up by id and uses it without a null
     * check.
     */
    public abstract int onGetContentViewLayoutId();

    /**
     * Called after the back arrow and its listener are set, so a subclass can still change the
     * left view here.
     */
    public abstract void onInitTitleBar(TitleBar titleBar);

    public abstract void onInitView();

    /**
     * Called last in onPostCreate, with the WebView already added and configured; this is where a
     * subclass loads its first page, for example through loadUrl.
     */
    public abstract void onLoadWebView(WebView webView, LoadingView loadingView);

    /**
     * Asked again on every youchong: link and every back press. Null or an empty list means
     * nothing is handled. Order matters, because the first handler that returns true wins.
     */
    public abstract List<CommandHandlers> onGetCommandHandlers();

    /**
     * When true, each page start reads petTitle and petCallback from the URL to set or hide the
     * right title button.
     */
    public abstract boolean isInterceptUrlShowRightButton();

    public abstract boolean isShowDownloadBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onGetContentViewLayoutId());
    }

    @Override
    protected void onPostCreate() {
        super.onPostCreate();
        // A subclass may finish during onCreate. In that case no views are set up and mWebView
        // stays null, which the null checks in goBack, onActivityResult and onRelease allow for.
        if (isFinishing()) {
            return;
        }
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View v) {
                goBack();
            }
        });
        onInitTitleBar(mTitleBar);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mDownloadView = findViewById(R.id.download_bar);
        mDownloadView.setVisibility(isShowDownloadBar() ? View.VISIBLE : View.GONE);
        mDownloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.ABOUT_WEB, PetStringUtil.getString(R.string.pet_text_1146));
            }
        });
        // The close icon only hides the bar; nothing stores that choice, so a new onPostCreate
        // shows it again if isShowDownloadBar says so.
        findViewById(R.id.close_img).setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNotFast(View view) {
                mDownloadView.setVisibility(View.GONE);
            }
        });

        // Built with this activity as its context, so AdvancedWebView's file picker can start an
        // activity from it.
        mWebView = new CustomWebView(this);
        ((FrameLayout) findViewById(R.id.webLayout)).addView(mWebView);
        // Clients and settings are in place before onLoadWebView runs, so the very first page
        // already gets progress, title and URL interception.
        initializeWebView();

        onInitView();
        onLoadWebView(mWebView, mLoadingView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView() {
        mWebView.setWebChromeClient(new CustomWebView.CustomWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 the bar resets to 0, so a finished page shows an empty bar; for example,
                // 40 shows 40, but 100 shows 0.
                mProgressBar.setProgress(progress == 100 ? 0 : progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // One fixed title string is shown as an empty title; any other title goes into the
                // title bar exactly as the page gives it.
                mTitleBar.setTitleView("找不到网页".equals(title) ? "" : title);
            }
        });
        mWebView.setWebViewClient(new CustomWebView.CustomWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Checked on every page start, so each navigation sets the right button afresh or
                // hides it.
                if (isInterceptUrlShowRightButton()) {
                    showRightTitleView(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The loading view switches to its failure state. A tap on it reloads only when
                // the network is available again; otherwise the tap does nothing and the user can
                // tap again later.
                mLoadingView.setLoadFailVisible("加载失败");
                mLoadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        if (NetworkUtils.isNetworkAvailable(getContext())) {
                            mLoadingView.setLoading(false);
                            mWebView.reload();
                        }
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL that executeCommand handles is never loaded; any other URL is left to
                // WebViewClient's own decision.
                return executeCommand(url) || super.shouldOverrideUrlLoading(view, url);
            }
        });
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);
    }

    /**
     * The right title and its callback from the URL's petTitle and petCallback; a tap runs the
     * callback in the page.
     */
    private void showRightTitleView(String url) {
        Uri uri = UriUtils.parseUri(url);
        // Query parameters exist only on hierarchical URIs, and getQueryParameter throws for
        // opaque ones such as mailto:, hence the check. For example,
        // ...?petTitle=Share&petCallback=doShare shows "Share", and a tap runs
        // javascript:doShare().
        final String petTitle = uri != null && uri.isHierarchical() ? uri.getQueryParameter("petTitle") : null;
        final String petCallback = uri != null && uri.isHierarchical() ? uri.getQueryParameter("petCallback") : null;
        if (!TextUtils.isEmpty(petTitle) && !TextUtils.isEmpty(petCallback)) {
            mTitleBar.setRightView(petTitle);
            mTitleBar.setRightViewOnClickListener(new OnClickListener() {
                @Override
                public void onClickNotFast(View view) {
                    mWebView.loadUrl("javascript:" + petCallback + "()");
                }
            });
        } else {
            // A page without both parameters hides the button, so a button set by an earlier page
            // does not stay.
            mTitleBar.setRightViewIsGone();
        }
    }

    protected void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Links the WebView should not load itself: .apk, .mp4 and tel:/sms:/mms: as intents, youchong:
     * to the command handlers in order. False leaves the URL to the WebView.
     */
    public boolean executeCommand(String url) {
        // A youchong: link stops here whether or not a handler takes it; it never reaches the
        // intent checks below.
        if (url.startsWith("youchong:")) {
            List<CommandHandlers> commandHandlersList = onGetCommandHandlers();
            if (commandHandlersList != null) {
                for (CommandHandlers commandHandlers : commandHandlersList) {
                    if (commandHandlers.executeCommand(url)) {
                        return true;
                    }
                }
            }
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (url.endsWith(".mp4")) {
            intent.setDataAndType(Uri.parse(url), "video/*");
        } else if (!url.endsWith(".apk") && !url.startsWith("tel:") && !url.startsWith("sms:") && !url.startsWith("smsto:")
                && !url.startsWith("mms:") && !url.startsWith("mmsto:")) {
            // Anything else, for example an http link, returns false so the WebView loads it
            // itself.
            return false;
        }
        // If no installed app can take the intent, false hands the URL back to the WebView rather
        // than letting startActivity throw.
        if (!IntentUtils.isIntentAvailable(getContext(), intent)) {
            return false;
        }
        startActivity(intent);
        return true;
    }

    /**
     * Tries the handlers first, then the page history, then finishes the activity; it always
     * returns true, so onKeyDown consumes every back key.
     */
    private boolean goBack() {
        List<CommandHandlers> commandHandlersList = onGetCommandHandlers();
        if (commandHandlersList != null) {
            for (CommandHandlers commandHandlers : commandHandlersList) {
                if (commandHandlers.onBackPressed()) {
                    return true;
                }
            }
        }
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        finish();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed on after super so the WebView's file chooser gets its result; AdvancedWebView
        // ignores any other request code.
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebView != null) {
            mWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // mWebView is null when onPostCreate returned early because the activity was finishing.
        if (mWebView != null) {
            mWebView.onDestroy();
        }
    }
}
