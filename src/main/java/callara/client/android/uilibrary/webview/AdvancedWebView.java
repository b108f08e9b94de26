package callara.client.android.uilibrary.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView that picks a file for the page's file input and hands it back from onActivityResult.
 */
public class AdvancedWebView extends WebView {
    public static final int REQUEST_CODE_FILE_PICKER = 51426;

    private ValueCallback<Uri[]> mFileCallback;

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens the system's file picker for the page; false when there is no activity to open it from.
     */
    public boolean openFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        if (!(getContext() instanceof Activity)) {
            return false;
        }
        if (mFileCallback != null) {
            mFileCallback.onReceiveValue(null);
        }
        mFileCallback = callback;
        ((Activity) getContext()).startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_PICKER);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE_PICKER && mFileCallback != null) {
            mFileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mFileCallback = null;
        }
    }

    public void onDestroy() {
        destroy();
    }
}
