/*
 * Loads video thumbnails into image views. DisplayImage records which path each view should show.
 * It returns a cached bitmap at once, or else shows the placeholder and queues the thumbnail on a
 * two-thread pool. The result is cached, then posted to the main thread and applied only if the
 * view still maps to that path.
 */
package idm.tube.video.manager.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows video thumbnails, made off the UI thread and kept in a memory cache; the placeholder shows
 * until one is ready, or when none can be made.
 */
public class ImageLoader {

    /**
     * The budget is one eighth of the maximum heap, in bytes, to match sizeOf. A 256 MB heap
     * allows about 32 MB of thumbnails before the least recently used are evicted.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    // The file each view shows last, so a recycled row never gets an earlier row's thumbnail.
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * At most two thumbnails are made at once; further requests wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int placeholderResId;

    public ImageLoader(Context context, int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    public void DisplayImage(final String filePath, final ImageView imageView) {
        // Recorded before the cache check, so a cache hit also overrides any job still pending for
        // this view.
        imageViews.put(imageView, filePath);
        Bitmap cached = memoryCache.get(filePath);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The placeholder stays if no thumbnail can be made, because a null result returns before
        // anything is posted.
        imageView.setImageResource(placeholderResId);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. It returns null for a file that cannot be decoded.
                final Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                if (thumb == null) {
                    return;
                }
                // Cached even if the view has moved on, so the next request for this path is a
                // cache hit.
                memoryCache.put(filePath, thumb);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread through the handler, the only thread that may
                        // touch the view.
                        if (filePath.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(thumb);
                        }
                    }
                });
            }
        });
    }

    public void clearCache() {
        memoryCache.evictAll();
    }
}
