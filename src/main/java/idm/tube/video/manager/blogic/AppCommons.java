/*
 * Static helpers shared across the app: a process-wide flag for background work, size and duration
 * formatting, logging that runs only in debug builds, media store scans, lookups and removal, and
 * showing a dialog only while its activity is still open. None of them keeps state except the flag
 * and the JSON file reference.
 */
package idm.tube.video.manager.blogic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import idm.tube.video.manager.BuildConfig;

import java.io.File;

/**
 * Helpers shared by the download store, the list and the video actions.
 */
public class AppCommons {

    /** The JSON download store; IDMApp sets it. */
    public static File JSON_FILE;

    /**
     * Process-wide flag that stays false until setAnyAsyncTaskInProgress is called.
     */
    public static boolean isAnyAsyncInProgress = false;

    public static void setAnyAsyncTaskInProgress(Context context, boolean inProgress) {
        isAnyAsyncInProgress = inProgress;
    }

    /**
     * "1.5 kB" with si (steps of 1000), "1.4 KiB" without (steps of 1024); "-" for zero or less.
     */
    public static String MakeSizeHumanReadable(long bytes, boolean si) {
        if (bytes <= 0) {
            return "-";
        }
        // si chooses the step between units, so it also chooses which prefix string is indexed
        // below.
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // exp is the largest whole power of unit that fits in bytes: 2,500,000 with si gives
        // log(2,500,000)/log(1000) ≈ 2.13, so exp is 2, the prefix is 'M' and the result is "2.5
        // MB". 1,048,576 without si gives exp 2 and "1.0 MiB". Even Long.MAX_VALUE reaches only
        // exp 6, so charAt stays in range. String.format uses the default locale, so the decimal
        // separator can be a comma.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String secondsToTimer(long seconds) {
        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so "1:02:05"; 125 seconds gives
        // "2:05".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%d:%02d", minutes, secs);
    }

    public static void logger(String level, String message, String tag) {
        // Only release builds skip this; an unknown level string logs nothing.
        if (BuildConfig.DEBUG) {
            switch (level) {
                case "v":
                    Log.v(tag, message);
                    break;
                case "d":
                    Log.d(tag, message);
                    break;
                case "w":
                    Log.w(tag, message);
                    break;
                case "e":
                    Log.e(tag, message);
                    break;
            }
        }
    }

    public static void scanMedia(Context context, String[] paths, String[] mimeTypes,
                                 MediaScannerConnection.OnScanCompletedListener listener) {
        // Hands the paths and MIME types to the system scanner, which scans in the background and
        // reports each result to listener.
        MediaScannerConnection.scanFile(context, paths, mimeTypes, listener);
    }

    /**
     * The media store's duration of the scanned file as "mm:ss", or null when there is none.
     */
    public static String getFileDurationFromContentUri(Uri uri, ContentResolver resolver) {
        // The media store gives duration in milliseconds. 125,400 ms becomes 125 s, then "02:05".
        // Minutes are not wrapped into hours, so 3725 s gives "62:05".
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.VideoColumns.DURATION}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                long seconds = cursor.getLong(0) / 1000;
                return String.format("%02d:%02d", seconds / 60, seconds % 60);
            }
            return null;
        } finally {
            // Closes the cursor on every return path, including when there are no rows or the
            // value is null.
            cursor.close();
        }
    }

    /**
     * The content Uri of the file's media store entry, or null when it has none.
     */
    public static String getContentUriFromFile(File file, ContentResolver resolver) {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Matches the file's absolute path against the DATA column, then appends the first row's
        // _ID to the external video Uri.
        Cursor cursor = resolver.query(videos, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(videos, cursor.getLong(0)).toString() : null;
        } finally {
            cursor.close();
        }
    }

    public static void removeFromMediaStore(Context context, File file, String uri) {
        if (uri != null) {
            // A null Uri leaves the media store untouched.
            context.getContentResolver().delete(Uri.parse(uri), null, null);
        }
    }

    /**
     * Shows the dialog only while the activity is not finishing.
     */
    public static void secureShowDialog(Activity activity, AlertDialog.Builder builder) {
        // No dialog is created for an activity that is already closing.
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }
}
