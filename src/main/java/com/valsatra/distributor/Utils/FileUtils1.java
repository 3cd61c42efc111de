package com.valsatra.distributor.Utils;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * The path of a picked gallery image; same rules as FileUtils.getRealPath.
 */
public class FileUtils1 {

    public static String getPath(Context context, Uri uri) throws IOException {
        return FileUtils.getRealPath(context, uri);
    }
}
