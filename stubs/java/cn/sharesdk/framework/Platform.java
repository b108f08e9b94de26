/*
 * Stand-in for the share SDK's platform, which no package registry serves. A client is valid when
 * its app is installed; a share hands the title, text, link and image to that app with an
 * ACTION_SEND intent. Sign-in is a sign-in service and is not rebuilt: no account is held, so
 * authorising and asking for the account report an error and no token is valid.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final Context mContext;
    private final String mName;
    private PlatformActionListener mListener;

    Platform(Context context, String name) {
        mContext = context;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * The package of the platform's app; QQ and QZone share QQ's.
     */
    private String getClientPackage() {
        if ("SinaWeibo".equals(mName)) {
            return "com.sina.weibo";
        } else if ("QQ".equals(mName) || "QZone".equals(mName)) {
            return "com.tencent.mobileqq";
        }
        return "com.tencent.mm";
    }

    public boolean isClientValid() {
        try {
            mContext.getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Always false in this stub, since no account is ever held; in ShareSDK this is true once a
     * sign-in has stored a valid token.
     */
    public boolean isAuthValid() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void share(ShareParams params) {
        if (!isClientValid()) {
            reportError(ACTION_SHARE, new IllegalStateException(mName + " is not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(getClientPackage());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        String text = params.text == null ? "" : params.text;
        if (params.url != null && !text.contains(params.url)) {
            text = text + " " + params.url;
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (params.imagePath != null && new File(params.imagePath).exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
        } else if (params.imageUrl != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(params.imageUrl));
        } else {
            intent.setType("text/plain");
        }
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            reportError(ACTION_SHARE, e);
            return;
        }
        // onComplete fires as soon as the app is launched, before anything is sent; ShareSDK
        // reports completion from the platform's own share flow.
        if (mListener != null) {
            mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /**
     * Fails at once in this stub, where ShareSDK runs the platform's sign-in.
     */
    public void authorize() {
        reportError(ACTION_AUTHORIZING, new IllegalStateException("no account for " + mName));
    }

    public void showUser(String account) {
        reportError(ACTION_USER_INFOR, new IllegalStateException("no account for " + mName));
    }

    /**
     * Empty in this stub; ShareSDK clears the stored sign-in here.
     */
    public void removeAccount(boolean removeCookie) {
    }

    private void reportError(int action, Throwable throwable) {
        if (mListener != null) {
            mListener.onError(this, action, throwable);
        }
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String imagePath;
        private String imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
