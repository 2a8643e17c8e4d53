/*
 * Builds every wallpaper path under getFilesDir, so the folders are private to the app. delete
 * empties a folder depth first.
 */
package utils;

import android.content.Context;

import java.io.File;

/**
 * Where the downloaded wallpapers are kept: one folder per wallpaper id under the downloads
 * folder in the app's files folder.
 */
public class FileUtils {

    public static File getDownloadsDir(Context context) {
        return new File(context.getFilesDir(), "downloads");
    }

    public static File getWallpaperDir(String id, Context context) {
        return new File(getDownloadsDir(context), id);
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns false if anything is left.
     */
    public static boolean delete(File file) {
        // listFiles is null for a plain file, so only folders recurse; children go first, because
        // a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
