package com.valsatra.distributor.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks an image before upload.
 */
public class ImageUtil {

    private static final int MAX_SIZE = 1280;

    /**
     * Writes a JPEG copy, its longer side at most about MAX_SIZE pixels, into the temp directory
     * (the app's cache on Android) and returns its path.
     */
    public static String compressImageFilePath(String filePath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + filePath);
        }
        File file = File.createTempFile("IMG_", ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
