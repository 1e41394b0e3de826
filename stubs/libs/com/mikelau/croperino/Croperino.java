// Stand-in for the Croperino image crop library (com.mikelau.croperino.Croperino), which no registry
// serves. Opens the gallery or the camera for the temp file and crops that file to the asked aspect.
// The crop has no screen of its own: runCropImage crops at once and hands the activity the
// REQUEST_CROP_PHOTO result through its own onActivityResult.
package com.mikelau.croperino;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Croperino {

    /** Asks for an image from the gallery; the pick comes back as REQUEST_PICK_FILE. */
    public static void prepareGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, CroperinoConfig.REQUEST_PICK_FILE);
    }

    /** Asks the camera for a picture written to the temp file; it comes back as REQUEST_TAKE_PHOTO. */
    public static void prepareCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(CroperinoFileUtil.getTempFile()));
        activity.startActivityForResult(intent, CroperinoConfig.REQUEST_TAKE_PHOTO);
    }

    /**
     * Crops the image in file to the largest centred area of aspect aspectX:aspectY (the whole
     * image when either is 0) and writes it back in place, as PNG for a .png name, else JPEG.
     * Then calls activity.onActivityResult(REQUEST_CROP_PHOTO, RESULT_OK, intent with the file's
     * Uri), or RESULT_CANCELED when the file is no image. isScalable, color and bgColor style a
     * crop screen, which the stand-in does not have.
     */
    public static void runCropImage(File file, Activity activity, boolean isScalable, int aspectX, int aspectY,
                                    int color, int bgColor) {
        int resultCode = Activity.RESULT_CANCELED;
        Bitmap image = BitmapFactory.decodeFile(file.getPath());
        if (image != null) {
            int w = image.getWidth(), h = image.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                if ((long) w * aspectY > (long) h * aspectX)
                    w = (int) ((long) h * aspectX / aspectY);
                else
                    h = (int) ((long) w * aspectY / aspectX);
            }
            Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - w) / 2, (image.getHeight() - h) / 2, w, h);
            boolean png = file.getName().toLowerCase().endsWith(".png");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
                resultCode = Activity.RESULT_OK;
            } catch (IOException e) {
                Log.e("Croperino", "cropped image not written", e);
            }
        }
        try {
            // onActivityResult is protected in Activity; the call reaches the app's override.
            Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onResult.setAccessible(true);
            onResult.invoke(activity, CroperinoConfig.REQUEST_CROP_PHOTO, resultCode,
                    new Intent().setData(Uri.fromFile(file)));
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
