package com.zaldera.speedifysdk;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Provide a file provider for access restricted -- files (modern android access)
 */
public class LogFileProvider extends FileProvider {
    /** The authority this provider is declared under: the package name + ".logfileprovider". */
    public static String authority(Context context) {
        return context.getPackageName() + ".logfileprovider";
    }

    /** A content:// URI for a log archive under the paths of res/xml/log_file_paths.xml. */
    public static Uri uriFor(Context context, File file) {
        return FileProvider.getUriForFile(context, authority(context), file);
    }
}
