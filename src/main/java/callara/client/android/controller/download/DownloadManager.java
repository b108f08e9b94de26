/*
 * Queues an update APK download with the system download service, stores the returned download id,
 * and shows a success or failure toast.
 */
package callara.client.android.controller.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import callara.client.android.BaseApplication;
import callara.client.android.controller.store.local.LocalSystemStore;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.PetStringUtil;
import callara.client.android.utils.UriUtils;

public class DownloadManager {
    /**
     * Suppresses the deprecation warning for setVisibleInDownloadsUi below.
     */
    @SuppressWarnings("deprecation")
    public static void downloadUpdateApkFile(Context context, String downloadUrl) {
        try {
            android.app.DownloadManager manager = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = UriUtils.parseUri(downloadUrl);
            android.app.DownloadManager.Request request= new android.app.DownloadManager.Request(uri);
            // Every download is written under the same fixed file name in the public Downloads
            // directory.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "YourpetDiseaseWiki.apk");
            request.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_WIFI | android.app.DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE);

            request.setVisibleInDownloadsUi(true);
            request.setMimeType("application/vnd.android.package-archive");

            // enqueue returns the id the system assigns to this download.
            long downloadId = manager.enqueue(request);

            // The id is stored through LocalSystemStore on the application object, so it can be
            // read back after this call returns.
            LocalSystemStore.getInstance().saveDownloadApkId(BaseApplication.app, downloadId);

            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_643));
        } catch (Exception e) {
            ToastUtils.show(context, PetStringUtil.getString(R.string.pet_text_750), Toast.LENGTH_LONG);
        }
    }
}
