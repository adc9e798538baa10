package com.peldelia.gamelunesdk.bitmap;

import android.content.Context;

import com.peldelia.gamelunesdk.debug.GLUtils;

import java.io.File;
import java.security.MessageDigest;

/**
 * The folder, under the SDK's app dir, where ImageLoader keeps fetched images.
 */
public class BitmapDiskCache {
    private Context context;
    private String folderName;

    public BitmapDiskCache(Context context, String folderName) {
        this.context = context;
        this.folderName = folderName;
    }

    /**
     * The cache file for an image address; it exists only once the image was fetched.
     */
    public File getFile(String url) {
        StringBuilder name = new StringBuilder();
        try {
            // The MD5 of the address, in hex, names the file.
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
        } catch (Exception e) {
            name.append(Integer.toHexString(url.hashCode()));
        }
        return new File(GLUtils.getAppDir(context, folderName), name.toString());
    }
}
