/*
 * Starts Fresco fetches of an image URL into the disk cache or the decoded bitmap cache ahead of
 * display; nothing is returned or awaited, and the pipeline must already be initialised.
 */
package callara.client.android.utils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

public class FrescoUtils {
    public static void prefetchToDiskCache(String url) {
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null);
    }

    public static void prefetchToBitmapCache(String uri) {
        Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(uri), null);
    }
}
