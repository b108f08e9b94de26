/*
 * A WebView with AdvancedWebView's file picking, plus the two client classes that WebViewActivity
 * builds on. The chrome client routes the page's file input to the view's openFileChooser, and the
 * view client adds nothing to WebViewClient.
 */
package callara.client.android.uilibrary.webview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends AdvancedWebView {
    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Asks the AdvancedWebView for the file that the page's file input wants.
     */
    public static class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // False leaves the request to WebView's default handling: this happens when the view
            // is not an AdvancedWebView, or when the picker could not be opened because its
            // context is not an activity.
            return webView instanceof AdvancedWebView
                    && ((AdvancedWebView) webView).openFileChooser(filePathCallback, fileChooserParams);
        }
    }

    public static class CustomWebViewClient extends WebViewClient {
    }
}
