// Stand-in for the Croperino image crop library's file helper (com.mikelau.croperino.CroperinoFileUtil),
// which no registry serves. Keeps the temp image file in the app's own storage.
package com.mikelau.croperino;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CroperinoFileUtil {

    private static File tempFile;

    /**
     * The app's external files folder needs no permission from Android 4.4 on; older systems are
     * asked for the storage permission when it is missing.
     */
    public static void verifyStoragePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Makes the configured folder under the app's external files folder (the cache folder when
     * there is no external storage) and names the temp file in it after the last CroperinoConfig.
     */
    public static void setupDirectory(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null)
            base = context.getCacheDir();
        File dir = new File(base, CroperinoConfig.directory);
        dir.mkdirs();
        tempFile = new File(dir, CroperinoConfig.imageName);
    }

    public static File getTempFile() {
        return tempFile;
    }

    /**
     * Copies the image picked in the gallery (the content Uri of the pick result) into the temp file.
     */
    public static void newGalleryFile(Intent data, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        } catch (IOException e) {
            Log.e("Croperino", "picked image not copied", e);
        }
    }
}
