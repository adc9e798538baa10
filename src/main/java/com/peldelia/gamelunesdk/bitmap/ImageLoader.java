/*
 * Shows remote images in views, caching each one on disk the first time it is fetched. display
 * tags the view with the address and queues a task on a shared pool. The task uses load to read
 * the cached file, or to download it first, and then decodes it. The bitmap is then posted to the
 * main thread, and it is set only if the view still carries the same address.
 */
package com.peldelia.gamelunesdk.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from an address in an ImageView. The image is fetched off the main thread once,
 * kept in the disk cache folder, and shown on the main thread.
 */
public class ImageLoader {
    /**
     * One pool shared by every loader, so at most two fetches or decodes run at once and the rest
     * wait in its queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Bound to the main looper so the view is touched only on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BitmapDiskCache diskCache;

    public ImageLoader(Context context, BitmapDisplayConfig displayConfig, BitmapDiskCache diskCache) {
        this.diskCache = diskCache;
    }

    /**
     * An empty url shows nothing. A recycled view shows only the image of the last url it was
     * given.
     */
    public void display(final ImageView imageView, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Set before queuing, so a later display call on the same view overwrites the tag, and the
        // tag check on the main thread drops this older result.
        imageView.setTag(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // A failed fetch or decode leaves the view as it was.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String url) {
        File file = diskCache.getFile(url);
        // A zero-length file counts as missing, so an empty leftover is fetched again instead of
        // being decoded.
        if (!file.exists() || file.length() == 0) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                // Deleting the partly written file keeps a broken download from being treated as
                // cached, so the next call fetches it again.
                file.delete();
                return null;
            }
        }
        // Returns null when the file does not decode as an image.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
